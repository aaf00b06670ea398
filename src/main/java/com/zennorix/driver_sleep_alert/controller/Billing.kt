/*
 * Handles the purchase of one in-app product through the Play Billing client, and stores the
 * account type and an acknowledgement flag in Prefs_. The public calls check, purchase and
 * retrievePrice all go through connectAndRun, which connects when needed and then runs their
 * callback. Purchase results arrive in onPurchasesUpdated and are sent out as a local boolean
 * broadcast. context must be set before any of these runs, because connecting, looking up
 * purchases and broadcasting all read it.
 */
package com.zennorix.driver_sleep_alert.controller

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zennorix.Logcat
import com.zennorix.app.AdvancedApplication
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.ifNullLog
import com.zennorix.operations.isEmpty
import com.zennorix.operations.getSize

open class Billing : PurchasesUpdatedListener {
	protected lateinit var context: Context

	private val prefs: Prefs_ = Prefs_(AdvancedApplication.getContext())

	/**
	 * Holds the last SKU details that were fetched successfully. A later query that fails leaves
	 * it unchanged, so callers may get an old value instead of null.
	 */
	var internalSkuDetails: SkuDetails? = null
	private lateinit var billingClient: BillingClient
	/**
	 * True only between a successful setup and a disconnect. While it is true, connectAndRun
	 * reuses the existing client.
	 */
	var isConnected = false
		protected set

	/**
	 * Runs block once the account type is known: 0 means nothing is stored yet, 1 is normal and 2
	 * is premium. If nothing is stored, or premium is not yet acknowledged, it connects first, and
	 * block never runs if that connection fails. Any other stored value skips block altogether.
	 */
	fun check(block: () -> Unit) = when (prefs.accType().get().also { Logcat.i("accType", it) }) {
		0 -> {
			// account type not cached yet
			connectAndRun {
				val purchase = getPurchase()
				if (purchase == null) {
					Logcat.i("normal type")

					// cache result to memory
					prefs.accType().put(1)
					block()
				} else {
					Logcat.i("premium type")

					// cache result to memory
					prefs.accType().put(2)

					// Premium purchases are acknowledged before block runs, and block still runs
					// if the acknowledgement fails.
					checkAcknowledged(purchase, block)
				}
			}
		}
		1 -> block()
		2 -> {
			val isAcknowledged = prefs.isPurchaseAcknowledged().get()
			Logcat.i("isAcknowledged", isAcknowledged)
			if (isAcknowledged) {
				block()
			} else {
				connectAndRun {
					val purchase = getPurchase()
					// The purchase is no longer found, so the stored premium type is removed and
					// the next check queries again.
					if (ifNullLog(purchase)) {
						// update memory
						prefs.accType().remove()

						block()
					} else {
						checkAcknowledged(purchase!!, block)
					}
				}
			}
		}
		else -> {
		}
	}

	/**
	 * Fetches the product details and opens the Play purchase screen. The outcome comes back
	 * through onPurchasesUpdated(result, purchases). If the details are missing, a failed purchase
	 * is reported right away.
	 */
	fun purchase(activity: Activity) {
		connectAndRun {
			retrieveSkuDetails {
				if (it == null) {
					onPurchasesUpdated(false)
				} else {
					val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
							.setSkuDetails(it)
							.build()

					billingClient.launchBillingFlow(activity, flowParams)
				}
			}
		}
	}

	fun retrievePrice(afterThat: (String?) -> Unit) {
		connectAndRun {
			retrieveSkuDetails {
				Logcat.i("skuDetails", it)

				if (it == null) {
					afterThat(null)
				}
				// Stops after reporting null, so afterThat is not called a second time.
				it ?: return@retrieveSkuDetails

				Logcat.i("skuDetails.price", it.price)
				Logcat.i("skuDetails.priceAmountMicros", it.priceAmountMicros)
				Logcat.i("skuDetails.priceCurrencyCode", it.priceCurrencyCode)

				afterThat(it.price)
			}
		}
	}

