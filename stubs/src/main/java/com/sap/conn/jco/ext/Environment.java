/*
 * Stand-in for the JCo connector's Environment, which can't be had: it keeps one provider of each kind,
 * refuses a second one, and hands an event-supporting data provider JCo's own event listener.
 */
package com.sap.conn.jco.ext;

public final class Environment {
	private static final JCoEventListener s_eventListener = new JCoEventListener();
	private static DestinationDataProvider s_destinationDataProvider;
	private static ServerDataProvider s_serverDataProvider;
	private static SessionReferenceProvider s_sessionReferenceProvider;
	private static ClientPassportManager s_clientPassportManager;
	private static ServerPassportManager s_serverPassportManager;

	private Environment() {
	}

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider provider) {
		s_destinationDataProvider = vacant(s_destinationDataProvider, provider);
		if (provider.supportsEvents())
			provider.setDestinationDataEventListener(s_eventListener);
	}

	public static synchronized void registerServerDataProvider(ServerDataProvider provider) {
		s_serverDataProvider = vacant(s_serverDataProvider, provider);
		if (provider.supportsEvents())
			provider.setServerDataEventListener(s_eventListener);
	}

	public static synchronized void registerSessionReferenceProvider(SessionReferenceProvider provider) {
		s_sessionReferenceProvider = vacant(s_sessionReferenceProvider, provider);
	}

	public static synchronized void registerClientPassportManager(ClientPassportManager manager) {
		s_clientPassportManager = vacant(s_clientPassportManager, manager);
	}

	public static synchronized void registerServerPassportManager(ServerPassportManager manager) {
		s_serverPassportManager = vacant(s_serverPassportManager, manager);
	}

	public static DestinationDataProvider getDestinationDataProvider() {
		return s_destinationDataProvider;
	}

	public static ServerDataProvider getServerDataProvider() {
		return s_serverDataProvider;
	}

	public static SessionReferenceProvider getSessionReferenceProvider() {
		return s_sessionReferenceProvider;
	}

	public static ClientPassportManager getClientPassportManager() {
		return s_clientPassportManager;
	}

	public static ServerPassportManager getServerPassportManager() {
		return s_serverPassportManager;
	}

	/**
	 * Returns the new provider, or throws when one of its kind is registered already.
	 */
	private static <T> T vacant(T registered, T provider) {
		if (registered != null)
			throw new IllegalStateException("A provider of this kind is already registered: " + registered);
		return provider;
	}

	/**
	 * JCo's own listener for destination and server events: it writes each name it is told of.
	 */
	private static final class JCoEventListener implements DestinationDataEventListener, ServerDataEventListener {
		@Override
		public void deleted(String name) {
			System.err.println("JCo: deleted " + name);
		}

		@Override
		public void updated(String name) {
			System.err.println("JCo: updated " + name);
		}
	}
}
