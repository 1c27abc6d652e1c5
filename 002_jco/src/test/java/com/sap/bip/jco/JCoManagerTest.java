/*
 * Exercises JCoManager by calling the providers it registers with Environment as JCo would: server
 * and destination tables, per-thread destination handlers, session references, client and server
 * passports, and trace forwarding. Results are read back through Environment's getters and from
 * what the JCo and TraceLog classes print to standard error, which stderrOf captures. The
 * class-level hook initializes JCoManager once, so every provider is registered before any test
 * runs.
 */
package com.sap.bip.jco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.conn.jco.JCo;
import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;
import com.sap.conn.jco.ext.ServerPassportManager;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.jdsr.passport.DSRPassport;
import com.sap.tracelog.Context;
import com.sap.tracelog.introscope.OutgoingPassportHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays JCo's part through the providers that JCoManager registers with Environment. JCoManager's
 * state lasts for the whole JVM, so each test uses names of its own.
 */
public class JCoManagerTest {

	@BeforeClass
	public static void start() {
		// Loading JCoManager runs its static registration; the first test asserts the result.
		JCoManager.isInitialized();
	}

	@Test
	public void startRegistersEveryProviderWithJCo() {
		assertTrue(JCoManager.isInitialized());
		// Index 0 must be JCoManager's listener, and traced reads the same index.
		assertTrue(JCo.getTraceListeners().get(0) instanceof TraceLogJCoTraceListener);
		assertTrue(Environment.getDestinationDataProvider() instanceof JcoDestinationDataProvider);
		assertTrue(Environment.getClientPassportManager() instanceof TraceLogClientPassportManager);
		assertTrue(Environment.getServerDataProvider() instanceof JCoServerDataProvider);
		assertTrue(Environment.getServerPassportManager() instanceof TraceLogServerPassportManager);
		assertTrue(Environment.getSessionReferenceProvider() instanceof JcoSessionReferenceProvider);
	}

	/**
	 * A second copy of JCoManager registers its providers with the Environment that already holds
	 * the first copy's. Environment throws IllegalStateException, and the initializer logs a
	 * TraceLog error and rethrows, which surfaces as ExceptionInInitializerError.
	 */
	@Test
	public void startLogsAndRethrowsAProviderThatJCoRefuses() throws Exception {
		// Loads this library's classes anew; JCo, which holds the providers registered already,
		// comes from the parent.
		final ClassLoader fresh = new URLClassLoader(new URL[] { location(JcoDestinationDataProvider.class),
				location(JCoManager.class) }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Names outside the library's package go to the parent first, so Environment and
				// JCo stay shared, while the library's classes are defined from the two URLs.
				if (!name.startsWith("com.sap.bip.jco."))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					// Checking findLoadedClass under the per-name lock keeps this loader from
					// defining a class twice, which would throw LinkageError.
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		};
		String log = stderrOf(() -> {
			try {
				// Passing true for initialize runs the static initializer, which is where
				// registration fails.
				Class.forName(JCoManager.class.getName(), true, fresh);
				fail("JCo refused no provider");
			} catch (ExceptionInInitializerError e) {
				assertTrue(e.getCause() instanceof IllegalStateException);
			}
		});
		assertTrue(log.contains("TraceLog Error: JCoManager failed to initialize."));
	}

	/**
	 * JCo gets back the very Properties object that was added, and the unnamed addServer returns a
	 * generated name that JCo can resolve. Removal prints JCo's deleted line, and afterwards the
	 * name throws like an unknown one.
	 */
	@Test
	public void serversAreAddedReadByJCoAndRemoved() throws Exception {
		ServerDataProvider jco = Environment.getServerDataProvider();
		Properties props = properties("jco.server.gwhost", "gateway");
		assertTrue(JCoManager.addServer("server-added", props));
		assertSame(props, jco.getServerProperties("server-added"));
		assertNotNull(jco.getServerProperties(JCoManager.addServer(properties("jco.server.gwhost", "other"))));
		assertTrue(stderrOf(() -> JCoManager.removeServer("server-added")).contains("JCo: deleted server-added"));
		assertUnknownServer("server-added");
	}

