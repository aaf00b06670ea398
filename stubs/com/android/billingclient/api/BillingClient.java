/*
 * Stand-in for the Play Billing client (a billing service, not rebuilt here). It connects, lists the products of
 * StoreCatalog, holds no purchase and answers every purchase flow unpaid (USER_CANCELED, no purchases). Only test
 * code may make one purchase flow paid, through testPayNextPurchase. Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

	/**
	 * Set by tests only; src/main never sets it. When true, the next launchBillingFlow answers OK with a purchased,
	 * unacknowledged Purchase of the product it was given, and the flag goes back to false.
	 */
	public static volatile boolean testPayNextPurchase;

	public interface SkuType {
		String INAPP = "inapp";
	}

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	private final Context context;
	private final PurchasesUpdatedListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(() -> stateListener.onBillingSetupFinished(ok()));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> found = new ArrayList<>();
		for (SkuDetails product : StoreCatalog.PRODUCTS) {
			if (product.getType().equals(params.getSkuType()) && params.getSkusList() != null
					&& params.getSkusList().contains(product.getSku())) {
				found.add(product);
			}
		}
		mainHandler.post(() -> responseListener.onSkuDetailsResponse(ok(), found));
	}

	/** The store holds no purchase. */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
	}

	/** Launches the flow (OK); its outcome reaches the PurchasesUpdatedListener: unpaid unless a test set testPayNextPurchase. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (testPayNextPurchase) {
			testPayNextPurchase = false;
			final Purchase purchase = new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString(),
					context.getPackageName(), Purchase.PurchaseState.PURCHASED, false);
			mainHandler.post(() -> listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
		} else {
			mainHandler.post(() -> listener.onPurchasesUpdated(
					new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null));
		}
		return ok();
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
		mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public static final class Builder {

		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}
}
