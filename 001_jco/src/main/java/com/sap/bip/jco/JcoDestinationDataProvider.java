package com.sap.bip.jco;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.tracelog.TraceLog;

import java.util.LinkedHashMap;
import java.util.Properties;

/**
 * Provider for JCo destination data.
 * Used to store destination details for JCo connections.
 * Can also be used to instruct JCo to retrieve destination
 * details from a registered destination handler.
 */
class JcoDestinationDataProvider implements DestinationDataProvider {
	/** com.sap.bip.jcomanager.destinations.maxsize */
	public static final String MAX_DESTINATIONS_PROPERTY = "com.sap.bip.jcomanager.destinations.maxsize";

	/**
	 * Prefix for using a destination handler to provide connection settings.
	 * The fragment after the prefix is the Connection UID that the handler
	 * will use to provide connection settings.
	 */
	public static final String USE_HANDLER_PREFIX = "cuid:";

	/**
	 * Each thread sees only the handler it registered itself, so "cuid:" aliases resolve
	 * differently per thread. Other threads get null here.
	 */
	private ThreadLocal<IJCoDestinationHandler> jcoDestinationHandler =
		new ThreadLocal<IJCoDestinationHandler>();

	/**
	 * Threads that never register a handler report that events are supported.
	 */
	private ThreadLocal<Boolean> supportsEvents = new ThreadLocal<Boolean>() {
		@Override
		/**
		 * Returns a Boolean("true") object for the property "supportsEvents",
		 * this result is cached per thread
		 */
		protected Boolean initialValue() {
			return new Boolean(true);
		}
	};

	/**
     * For thread safety, all public/package visible methods must
     * be synchronized on this.
     */
	private LinkedHashMap<String, Properties> destinations;
	private DestinationDataEventListener listener = null;
	/**
	 * -1 means no limit. Only a positive system property value replaces it.
	 */
	private int m_maxEntries = -1;  // maximum number of entries in the destinations LinkedHashMap

    JcoDestinationDataProvider() {
    	// check system property for a maximum destinations value.
    	try {
    		// An unset property reaches parseInt as null and throws NumberFormatException, so it
    		// is caught like a non-numeric value. "0" and negative values are ignored.
    		int maxEntries = Integer.parseInt(System.getProperty(MAX_DESTINATIONS_PROPERTY));
    		if (maxEntries > 0) {
    			m_maxEntries = maxEntries;
    		}
    	}
    	catch (NumberFormatException nfe) {
    		// do nothing, m_maxEntries will be -1 and the destinations LinkedHashMap will store all entries added to it.
    	}

    	// initialize the destinations LinkedHashMap (access-ordered)
    	destinations = new LinkedHashMap<String, Properties>(16, 0.75f, true);
    }

    /**
     * Register the provided handler to provide JCo connection properties.<p>
     *
     * When a destination handler is registered, an additional alias prefixed
     * by "cuid:" can now be passed to jco which will be interpreted as a
     * Connection UID and used by the handler to provide connection properties.<p>
     *
     * It uses ThreadLocal to facilitate the per thread provisioning of JCo
     * Destination properties. Threads must complete (unregister a handler)
     * before proceeding so that we can be consistent in each context as to
     * whether events are supported.
     *
     * @param handler IJCoDestinationHandler to register.
     */
    public synchronized void registerDestinationHandler(IJCoDestinationHandler handler) {
    	// Turns off event support for the calling thread only, until it unregisters.
    	jcoDestinationHandler.set(handler);
    	supportsEvents.set(false);
    }

    /**
     * Unregister the current destination handler.
     */
    public synchronized void unregisterDestinationHandler() {
    	jcoDestinationHandler.remove();
    	supportsEvents.set(true);
    }

    /**
     * Adds a destination of name <code>destinationName</code> to the list.
     * @param destinationName the alias name referring to the properties 
     * @param properties the destination properties
     * @return <code>false</code> if the destination exists already, <code>true</code> if adding the destination is successful 
     */
    public synchronized boolean addDestination(final String destinationName, final Properties properties) {
    	TraceLog.S("JCoDestinationDataProvider adding destination %s.", destinationName);
    	// An existing name keeps its current properties. To change them, remove the destination
    	// first.
    	if (containsDestination(destinationName)) {
    		return false;
    	}
    	// add the destination
    	destinations.put(destinationName, preservePreJCo308Behaviour(properties));

    	// if a limit has been specified for the number of JCo destinations,
    	// ensure it is not exceeded.
    	if (m_maxEntries > 0 &&  // excludes the default of -1
    			destinations.size() > m_maxEntries) {
    		// if it is, remove the least recently used entry
    		final String destToRemove = destinations.keySet().iterator().next();
    		// The map is access-ordered, so iteration starts at the least recently read or added
    		// entry. For example, with a limit of 2: add A, add B, read A, then add C, and B is
    		// evicted.
    		TraceLog.S("JCoDestinationDataProvider removed destination %s because the limit of %d destinations was exceeded.", destToRemove, new Integer(m_maxEntries));
    		// Evicting through removeDestination sends the listener the same deleted event as an
    		// explicit removal.
    		removeDestination(destToRemove);
    	}

        return true;
    }

