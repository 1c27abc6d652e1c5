/*
 * Session reference that carries a scope ID. When JCo finishes its context, it deletes that scope
 * through JCoManager.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.JCoSessionReference;

class JCoSession implements JCoSessionReference {
	private String m_sessionId;
	
	JCoSession(String sessionID) {
		m_sessionId = sessionID;
	}
	
	@Override
	public void contextFinished() {
		JCoManager.deleteScope(m_sessionId);
	}

	@Override
	public void contextStarted() {
		return;
	}

	@Override
	public String getID() {
		return m_sessionId;
	}
}
