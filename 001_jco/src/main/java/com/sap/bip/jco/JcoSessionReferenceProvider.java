package com.sap.bip.jco;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Class implementing the JCO Session Reference provider.
 */

class JcoSessionReferenceProvider implements SessionReferenceProvider {

	/**
	 * Returned instead of null when no session exists. isSessionAlive always reports its ID as
	 * alive.
	 */
	private final JCoSession NULL_SESSION = new JCoSession("NULL_SESSION");
    private final Map<String, JCoSession> m_sessions;

    /**
     * Constructor for the class implementing the JCO Session Reference provider.
     * 
     */
    JcoSessionReferenceProvider() {
        m_sessions = new HashMap<String, JCoSession>();
    }
	/**
	 * Returns the current session reference, asking JCoManager to create the scope if needed.
	 * 
	 * @param threadScopeType the thread's scope type.
	 * 
	 * @return current session reference.
	 */
	@Override
	public JCoSession getCurrentSessionReference(String threadScopeType) {

		JCoSession sessionRef = null;

		// ensure we return a NULL_SESSION rather than a null reference unless there is a scope set for this thread.
		if (threadScopeType != null && threadScopeType.length() != 0) {
			// synchronized so that concurrent callers do not create the same scope twice.
			synchronized (this) {
				sessionRef = m_sessions.get(threadScopeType);
				if (null == sessionRef) {
					// If the second lookup still finds nothing, NULL_SESSION is returned below.
					JCoManager.createScope(threadScopeType);
					sessionRef = m_sessions.get(threadScopeType);
				}
			}
		} 

		if (null == sessionRef) {
			sessionRef = NULL_SESSION;
		}
		return sessionRef;
	}

	/**
	 * Returns the "session is alive" status.
	 * 
	 * @param sessionKey the session key.
	 * 
	 * @return "session is alive" status.
	 */
	public synchronized boolean isSessionAlive(String sessionKey) {
		// The NULL_SESSION ID counts as alive even though it is never stored in m_sessions.
		return NULL_SESSION.getID().equals(sessionKey) || m_sessions.containsKey(sessionKey);
	}

    /**
     * Starts the new session - is not used here.
     * 
     * @return the session reference.
     * @throws SessionException
     */
    public JCoSessionReference jcoServerSessionStarted() throws SessionException {
        // Always returns null.
        return null;
    }

    /**
     * Continues the session - is not used here.
     * 
     * @param sessionID the session key.
     * @throws SessionException
     */	
    public void jcoServerSessionContinued(String sessionID) throws SessionException {
	}

    /**
     * Passivates the session - is not used here.
     * 
     * @param sessionID the session key.
     * @throws SessionException
     */    
    public void jcoServerSessionPassivated(String sessionID) throws SessionException {
	}

    /**
     * Finishes the session - is not used here.
     * 
     * @param sessionID the session key.
     */    
    public void jcoServerSessionFinished(String sessionID) {
	}


    synchronized void setSession(final JCoSession sessionReference) {
    	// Keyed by getID, so a later session with the same ID replaces the earlier one.
    	m_sessions.put(sessionReference.getID(), sessionReference);
    }

	synchronized void removeSession(final String sessionID) {
		m_sessions.remove(sessionID);
	}
}
