package com.sap.bip.jco;

import com.sap.conn.jco.JCoTraceListener;
import com.sap.tracelog.TraceLog;

class TraceLogJCoTraceListener implements JCoTraceListener {

	/**
	 * Forwards a JCo trace message to TraceLog at a level chosen from the
	 * JCo trace level.
	 * 
	 * @param level JCo trace level
	 * @param msg 
	 */
	@Override
	public void trace(int level, String msg) {
		// Levels 6 and above go to XS, 3 to 5 go to S, and 2 goes to XL. Levels below 2 are
		// dropped.
		if(level >= 6) {
			TraceLog.XS("JCo trace: %s.", msg);
		}
		else if(level >= 3) {
			TraceLog.S("JCo trace: %s.", msg);
		}
		else if(level >= 4) {
			TraceLog.M("JCo trace: %s.", msg);
		}
		else if(level >= 2) {
			TraceLog.XL("JCo trace: %s.", msg);
		}
	}
}
