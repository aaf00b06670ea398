/*
 * Floating action button that shows an icon drawable chosen by an XML icon value or at runtime,
 * tinted with a color read once from XML. Every click listener is passed through
 * ViewOp.getOnViewClickListener.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ViewOp
import com.zennorix.operations.ifNullLog
import com.zennorix.operations.isEmpty

class AdvancedFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.floatingActionButtonStyle
) :
    FloatingActionButton(context, attrs, defStyleAttr) {
    /**
     * Icon tint read from afab_icon_color. An unset attribute gives opaque white.
     */
    private var iconColor = 0

    init {
        parseAttributes(context, attrs)
    }

    /**
     * A null value is logged by ifNullLog and leaves the current image; unlike the other views, no
     * explicit size is applied here.
     */
    fun setImage(iconValue: Iconify.IconValue?): AdvancedFloatingActionButton {
        if (!ifNullLog(iconValue))
            setImageDrawable(
                IconDrawable(context, iconValue)
                    .color(iconColor)
            )

        return this
    }

    /**
     * No default style attribute is passed, so theme-level button styles are not consulted for
     * these attributes. iconColor is assigned before the XML icon is built, so that icon and later
     * setImage calls share the same tint.
     */
    private fun parseAttributes(context: Context, attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.AdvancedFloatingActionButton
        )
        val iconValue = typedArray.getString(R.styleable.AdvancedFloatingActionButton_afab_icon_value)
        iconColor = typedArray.getColor(R.styleable.AdvancedFloatingActionButton_afab_icon_color, Color.WHITE)
        typedArray.recycle()
        if (!isEmpty(iconValue)) {
            setImageDrawable(
                IconDrawable(context, iconValue)
                    .color(iconColor)
            )
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }
}
