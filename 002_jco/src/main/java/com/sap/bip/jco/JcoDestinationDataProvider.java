/*
 * Supplies JCo with destination properties from two sources. A name that starts with "cuid:" is
 * resolved by the destination handler registered on the calling thread. Every other name is looked
 * up in an in-memory map that can be bounded in size by a system property. Each stored or compared
 * property set is first copied, and the copy gets a pool capacity of "0" when it has none.
 * Removals are reported to the JCo event listener.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.tracelog.TraceLog;

import java.util.LinkedHashMap;
import java.util.Properties;

class JcoDestinationDataProvider implements DestinationDataProvider {
    /**
     * System property holding the largest number of registered destinations; a positive integer
     * turns eviction on.
     */
    public static final String MAX_DESTINATIONS_PROPERTY = "com.sap.bip.jcomanager.destinations.maxsize";

    public static final String USE_HANDLER_PREFIX = "cuid:";

    /**
     * The handler is kept per thread, so a CUID destination resolves only on a thread that has
     * registered a handler.
     */
    private ThreadLocal<IJCoDestinationHandler> jcoDestinationHandler = new ThreadLocal<IJCoDestinationHandler>();

    private LinkedHashMap<String, Properties> destinations;
    private DestinationDataEventListener listener = null;
    /**
     * Stays -1, meaning no limit, when the property is absent, not a number, zero or negative.
     */
    private int m_maxEntries = -1;

    JcoDestinationDataProvider() {
        // get hints from Java system
        try {
            // A missing property makes parseInt receive null, which throws NumberFormatException;
            // the catch below turns that into "no limit".
            int hintedSize = Integer.parseInt(System
                    .getProperty(MAX_DESTINATIONS_PROPERTY));
            if (hintedSize > 0) {
                m_maxEntries = hintedSize;
            }
        } catch (NumberFormatException e) {
            // property missing or not a number => ignore
        }

        // create hash map in access order
        destinations = new LinkedHashMap<String, Properties>(16, 0.75f, true);
    }

    public synchronized void registerDestinationHandler(IJCoDestinationHandler destinationHandler) {
        jcoDestinationHandler.set(destinationHandler);
    }

    public synchronized void unregisterDestinationHandler() {
        jcoDestinationHandler.remove();
    }

    public synchronized boolean addDestination(String destinationName,
                                        Properties destinationProperties) {
        TraceLog.S(
                "JCoDestinationDataProvider adding destination %s.",
                destinationName);

        // An existing name is never overwritten; callers must remove it first to change its
        // properties.
        if (containsDestination(destinationName)) {
            return false;
        }

        /*
         * Default to no connection pooling when pool_capacity is not given.
         */
        destinations
                .put(destinationName, preservePreJCo308Behaviour(destinationProperties));

        // new size of map after the put operation
        if (m_maxEntries > 0 && destinations.size() > m_maxEntries) {
            // The map is in access order, so the first key is the least recently read or added
            // entry. Example with a limit of 2: add A, add B, read A, add C; the size is 3, so B
            // is evicted and the listener is told it was deleted.
            String destToRemove = destinations.keySet().iterator().next();
            TraceLog.S(
                    "JCoDestinationDataProvider removed destination %s because the limit of %d destinations was exceeded.",
                    destToRemove, m_maxEntries);
            removeDestination(destToRemove);
        }
        return true;
    }

    public synchronized boolean containsDestination(String destinationName) {
        return destinations.containsKey(destinationName);
    }

    public Properties getDestinationProperties(String destinationName) {
        // Example: "cuid:ABC" passes "ABC" to the handler, while any other name goes to the map
        // and gives null when it is not registered.
        if (destinationName.startsWith(USE_HANDLER_PREFIX)) {
            destinationName = destinationName.replaceAll("'", "''");
            String cuid = destinationName
                    .substring(USE_HANDLER_PREFIX.length());
            IJCoDestinationHandler destinationHandler = jcoDestinationHandler.get();
            if (destinationHandler != null) {
                return destinationHandler.getConnectionProperties(cuid);
            } else {
                throw new IllegalStateException("JCO Destination Handler is not registered.");
            }
        } else {
            // registered destination
            synchronized (this) {
                // The lock is needed because get reorders an access-ordered map, so reads change
                // the map's structure.
                return (destinations.get(destinationName));
            }
        }
    }

    @Override
    public void setDestinationDataEventListener(
            DestinationDataEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    public boolean supportsEvents() {
        return (true);
    }

    public synchronized void removeDestination(String destinationName) {
        TraceLog.S(
                "JCoDestinationDataProvider removing destination %s.",
                destinationName);

        if (containsDestination(destinationName)) {
            destinations.remove(destinationName);
            if (listener != null) {
                listener.deleted(destinationName);
            }
        }
    }

    synchronized boolean destinationMatches(String destinationName,
            Properties props) {
        Properties tempProps = preservePreJCo308Behaviour(props);

        // Both sides have had the default applied, so properties without a pool capacity still
        // match a stored copy that gained "0". This get also counts as an access when the eviction
        // order is decided.
        return (tempProps.equals((destinations.get(destinationName))));
    }

    private Properties preservePreJCo308Behaviour(Properties props) {
        // Cloning keeps the caller's object unchanged and stops later edits to it from altering
        // the stored destination.
        Properties propsClone = (Properties) props.clone();
        if (!propsClone.containsKey(DestinationDataProvider.JCO_POOL_CAPACITY)) {
            // no pool_capacity given => disable pooling
            TraceLog.S("JCoDestinationDataProvider setting %s property to %d because it was not specified.",
                    DestinationDataProvider.JCO_POOL_CAPACITY, 0);
            propsClone.setProperty(DestinationDataProvider.JCO_POOL_CAPACITY, "0");
        }
        return propsClone;
    }
}
