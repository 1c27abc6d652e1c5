/*
 * Stand-in for the JCo connector's session reference interface.
 */
package com.sap.conn.jco.ext;

public interface JCoSessionReference {
	String getID();

	void contextStarted();

	void contextFinished();
}
