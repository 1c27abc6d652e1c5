/*
 * Stand-in for the passport library's conversion helper; commons-codec does the work.
 */
package com.sap.jdsr.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public final class ConvertHelper {
	private ConvertHelper() {
	}

	public static String byteArrayToHex(byte[] bytes) {
		return Hex.encodeHexString(bytes);
	}

	/**
	 * Gives null for hex that does not convert: an odd length or a character that is not a hex digit.
	 */
	public static byte[] hexToByteArray(String hex) {
		try {
			return Hex.decodeHex(hex);
		} catch (DecoderException e) {
			return null;
		}
	}
}
