package com.sap.bip.jco;

import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.tracelog.TraceLog;

import java.util.HashMap;
import java.util.Properties;

/**
 * Implements {@link com.sap.conn.jco.ext.ServerDataProvider}.
 * 
 * @see com.sap.conn.jco.ext.ServerDataEventListener
 */
class JCoServerDataProvider implements ServerDataProvider, ServerDataEventListener {

	// Separator between the parts of a server name.
	public final static String SERVER_NAME_SEPARATOR = "-";

	// Per-server-name data passed at registration time
	private HashMap<String, Properties> allServerProperties = new HashMap<String, Properties>(); 

	/**
	 * Set by JCo through setServerDataEventListener; deleted and updated forward their events to
	 * it.
	 */
	private ServerDataEventListener jcoListener;
	
	/**
	 * @see com.sap.conn.jco.ext.ServerDataProvider#addServer(String,Properties)
	 */
	public synchronized boolean addServer(String serverName, Properties serverProperties) {
		TraceLog.S("Add server: " + serverName);

		// The first registration of a name wins: a repeated name keeps the stored properties and
		// returns false.
		if (allServerProperties.get(serverName) != null) {
			String msg = "Ignore server registration request because this server is already registred: " + serverName;
			TraceLog.Warning(msg);
			return false;
		} else {
			allServerProperties.put(serverName, serverProperties);
			return true;
		}

	}

	public synchronized boolean isServerRegistered(String serverName){
		return allServerProperties.containsKey(serverName);	
	}
	

	/**
	 * @see com.sap.conn.jco.ext.ServerDataProvider#getServerProperties(String)
	 */
	public synchronized Properties getServerProperties(final String serverName) {
        TraceLog.S("Get server: " + serverName);

		// An unknown name throws instead of returning null.
		Properties props = allServerProperties.get(serverName);
		if (props != null)
			return props;
		else
			throw new RuntimeException("Invalid server name:" + serverName);
	}

    /**
     * @see com.sap.conn.jco.ext.ServerDataProvider#supportsEvents()
     */
	public boolean supportsEvents() {
        // Reporting event support lets JCo learn about removed servers through deleted.
        return true;
	}
	
    /**
     * @see com.sap.conn.jco.ext.ServerDataProvider#setServerDataEventListener(com.sap.conn.jco.ext.ServerDataEventListener)
     */
	public void setServerDataEventListener(ServerDataEventListener eventListener) {
		jcoListener = eventListener;		
	}

    /**
     * Forwards the deletion event to the registered JCo listener; also used
     * by {@link #removeServer(String)} to announce removed servers.
     * 
     * @param serverName the name of the deleted server
     */
    @Override
    public void deleted(String serverName) {
            jcoListener.deleted(serverName);
    }
    
	/* (non-Javadoc)
	 * @see com.sap.conn.jco.ext.ServerDataEventListener#updated(java.lang.String)
	 */
	@Override
	public void updated(String serverName) {
		// Logged as an error, but the event is still forwarded to JCo.
		String msg = "SapNWBIServerDataProvider.updated() event raised (should not happen) for server: " + serverName;
		TraceLog.Error(msg);
		jcoListener.updated(serverName);
	}	
    /**
     * 
     * @param serverName the server name to look up
     * @return <code>true</code> if a server is registered under this name
     * @see java.util.HashMap#containsKey(java.lang.Object)
     */
    public synchronized boolean containsServer(String serverName) {
    	return (allServerProperties.containsKey(serverName));
    }
    
    /**
     * Removes the server of the name <code>serverName</code> from the list if exists, otherwise does nothing.<p>
     * 
     * If the server exists and is successfully removed, a removal event to the subscribed listener is sent.
     * @param serverName the name of the server to remove
     * @see java.util.HashMap#remove(java.lang.Object)
     */
    public synchronized void removeServer(String serverName) {
    	// Only a name that is present is removed and announced; an unknown name sends no event.
    	if (containsServer(serverName))	{    		
			allServerProperties.remove(serverName);
			// Goes through this class's own deleted, which forwards the event to the JCo listener.
			deleted(serverName);
    	}
    }
}
