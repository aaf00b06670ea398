package com.zennorix.views.helpers

import android.os.SystemClock

/**
 * This class helps you to decide whether this click is failed,
 * simply judging time between current click and last valid click,
 * if the elapsed time of 2 clicks is smaller than [THRESOLD], consider as failed
 */
internal class PreventInstantMultipleClicks {
    /**
     * Record for last valid click time.
     * the value of [lastCheckTime] is null until the first click is checked,
     * afterwards it is only updated by valid clicks
     */
    private var lastCheckTime: Long? = null

    /**
     * To judge whether click is failed or not, there are 2 steps:
     *
     * 1. Compare `lastCheckTime` and `currentCheckTime` is more than the [THRESOLD] time or not
     *
     * 2. If the click check does failed, don't update last valid [lastCheckTime],
     *
     *      otherwise, update [lastCheckTime] by `currentCheckTime`
     *
     * @return boolean, true means current click is failed.
     */
    fun isClickFailed(): Boolean {
        // elapsedRealtime is monotonic and ignores wall-clock changes, so the interval between two
        // clicks can't go negative.
        val currentCheckTime = SystemClock.elapsedRealtime()
        lastCheckTime?.also {
            // Rejected clicks never move lastCheckTime. For example, clicks accepted at 1000 ms
            // and then at 1300 ms and 1400 ms give: the 1300 one fails, the 1400 one passes.
            if (currentCheckTime - it < THRESOLD) {
                return true //time interval too quick, return
            }
        }
        //click count be seen as valid one
        lastCheckTime = currentCheckTime
        return false //valid click
    }

    companion object {
        private const val THRESOLD = 400
    }
}
