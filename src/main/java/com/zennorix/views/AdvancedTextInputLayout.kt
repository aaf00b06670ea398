/*
 * A TextInputLayout whose only addition is the default style attribute
 * advancedTextInputLayoutStyle, which a theme can set to style these fields.
 */
package com.zennorix.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout
import com.zennorix.R

class AdvancedTextInputLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.attr.advancedTextInputLayoutStyle,
) : TextInputLayout(context, attributeSet, defStyleAttr)
