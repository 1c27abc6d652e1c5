/*
 * Checks that registering a destination handler makes JCo's destination provider report no event
 * support only on the registering thread; another thread still sees events supported, and so does
 * this thread after unregistering.
 */
package com.sap.bip.jco;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.concurrent.FutureTask;

import org.junit.Test;

public class JcoDestinationDataProviderTest {

	@Test
	public void eventsAreOffOnlyOnTheThreadThatRegisteredAHandler() throws Exception {
		JCoManager.registerDestinationHandler(cuid -> null, null);
		DestinationDataProvider jco = Environment.getDestinationDataProvider();
		try {
			assertFalse(jco.supportsEvents());
			FutureTask<Boolean> otherThread = new FutureTask<Boolean>(jco::supportsEvents);
			new Thread(otherThread).start();
			assertTrue(otherThread.get());
		} finally {
			// The finally block removes the handler even when an assertion fails, and the last
			// check needs it gone.
			JCoManager.unregisterDestinationHandler();
		}
		assertTrue(jco.supportsEvents());
	}
}
