// Stand-in for the crash-reporting kit (not served by Maven Central): plain, reports nothing.
package app.sync;

import app.CrashCore;

public class ErrorLogger {
	private final CrashCore core;

	public ErrorLogger() {
		this(null);
	}

	private ErrorLogger(CrashCore core) {
		this.core = core;
	}

	public static class Builder {
		private CrashCore core;

		public Builder core(CrashCore core) {
			this.core = core;
			return this;
		}

		public ErrorLogger build() {
			return new ErrorLogger(core);
		}
	}
}
