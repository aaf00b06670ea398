/*
 * Image button that can draw an icon drawable with a size and tint read from XML. It delegates
 * drawable-state handling and aspect-ratio measuring to helpers built from its styled attributes.
 * The constructor copies all aib_ values into fields before recycling the attributes; setImage
 * reuses the stored size and color. Every click listener is passed through
 * ViewOp.getOnViewClickListener.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ViewOp
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

class AdvancedImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.imageButtonStyle
) :
    AppCompatImageButton(context, attrs, defStyleAttr) {
    private val viewBackground: ViewBackground
    private val viewAspectRatio: ViewAspectRatio
    private var fontAwesomeIconValue: String?
    private var fontAwesomeIconSize: Int
    /**
     * Tint shared by the XML icon and every setImage call; it is fixed after construction because
     * nothing reassigns it.
     */
    private var fontAwesomeIconColor: Int

    /**
     * Uses the size and tint captured at construction, so icons set here match the one built from
     * XML.
     */
    fun setImage(iconValue: Iconify.IconValue) {
        setImageDrawable(
            IconDrawable(context, iconValue)
                .color(fontAwesomeIconColor)
                .sizePx(fontAwesomeIconSize)
        )
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    /**
     * The safe call matters because this can fire from the superclass constructor before init
     * assigns viewBackground.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        viewBackground?.drawableStateChanged()
    }

    /**
     * Keeps the incoming specs when the helper returns null; otherwise both parts of the returned
     * pair are used.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpecCopy = widthMeasureSpec
        var heightMeasureSpecCopy = heightMeasureSpec
        val adjustedSpec = viewAspectRatio.measureWithAspectRatio(
            widthMeasureSpec,
            heightMeasureSpec
        )

        if (adjustedSpec != null) {
            widthMeasureSpecCopy = adjustedSpec.first!!
            heightMeasureSpecCopy = adjustedSpec.second!!
        }
        super.onMeasure(widthMeasureSpecCopy, heightMeasureSpecCopy)
    }

    /**
     * Passing defStyleAttr lets the style it references supply defaults for the aib_ attributes;
     * every value is copied out before recycle().
     */
    init {
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.AdvancedImageButton,
            defStyleAttr,
            0
        )

        // view helper
        viewBackground = ViewBackground.Builder(
            this,
            attributes,
            R.styleable.AdvancedImageButton_aib_background_color,
            R.styleable.AdvancedImageButton_aib_border_color,
            R.styleable.AdvancedImageButton_aib_border_width,
            R.styleable.AdvancedImageButton_aib_corner_radius
        )
            .backgroundInteractionColor(R.styleable.AdvancedImageButton_aib_background_interaction_color)
            .build()
        viewAspectRatio = ViewAspectRatio(
            this,
            attributes,
            R.styleable.AdvancedImageButton_aib_aspect_ratio
        )

        // fontAwesome Icon
        fontAwesomeIconValue =
            attributes.getString(R.styleable.AdvancedImageButton_aib_icon_value)
        // Falls back to 19 raw pixels, not scaled by density, when aib_icon_size is unset.
        fontAwesomeIconSize = attributes.getDimensionPixelSize(
            R.styleable.AdvancedImageButton_aib_icon_size,
            19
        )
        // Unset color gives opaque white.
        fontAwesomeIconColor =
            attributes.getColor(R.styleable.AdvancedImageButton_aib_icon_color, Color.WHITE)
        attributes.recycle()

        // fontAwesome icon
        if (fontAwesomeIconValue != null) {
            // Only a null value skips this; unlike the text field, an empty string is not filtered
            // out here.
            setImageDrawable(
                IconDrawable(context, fontAwesomeIconValue)
                    .color(fontAwesomeIconColor)
                    .sizePx(fontAwesomeIconSize)
            )
        }
    }
}
