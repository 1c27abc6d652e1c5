/*
 * Stand-in for the JCo connector's destination event listener interface.
 */
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {
	void deleted(String destinationName);
}
