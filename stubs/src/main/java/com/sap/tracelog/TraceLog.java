/*
 * Stand-in for the TraceLog library, which can't be had: each call writes one line, with the level's
 * name, to standard error.
 */
package com.sap.tracelog;

public final class TraceLog {
	/**
	 * The M level as an object, for opening scopes.
	 */
	public static final Level M = new Level("M");

	private TraceLog() {
	}

	public static void XS(String format, Object... args) {
		write("XS", format, args);
	}

	public static void S(String format, Object... args) {
		write("S", format, args);
	}

	public static void M(String format, Object... args) {
		write("M", format, args);
	}

	public static void XL(String format, Object... args) {
		write("XL", format, args);
	}

	public static void Warning(String format, Object... args) {
		write("Warning", format, args);
	}

	public static void Error(String format, Object... args) {
		write("Error", format, args);
	}

	public static void Error(Throwable error, String format, Object... args) {
		write("Error", format + " " + error, args);
	}

	static String write(String level, String format, Object... args) {
		String message = args.length == 0 ? format : String.format(format, args);
		System.err.println("TraceLog " + level + ": " + message);
		return message;
	}

	public static final class Level {
		private final String m_name;

		Level(String name) {
			m_name = name;
		}

		/**
		 * Writes the scope's opening line; the returned scope writes the closing line.
		 */
		public Scope.PolicyScoper scope(String format, Object... args) {
			return new Scope.PolicyScoper(m_name, write(m_name, format, args));
		}
	}
}
