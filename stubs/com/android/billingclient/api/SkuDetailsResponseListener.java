/* Stand-in for Play Billing's SkuDetailsResponseListener (a billing service, not rebuilt here). */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

	void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
