/* Stand-in for Fabric's Kit (the crash-reporting service's kit type, not served here): a kit that Fabric.with takes. */
package io.fabric.sdk.android;

public abstract class Kit {
}