	/**
	 * 
	 * @param destinationName the alias name referring to the properties 
	 * @return <code>true</code> if there is a destination cached under this alias name 
	 */
	public synchronized boolean containsDestination(String destinationName) {
		return destinations.containsKey(destinationName);	
	}

	/**
	 * Returns the properties for the destination of name <code>alias</code> if exists, otherwise null.
	 * Aliases starting with "cuid:" are resolved by the registered destination handler.
	 * @param alias the alias referring to the properties 
	 * @return the properties that belong to the destination <code>alias</code>
	 * @see com.sap.conn.jco.ext.DestinationDataProvider#getDestinationProperties(java.lang.String)
	 */
	public Properties getDestinationProperties(final String alias) {
		if (alias.startsWith(USE_HANDLER_PREFIX)) {
			// Single quotes are doubled before the prefix is cut off. For example, "cuid:a'b"
			// yields the cuid "a''b". The prefix has no quote, so its length still marks the cut.
			final String encodedString = alias.replaceAll("'", "''");
			final String cuid = encodedString.substring(USE_HANDLER_PREFIX.length());
			// Uses the calling thread's handler. If that thread registered none, an
			// IllegalStateException is thrown.
			final IJCoDestinationHandler destinationHandler = jcoDestinationHandler.get();
			if (destinationHandler != null) {
				return destinationHandler.getConnectionProperties(cuid);
			}
			else {
				throw new IllegalStateException("JCO Destination Handler is not registered.");
			}
		}
		else {
			// An unknown alias yields null. A hit also makes the entry most recently used for
			// eviction.
			synchronized (this) {
				return destinations.get(alias);
			}
		}
	}

	/**
	 * Registers an event listener for destination changes. It will be notified when 
	 * modifications occur on already accessed destination data (e.g. by removal).
	 * @see com.sap.conn.jco.ext.DestinationDataProvider#setDestinationDataEventListener(com.sap.conn.jco.ext.DestinationDataEventListener)
	 */
	public void setDestinationDataEventListener(
			DestinationDataEventListener destinationListener) {
		listener = destinationListener;
	}

	/**
	 * @see com.sap.conn.jco.ext.DestinationDataProvider#supportsEvents()
	 */
	public boolean supportsEvents() {
		// Per-thread value: false between registerDestinationHandler and
		// unregisterDestinationHandler on the same thread.
		return supportsEvents.get().booleanValue();
	}

    /**
     * Removes the destination of the name <code>destinationName</code> from the list if exists, otherwise does nothing.<p>
     * 
     * If the destination exists and is successfully removed, a removal event to the subscribed listener is sent.
     * @param destinationName the name of the destination to remove
     */
    public synchronized void removeDestination(final String destinationName) {
    	TraceLog.S("JCoDestinationDataProvider removing destination %s.", destinationName);
    	if (containsDestination(destinationName))	{    		
    		destinations.remove(destinationName);
    		if (listener != null) {
    			listener.deleted(destinationName);
    		}
    	}
    }

    /**
     * Test whether the supplied properties would give the same details as those we already hold for the supplied destinationName.
     * @param destinationName the destination to test for a match
     * @param props the test properties to test against the current destinationName properties
     * @return <code>true</code> if the supplied properties are identical, otherwise false.
     */
    synchronized boolean destinationMatches(final String destinationName, final Properties props) {
    	// Normalised the same way as stored entries. For example, props without a pool capacity
    	// match a stored copy that holds "0".
    	final Properties tempProps = preservePreJCo308Behaviour(props);
    	return tempProps.equals(destinations.get(destinationName));
    }

    /**
     * Tests if a value for the pool capacity property has been set and, if not,
     * sets it to 0, preserving the behaviour of JCo versions before 3.0.8.
     * @param props the properties on which we want to preserve the old defaults.
     * @return the updated properties (a copy of the submitted properties).
     */
    private Properties preservePreJCo308Behaviour(final Properties props) {
    	// Works on a copy, so the caller's object is not modified and its later changes do not
    	// alter the stored entry.
    	final Properties propsClone = (Properties) props.clone();
    	if (!propsClone.containsKey(DestinationDataProvider.JCO_POOL_CAPACITY)) {
    		TraceLog.S("JCoDestinationDataProvider setting %s property to %d because it was not specified.", DestinationDataProvider.JCO_POOL_CAPACITY, new Integer(0));
    		propsClone.setProperty(DestinationDataProvider.JCO_POOL_CAPACITY, "0");
    	}
    	return propsClone;
    }
}