	@Test
	public void unknownServersAndServerUpdates() throws Exception {
		assertUnknownServer("server-unknown");
		// Removing a name that was never added tells JCo nothing.
		assertEquals("", stderrOf(() -> JCoManager.removeServer("server-unknown")));
		// The cast requires the server provider to implement ServerDataEventListener. This update
		// must log a TraceLog error and still reach JCo's listener.
		String log = stderrOf(
				() -> ((ServerDataEventListener) Environment.getServerDataProvider()).updated("server-updated"));
		assertTrue(log.contains("TraceLog Error: "));
		assertTrue(log.contains("JCo: updated server-updated"));
	}

	@Test
	public void aRepeatedNameIsRefusedAndTheFirstPropertiesStay() {
		Properties first = properties("jco.client.ashost", "first");
		Properties second = properties("jco.client.ashost", "second");
		assertTrue(JCoManager.addServer("server-twice", first));
		// A repeated name returns false and leaves the first Properties in place, for servers and
		// destinations alike.
		assertFalse(JCoManager.addServer("server-twice", second));
		assertSame(first, Environment.getServerDataProvider().getServerProperties("server-twice"));
		assertTrue(JCoManager.addDestination("destination-twice", first));
		assertFalse(JCoManager.addDestination("destination-twice", second));
		assertTrue(JCoManager.destinationMatches("destination-twice", first));
	}

	@Test
	public void destinationsAreAddedReadByJCoAndRemoved() throws Exception {
		DestinationDataProvider jco = Environment.getDestinationDataProvider();
		Properties props = properties("jco.client.ashost", "host");
		assertTrue(JCoManager.addDestination("destination-added", props));
		Properties read = jco.getDestinationProperties("destination-added");
		// JCo sees the stored properties with a pool capacity of 0 added, while the caller's
		// Properties stay without that key.
		assertEquals(properties("jco.client.ashost", "host", DestinationDataProvider.JCO_POOL_CAPACITY, "0"), read);
		// JCo's lookup reorders the access-ordered map, so it waits while a writer holds the provider.
		FutureTask<Properties> lookup = new FutureTask<Properties>(() -> jco.getDestinationProperties("destination-added"));
		// While this thread holds the provider's monitor, the lookup started on another thread
		// must still be pending after 200 ms.
		synchronized (jco) {
			new Thread(lookup).start();
			Thread.sleep(200);
			assertFalse(lookup.isDone());
		}
		// Each lookup returns the same Properties object, not a new copy.
		assertSame(read, lookup.get());
		assertFalse(props.containsKey(DestinationDataProvider.JCO_POOL_CAPACITY));
		assertTrue(JCoManager.destinationMatches("destination-added", props));
		assertNotNull(jco.getDestinationProperties(JCoManager.addDestination(properties("jco.client.ashost", "x"))));
		assertTrue(stderrOf(() -> JCoManager.removeDestination("destination-added"))
				.contains("JCo: deleted destination-added"));
		// An unknown destination reads as null, unlike an unknown server, which throws.
		assertNull(jco.getDestinationProperties("destination-added"));
	}

	@Test
	public void destinationMatchesWithThePoolCapacityDefault() {
		// Matching fills in the pool capacity default of 0. So capacity 0 matches, 5 doesn't,
		// another host doesn't, and an unknown name gives false.
		JCoManager.addDestination("destination-match", properties("jco.client.ashost", "host"));
		assertTrue(JCoManager.destinationMatches("destination-match",
				properties("jco.client.ashost", "host", DestinationDataProvider.JCO_POOL_CAPACITY, "0")));
		assertFalse(JCoManager.destinationMatches("destination-match",
				properties("jco.client.ashost", "host", DestinationDataProvider.JCO_POOL_CAPACITY, "5")));
		assertFalse(JCoManager.destinationMatches("destination-match", properties("jco.client.ashost", "other")));
		assertFalse(JCoManager.destinationMatches("destination-unknown", properties("jco.client.ashost", "host")));
	}

