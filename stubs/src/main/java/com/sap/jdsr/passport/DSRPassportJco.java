/*
 * Stand-in for the passport library's passport as handed to JCo: a copy of another passport.
 */
package com.sap.jdsr.passport;

public class DSRPassportJco extends DSRPassport {
	public DSRPassportJco(DSRPassport passport) {
		super(passport.getNetPassport());
	}
}
