package com.zennorix

import android.app.Activity
import com.crashlytics.android.Crashlytics
import com.zennorix.operations.ifNullLog
import com.zennorix.views.PopUp

/**
 * If any of [os] is null, shows an error dialog that finishes the activity,
 * reports a [NullPointerException] to Crashlytics and returns true
 */
fun Activity.ifAnyNullLogShowErrorAndFinish(vararg os: Any?): Boolean {
    // Stops at the first null, so each call shows at most one dialog and sends one report.
    for (o in os) {
        if (ifNullLog(o)) {
            PopUp.showErrorMsgDialog(
                this,
                PopUp.getListenerFinishActivity(this),
                R.string.msg_error_unknown
            )

            // Created here without being thrown, so its stack trace starts in this method.
            val nullExp = NullPointerException()

            // Drop this method's own frame from the reported stack trace
            nullExp.stackTrace =
                nullExp.getStackTrace().drop(1).toTypedArray()

            Crashlytics.logException(nullExp)

            return true
        }
    }

    return false
}
