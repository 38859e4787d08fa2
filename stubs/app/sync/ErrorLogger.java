// Stand-in for the crash-reporting kit (not served by Maven Central): plain, reports nothing.
package app.sync;

import app.CrashCore;

public class ErrorLogger {

	public static class Builder {

		public Builder core(CrashCore core) {
			return this;
		}

		public ErrorLogger build() {
			return new ErrorLogger();
		}
	}
}
