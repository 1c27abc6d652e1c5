/*
 * Links incoming JCo requests to tracing. When a request carries a passport, a trace scope is
 * opened, stored under the server ID, and the passport is put into the current trace context. When
 * the request finishes, the scope for that server ID is closed and removed.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.ServerPassportManager;
import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.tracelog.Context;
import com.sap.tracelog.Scope;
import com.sap.tracelog.TraceLog;

import java.util.HashMap;
import java.util.Map;

class TraceLogServerPassportManager implements ServerPassportManager {
	/**
	 * Access is guarded by this object's monitor; a second start for the same server ID replaces
	 * the stored scope.
	 */
	Map<Integer, Scope.Scoper> m_scopeMap = new HashMap<Integer, Scope.Scoper>();
	
	@Override
	public synchronized void requestFinished(int serverID, long sendBytes, long receivedBytes) {
		synchronized(this) {
			Scope.Scoper scope = m_scopeMap.get(serverID);
			if(scope != null) {
				scope.close();
				m_scopeMap.remove(serverID);
			}
		}
	}

	@Override
	public void requestStarted(int serverID, DsrIPassport passport,
			String function_name) {
		// Requests without a passport store no scope, so their finish callback finds nothing to
		// close.
		if (passport == null)
			return;
		String hexpass = ConvertHelper.byteArrayToHex(passport.getNetPassport());
		if (hexpass == null || hexpass.length() == 0)
			return;
		Scope.PolicyScoper scoper = TraceLog.M.scope("Incoming JCo request to serverID %d for function %s", serverID, function_name);
		synchronized (this) {
			m_scopeMap.put(serverID, scoper);
		}
		// The context is updated on the thread that runs requestStarted.
		Context.Updater.get().setPassport(hexpass);
	}
}
