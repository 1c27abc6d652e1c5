/*
 * Stand-in for the TraceLog library's context: one passport (hex) per thread.
 */
package com.sap.tracelog;

public final class Context {
	private static final ThreadLocal<String> s_passport = new ThreadLocal<String>();

	private Context() {
	}

	public static final class Info {
		private static final Info s_info = new Info();

		public static Info get() {
			return s_info;
		}

		/**
		 * The current thread's passport, or null when none is set.
		 */
		public String passport() {
			return s_passport.get();
		}
	}

	public static final class Updater {
		private static final Updater s_updater = new Updater();

		public static Updater get() {
			return s_updater;
		}

		public void setPassport(String hexPassport) {
			s_passport.set(hexPassport);
		}
	}
}
