package com.zennorix.operations

import android.app.Activity
import android.content.Intent

object ActivityOp {

    @JvmStatic
    fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int, receivedResultCode: Int,
                         intent: Intent?) =
            isActivityResult(correctRequestCode, receivedRequestCode, receivedResultCode, intent, false)

    /**
     * For results that carry no data: the intent is never checked.
     */
    @JvmStatic
    fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int,
                         receivedResultCode: Int) =
            isActivityResult(correctRequestCode, receivedRequestCode, receivedResultCode, null, true)

    /**
     * True only for RESULT_OK with a matching request code. The intent is checked with ifNullLog
     * only when isIntentNullable is false.
     */
    private fun isActivityResult(correctRequestCode: Int, receivedRequestCode: Int,
                                 receivedResultCode: Int, intent: Intent?,
                                 isIntentNullable: Boolean) =
            receivedResultCode == Activity.RESULT_OK && correctRequestCode == receivedRequestCode &&
                    (isIntentNullable || !intent.ifNullLog())
}
