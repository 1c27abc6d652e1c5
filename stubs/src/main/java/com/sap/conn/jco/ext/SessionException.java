/*
 * Stand-in for the JCo connector's checked session exception.
 */
package com.sap.conn.jco.ext;

public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;
}