	@Test
	public void theLeastRecentlyUsedDestinationIsEvictedPastTheMaximum() {
		// The constructor reads the limit, so clearing the property right after keeps it away from
		// other tests.
		System.setProperty(JcoDestinationDataProvider.MAX_DESTINATIONS_PROPERTY, "2");
		JcoDestinationDataProvider provider;
		try {
			// This test uses its own provider, not the registered one, so eviction touches no
			// other test's destinations.
			provider = new JcoDestinationDataProvider();
		} finally {
			System.clearProperty(JcoDestinationDataProvider.MAX_DESTINATIONS_PROPERTY);
		}
		List<String> deleted = new ArrayList<String>();
		provider.setDestinationDataEventListener(deleted::add);
		provider.addDestination("a", properties());
		provider.addDestination("b", properties());
		// Reading a makes b the least recently used. Adding c gives three entries, one over the
		// limit of 2, so b is evicted and reported to the listener.
		provider.getDestinationProperties("a");
		provider.addDestination("c", properties());
		assertEquals(Arrays.asList("b"), deleted);
		assertNull(provider.getDestinationProperties("b"));
		assertNotNull(provider.getDestinationProperties("a"));
	}

	@Test
	public void aDestinationHandlerServesCuidNamesOnItsOwnThread() throws Exception {
		Properties handled = properties("jco.client.ashost", "handled");
		List<String> cuids = new ArrayList<String>();
		Object session = new Object();
		// This is true only when this thread has no handler session and a cuid name is refused
		// with IllegalStateException.
		Callable<Boolean> seesNoHandler = () -> JCoManager.getDestinationHandlerSession() == null && cuidRefused();
		JCoManager.registerDestinationHandler(cuid -> {
			cuids.add(cuid);
			return handled;
		}, session);
		try {
			// A cuid: name goes to this thread's handler, and JCo gets the handler's Properties
			// unchanged. The handler receives the rest of the name with its quote doubled, so it's
			// arrives as it''s.
			assertSame(handled, Environment.getDestinationDataProvider().getDestinationProperties("cuid:it's"));
			assertEquals(Arrays.asList("it''s"), cuids);
			assertSame(session, JCoManager.getDestinationHandlerSession());
			// Another thread sees neither the session nor the handler.
			FutureTask<Boolean> otherThread = new FutureTask<Boolean>(seesNoHandler);
			new Thread(otherThread).start();
			assertTrue(otherThread.get());
		} finally {
			JCoManager.unregisterDestinationHandler();
		}
		assertTrue(seesNoHandler.call());
	}

	@Test
	public void sessionScopesAreCreatedForNewKeysAndFinished() {
		SessionReferenceProvider jco = Environment.getSessionReferenceProvider();
		// A new scope key creates a reference whose ID is the key. Asking again with the same key
		// returns that reference, which stays alive until contextFinished.
		JCoSessionReference session = jco.getCurrentSessionReference("session-scope");
		assertEquals("session-scope", session.getID());
		assertSame(session, jco.getCurrentSessionReference("session-scope"));
		assertTrue(jco.isSessionAlive("session-scope"));
		session.contextFinished();
		assertFalse(jco.isSessionAlive("session-scope"));
	}

	@Test
	public void nullAndEmptyKeysShareTheNullSession() throws Exception {
		SessionReferenceProvider jco = Environment.getSessionReferenceProvider();
		// null, the empty string and NULL_SESSION itself all give the one reference with ID
		// NULL_SESSION.
		JCoSessionReference nullSession = jco.getCurrentSessionReference(null);
		assertEquals("NULL_SESSION", nullSession.getID());
		assertSame(nullSession, jco.getCurrentSessionReference(""));
		assertSame(nullSession, jco.getCurrentSessionReference("NULL_SESSION"));
		assertTrue(jco.isSessionAlive("NULL_SESSION"));
		// jcoServerSessionStarted opens no session and returns null.
		assertNull(jco.jcoServerSessionStarted());
	}

	@Test
	public void theThreadsPassportGoesOutOnceWithAClientCall() throws Exception {
		ClientPassportManager jco = Environment.getClientPassportManager();
		// The hex 0a0b0c goes out as the bytes 10, 11, 12. callFinished for client 11 hands the
		// hex to OutgoingPassportHandler, and a second callFinished for the same client sends
		// nothing.
		Context.Updater.get().setPassport("0a0b0c");
		assertArrayEquals(new byte[] { 10, 11, 12 }, jco.callStarted(11, "SYS", "FUNCTION").getNetPassport());
		jco.callFinished(11, 1, 2);
		assertEquals("0a0b0c", OutgoingPassportHandler.getLastPassport());
		assertFalse(stderrOf(() -> jco.callFinished(11, 1, 2)).contains("OutgoingPassportHandler"));
	}

