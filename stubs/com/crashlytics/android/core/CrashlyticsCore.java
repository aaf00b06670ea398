/* Stand-in for Crashlytics' core kit (a crash-reporting service, not served here): built, and does nothing. */
package com.crashlytics.android.core;

public final class CrashlyticsCore {

	private CrashlyticsCore() {
	}

	public static final class Builder {

		public Builder disabled(boolean isDisabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}
