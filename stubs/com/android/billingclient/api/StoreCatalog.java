/* Setting of the Play Billing stand-in (a billing service, not rebuilt here): the products its store offers. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

final class StoreCatalog {

	static final List<SkuDetails> PRODUCTS = Collections.singletonList(
			new SkuDetails("premium", BillingClient.SkuType.INAPP, "$1.99", 1990000L, "USD"));

	private StoreCatalog() {
	}
}
