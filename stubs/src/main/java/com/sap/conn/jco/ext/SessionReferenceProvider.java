/*
 * Stand-in for the JCo connector's session reference provider interface.
 */
package com.sap.conn.jco.ext;

public interface SessionReferenceProvider {
	JCoSessionReference getCurrentSessionReference(String scopeType);

	boolean isSessionAlive(String sessionId);

	JCoSessionReference jcoServerSessionStarted() throws SessionException;

	void jcoServerSessionContinued(String sessionId) throws SessionException;

	void jcoServerSessionPassivated(String sessionId) throws SessionException;

	void jcoServerSessionFinished(String sessionId);
}
