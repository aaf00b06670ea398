/* Stand-in for Play Billing's SkuDetails (a billing service, not rebuilt here): a product of the stand-in store (StoreCatalog). */
package com.android.billingclient.api;

public final class SkuDetails {

	private final String sku;
	private final String type;
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode) {
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
