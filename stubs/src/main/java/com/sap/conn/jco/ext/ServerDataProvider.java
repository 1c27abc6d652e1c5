/*
 * Stand-in for the JCo connector's server data provider interface.
 */
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface ServerDataProvider {
	Properties getServerProperties(String serverName);

	void setServerDataEventListener(ServerDataEventListener eventListener);

	boolean supportsEvents();
}
