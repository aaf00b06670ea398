/*
 * A Material radio button that can be underlined or struck through from XML attributes, and offers
 * chainable setters for integer text and for formatted text that clears itself when any argument
 * is missing.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.StringRes
import com.google.android.material.radiobutton.MaterialRadioButton
import com.zennorix.R
import com.zennorix.operations.ifEmptyLog

class AdvancedRadioButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.radioButtonStyle
) : MaterialRadioButton(context, attrs, defStyleAttr) {
    init {
        parseCustomAttributes(context, attrs)
    }

    private fun parseCustomAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.AdvancedRadioButton, 0, 0
        )

        // Both flags are ORed into the paint flags, so underline and strikethrough can be
        // combined.
        if (a.getBoolean(R.styleable.AdvancedRadioButton_arb_is_underlined, false)) {
            underlined()
        }

        if (a.getBoolean(R.styleable.AdvancedRadioButton_arb_is_strikethrough, false)) {
            strikeThrough()
        }

        a.recycle()
    }

    /**
     * Shows the number as its decimal string, e.g. 42 gives "42".
     */
    fun setIntText(text: Int): AdvancedRadioButton {
        setText(text.toString())

        return this
    }

    fun strikeThrough(): AdvancedRadioButton {
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        return this
    }

    fun underlined(): AdvancedRadioButton {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG

        return this
    }

    /**
     * Resolves the string resource, then applies the same rules as the String overload.
     */
    fun setTextWithFormatOrNull(
        @StringRes resId: Int, vararg formatArgs: Any?
    ): AdvancedRadioButton {
        return setTextWithFormatOrNull(context.getString(resId), *formatArgs)
    }

    /**
     * No arguments, or any null argument, clears the text. Example: ("%d pts", 5) shows "5 pts",
     * while ("%d pts", null) shows nothing.
     */
    fun setTextWithFormatOrNull(format: String, vararg formatArgs: Any?): AdvancedRadioButton {
        // The lambda is inline, so this return leaves the whole method.
        formatArgs.ifEmpty {
            text = null

            return this
        }

        if (formatArgs.any { it == null }) {
            text = null
        } else {
            // An empty format leaves the current text unchanged
            if (format.ifEmptyLog()) {
                return this
            }

            text = format.format(*formatArgs)
        }

        return this
    }
}
