/*
 * An autocomplete text field that styles itself from custom XML attributes and can suggest the
 * device's e-mail accounts. The init block reads the background, aspect ratio, four side icons and
 * a bottom-line tint from one TypedArray. It recycles that array and then checks the input type
 * for e-mail suggestions. ViewBackground is then kept in step with pressed and focused states
 * through drawableStateChanged. ViewAspectRatio rewrites the measure specs in onMeasure. Every
 * public setter returns the view itself, so calls can be chained.
 */
package com.zennorix.views

import android.Manifest
import android.accounts.AccountManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.util.Pair
import android.widget.ArrayAdapter
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import com.zennorix.CustomInputType
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.isEmail
import com.zennorix.operations.isEmpty
import com.zennorix.operations.showSoftInput
import com.zennorix.operations.ViewOp
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

class AdvancedAutoCompleteTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.autoCompleteTextViewStyle
) : AppCompatAutoCompleteTextView(context, attrs, defStyleAttr) {

    private val viewBackground: ViewBackground
    private val viewAspectRatio: ViewAspectRatio

    init {
        // Passing defStyleAttr lets the theme's autoCompleteTextViewStyle supply defaults. Every
        // attribute read must come before the recycle call below, because the array cannot be used
        // after it.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AdvancedAutoCompleteTextView,
            defStyleAttr,
            0
        )

        viewBackground = ViewBackground.Builder(
            this, typedArray,
            R.styleable.AdvancedAutoCompleteTextView_aactv_background_color,
            R.styleable.AdvancedAutoCompleteTextView_aactv_border_color,
            R.styleable.AdvancedAutoCompleteTextView_aactv_border_width,
            R.styleable.AdvancedAutoCompleteTextView_aactv_corner_radius
        ).build()

        viewAspectRatio = ViewAspectRatio(
            this, typedArray,
            R.styleable.AdvancedAutoCompleteTextView_aactv_aspect_ratio
        )

        // Icons are tinted with currentTextColor and sized from textSize as they are at this
        // moment. Text colour or size set later does not update them. A side whose attribute is
        // absent or empty gets no drawable.
        setIconTextCompoundDrawables(
            typedArray.getString(R.styleable.AdvancedAutoCompleteTextView_aactv_icon_value_left),
            typedArray.getString(R.styleable.AdvancedAutoCompleteTextView_aactv_icon_value_top),
            typedArray.getString(R.styleable.AdvancedAutoCompleteTextView_aactv_icon_value_right),
            typedArray.getString(R.styleable.AdvancedAutoCompleteTextView_aactv_icon_value_bottom)
        )

        // Without the hasValue check, the fallback 0 would be applied as a colour filter even when
        // no bottom-line colour was given.
        if (typedArray.hasValue(R.styleable.AdvancedAutoCompleteTextView_aactv_bottom_line_color)) {
            this.setBottomLineColor(
                typedArray.getColor(R.styleable.AdvancedAutoCompleteTextView_aactv_bottom_line_color, 0)
            )
        }
        typedArray.recycle()

        // E-mail inputs suggest the e-mail accounts registered on the device.
        if (this.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            setRegisteredEmailsAdapter()
        }
    }

    fun setBottomLineColorRes(@ColorRes resId: Int): AdvancedAutoCompleteTextView {
        return setBottomLineColor(ContextCompat.getColor(context, resId))
    }
    /**
     * SRC_ATOP paints the colour over every opaque pixel of the whole background drawable, keeping
     * its shape but replacing its colours. API 29 and later use BlendModeColorFilter, and older
     * levels use the deprecated PorterDuff overload.
     */
    fun setBottomLineColor(@ColorInt color: Int): AdvancedAutoCompleteTextView {
        background.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                @Suppress("DEPRECATION")
                it.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        return this
    }

    /**
     * Converting to a string first matters, because TextView's setText(Int) treats the number as a
     * string resource id. So 42 is shown as "42" instead of being looked up as a resource.
     */
    fun setIntText(text: Int): AdvancedAutoCompleteTextView {
        setText(text.toString())
        return this
    }

    fun setIconTextCompoundDrawables(
        left: String?,
        top: String?,
        right: String?,
        bottom: String?
    ): AdvancedAutoCompleteTextView {
        setCompoundDrawables(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom))
        return this
    }

    fun setIconTextCompoundDrawables(
        left: Iconify.IconValue?,
        top: Iconify.IconValue?,
        right: Iconify.IconValue?,
        bottom: Iconify.IconValue?
    ): AdvancedAutoCompleteTextView {
        setCompoundDrawables(getDrawable(left), getDrawable(top), getDrawable(right), getDrawable(bottom))
        return this
    }

    /**
     * GET_ACCOUNTS must already be granted at runtime. Without it the method only logs an error
     * and leaves the adapter as it was.
     */
    fun setRegisteredEmailsAdapter(): AdvancedAutoCompleteTextView {
        val callingPermission = Manifest.permission.GET_ACCOUNTS
        if (ContextCompat.checkSelfPermission(context, callingPermission) != PackageManager.PERMISSION_GRANTED) {
            Logcat.e(String.format("AdvancedAutoCompleteTextView.setRegisteredEmailsAdapter() requires %s.", callingPermission))
            return this
        }

        // A HashSet drops account names that appear more than once, so each address is suggested
        // only once. Its iteration order, not the account order, decides the order of the
        // suggestions.
        val set = HashSet<String>()
        val accountManager = AccountManager.get(context)
        for (account in accountManager.accounts) {
            if (account.name.isEmail()) {
                set.add(account.name)
            }
        }

        // When no account name passes isEmail, no adapter is set and any existing adapter stays in
        // place.
        if (set.size != 0) {
            val emails: Array<String> = set.toTypedArray()
            val adapter =
                ArrayAdapter(context, android.R.layout.simple_list_item_1, emails)
            setAdapter(adapter)
        }
        return this
    }

    /**
     * A null value clears the text. Otherwise the value is run through String.format with the
     * default locale, so 3.5 with "%.2f" gives "3.50" (or "3,50" in locales that use a decimal
     * comma).
     */
    fun setTextWithFormatOrNull(value: Any?, format: String?): AdvancedAutoCompleteTextView {
        if (value == null) {
            text = null
        } else {
            // When ifEmptyLog reports the format as empty, the method returns with the text
            // untouched.
            if (format.ifEmptyLog()) return this
            setText(String.format(format!!, value))
        }
        return this
    }

    /**
     * The cursor is moved to the end of the text before the keyboard opens, so typing continues
     * after the existing content.
     */
    fun requestFocusAndShowSoftInput(): AdvancedAutoCompleteTextView {
        requestFocus()
        setSelection(length())
        showSoftInput()
        return this
    }

    fun setCustomInputType(inputType: CustomInputType): AdvancedAutoCompleteTextView {
        inputType.setCustomInputType(this)
        return this
    }
    fun setDecimalInputType(decimalPlaces: Int): AdvancedAutoCompleteTextView {
        CustomInputType.setDecimalInputType(this, decimalPlaces)
        return this
    }

    /**
     * The editable is cleared in place, then focus and the keyboard are requested with the cursor
     * at position 0.
     */
    fun clearTextAndFocus(): AdvancedAutoCompleteTextView {
        text.clear()
        requestFocusAndShowSoftInput()
        return this
    }

    /**
     * Never returns null. For example, "  a b " becomes "a b", and a null text gives "".
     */
    fun getTrimmedText() =
        if (text == null) "" else text.toString().trim()

    /**
     * Every listener, including null, is passed through ViewOp.getOnViewClickListener before it is
     * registered.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    /**
     * Returns null when the name is empty, which leaves that side of the view blank.
     */
    private fun getDrawable(text: String?): Drawable? {
        return if (text.isEmpty()) null
        else IconDrawable(context, text)
            .color(currentTextColor)
            .sizePx(textSize.toInt())
    }

    private fun getDrawable(iconValue: Iconify.IconValue?): Drawable? {
        return if (iconValue == null) null
        else IconDrawable(context, iconValue)
            .color(currentTextColor)
            .sizePx(textSize.toInt())
    }

    /**
     * Forwards pressed and focused state changes so viewBackground can follow them. TextView's
     * constructor can call this (android:enabled) before viewBackground is set.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        viewBackground?.drawableStateChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The pair holds measure specs, not pixel sizes, because it is passed straight to
        // super.onMeasure. A null result lets the incoming specs through unchanged.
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
