/*
 * Stand-in for the passport library's passport: it holds the passport's bytes.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.writer.DsrIPassport;

public class DSRPassport implements DsrIPassport {
	private final byte[] m_bytes;

	public DSRPassport(byte[] bytes) {
		m_bytes = bytes.clone();
	}

	@Override
	public byte[] getNetPassport() {
		return m_bytes.clone();
	}
}
