/*
 * Keeps JCo session references in a map keyed by session ID. When JCo asks for an unknown key,
 * JCoManager.createScope is called to create and store a session for it. An empty, null or
 * unusable key gets a shared placeholder session. The server-side session callbacks do nothing.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.HashMap;
import java.util.Map;

class JcoSessionReferenceProvider implements SessionReferenceProvider {
	/**
	 * Fallback returned whenever no real session can be found or created for the key.
	 */
	private final JCoSession NULL_SESSION = new JCoSession("NULL_SESSION");
	/*
	 * methods related to SessionReferenceProvider
	 */

	private final Map<String, JCoSession> m_sessions = new HashMap<String, JCoSession>();

	@Override
	public JCoSession getCurrentSessionReference(String sessionKey) {
		JCoSession sessionRef = null;
		if (sessionKey != null && sessionKey.length() != 0) {
			synchronized (this) {
				sessionRef = m_sessions.get(sessionKey);
				if(sessionRef == null) {
					// This calls back into setSession; the call is allowed while this thread
					// already holds the lock because Java monitors are reentrant.
					JCoManager.createScope(sessionKey);
					sessionRef = m_sessions.get(sessionKey);
				}
			}
		}
		// Example: the key "NULL_SESSION" counts as alive, so createScope stores nothing, the
		// second lookup returns null, and the placeholder is returned.
		if (sessionRef == null) {
			sessionRef = NULL_SESSION;
		}
		return sessionRef;
	}

	@Override
	public void jcoServerSessionContinued(String sessionKey) throws SessionException {
		// not supported yet
	}

	@Override
	public void jcoServerSessionFinished(String sessionKey) {
		// not supported yet
	}

	@Override
	public void jcoServerSessionPassivated(String sessionKey) throws SessionException {
		// not supported yet
	}

	@Override
	public JCoSessionReference jcoServerSessionStarted()
			throws SessionException {
		return null;
	}

	@Override
	public synchronized boolean isSessionAlive(String key) {
		// This reserves the placeholder ID, so createScope refuses it.
		if (NULL_SESSION.getID().equals(key))
			return true;
		return m_sessions.containsKey(key);
	}

	synchronized void setSession(JCoSession sessionReference) {
		m_sessions.put(sessionReference.getID(), sessionReference);
	}
	
	synchronized void removeSession(String sessionID) {
		m_sessions.remove(sessionID);
	}

}
