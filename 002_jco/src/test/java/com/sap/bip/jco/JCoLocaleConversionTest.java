/*
 * Checks the mapping from Java locales to SAP language codes. Chinese in Hong Kong, Macau or
 * Taiwan gives ZF and China gives ZH, while English in Taiwan stays EN.
 */
package com.sap.bip.jco;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class JCoLocaleConversionTest {

	@Test
	public void javaLocalesMapToSAPLanguages() {
		for (String country : new String[] { "HK", "MO", "TW" })
			assertEquals("ZF", JCoLocaleConversion.getSAPLanguage(new Locale("zh", country)));
		assertEquals("ZH", JCoLocaleConversion.getSAPLanguage(Locale.CHINA));
		assertEquals("EN", JCoLocaleConversion.getSAPLanguage(new Locale("en", "TW")));
	}
}
