/*
 * Runs the upgrade screen against BillingClient's test switch: the price is waited for with
 * AppRunner.runUntil because it arrives from the store after the screen opens, and a purchase is
 * unpaid unless testPayNextPurchase is set before tapping. A paid purchase ends with the app
 * restarting itself, which exitStatusOf intercepts so the exit status and the restart intent can
 * both be checked. Each test starts and ends in a fresh AppRunner process, and the shared flag and
 * catalog entry it changes are put back afterwards.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.driver_sleep_alert.ui.activity.HomeTest.Companion.click
import com.zennorix.driver_sleep_alert.ui.activity.HomeTest.Companion.msg
import com.zennorix.driver_sleep_alert.ui.activity.HomeTest.Companion.popUp
import com.zennorix.driver_sleep_alert.ui.activity.HomeTest.Companion.tap
import com.zennorix.views.PopUp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.security.Permission

/** The upgrade: the store's price, its unpaid answer, a paid purchase (set by this test) and the restart. */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val prefs get() = Prefs_(AppRunner.app)

    @Before
    fun setUp() = AppRunner.newProcess()

    @After
    fun tearDown() {
        AppRunner.newProcess()
        // testPayNextPurchase is static on BillingClient, so it is cleared after each test to keep
        // the next one on the unpaid answer.
        BillingClient.testPayNextPurchase = false
    }

    @Test
    fun upgradeShowsTheStorePriceAndTheUnpaidAnswersError() {
        val upgrade = openUpgrade(AppRunner.launchToHome())
        // The price text is polled until the store's answer fills it in.
        AppRunner.runUntil { price(upgrade) == "$1.99" }

        upgrade.findViewById<View>(R.id.btn_upgrade).tap()
        // With the flag unset the purchase is answered unpaid, an error pop-up appears and the
        // account stays normal.
        AppRunner.runUntil { latestMsg() == upgrade.getString(R.string.msg_error_occurred_when_upgrading) }
        assertEquals(Constants.ACC_TYPE_NORMAL, prefs.accType().get())
    }

    @Test
    fun paidPurchaseStoresPremiumAndRestartsWithoutAdsOrUpgrade() {
        val home = AppRunner.launchToHome()
        // Before the upgrade the ad is shown on Home.
        assertTrue(home.findViewById<View>(R.id.ad_view).isShown)
        val upgrade = openUpgrade(home)
        AppRunner.runUntil { price(upgrade) == "$1.99" }

        BillingClient.testPayNextPurchase = true
        upgrade.findViewById<View>(R.id.btn_upgrade).tap()
        AppRunner.runUntil { latestMsg() == upgrade.getString(R.string.msg_purchase_done) }
        assertEquals(Constants.ACC_TYPE_PREMIUM, prefs.accType().get())
        assertTrue(prefs.isPurchaseAcknowledged().get())

        // OK on the purchase-done pop-up calls System.exit(0), which throws here, so the restart
        // intent checked next must be started before the exit call.
        assertEquals(0, exitStatusOf { popUp().click(PopUp.FIRST_BTN) })
        val restart = AppRunner.nextStartedActivity()
        assertEquals(SplashScreenActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        // Starting the splash makes it start Home, which on premium hides the ad and the upgrade
        // button.
        AppRunner.start(restart)
        val premiumHome = AppRunner.start(AppRunner.nextStartedActivity()).get()
        assertFalse(premiumHome.findViewById<View>(R.id.ad_view).isShown)
        assertEquals(View.GONE, premiumHome.findViewById<View>(R.id.btn_upgrade).visibility)
    }

    @Test
    fun productMissingFromTheStoreShowsTheErrorAndClosesTheScreen() {
        // the stand-in store's catalog, made to lack "premium" for this test only
        val product = Class.forName("com.android.billingclient.api.StoreCatalog").getDeclaredField("PRODUCTS")
            .apply { isAccessible = true }.get(null).let { (it as List<*>).single()!! }
        // Reaches into the catalog by reflection; single() requires exactly one product, whose sku
        // is renamed so the lookup for "premium" finds nothing, and the finally block restores it
        // for later tests.
        val sku = product.javaClass.getDeclaredField("sku").apply { isAccessible = true }
        sku.set(product, "premium-withdrawn")
        try {
            val upgrade = openUpgrade(AppRunner.launchToHome())
            AppRunner.runUntil { latestMsg() == upgrade.getString(R.string.msg_error_unknown) }
            popUp().click(PopUp.FIRST_BTN)
            // After the unknown-error pop-up is dismissed, the upgrade screen finishes.
            assertTrue(upgrade.isFinishing)
        } finally {
            sku.set(product, "premium")
        }
    }

    private fun openUpgrade(home: Activity): Activity {
        // The upgrade button must be visible on a normal account before it is tapped.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btn_upgrade).visibility)
        home.findViewById<View>(R.id.btn_upgrade).tap()
        return AppRunner.start(AppRunner.nextStartedActivity()).get().also {
            assertEquals(UpgradeActivity_::class.java, it.javaClass)
        }
    }

    /**
     * Gives null when the latest dialog is missing or not a PopUp, so runUntil can poll it safely.
     */
    private fun latestMsg() = (ShadowDialog.getLatestDialog() as? PopUp)?.msg()

    private fun price(upgrade: Activity) =
        upgrade.findViewById<View>(R.id.pcv_price).findViewById<TextView>(R.id.tv_title).text.toString()

    /** Runs [block], in which the app ends its process: System.exit is stopped and its status returned. */
    @Suppress("DEPRECATION", "removal")
    private fun exitStatusOf(block: () -> Unit): Int? {
        // The status travels in a SecurityException subclass so it can be told apart from other
        // security failures.
        class Exit(val status: Int) : SecurityException()
        System.setSecurityManager(object : SecurityManager() {
            /**
             * Both permission checks allow everything; only exits are stopped.
             */
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw Exit(status)
        })
        return try {
            block()
            // null means the block returned without trying to exit.
            null
        } catch (exit: Exit) {
            exit.status
        } finally {
            // The manager is always removed, so an exit after this call behaves normally.
            System.setSecurityManager(null)
        }
    }
}
