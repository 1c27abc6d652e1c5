/*
 * Checks properties that lay a CredentialProvider over stored Properties. Credential keys and the
 * language come from the provider and other keys from the stored set, and removing the SSO ticket
 * key drops the provider so the stored values show again.
 */
package com.sap.bip.jco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PropertiesWithDynamicCredsTest {

	@Test
	public void credentialKeysComeFromTheProvider() {
		PropertiesWithDynamicCreds props = stored(provider("EN"));
		assertEquals("user", props.getProperty("jco.client.user"));
		// The provider's null password wins, so getProperty's default is not used for this key.
		assertNull(props.getProperty("jco.client.passwd", "default"));
		assertEquals("ticket", props.get("jco.client.mysapsso2"));
		assertEquals("id", props.getProperty("jco.destination.user_id"));
		assertEquals("EN", props.getProperty("jco.client.lang"));
		assertEquals("host", props.getProperty("jco.client.ashost"));
		assertTrue(props.containsKey("jco.client.mysapsso2"));
	}

	@Test
	public void theLanguageFallsBackAndRemovingTheTicketDetachesTheProvider() {
		PropertiesWithDynamicCreds props = stored(provider(null));
		// A null language from the provider falls back to the stored DE.
		assertEquals("DE", props.getProperty("jco.client.lang"));
		props.remove("jco.client.mysapsso2");
		assertFalse(props.containsKey("jco.client.mysapsso2"));
		// With the ticket removed, the user comes from the stored properties again.
		assertEquals("stored-user", props.getProperty("jco.client.user"));
	}

	private static PropertiesWithDynamicCreds stored(PropertiesWithDynamicCreds.CredentialProvider provider) {
		return new PropertiesWithDynamicCreds(JCoManagerTest.properties("jco.client.user", "stored-user",
				"jco.client.lang", "DE", "jco.client.ashost", "host"), provider);
	}

	private static PropertiesWithDynamicCreds.CredentialProvider provider(final String language) {
		return new PropertiesWithDynamicCreds.CredentialProvider() {
			public String getSSOTicket() {
				return "ticket";
			}

			public String getUserID() {
				return "id";
			}

			public String getUser() {
				return "user";
			}

			public String getPassword() {
				return null;
			}

			public String getLanguage() {
				return language;
			}
		};
	}
}
