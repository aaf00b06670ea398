/*
 * Configures a TextView for one kind of input by setting a digit key listener, input filters, or a
 * password input type with a masking transformation. setCustomInputType chooses the setup for each
 * constant. The companion offers input limited to a given number of decimal places, and a helper
 * that puts new filters in front of the filters the view already has.
 */
package com.zennorix

import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.widget.TextView
import com.zennorix.inputfilters.AlphaNumericInputFilter
import com.zennorix.inputfilters.AlphabetInputFilter
import com.zennorix.inputfilters.DecimalPlacesInputFilter
import com.zennorix.operations.ViewOp
import com.zennorix.operations.isEmpty

enum class CustomInputType {
    DIGIT_ONLY,
    DECIMAL,
    MONEY,
    ALPHABET,
    ALL_CAPS,
    ALPHANUMERIC,
    ALL,
    NUMERIC,
    PASSWORD,
    PASSOWRD_NUMERIC;

    fun setCustomInputType(textView: TextView) {
        // ALL_CAPS and ALL have no branch of their own, so they reach else, which only logs and
        // leaves the view unchanged.
        when (this) {
            DIGIT_ONLY -> {
                textView.keyListener = ViewOp.getDigitsKeyListener(false, false)
            }
            DECIMAL -> {
                textView.keyListener = ViewOp.getDigitsKeyListener(true, true)
            }
            MONEY -> {
                textView.keyListener = ViewOp.getDigitsKeyListener(false, true)
                addFilters(textView, DecimalPlacesInputFilter(2))
            }
            ALPHABET -> {
                addFilters(textView, AlphabetInputFilter())
            }
            ALPHANUMERIC -> {
                addFilters(textView, AlphaNumericInputFilter())
            }
            NUMERIC -> {
                textView.keyListener = ViewOp.getDigitsKeyListener(true, false)
            }
            PASSWORD -> {
                textView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textView.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            PASSOWRD_NUMERIC -> {
                textView.inputType = InputType.TYPE_CLASS_NUMBER
                textView.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            else -> {
                Logcat.e("Unhandled", this)
            }
        }
    }

    companion object {
        fun setDecimalInputType(textView: TextView, decimalPlaces: Int) {
            textView.keyListener = ViewOp.getDigitsKeyListener(false, true)
            addFilters(textView, DecimalPlacesInputFilter(decimalPlaces))
        }

        fun addFilters(textView: TextView, vararg filters: InputFilter) {
            // When no filters are passed, the view's existing filters are left as they are.
            if (isEmpty(*filters))
                return

            // New filters go first and existing ones follow. TextView applies filters in array
            // order, so the new ones see the input before the older ones.
            val list = ArrayList<InputFilter>(listOf(*filters))

            textView.filters?.let {
                list.addAll(it)
            }

            // The whole array is replaced without checking for duplicates, so adding the same
            // filter twice leaves it in the array twice.
            textView.filters = list.toTypedArray()
        }
    }
}
