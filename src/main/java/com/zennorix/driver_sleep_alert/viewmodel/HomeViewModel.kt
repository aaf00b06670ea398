/*
 * Decides when the rate-us pop-up may appear, based on the last-shown time kept in prefs.
 */
package com.zennorix.driver_sleep_alert.viewmodel

import com.zennorix.driver_sleep_alert.model.Constants

class HomeViewModel : BaseViewModel() {

    fun isAbleToShowRateUsPopUp(): Boolean {
        val currTimeMs = System.currentTimeMillis()
        // A stored 0 means no time was recorded yet. It saves the current time and returns false,
        // so the first pop-up waits a full interval.
        if (prefs.lastRateUsPopUpShown().get() == 0L) {
            prefs.lastRateUsPopUpShown().put(currTimeMs)
            return false
        }

        if (currTimeMs - prefs.lastRateUsPopUpShown().get() > Constants.RATE_US_POP_UP_INTERVAL) {
            prefs.lastRateUsPopUpShown().put(currTimeMs)
            return true
        }

        return false
    }

    fun doNotShowRateUsPopUpAgain() {
        // With the stored time far in the future, currTimeMs minus it is negative, so the interval
        // check in isAbleToShowRateUsPopUp fails.
        val timeMs = System.currentTimeMillis() + 3144960000000 /*100 years*/
        prefs.lastRateUsPopUpShown().put(timeMs)
    }

}
