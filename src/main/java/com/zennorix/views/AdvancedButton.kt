/*
 * A MaterialButton with an optional aspect-ratio constraint, icon-font drawables on any of its
 * four sides, and wrapped click listeners. Icons are drawn in the current text colour at a size
 * equal to the text size times a multiplier attribute. For example, a 40px text size with
 * multiplier 1.5 gives 60px icons. That size is computed once during init, after the attributes
 * are read.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Pair
import com.google.android.material.button.MaterialButton
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.isEmpty
import com.zennorix.operations.ViewOp
import com.zennorix.views.helpers.ViewAspectRatio

class AdvancedButton constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.buttonStyle,
) : MaterialButton(context, attrs, defStyleAttr) {
    private val viewAspectRatio: ViewAspectRatio

    private var drawableSizeMultipler: Float
    private var drawableSize: Int

    init {
        // The default style resource Widget_MaterialComponents_Button applies when the
        // defStyleAttr does not resolve in the theme.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.AdvancedButton,
            defStyleAttr,
            R.style.Widget_MaterialComponents_Button
        )

        viewAspectRatio = ViewAspectRatio(
            this, typedArray,
            R.styleable.AdvancedButton_ab_aspect_ratio
        )

        val iconValueLeft: String? = typedArray.getString(R.styleable.AdvancedButton_ab_icon_value_left)
        val iconValueTop: String? = typedArray.getString(R.styleable.AdvancedButton_ab_icon_value_top)
        val iconValueRight: String? = typedArray.getString(R.styleable.AdvancedButton_ab_icon_value_right)
        val iconValueBottom: String? = typedArray.getString(R.styleable.AdvancedButton_ab_icon_value_bottom)

        // The default of 1 makes icons the same size as the text.
        drawableSizeMultipler = typedArray.getFloat(R.styleable.AdvancedButton_ab_drawable_size_multipler, 1F)

        typedArray.recycle()

        // toInt truncates, so 15 × 1.1 = 16.5 becomes 16. Nothing else in this class reassigns the
        // size, so later text-size changes leave icons at this size.
        drawableSize = (textSize * drawableSizeMultipler).toInt()
        this.setIconTextCompoundDrawables(iconValueLeft, iconValueTop, iconValueRight, iconValueBottom)
    }

    constructor(context: Context) : this(context, null, R.attr.materialButtonStyle)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.materialButtonStyle)

    fun setIconTextCompoundDrawables(
        left: String?,
        top: String?,
        right: String?,
        bottom: String?
    ): AdvancedButton {
        setCompoundDrawables(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom))
        return this
    }

    fun setIconTextCompoundDrawables(
        left: Iconify.IconValue?,
        top: Iconify.IconValue?,
        right: Iconify.IconValue?,
        bottom: Iconify.IconValue?
    ): AdvancedButton {
        setCompoundDrawables(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom))
        return this
    }

    /**
     * An empty or null name yields no drawable for that side.
     */
    private fun getDrawable(text: String?): Drawable? {
        return if (text.isEmpty()) null
        else IconDrawable(context, text)
            .color(currentTextColor)
            .sizePx(drawableSize)
    }

    private fun getDrawable(iconValue: Iconify.IconValue?): Drawable? {
        return if (iconValue == null) null
        else IconDrawable(context, iconValue)
            .color(currentTextColor)
            .sizePx(drawableSize)
    }

    /**
     * Every listener is wrapped by ViewOp.getOnViewClickListener before it is registered.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The returned pair is used as measure specs. When it is null, the original specs pass
        // through unchanged.
        val viewDimensions: Pair<Int, Int>? = viewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec)

        val width: Int
        val height: Int
        if (viewDimensions != null) {
            width = viewDimensions.first
            height = viewDimensions.second
        } else {
            width = widthMeasureSpec
            height = heightMeasureSpec
        }

        super.onMeasure(width, height)
    }
}
