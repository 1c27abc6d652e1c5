/*
 * Stand-in for the JCo connector, which can't be had: it keeps the trace listeners it is given.
 */
package com.sap.conn.jco;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JCo {
	private static final List<JCoTraceListener> s_traceListeners = new CopyOnWriteArrayList<JCoTraceListener>();

	private JCo() {
	}

	public static void addTraceListener(JCoTraceListener listener) {
		s_traceListeners.add(listener);
	}

	/**
	 * The listeners that JCo would send its trace to, in the order they were added.
	 */
	public static List<JCoTraceListener> getTraceListeners() {
		return s_traceListeners;
	}
}
