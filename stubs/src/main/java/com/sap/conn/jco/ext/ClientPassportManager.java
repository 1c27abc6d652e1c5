/*
 * Stand-in for the JCo connector's client passport manager interface.
 */
package com.sap.conn.jco.ext;

import com.sap.jdsr.writer.DsrIPassport;

public interface ClientPassportManager {
	DsrIPassport callStarted(int clientId, String systemId, String functionName);

	void callFinished(int clientId, long sentBytes, long receivedBytes);
}
