/*
 * Double-press-to-exit helper for an activity. onBackPressed() returns true when a press comes
 * within the interval after the previously recorded one. Otherwise it records the time, shows a
 * short toast and returns false. The setters return this so calls can be chained.
 */
package com.zennorix.app

import android.app.Activity
import android.os.SystemClock
import com.zennorix.R
import com.zennorix.operations.ifNullLog
import com.zennorix.views.PopUp

class PressAgainToExit(private val activity: Activity)
{
    companion object
    {
        const val DEFAULT_DOUBLE_TAP_INTERVAL = 3333
    }
    private var lastBackButtonPressTimestamp = 0L
    private var intervalForDoubleTap = DEFAULT_DOUBLE_TAP_INTERVAL
    var msgRes = R.string.msg_press_back_again_to_exit

    fun setIntervalForDoubleTap(intervalForDoubleTap: Int): PressAgainToExit
    {
        this.intervalForDoubleTap = intervalForDoubleTap
        return this
    }

    fun withMsgRes(res: Int): PressAgainToExit
    {
        msgRes = res
        return this
    }

    fun onBackPressed(): Boolean
    {
        var shouldClose: Boolean
        if (ifNullLog(activity) == true)
        {
            shouldClose = true
        }
        else
        {
            val now = SystemClock.elapsedRealtime()
            // The interval is in milliseconds on the uptime clock. For example, presses at 10000
            // and 12000 ms differ by 2000, which is under the default 3333, so the second press
            // returns true.
            if (now - lastBackButtonPressTimestamp < intervalForDoubleTap)
            {
                shouldClose = true
            }
            else
            {
                lastBackButtonPressTimestamp = now
                PopUp.showShortToast(activity, msgRes)
                shouldClose = false
            }
        }
        return shouldClose
    }
}
