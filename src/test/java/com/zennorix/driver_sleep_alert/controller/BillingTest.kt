package com.zennorix.driver_sleep_alert.controller

import android.os.Looper
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.model.Prefs_
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The premium check's branches for a stored account type (a new account's is StartTest's). */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val prefs get() = Prefs_(AppRunner.app)
    private val billing get() = Billing_.getInstance_(AppRunner.app)

    @Before
    fun setUp() = AppRunner.newProcess()

    @After
    fun tearDown() = AppRunner.newProcess()

    private fun check(): Boolean {
        var goesOn = false
        billing.check { goesOn = true }
        shadowOf(Looper.getMainLooper()).idle()
        return goesOn
    }

    @Test
    fun checkTrustsAStoredAccountAndDropsAPremiumTheStoreDoesNotHold() {
        // normal: goes on without asking the store
        prefs.accType().put(Constants.ACC_TYPE_NORMAL)
        assertTrue(check())
        assertFalse(billing.isConnected)

        // premium with its purchase acknowledged: kept
        prefs.edit().accType().put(Constants.ACC_TYPE_PREMIUM).isPurchaseAcknowledged().put(true).apply()
        assertTrue(check())
        assertFalse(billing.isConnected)
        assertEquals(Constants.ACC_TYPE_PREMIUM, prefs.accType().get())

        // premium not yet acknowledged: the store holds no purchase, so the type is dropped to be checked anew
        prefs.isPurchaseAcknowledged().put(false)
        assertTrue(check())
        assertTrue(billing.isConnected)
        assertEquals(Constants.ACC_TYPE_NONE, prefs.accType().get())

        // a type the app never stores: the start does not go on
        prefs.accType().put(Constants.ACC_TYPE_NORMAL or Constants.ACC_TYPE_PREMIUM)
        assertFalse(check())
    }
}