	/**
	 * Queries the details of the single in-app SKU, and afterThat runs from the listener callback.
	 * It uses billingClient directly, so it must run inside a successful connectAndRun.
	 */
	fun retrieveSkuDetails(afterThat: (SkuDetails?) -> Unit) {
		val skuList: MutableList<String> = ArrayList()
		skuList.add(PURCHASE_SKU)
		val params = SkuDetailsParams.newBuilder()
				.setType(BillingClient.SkuType.INAPP)
				.setSkusList(skuList)
				.build()
		billingClient.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
			override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
				if (isSuccessfulResponse(result) && !ifEmptyLog(skuDetailsList)) {
					internalSkuDetails = skuDetailsList!![0]
				}

				afterThat(internalSkuDetails)
			}
		})
	}

	private fun getPurchase(): Purchase? {
		var purchase: Purchase? = null

		// Reads purchases through a blocking query and returns the first one that belongs to this
		// package, is in the PURCHASED state and is for PURCHASE_SKU. Pending purchases never
		// match, and with no match the result is null.
		val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
		val purchases: List<Purchase>? = result.purchasesList
		if (isEmpty(purchases)) {
			return null
		} else {
			Logcat.i("purchases.getSize()", purchases.getSize())

			val myPackageName = context.packageName

			for (p in purchases!!) {
				Logcat.i("purchase", p.packageName, p.sku)

				if (p.packageName == myPackageName) {
					if (p.purchaseState == Purchase.PurchaseState.PURCHASED &&
							p.sku == PURCHASE_SKU) {
						purchase = p
						break
					}
				}
			}
		}

		return purchase
	}

	/**
	 * Sets the flag to true if the purchase is already acknowledged, and otherwise sends an
	 * acknowledgement. afterAck runs in both cases, even when the acknowledgement fails. The flag
	 * then stays false, so a later check tries again.
	 */
	private fun checkAcknowledged(purchase: Purchase, afterAck: (() -> Unit)? = null) {
		val acknowledged = purchase.isAcknowledged
		Logcat.i("isAcknowledged", acknowledged)

		if (acknowledged) {
			prefs.isPurchaseAcknowledged().put(true)
			afterAck?.invoke()
		} else {
			val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
					.setPurchaseToken(purchase.purchaseToken).build()
			billingClient.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
				override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
					if (isSuccessfulResponse(billingResult)) {
						prefs.isPurchaseAcknowledged().put(true)
					}
					afterAck?.invoke()
				}
			})
		}
	}

	private fun isSuccessfulResponse(result: BillingResult): Boolean {
		val responseCode = result.responseCode

		if (responseCode == BillingClient.BillingResponseCode.OK) {
			return true
		} else {
			Logcat.i("responseCode", responseCode)

			return false
		}
	}

	/**
	 * Runs block at once if connected. Otherwise it builds a new client, with this class as the
	 * purchase listener, and runs block only after setup returns OK. If setup fails, block is
	 * dropped without notice.
	 */
	private fun connectAndRun(block: () -> Unit) {
		if (isConnected) {
			block()
		} else {
			billingClient = BillingClient.newBuilder(context)
					.setListener(this)
					.enablePendingPurchases()
					.build()

			// asynchronously to establish a new connection to Google Play.
			billingClient.startConnection(object : BillingClientStateListener {
				override fun onBillingSetupFinished(result: BillingResult) {
					if (isSuccessfulResponse(result)) {
						isConnected = true

						Logcat.i("connected")

						block()
					}
				}

				override fun onBillingServiceDisconnected() {
					// Try to restart the connection on the next request to
					// Google Play by calling the startConnection() method.

					Logcat.i("disconnected")

					// Cleared so that the next connectAndRun builds and connects a new client.
					isConnected = false
				}
			})
		}
	}

	/**
	 * Called by the billing client after a purchase flow. Only the first purchase is looked at. An
	 * empty list, a result that is not OK or a state other than PURCHASED is broadcast as a
	 * failure.
	 */
	override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
		Logcat.i("result", result.debugMessage, purchases?.size)

		purchases?.forEach {
			Logcat.i("purchase", it.sku, it.purchaseState, it.packageName, it.isAcknowledged)
		}

		if (isEmpty(purchases)) {
			onPurchasesUpdated(false)
		} else if (isSuccessfulResponse(result)) {
			val purchase = purchases!![0]
			if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
				onPurchasesUpdated(false)
			} else {
				// update memory
				prefs
						.edit()
						.accType()
						.put(2)
						.isPurchaseAcknowledged()
						.put(false)
						.apply()

				// Premium is stored first with acknowledged set to false, so the next check
				// retries an acknowledgement that fails or is interrupted. Success is broadcast
				// whatever the acknowledgement returns.
				checkAcknowledged(purchase) {
					onPurchasesUpdated(true)
				}
			}
		} else {
			onPurchasesUpdated(false)
		}
	}

	/**
	 * Sends ACTION_PURCHASE_RESULT with the boolean under EXTRA_IS_PURCHASE_SUCCESSFUL through
	 * LocalBroadcastManager, so only receivers inside this app get it.
	 */
	fun onPurchasesUpdated(isSuccessful: Boolean) {
		val intent = Intent(ACTION_PURCHASE_RESULT)
				.putExtra(EXTRA_IS_PURCHASE_SUCCESSFUL, isSuccessful)

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
	}

	companion object {
		const val ACTION_PURCHASE_RESULT = "Billing.ACTION_PURCHASE_RESULT"
		const val EXTRA_IS_PURCHASE_SUCCESSFUL = "EXTRA_IS_PURCHASE_SUCCESSFUL"

		private const val TESTING_PURCHASED_PRODUCT_ID = "android.test.purchased"
		private const val TESTING_CANCELLATION_PRODUCT_ID = "android.test.canceled"
		private const val TESTING_ITEM_NA_PRODUCT_ID = "android.item_unavailable.purchased"

		private const val REAL_SKU = "premium"
		/**
		 * This SKU is the one queried and matched everywhere in this class.
		 */
		private const val PURCHASE_SKU = REAL_SKU
	}
}
