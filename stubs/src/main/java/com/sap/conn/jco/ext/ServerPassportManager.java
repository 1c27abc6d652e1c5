/*
 * Stand-in for the JCo connector's server passport manager interface.
 */
package com.sap.conn.jco.ext;

import com.sap.jdsr.writer.DsrIPassport;

public interface ServerPassportManager {
	void requestStarted(int serverId, DsrIPassport passport, String functionName);

	void requestFinished(int serverId, long sentBytes, long receivedBytes);
}
