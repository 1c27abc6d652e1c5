/*
 * Maps a Java locale to the language code used for JCo logons. Chinese locales whose country is
 * Hong Kong, Macau or Taiwan become "ZF"; every other locale becomes its language code in upper
 * case.
 */
package com.sap.bip.jco;

import java.util.HashSet;
import java.util.Locale;

public class JCoLocaleConversion {

    private static HashSet<String> TRADITIONAL_CHINESE_COUNTRIES;

    static {
        TRADITIONAL_CHINESE_COUNTRIES = new HashSet<String>();
        TRADITIONAL_CHINESE_COUNTRIES.add("HK");
        TRADITIONAL_CHINESE_COUNTRIES.add("MO");
        TRADITIONAL_CHINESE_COUNTRIES.add("TW");
    }

    public static String getSAPLanguage(Locale locale) {
        // The country is upper-cased with an English locale so that mixed-case values such as "tw"
        // still match the set.
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())
                && locale.getCountry() != null) {
            String country = locale.getCountry().toUpperCase(Locale.ENGLISH);
            if (TRADITIONAL_CHINESE_COUNTRIES.contains(country))
                return "ZF";
        }
        // Example: Locale.GERMANY gives "DE", and Locale.CHINA gives "ZH" because "CN" is not in
        // the set.
        return locale.getLanguage().toUpperCase(Locale.ENGLISH);
    }
}
