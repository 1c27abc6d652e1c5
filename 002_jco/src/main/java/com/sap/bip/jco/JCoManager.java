package com.sap.bip.jco;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.JCoTraceListener;
import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerPassportManager;
import com.sap.tracelog.TraceLog;

import java.util.Properties;
import java.util.UUID;

/**
 * Static facade over the providers registered with JCo. All of its state is shared by the whole
 * process.
 */
public class JCoManager {
	private static JCoTraceListener s_traceListener;
	private static JcoDestinationDataProvider s_destinationDataProvider;
	private static JCoServerDataProvider s_serverDataProvider;
	private static JcoSessionReferenceProvider s_sessionProvider;
	private static ClientPassportManager s_passportManager;
	private static ServerPassportManager s_serverPassportManager;
    private static boolean s_initialized = false;

    /**
	 * Private constructor; this class only has static members.
	 */
	private JCoManager() {
	}

	static {
		// Runs once, at class load. If Environment refuses a provider with IllegalStateException,
		// the error is logged and rethrown, so class initialization fails and s_initialized stays
		// false.
		try {
			s_traceListener = new TraceLogJCoTraceListener();
			JCo.addTraceListener(s_traceListener);
			s_destinationDataProvider = new JcoDestinationDataProvider();
			Environment
					.registerDestinationDataProvider(s_destinationDataProvider);
			s_passportManager = new TraceLogClientPassportManager();
			Environment.registerClientPassportManager(s_passportManager);
			s_serverDataProvider = new JCoServerDataProvider();
			Environment.registerServerDataProvider(s_serverDataProvider);
			s_serverPassportManager = new TraceLogServerPassportManager();
			Environment
					.registerServerPassportManager(s_serverPassportManager);

			s_sessionProvider = new JcoSessionReferenceProvider();
			Environment.registerSessionReferenceProvider(s_sessionProvider);
			// Set only after every provider above has been registered.
			s_initialized = true;
		} catch (IllegalStateException ex) {
			TraceLog.Error(ex, "JCoManager failed to initialize.  A provider couldn't be registered.");
			throw ex;
		}
	}

	/**
	 * 
	 * Adds the specified SAPNetWeaver Business Intelligence (SAPNWBI) server into
	 * the JCoManager framework
	 * 
	 * @param serverName
	 * @param serverProperties
	 * @return boolean Whether server was sucessfully added The method returns
	 *         false if it detects that the servername is already registered.
	 */
	public static boolean addServer(String serverName,
			Properties serverProperties) {
		return s_serverDataProvider.addServer(serverName,
				serverProperties);
	}

    /**
     * 
     * Adds the specified SAPNetWeaver Business Intelligence (SAPNWBI) server into
     * the JCoManager framework
     * 
     * @param serverProperties
     * @return Generated server name
     */
	public static String addServer(Properties serverProperties) {
		// The random UUID name makes a clash with an existing server name unlikely.
		String generatedServerName = UUID.randomUUID().toString();
        addServer(generatedServerName, serverProperties);
        return generatedServerName;
	}

	/**
	 * Removes the server with the specified name
	 * 
	 * @param serverName
	 */
	public static void removeServer(String serverName) {
		s_serverDataProvider.removeServer(serverName);
	}

	/*
	 * methods related to JCoSessionProvider
	 */

	static String createScope() {
				// Generates a random scope id and registers it as a new session.
				String scopeId = UUID.randomUUID().toString();
		createScope(scopeId);
		return scopeId;
	}

    /**
     * Creates a new scope.
     * 
     * @param scopeId ID of the scope to add
     * @return Returns true if the scope is successfully added, otherwise false
     */
	static boolean createScope(String scopeId) {
		// Null and empty ids are rejected because the provider answers those keys with its shared
		// null session.
		if (scopeId == null || scopeId.length() == 0)
			throw new IllegalArgumentException();
		// Locks the same monitor as the provider's synchronized methods, so the alive check and
		// the insert cannot interleave with other session changes.
		synchronized (s_sessionProvider) {
			// Also returns false for the null session's own id, which always counts as alive.
			if (s_sessionProvider.isSessionAlive(scopeId))
				return false;
			JCoSession session = new JCoSession(scopeId);
			s_sessionProvider.setSession(session);
			return true;
		}
	}

	/**
	 * Called from JCoSession.contextFinished. An unknown id is simply ignored.
	 */
	static void deleteScope(String scopeId) {
		s_sessionProvider.removeSession(scopeId);
	}

	/*
	 * methods related to JCoDestinationDataProvider
	 */

    /**
     * Registers a destination within the JCoManager framework.
     * 
     * @param destinationName The alias for the destination properties used
     *        to store and retrieve it from the JCoManager framework
     * @param destinationProperties The list of properties that describe the
     *        destination
     * @return true if the destination is successfully registered otherwise
     *         false
     */
	public static boolean addDestination(String destinationName,
			Properties destinationProperties) {
		return s_destinationDataProvider.addDestination(destinationName,
				destinationProperties);
	}

    /**
     * Registers a destination within the JCoManager framework and generates a
     * name for it.
     * 
     * @param destinationProperties The list of properties that describe the
     *        destination
     * @return Generated destinationName.
     */
	public static String addDestination(Properties destinationProperties) {
		String generatedDestName = UUID.randomUUID().toString();
	    addDestination(generatedDestName, destinationProperties);
	    return generatedDestName;
	}

	/**
	 * Removes the specified destination
	 * 
	 * @param destinationName
	 */
	public static void removeDestination(String destinationName) {
		s_destinationDataProvider.removeDestination(destinationName);
	}

    /**
     * Applies the same pool_capacity default used at registration, so unchanged properties compare
     * equal. An unknown name gives false.
     */
    public static boolean destinationMatches(String destinationName, Properties props) {
		return s_destinationDataProvider.destinationMatches(destinationName,
				props);
	}

    /**
     * Registers an IJCoDestinationHandler. Once an IJCoDestinationHandler is
     * registered the framework will look for connection information in the
     * enterprise in addition to the registered destinations. The 
     * IJCoDestinationHandler will be called to retrieve connection information
     * for a given CUID. The enterpriseSession object provided will be wrapped
     * in a ThreadLocal so that the IJCODestinationHandler can retrieve it.
     * 
     * @param destinationHandler IJCoDestinationHandler to register
     * @param enterpriseSession Session object to get passed to the
     *        IJCoDestinationHandler
     */
    public static void registerDestinationHandler(IJCoDestinationHandler destinationHandler,
                                                  Object enterpriseSession) {
        // Both the handler and the session are held per thread. Lookups made from another thread
        // see neither of them.
        s_destinationDataProvider.registerDestinationHandler(destinationHandler);
        JCoManager.enterpriseSession.set(enterpriseSession);
    }

    /**
     * Unregisters a previously registered IJCODestinationHandler.
     */
    public static void unregisterDestinationHandler() {
        s_destinationDataProvider.unregisterDestinationHandler();
        JCoManager.enterpriseSession.remove();
    }

    /**
     * Returns the enterprise session object so IJCODestinationHandler can
     * call it when JCo needs to resolve a destination.
     * @return enterprise session
     */
    public static Object getDestinationHandlerSession() {
        return enterpriseSession.get();
    }


    public static boolean isInitialized() {
        return s_initialized;
    }

    /**
     * Must be set on the same thread that later makes JCo resolve a "cuid:" destination.
     */
    private static ThreadLocal<Object> enterpriseSession = new ThreadLocal<Object>();
}
