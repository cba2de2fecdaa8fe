/* Stand-in for the host framework (not the maker's code): written from how this project calls it. */
package cj.studio.ecm;

import cj.studio.ecm.logging.ILogging;

public class CJSystem {
	private static final CJSystem current = new CJSystem();
	private final Environment environment = new Environment();

	public static CJSystem current() {
		return current;
	}

	public Environment environment() {
		return environment;
	}

	public static class Environment {
		/** Writes to standard error. */
		private final ILogging logging = new ILogging() {
			@Override
			public void warn(String msg) {
				System.err.println("WARN " + msg);
			}

			@Override
			public void error(String msg) {
				System.err.println("ERROR " + msg);
			}

			@Override
			public void error(Class<?> source, String msg) {
				error(source.getName() + " " + msg);
			}

			@Override
			public void error(Class<?> source, Throwable e) {
				error(source.getName() + " " + e);
			}
		};

		public ILogging logging() {
			return logging;
		}
	}
}
