// Stand-in for the crash-reporting core kit (not served by Maven Central): plain, reports nothing.
package app;

public class CrashCore {
	private final boolean disabled;

	private CrashCore(boolean disabled) {
		this.disabled = disabled;
	}

	public static class Builder {
		private boolean disabled;

		public Builder disabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		public CrashCore build() {
			return new CrashCore(disabled);
		}
	}
}
