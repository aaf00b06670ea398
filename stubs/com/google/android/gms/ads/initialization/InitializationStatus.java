/* Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt here): the type the completion listener takes. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
