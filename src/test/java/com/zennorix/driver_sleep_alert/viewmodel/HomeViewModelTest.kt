/*
 * Checks HomeViewModel's rate-us timing by writing the lastRateUsPopUpShown preference to points
 * in the past and asking isAbleToShowRateUsPopUp again after each write.
 */
package com.zennorix.driver_sleep_alert.viewmodel

import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.model.Prefs_
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rate-us pop-up's rule: at most once a week, the first a week after the first Start, never after "rate us". */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private val prefs = Prefs_(AppRunner.app)
    private val lastShown = prefs.lastRateUsPopUpShown()

    private fun daysAgo(days: Int) = System.currentTimeMillis() - days * 24 * 3600 * 1000L

    @Test
    fun rateUsPopUpIsOfferedAtMostOnceAWeek() {
        val model = HomeViewModel()
        // A new model refuses and leaves lastShown within the last day, so the first offer waits a
        // week from now.
        assertFalse(model.isAbleToShowRateUsPopUp())
        assertTrue(lastShown.get() > daysAgo(1))

        // Six days is not yet enough; eight days is.
        lastShown.put(daysAgo(6))
        assertFalse(model.isAbleToShowRateUsPopUp())

        lastShown.put(daysAgo(8))
        assertTrue(model.isAbleToShowRateUsPopUp())
        // A successful check resets the timer, so asking again at once is refused.
        assertFalse(model.isAbleToShowRateUsPopUp())

        lastShown.put(daysAgo(8))
        // After doNotShowRateUsPopUpAgain, even an eight-day gap is refused.
        model.doNotShowRateUsPopUpAgain()
        assertFalse(model.isAbleToShowRateUsPopUp())
    }
}
