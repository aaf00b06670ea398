/* Stand-in for Crashlytics (a crash-reporting service, not served here): the kit is built and reports nothing. */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {

	private Crashlytics() {
	}

	/** Keeps nothing: there is no crash-reporting service to send the exception to. */
	public static void logException(Throwable throwable) {
	}

	public static final class Builder {

		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}
