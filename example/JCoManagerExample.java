/*
 * Starts the library as a calling program does, and plays JCo's part through the stand-in's getters.
 * Run after the build (see README.md):
 *   java -cp 001_jco/target/classes:002_jco/target/classes:stubs/target/classes example/JCoManagerExample.java
 */
import com.sap.bip.jco.JCoManager;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.util.Properties;

public class JCoManagerExample {
	public static void main(String[] args) {
		// isInitialized loads JCoManager, which registers its providers with Environment before
		// anything below uses them.
		System.out.println("initialized: " + JCoManager.isInitialized());

		Properties destination = new Properties();
		destination.setProperty("jco.client.ashost", "appserver");
		destination.setProperty("jco.client.client", "001");
		JCoManager.addDestination("example", destination);
		DestinationDataProvider destinations = Environment.getDestinationDataProvider();
		// JCo reads the properties with a pool capacity of 0 added. destinationMatches applies the
		// same default, so it prints true.
		System.out.println("JCo reads destination example: " + destinations.getDestinationProperties("example"));
		System.out.println("destinationMatches: " + JCoManager.destinationMatches("example", destination));
		JCoManager.removeDestination("example");
		// A removed destination reads as null.
		System.out.println("after removeDestination JCo reads: " + destinations.getDestinationProperties("example"));

		// The handler serves cuid: names only on this thread, which is why
		// getDestinationHandlerSession inside it returns the session passed here. Unregistering in
		// finally keeps it from outliving the block.
		JCoManager.registerDestinationHandler(cuid -> {
			Properties handled = new Properties();
			handled.setProperty("jco.client.ashost", "host-of-" + cuid);
			handled.setProperty("session", String.valueOf(JCoManager.getDestinationHandlerSession()));
			return handled;
		}, "enterprise session");
		try {
			// The handler receives ABC, the part of the name after cuid:.
			System.out.println("JCo reads cuid:ABC: " + destinations.getDestinationProperties("cuid:ABC"));
		} finally {
			JCoManager.unregisterDestinationHandler();
		}

		Properties server = new Properties();
		server.setProperty("jco.server.gwhost", "gateway");
		server.setProperty("jco.server.progid", "EXAMPLE");
		// Without a name, addServer generates one and returns it.
		String serverName = JCoManager.addServer(server);
		System.out.println("JCo reads server " + serverName + ": "
				+ Environment.getServerDataProvider().getServerProperties(serverName));
		JCoManager.removeServer(serverName);

		SessionReferenceProvider sessions = Environment.getSessionReferenceProvider();
		JCoSessionReference session = sessions.getCurrentSessionReference("example-scope");
		System.out.println("session " + session.getID() + " alive: " + sessions.isSessionAlive(session.getID()));
		// After contextFinished, the same ID reports not alive.
		session.contextFinished();
		System.out.println("after contextFinished alive: " + sessions.isSessionAlive(session.getID()));
	}
}
