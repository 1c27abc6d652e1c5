/*
 * Stand-in for the JCo connector's trace listener interface.
 */
package com.sap.conn.jco;

public interface JCoTraceListener {
	void trace(int level, String message);
}
