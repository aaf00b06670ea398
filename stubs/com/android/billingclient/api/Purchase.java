/* Stand-in for Play Billing's Purchase (a billing service, not rebuilt here): one purchase of a product. */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

	private final String sku;
	private final String purchaseToken;
	private final String packageName;
	private final int purchaseState;
	private final boolean isAcknowledged;

	/**
	 * Takes each field directly, unlike Play Billing's Purchase, which is built from purchase JSON
	 * and a signature.
	 */
	public Purchase(String sku, String purchaseToken, String packageName, int purchaseState, boolean isAcknowledged) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
		this.packageName = packageName;
		this.purchaseState = purchaseState;
		this.isAcknowledged = isAcknowledged;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public boolean isAcknowledged() {
		return isAcknowledged;
	}

	public interface PurchaseState {
		int PURCHASED = 1;
	}

	public static final class PurchasesResult {

		private final List<Purchase> purchasesList;

		PurchasesResult(List<Purchase> purchasesList) {
			this.purchasesList = purchasesList;
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}
}
