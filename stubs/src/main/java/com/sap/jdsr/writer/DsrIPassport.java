/*
 * Stand-in for the passport library's passport interface.
 */
package com.sap.jdsr.writer;

public interface DsrIPassport {
	byte[] getNetPassport();
}
