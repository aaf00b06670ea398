/* Stand-in for Play Billing's SkuDetailsParams (a billing service, not rebuilt here): the product type and ids asked for. */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {

	private final String skuType;
	private final List<String> skusList;

	private SkuDetailsParams(String skuType, List<String> skusList) {
		this.skuType = skuType;
		this.skusList = skusList;
	}

	public String getSkuType() {
		return skuType;
	}

	public List<String> getSkusList() {
		return skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		private String skuType;
		private List<String> skusList;

		public Builder setType(String skuType) {
			this.skuType = skuType;
			return this;
		}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = skusList;
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skuType, skusList);
		}
	}
}
