/*
 * Extends AppCompatTextView with a styled background, aspect-ratio measuring, icon-font compound
 * drawables and chainable helpers that fill, hide or link the text. The constructor reads the
 * AdvancedTextView styleable once and passes the typed array to ViewBackground and
 * ViewAspectRatio. It then reads the icon colour and text decoration flags, builds the icon
 * drawables and recycles the array. Icons capture iconColor and textSize when they are built, so
 * later changes only affect icons set afterwards. Most helpers return this so calls can be
 * chained.
 */
package com.zennorix.views

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify
import com.zennorix.operations.ViewOp
import com.zennorix.operations.getCharSequence
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.isEmpty
import com.zennorix.operations.phoneCall
import com.zennorix.views.helpers.ViewAspectRatio
import com.zennorix.views.helpers.ViewBackground

open class AdvancedTextView : AppCompatTextView {

    /**
     * Built from the styled attributes and told of every drawable state change, such as pressed or
     * enabled.
     */
    private val viewBackground: ViewBackground
    /**
     * Consulted on every measure pass and may replace the incoming measure specs.
     */
    private val viewAspectRatio: ViewAspectRatio
    /**
     * Colour given to each icon drawable as it is built.
     */
    private var iconColor: Int = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle)
            : super(context, attrs, defStyleAttr) {
        // The default style resource is 0 and defStyleAttr is not passed, so only attrs and the
        // theme supply these values.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.AdvancedTextView, 0, 0)

        viewBackground = ViewBackground.Builder(this, ta, R.styleable.AdvancedTextView_atv_background_color,
                R.styleable.AdvancedTextView_atv_border_color, R.styleable.AdvancedTextView_atv_border_width,
                R.styleable.AdvancedTextView_atv_corner_radius)
                .backgroundInteractionColor(R.styleable.AdvancedTextView_atv_background_interaction_color,
                        R.styleable.AdvancedTextView_atv_is_generating_default_background_interaction_color).build()

        viewAspectRatio = ViewAspectRatio(this, ta, R.styleable.AdvancedTextView_atv_aspect_ratio)

        // Falls back to currentTextColor, which already reflects android:textColor because super
        // has run.
        iconColor = ta.getColor(R.styleable.AdvancedTextView_atv_icon_color, currentTextColor)


        // A side whose attribute is absent reads as null and gets no drawable.
        val left = ta.getString(R.styleable.AdvancedTextView_atv_icon_value_left)
        val top = ta.getString(R.styleable.AdvancedTextView_atv_icon_value_top)
        val right = ta.getString(R.styleable.AdvancedTextView_atv_icon_value_right)
        val bottom = ta.getString(R.styleable.AdvancedTextView_atv_icon_value_bottom)

        // Both flags are OR-ed into paintFlags, so underline and strikethrough can be active
        // together.
        if (ta.getBoolean(R.styleable.AdvancedTextView_atv_is_underlined, false)) {
            underlined()
        }
        if (ta.getBoolean(R.styleable.AdvancedTextView_atv_is_strikethrough, false)) {
            strikeThrough()
        }

        // Must run after iconColor is read, because getDrawable uses it.
        setIconTextCompoundDrawables(left, top, right, bottom)

        // ViewBackground and ViewAspectRatio received ta, so they can only read it before this
        // point.
        ta.recycle()
    }

    /**
     * Shows any object through toString; null clears the text.
     */
    fun setText(any: Any?) {
        setText(any?.toString())
    }

    fun setIntText(int: Int) {
        setText(int.toString())
    }

    /**
     * Replaces all four sides at once, so passing null for a side removes any icon already there.
     */
    fun setIconTextCompoundDrawables(left: String?, top: String?,
                                     right: String?, bottom: String?) {
        setCompoundDrawables(getDrawable(left), getDrawable(top),
                getDrawable(right), getDrawable(bottom))
    }

    fun setIconTextCompoundDrawables(left: Iconify.IconValue?, top: Iconify.IconValue?,
                                     right: Iconify.IconValue?, bottom: Iconify.IconValue?) {
        setCompoundDrawables(getDrawable(left), getDrawable(top),
                getDrawable(right), getDrawable(bottom))
    }

    /**
     * Only stores the colour; icons already shown keep their old colour until the drawables are
     * set again.
     */
    fun setIconColor(value: Int): AdvancedTextView {
        iconColor = value
        return this
    }

    fun strikeThrough(): AdvancedTextView {
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        return this
    }

    fun makeVisibleAndSetText(text: CharSequence?): AdvancedTextView {
        visibility = View.VISIBLE
        setText(text)
        return this
    }

    fun makeVisibleAndSetText(@StringRes id: Int): AdvancedTextView {
        visibility = View.VISIBLE
        setText(id)
        return this
    }

    fun underlined(): AdvancedTextView {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        return this
    }

    fun setTextWithFormatOrNull(@StringRes format: Int, vararg formatArgs: Any?): AdvancedTextView {
        return setTextWithFormatOrNull(context.getString(format), *formatArgs)
    }

    /**
     * Clears the text when there are no arguments or when any argument is null. For example, ("%s
     * km", 5) shows "5 km", while ("%s km", null) shows nothing. When ifEmptyLog reports true for
     * the format, it returns without touching the existing text.
     */
    fun setTextWithFormatOrNull(format: String?, vararg formatArgs: Any?): AdvancedTextView {
        if (formatArgs.isNotEmpty()) {
            if (!formatArgs.any { it == null }) {
                if (format.ifEmptyLog()) {
                    return this
                }
                // Kotlin's String.format uses the default locale for numbers.
                setText(format!!.format(*formatArgs))
            } else {
                setText(null as CharSequence?)
            }
        } else {
            setText(null as CharSequence?)
        }
        return this
    }

    /**
     * Always shows the number, but only underlines it and adds a listener when the SIM state is
     * ready.
     */
    fun makePhoneText(phoneNum: String?, errorMsgOrItsResId: Any?, isCallingDirectly: Boolean): AdvancedTextView {
        setText(phoneNum)
        val tM = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tM.simState == TelephonyManager.SIM_STATE_READY) {
            underlined()
            setOnClickListener {
                // No number gives phoneCall's error message.
                context.phoneCall(phoneNum.orEmpty(), errorMsgOrItsResId, isCallingDirectly)
            }
        }
        return this
    }

    /**
     * Empty input leaves the text and listener as they were. A click opens a chooser for
     * ACTION_SEND with the address in EXTRA_EMAIL.
     */
    fun makeEmailText(email: String?): AdvancedTextView {
        if (email.isEmpty()) {
            return this
        }

        setText(email)
        underlined()
        setOnClickListener {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "plain/text"
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(email!!))
            context.startActivity(Intent.createChooser(i, context.getCharSequence(R.string.title_choose_email_app)))
        }

        return this
    }

    /**
     * Empty input changes nothing. Otherwise the URL is parsed when clicked and opened with
     * ACTION_VIEW.
     */
    fun makeUrlText(url: String?): AdvancedTextView {
        if (url.isEmpty()) {
            return this
        }

        setText(url)
        underlined()
        setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(i)
        }

        return this
    }

    /**
     * Zero sets GONE, which frees the view's layout space and keeps its previous text. For
     * example, 3 shows "3" and 0 hides the view.
     */
    fun setIntTextOrHideIfZero(value: Int): AdvancedTextView {
        if (value == 0) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setIntText(value)
        }
        return this
    }

    fun setTextOrHideIfEmpty(text: CharSequence?): AdvancedTextView {
        if (text.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setText(text)
        }
        return this
    }

    /**
     * Null hides the view; any other value is resolved as a string resource.
     */
    fun setTextOrHideIfNull(@StringRes text: Int?): AdvancedTextView {
        if (text == null) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setText(text)
        }
        return this
    }

    /**
     * Icons are sized to textSize in pixels, truncated, so 15.75f gives 15px.
     */
    private fun getDrawable(text: String?): Drawable? {
        return if (text.isEmpty()) {
            null
        } else {
            IconDrawable(context, text)
                    .color(iconColor)
                    .sizePx(textSize.toInt())
        }
    }

    private fun getDrawable(icon: Iconify.IconValue?): Drawable? {
        return if (icon == null) {
            null
        } else {
            IconDrawable(context, icon)
                    .color(iconColor)
                    .sizePx(textSize.toInt())
        }
    }

    /**
     * Every listener is wrapped by ViewOp before it reaches View, including those set by the
     * make*Text helpers.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(ViewOp.getOnViewClickListener(l))
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Runs after super, so the background sees the updated drawable state. TextView's
        // constructor can call this (android:enabled) before viewBackground is set.
        viewBackground?.drawableStateChanged()
    }

    /**
     * When measureWithAspectRatio returns a pair, its first and second replace the width and
     * height specs; null keeps the originals. super still does the actual measuring.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var tempWidthMeasureSpec = widthMeasureSpec
        var tempHeightMeasureSpec = heightMeasureSpec
        viewAspectRatio.measureWithAspectRatio(widthMeasureSpec, heightMeasureSpec)?.run {
            tempWidthMeasureSpec = first
            tempHeightMeasureSpec = second
        }
        super.onMeasure(tempWidthMeasureSpec, tempHeightMeasureSpec)
    }
}
