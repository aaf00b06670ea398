/*
 * Extends the Material text input field with XML-configurable background, aspect ratio,
 * bottom-line tint and icon compound drawables, plus helpers for reading and setting text. The
 * constructor reads the AdvancedEditText styled attributes once and hands them to the
 * ViewBackground and ViewAspectRatio helpers. It then applies the bottom-line color, recycles the
 * attributes, and builds the four icons from strings it copied out beforehand. After construction,
 * the helpers are consulted on every drawable state change and every measure pass. Most setters
 * return the view itself so calls can be chained.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputFilter
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.zennorix.CustomInputType
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ViewOp
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.isEmpty
import com.zennorix.operations.showSoftInput
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

class AdvancedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) :
    TextInputEditText(context, attrs, defStyleAttr) {
    /**
     * Built once in init from the styled attributes; the same TypedArray also feeds the aspect
     * ratio helper.
     */
    private val viewBackground: ViewBackground
    /**
     * Consulted on each measure pass and may supply replacement width and height specs.
     */
    private val viewAspectRatio: ViewAspectRatio

    /**
     * Text with leading and trailing spaces and control characters removed; an absent Editable
     * gives an empty string.
     */
    val textValue: String
        get() = getTextValue(true)

    /**
     * With isTrimming false, the text is returned exactly as stored.
     */
    fun getTextValue(isTrimming: Boolean): String {
        if (text != null) {
            val string = text.toString()
            if (isTrimming) {
                var start = 0
                var end = string.length - 1
                var startedLooking = false
                // Scans forward until the first char above U+0020, then scans back from the end;
                // any char with code at most 32 counts as trimmable, as in String.trim. Example: "
                // ab \n" moves start to 2, then end from 5 down to 3, giving "ab".
                while (start <= end) {
                    val index = if (startedLooking) end else start
                    val match = string[index].code <= ' '.code
                    if (!startedLooking) {
                        if (!match) {
                            startedLooking = true
                        } else {
                            start++
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        end--
                    }
                }
                // For empty or all-blank input the loop ends with start = end + 1, so this yields
                // an empty string; for example, "   " ends with start 3 and end 2.
                return string.subSequence(start, end + 1).toString()
            } else {
                return string
            }
        }

        return ""
    }

    /**
     * Sets the formatted text only when at least one argument is given and none is null; otherwise
     * the field is cleared. Example: ("%d kg", 5) shows "5 kg", while ("%d kg", 5, null) or no
     * arguments clear it.
     */
    fun setTextWithFormatOrNull(format: String?, vararg args: Any?): AdvancedEditText {
        if (args.isNotEmpty()) {
            var isNull = false

            for (arg in args) {
                if (arg == null) {
                    isNull = true
                    break
                }
            }

            if (!isNull) {
                // A format that ifEmptyLog reports as empty leaves the current text untouched
                // rather than clearing it.
                if (ifEmptyLog(format)) {
                    return this
                }
                // String.format uses the default locale, so number separators follow the device
                // locale.
                setText(String.format(format!!, *args))
                return this
            }
        }

        setText(null)
        return this
    }

    /**
     * After taking focus, the cursor moves to the end of the existing text before the soft
     * keyboard is requested through showSoftInput.
     */
    fun requestFocusAndShowSoftInput(): AdvancedEditText {
        requestFocus()
        setSelection(length())
        showSoftInput()
        return this
    }

    fun setCustomInputType(inputType: CustomInputType): AdvancedEditText {
        inputType.setCustomInputType(this)
        return this
    }

    /**
     * Appends to the current filters rather than replacing them, so existing filters run first; an
     * empty call changes nothing and duplicates are not removed.
     */
    fun addFilters(vararg filters: InputFilter) {
        if (isEmpty(*filters)) {
            return
        }

        val currentFilters = listOf(*this.filters).toMutableList()
        currentFilters.addAll(listOf(*filters))

        this.filters = currentFilters.toTypedArray()
    }

    fun setDecimalInputType(decimalPlaces: Int): AdvancedEditText {
        CustomInputType.setDecimalInputType(this, decimalPlaces)
        return this
    }

    /**
     * Empties the text if an Editable exists, then refocuses, leaving the cursor at position 0
     * with the keyboard requested.
     */
    fun clearTextAndFocus(): AdvancedEditText {
        text?.clear()
        requestFocusAndShowSoftInput()
        return this
    }

    fun setBottomLineColorRes(@ColorRes resId: Int): AdvancedEditText {
        return setBottomLineColor(ContextCompat.getColor(context, resId))
    }

    /**
     * Tints the current background drawable with SRC_ATOP, so the color covers its pixels while
     * keeping their shape; API 29 and up use BlendModeColorFilter, older versions the PorterDuff
     * overload.
     */
    fun setBottomLineColor(@ColorInt color: Int): AdvancedEditText {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            background.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        else
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return this
    }

    fun setIntText(text: Int): AdvancedEditText {
        setText(text.toString())
        return this
    }

    /**
     * Parameters map to relative slots, with left as start and right as end, so in a right-to-left
     * layout the left icon appears on the right. A null or empty value keeps the drawable already
     * in that slot, so passing null for all four changes nothing.
     */
    fun setIconTextCompoundDrawables(
        left: String?,
        top: String?,
        right: String?,
        bottom: String?
    ): AdvancedEditText {
        val leftIconDrawable = getDrawable(left)// can be null
        val topIconDrawable = getDrawable(top)// can be null
        val rightIconDrawable = getDrawable(right)// can be null
        val bottomIconDrawable = getDrawable(bottom)// can be null
        val originalCompoundDrawables =
            compoundDrawablesRelative// maintain original if value provided is null, at the same start/end
        setCompoundDrawablesRelative(
            leftIconDrawable ?: originalCompoundDrawables[0],
            topIconDrawable ?: originalCompoundDrawables[1],
            rightIconDrawable ?: originalCompoundDrawables[2],
            bottomIconDrawable ?: originalCompoundDrawables[3]
        )
        return this
    }

    /**
     * Same slot rules as the String overload, except that only null keeps the existing drawable.
     */
    fun setIconTextCompoundDrawables(
        left: Iconify.IconValue?,
        top: Iconify.IconValue?,
        right: Iconify.IconValue?,
        bottom: Iconify.IconValue?
    ): AdvancedEditText {
        val leftIconDrawable = getDrawable(left)// can be null
        val topIconDrawable = getDrawable(top)// can be null
        val rightIconDrawable = getDrawable(right)// can be null
        val bottomIconDrawable = getDrawable(bottom)// can be null
        val originalCompoundDrawables =
            compoundDrawablesRelative// maintain original if value provided is null, at the same start/end
        setCompoundDrawablesRelative(
            leftIconDrawable ?: originalCompoundDrawables[0],
            topIconDrawable ?: originalCompoundDrawables[1],
            rightIconDrawable ?: originalCompoundDrawables[2],
            bottomIconDrawable ?: originalCompoundDrawables[3]
        )
        return this
    }

    /**
     * Icons take the text color and text size in pixels at call time; later changes to either do
     * not update drawables already set.
     */
    private fun getDrawable(iconValue: String?): Drawable? {
        return if (isEmpty(iconValue))
            null
        else
            IconDrawable(context, iconValue)
                .color(currentTextColor)
                .sizePx(textSize.toInt())
    }

    private fun getDrawable(iconValue: Iconify.IconValue?): Drawable? {
        return if (iconValue == null)
            null
        else
            IconDrawable(context, iconValue)
                .color(currentTextColor)
                .sizePx(textSize.toInt())
    }

    /**
     * Every listener, null included, is passed through ViewOp.getOnViewClickListener before
     * registration.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    /**
     * Forwards each drawable state change to the background helper after the superclass has
     * handled it.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // drawableStateChanged can run from the superclass constructor before init assigns
        // viewBackground, so the safe call is needed despite the non-null type.
        viewBackground?.drawableStateChanged()
    }

    /**
     * A null result from the helper keeps the incoming specs; otherwise both parts of the pair
     * replace them, and a null part throws.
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
     * Passing defStyleAttr lets the style it references supply aet_ defaults. Every value must be
     * read before recycle(), so the icon strings are copied into locals first.
     */
    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AdvancedEditText,
            defStyleAttr,
            0
        )

        // View Helpers
        viewBackground = ViewBackground.Builder(
            this,
            attributes,
            R.styleable.AdvancedEditText_aet_background_color,
            R.styleable.AdvancedEditText_aet_border_color,
            R.styleable.AdvancedEditText_aet_border_width,
            R.styleable.AdvancedEditText_aet_corner_radius
        ).build()
        viewAspectRatio = ViewAspectRatio(
            this,
            attributes,
            R.styleable.AdvancedEditText_aet_aspect_ratio
        )

        // drawable icons
        val iconValueLeft = attributes.getString(R.styleable.AdvancedEditText_aet_icon_value_left)
        val iconValueTop = attributes.getString(R.styleable.AdvancedEditText_aet_icon_value_top)
        val iconValueRight = attributes.getString(R.styleable.AdvancedEditText_aet_icon_value_right)
        val iconValueBottom =
            attributes.getString(R.styleable.AdvancedEditText_aet_icon_value_bottom)

        // Tints only when the attribute is set, so the fallback 0 is never applied; because this
        // runs after the background helper is built, it tints whatever background is current then.
        if (attributes.hasValue(R.styleable.AdvancedEditText_aet_bottom_line_color)) {
            setBottomLineColor(attributes.getColor(R.styleable.AdvancedEditText_aet_bottom_line_color, 0))
        }
        attributes.recycle()
        // Null icon strings leave whatever compound drawables the superclass set up from XML in
        // place.
        setIconTextCompoundDrawables(
            iconValueLeft,
            iconValueTop,
            iconValueRight,
            iconValueBottom
        )
    }
}
