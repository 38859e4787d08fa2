// Stand-in for the crash-reporting core kit (not served by Maven Central): plain, reports nothing.
package app;

public class CrashCore {

	public static class Builder {

		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashCore build() {
			return new CrashCore();
		}
	}
}
