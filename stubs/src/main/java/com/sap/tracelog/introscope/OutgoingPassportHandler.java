/*
 * Stand-in for the TraceLog library's outgoing passport handler: it writes what it is handed to
 * standard error and keeps the last one.
 */
package com.sap.tracelog.introscope;

public final class OutgoingPassportHandler {
	private static volatile String s_lastPassport;

	private OutgoingPassportHandler() {
	}

	public static void newOutgoingPassport(String hexPassport, String hexOriginalPassport) {
		System.err.println("OutgoingPassportHandler: " + hexPassport + " " + hexOriginalPassport);
		s_lastPassport = hexPassport;
	}

	public static String getLastPassport() {
		return s_lastPassport;
	}
}