	@Test
	public void aMissingOrUnconvertiblePassportGoesNowhere() throws Exception {
		ClientPassportManager jco = Environment.getClientPassportManager();
		// null gives no passport and 0g has a non-hex digit. Either way callStarted returns null
		// and callFinished passes nothing on.
		for (String hex : new String[] { null, "0g" }) {
			Context.Updater.get().setPassport(hex);
			assertNull(jco.callStarted(12, "SYS", "FUNCTION"));
			assertFalse(stderrOf(() -> jco.callFinished(12, 1, 2)).contains("OutgoingPassportHandler"));
		}
	}

	@Test
	public void aServerRequestRunsInAScopeWithItsPassport() throws Exception {
		ServerPassportManager jco = Environment.getServerPassportManager();
		// requestStarted opens an M scope naming the server and function, and sets the thread's
		// passport to the hex of the bytes, so 1 and 2 give 0102. requestFinished closes the
		// scope, which writes the end line.
		assertTrue(stderrOf(() -> jco.requestStarted(21, new DSRPassport(new byte[] { 1, 2 }), "FUNCTION"))
				.contains("TraceLog M: Incoming JCo request to serverID 21 for function FUNCTION"));
		assertEquals("0102", Context.Info.get().passport());
		assertTrue(stderrOf(() -> jco.requestFinished(21, 1, 2))
				.contains("TraceLog M: end of Incoming JCo request to serverID 21"));
	}

	@Test
	public void aServerRequestWithoutPassportOpensNoScope() throws Exception {
		ServerPassportManager jco = Environment.getServerPassportManager();
		// Without a passport, neither call writes anything and the thread keeps ffff.
		Context.Updater.get().setPassport("ffff");
		assertEquals("", stderrOf(() -> {
			jco.requestStarted(22, null, "FUNCTION");
			jco.requestFinished(22, 1, 2);
		}));
		assertEquals("ffff", Context.Info.get().passport());
	}

	@Test
	public void jcoTraceReachesTraceLogByLevel() throws Exception {
		// Level 1 is dropped, 2 goes to XL, 3 and 5 go to S, and 6 goes to XS. Each line reads JCo
		// trace: followed by the message and a full stop.
		assertEquals("", traced(1));
		assertEquals("TraceLog XL: JCo trace: message.", traced(2));
		assertEquals("TraceLog S: JCo trace: message.", traced(3));
		assertEquals("TraceLog S: JCo trace: message.", traced(5));
		assertEquals("TraceLog XS: JCo trace: message.", traced(6));
	}

	private interface Action {
		void run() throws Exception;
	}

	/**
	 * Runs the action and returns what it wrote to standard error, where the stand-ins of JCo and
	 * TraceLog write.
	 */
	private static String stderrOf(Action action) throws Exception {
		PrintStream original = System.err;
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Autoflush puts each println into the buffer at once, and the finally block restores the
		// real stream even when the action throws.
		System.setErr(new PrintStream(written, true));
		try {
			action.run();
		} finally {
			System.setErr(original);
		}
		return written.toString();
	}

	private static String traced(int level) throws Exception {
		// trim drops println's line ending, and a call that writes nothing gives the empty string.
		return stderrOf(() -> JCo.getTraceListeners().get(0).trace(level, "message")).trim();
	}

	private static boolean cuidRefused() {
		try {
			Environment.getDestinationDataProvider().getDestinationProperties("cuid:x");
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	private static void assertUnknownServer(String serverName) {
		try {
			Environment.getServerDataProvider().getServerProperties(serverName);
			fail("No exception for " + serverName);
		} catch (RuntimeException e) {
			// The message must match exactly, with no space after the colon.
			assertEquals("Invalid server name:" + serverName, e.getMessage());
		}
	}

	private static URL location(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	/**
	 * Takes keys and values in turn, and an odd count throws ArrayIndexOutOfBoundsException.
	 * PropertiesWithDynamicCredsTest reuses it.
	 */
	static Properties properties(String... keysAndValues) {
		Properties props = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2)
			props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		return props;
	}
}
