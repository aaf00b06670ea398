/*
 * A MsgCard that can be dismissed for good. Its pref key attribute names a boolean in a private
 * SharedPreferences file. The card is hidden when that boolean reads false, and the button handler
 * writes it false. Without a key the card always shows.
 */
package com.zennorix.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.zennorix.R
import com.zennorix.operations.getSharedPreferencesEditor
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.ifNullLog
import com.zennorix.operations.isEmpty

open class LearnCard : MsgCard {
    private var mKeyPrefs: String? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    open val isShowNeeded: Boolean
        get() {
            // No key means nothing is stored, so the card shows. A key that was never written also
            // reads as true.
            if (mKeyPrefs.isEmpty()) return true
            val settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return if (ifNullLog(settings)) true else settings.getBoolean(mKeyPrefs, true)
        }

    protected override fun parseAttributes(typedArray: TypedArray) {
        super.parseAttributes(typedArray)
        mKeyPrefs = typedArray.getString(R.styleable.MsgCard_lc_pref_key)
        // Checked right after the key is read, so a card that was dismissed before is hidden
        // during attribute parsing.
        hideIfShowingNotNeeded()
    }

    override fun mc_button() {
        super.mc_button()
        // After the base class handles the button, the key is saved as false and the card is
        // hidden. With no key, only the base handling happens.
        if (mKeyPrefs.isEmpty()) return
        val editor = context.getSharedPreferencesEditor(PREFS_NAME)
        if (editor != null) {
            editor.putBoolean(mKeyPrefs, false).apply()
            visibility = GONE
        }
    }

    private fun hideIfShowingNotNeeded() {
        if (!isShowNeeded) {
            visibility = GONE
        }
    }

    companion object {
        const val PREFS_NAME = "com.example.views.ViewData"
        /**
         * Reads the same flag without needing a card instance. When ifEmptyLog flags the inputs,
         * the result counts as showing needed.
         */
        fun getValue(context: Context, keyPrefs: String?): Boolean {
            if (ifEmptyLog(context, keyPrefs)) return true
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.getBoolean(keyPrefs, true)
        }
    }
}
