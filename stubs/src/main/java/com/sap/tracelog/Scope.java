/*
 * Stand-in for the TraceLog library's scopes.
 */
package com.sap.tracelog;

public final class Scope {
	private Scope() {
	}

	public interface Scoper {
		void close();
	}

	public static final class PolicyScoper implements Scoper {
		private final String m_level;
		private final String m_opening;

		PolicyScoper(String level, String opening) {
			m_level = level;
			m_opening = opening;
		}

		@Override
		public void close() {
			TraceLog.write(m_level, "end of " + m_opening);
		}
	}
}
