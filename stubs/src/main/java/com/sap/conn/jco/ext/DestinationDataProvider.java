/*
 * Stand-in for the JCo connector's destination data provider interface.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
	String JCO_POOL_CAPACITY = "jco.destination.pool_capacity";

	Properties getDestinationProperties(String destinationName);

	void setDestinationDataEventListener(DestinationDataEventListener eventListener);

	boolean supportsEvents();
}
