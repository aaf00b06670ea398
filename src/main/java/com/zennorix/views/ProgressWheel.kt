package com.zennorix.views

import android.content.Context
import android.util.AttributeSet

/**
 * The served materialish progress wheel. Built in code it spins at once; in a layout its
 * attributes decide.
 */
open class ProgressWheel : com.pnikosis.materialishprogress.ProgressWheel {

    constructor(context: Context) : super(context) {
        spin()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
