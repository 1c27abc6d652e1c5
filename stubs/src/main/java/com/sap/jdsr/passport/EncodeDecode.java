/*
 * Stand-in for the passport library's decoder.
 */
package com.sap.jdsr.passport;

public final class EncodeDecode {
	private EncodeDecode() {
	}

	/**
	 * A passport of the given bytes, or null when there are none.
	 */
	public static DSRPassport decodeBytePassport(byte[] bytes) {
		return bytes.length == 0 ? null : new DSRPassport(bytes);
	}
}
