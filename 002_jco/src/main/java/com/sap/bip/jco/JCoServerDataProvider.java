package com.sap.bip.jco;

import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.tracelog.TraceLog;

import java.util.HashMap;
import java.util.Properties;

/**
 * Holds server properties keyed by name and passes deletions on to the JCo listener.
 */
class JCoServerDataProvider implements ServerDataProvider,
		ServerDataEventListener {

	public static final String SERVER_NAME_SEPARATOR = "-";
	private HashMap<String, Properties> allServerProperties = new HashMap<String, Properties>();

	/*
	 * methods related to ServerDataProvider / ServerDataEventListener
	 */

	public synchronized boolean addServer(String serverName,
			Properties properties) {
		TraceLog.S("Add server: " + serverName);

		// The first registration wins. Properties already stored for a name are never replaced.
		if (allServerProperties.get(serverName) != null) {
			String msg = "Ignore server registration request because this server is already registred: "
					+ serverName;
			TraceLog.Warning(msg);
			return false;
		} else {
			allServerProperties.put(serverName, properties);
			return true;
		}
	}

	public synchronized boolean isServerRegistered(String serverName) {
		return allServerProperties.containsKey(serverName);
	}

	@Override
	public synchronized Properties getServerProperties(String serverName) {
		// An unknown name throws instead of returning null.
		TraceLog.S("Get server: " + serverName);

		Properties props = allServerProperties.get(serverName);
		if (props == null)
			throw new RuntimeException("Invalid server name:" + serverName);
		return props;
	}

	@Override
	public boolean supportsEvents() {
		return true;
	}

	private ServerDataEventListener jcoListener;

	/**
	 * ServerDataEventListener interface
	 * 
	 */
	@Override
	public void setServerDataEventListener(ServerDataEventListener eventListener) {
		// Set by JCo. Both deleted and updated call it without a null check, so it must be set
		// before either event is raised.
		this.jcoListener = eventListener;
	}

	@Override
	public void deleted(String serverName) {
		jcoListener.deleted(serverName);
	}

	/**
	 * An "updated" event is not expected; it is logged as an error and then
	 * forwarded to the JCo listener.
	 */
	@Override
	public void updated(String serverName) {
		String msg = "SapNWBIServerDataProvider.updated() event raised (should not happen) for server: "
				+ serverName;
		TraceLog.Error(msg);

		jcoListener.updated(serverName);
	}

	/**
	 * Returns true if there exists a server with this name
	 * 
	 * @param serverName
	 *            The name of the server
	 * @return true if the server exists otherwise false
	 */
	public synchronized boolean containsServer(String serverName) {
		return allServerProperties.containsKey(serverName);
	}

	/**
	 * Removes a server registration. Note: the "deleted" method is called
	 * after the server is removed.
	 * 
	 * @param serverName
	 *            Name of server to remove
	 */
	public synchronized void removeServer(String serverName) {
		// Unknown names are ignored and raise no event.
		if (containsServer(serverName)) {
			allServerProperties.remove(serverName);
			deleted(serverName);
		}
	}

}
