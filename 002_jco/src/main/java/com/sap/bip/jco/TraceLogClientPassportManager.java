/*
 * Carries tracing passports across outgoing JCo calls. At the start of a call, the hex passport
 * from the current trace context is decoded, wrapped for JCo and kept under the client ID. When
 * the call finishes, that entry is removed and its network passport is reported as an outgoing
 * passport.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.jdsr.passport.DSRPassport;
import com.sap.jdsr.passport.DSRPassportJco;
import com.sap.jdsr.passport.EncodeDecode;
import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.tracelog.Context;
import com.sap.tracelog.TraceLog;
import com.sap.tracelog.introscope.OutgoingPassportHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TraceLogClientPassportManager implements ClientPassportManager {

	/**
	 * Client IDs map to passports for calls in progress; the concurrent map allows callbacks from
	 * many threads.
	 */
	private final Map<Integer, DSRPassport> m_passportMap = new ConcurrentHashMap<Integer, DSRPassport>();  
	
	@Override
	public void callFinished(int clientID, long sendBytes, long receivedBytes) {
		// Removing the entry here means each stored passport is reported once at most.
		DSRPassport passport = m_passportMap.remove(clientID);
		if(passport != null) {
			String hexpass = ConvertHelper.byteArrayToHex(passport.getNetPassport());
			OutgoingPassportHandler.newOutgoingPassport(hexpass, hexpass);
		}
	}

	@Override
	public DsrIPassport callStarted(int clientID, String systemID,
			String function_name) {
		String hexpass = Context.Info.get().passport();
		TraceLog.S(
				"JCo callStarted() with clientid %d, systemID %s, function_name %s.  Passport: %s.",
				clientID, systemID, function_name, hexpass);
		// Returning null sends the call without a passport; a missing context passport or one that
		// cannot be decoded leads here.
		if (hexpass == null || hexpass.length() == 0)
			return null;
		byte[] bytepass = ConvertHelper.hexToByteArray(hexpass);
		if (bytepass == null)
			return null;
		DSRPassport pass = EncodeDecode.decodeBytePassport(bytepass);
		if (pass == null)
			return null;
		DSRPassportJco passJco = new DSRPassportJco(pass);
		m_passportMap.put(clientID, passJco);
		return passJco;
	}
}
