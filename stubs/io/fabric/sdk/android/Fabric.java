/* Stand-in for Fabric (the crash-reporting service's start-up, not served here): with(..) starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
	}
}
