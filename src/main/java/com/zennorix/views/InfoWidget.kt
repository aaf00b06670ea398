/*
 * A LinearLayout row or column that shows a title label next to a value label, set up from the
 * InfoWidget XML attributes. The constructor inflates a layout chosen by orientation and reads
 * styles, title, default value, icon and title weight into fields. afterViews needs both views to
 * be bound; it pushes those fields onto the views and then shows the default value. The setters
 * return the widget for chaining, and the value setters fall back to defaultValue when input is
 * missing.
 */
package com.zennorix.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.operations.ifEmptyLog
import com.zennorix.operations.isEmpty
import com.zennorix.operations.setTextAppearanceCompat

open class InfoWidget : LinearLayout  {

    // region Views
    protected open lateinit var  iw_text_view_title: AdvancedTextView
    protected open lateinit var  iw_text_view_value: AdvancedTextView
    // endregion

    private var defaultValue: CharSequence?     = null
    private var styleTitle  : Int   = 0             //标题样式
    private var styleValue  : Int   = 0             //栏位值样式
    private var iconColor   : Int   = 0             //icon颜色
    protected open var title       : CharSequence?    = null            //标题
    @JvmField
    protected var spacing     : Int   = 0             //标题、值间隙
    private var iconLeft     : String?    = null            //左侧标题Icon
    /**
     * Values at or below 0 make the title wrap its content, and positive values make it share the
     * row's width by weight. The setter applies the change at once, but setTitleWeightInternal
     * skips this until the title view is bound.
     */
    private var mTitleWeight : Float = 0f            //标题Weight，0代表自适应
        set (value) {
            field = value
            setTitleWeightInternal()
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(context, attrs)
    }

    open fun setTitle(resid : Int) = apply {
        iw_text_view_title.setText(resid)
    }

    open fun setTitle(text : CharSequence?) = apply {
        iw_text_view_title.setText(text)
    }

    /**
     * if any null , value = null
     */
    @JvmOverloads
    open fun setValueWithFormatOrNull(resid : Int, vararg formatArgs: Any?) = apply {
        // Resolves the string resource and passes it to the String overload, so the same null
        // rules apply.
        setValueWithFormatOrNull(context.getString(resid), *formatArgs)
    }

    /**
     * if any null , value = null
     */
    @JvmOverloads
    open fun setValueWithFormatOrNull(format : String?, vararg formatArgs: Any?) = apply {
        // An empty argument list, or one that contains null, passes null to setValue instead of
        // formatting. For example, "%s km" with ("5") shows "5 km", but with ("5", null) it does
        // not format. The cast selects the CharSequence overload rather than setValue(Any?).
        if (formatArgs.isEmpty() || formatArgs.any {it == null}) {
            setValue(null as CharSequence?)
            return@apply
        }
        // When ifEmptyLog returns true, nothing changes and the previous value stays on screen.
        if (ifEmptyLog(format)) return@apply
        setValue(String.format(format!!, *formatArgs))
    }

    /**
     * Reads the displayed text, so a defaultValue on screen is returned as if it were the value.
     */
    open fun getValue() = iw_text_view_value.text.toString()

    @JvmOverloads
    open fun setValue(text : CharSequence?) = apply {
        // Shows defaultValue, which may itself be null, whenever the isEmpty check holds for the
        // input.
        iw_text_view_value.text = if (text.isEmpty()) {
            defaultValue
        } else {
            text
        }
    }

    open fun setValue(obj: Any?) = apply {
        // Unlike the CharSequence overload, only null falls back to defaultValue. A non-null
        // object whose toString is "" shows as empty.
        iw_text_view_value.text = (obj?.toString() ?: defaultValue)
    }

    /**
     * Shows the resource string directly, with no defaultValue fallback.
     */
    open fun setValue(resid: Int)  = apply {
        iw_text_view_value.setText(resid)
    }

    @JvmOverloads
    open fun setValueOrHideIfNullOrEmpty(text : CharSequence?)  = apply {
        // Hides the whole widget, not just the value. In the hidden branch the old value text is
        // left in place.
        if (text.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setValue(text)
        }
    }

    @JvmOverloads
    open fun setLinkedValue(text : CharSequence?, onClickListener : View.OnClickListener? )  = apply {
        setValue(text)
        // The listener and the underline go on the value view only, so the title does not react to
        // clicks.
        iw_text_view_value.setOnClickListener (onClickListener )
        iw_text_view_value.underlined()
    }

    @JvmOverloads
    open fun setLinkedValueOrHideIfNullOrEmpty(text : CharSequence?, onClickListener : View.OnClickListener? ) = apply {
        // Works like setLinkedValue, but a missing value hides the whole widget and attaches no
        // listener.
        if (text.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            setValue(text)
            iw_text_view_value.setOnClickListener (onClickListener )
            iw_text_view_value.underlined()
        }
    }

    open fun setIntValue(int : Int)  = apply {
        iw_text_view_value.setIntText(int)
    }

    /**
     * set max lines, ellipsize = end
     */
    open fun setValueMaxLines(maxLine : Int) = apply {
        iw_text_view_value.maxLines = maxLine
        iw_text_view_value.ellipsize = TextUtils.TruncateAt.END
    }

    protected fun init(context : Context, attrs: AttributeSet?) {
        // Inflation comes first, and the orientation that the LinearLayout constructor already
        // read picks the layout. Without attrs every field keeps its default, including a title
        // weight of 0.
        inflate(context)

        if (attrs == null) return
        val titleWeight : Float
        context.obtainStyledAttributes(attrs, R.styleable.InfoWidget ).run {
            styleTitle = getResourceId(R.styleable.InfoWidget_iw_style_title, 0)
            styleValue  = getResourceId(R.styleable.InfoWidget_iw_style_value, 0)
            title   = getText (R.styleable.InfoWidget_iw_title)
            defaultValue = getText(R.styleable.InfoWidget_iw_default_value)
            iconColor   = getColor(R.styleable.InfoWidget_iw_icon_color, 0)
            iconLeft    = getString(R.styleable.InfoWidget_iw_icon_left)
            // When attrs exist but leave out the title weight, it defaults to 1.
            titleWeight       = getFloat(R.styleable.InfoWidget_iw_title_weight, 1f)

            recycle()
        }
        // Assigned through the property so its setter runs. If the title view is not bound yet,
        // the setter returns early and afterViews applies the weight later.
        mTitleWeight = titleWeight
    }

    protected open fun afterViews() {
        // Copies an enabled state that may have been set before the views were bound. A style of 0
        // means the attribute was absent, so that view keeps its layout style.
        iw_text_view_value.isEnabled = isEnabled
        setTitleWeightInternal()

        if (styleValue != 0) iw_text_view_value.setTextAppearanceCompat(styleValue)
        if (styleTitle != 0) iw_text_view_title.setTextAppearanceCompat(styleTitle)
        setTitle(title)
        iconLeft?.let {
            // Puts the icon to the left of the title text, tinted and sized to match the title.
            iw_text_view_title.setCompoundDrawables(getDrawable(it),null, null, null)
        }
        // In a horizontal row, spacing is added to the value view's existing left margin rather
        // than replacing it.
        if(orientation == HORIZONTAL) {
            (iw_text_view_value.layoutParams as LinearLayout.LayoutParams).leftMargin += spacing
        }

        // Starts out showing the default value.
        setValue(null as CharSequence?)
    }

    private fun getIconColor() : Int {
        // A color of 0 means unset, so the title's current text color is cached and used instead.
        // An attribute color of 0 also takes this fallback.
        if (iconColor == 0) {
            iconColor = iw_text_view_title.currentTextColor
        }
        return iconColor
    }

    protected open fun inflate(context: Context?) {
        View.inflate(context, if (orientation == HORIZONTAL) R.layout.info_widget else R.layout.info_widget_vertical, this)
    }

    /**
     * An empty icon name gives no drawable. Otherwise the icon is sized to the title's text size
     * in pixels, so a 42px title gives a 42px icon.
     */
    private fun getDrawable(name : String) : Drawable? =
        if (name.isEmpty()) null
        else IconDrawable(context, name).color(getIconColor()).sizePx(iw_text_view_title.textSize.toInt())

    private fun setTitleWeightInternal() {
        // Vertical layouts ignore the weight, and before the title view is bound there are no
        // layout params to change.
        if (orientation != HORIZONTAL || !this::iw_text_view_title.isInitialized) return
        // weight
        val params = iw_text_view_title.layoutParams as LinearLayout.LayoutParams

        // When the weight is unchanged nothing is touched. Otherwise a positive weight such as 0.4
        // sets the width to 0, while 0 or below sets WRAP_CONTENT. The params are then reassigned
        // so the view lays out again.
        if (params.weight != mTitleWeight) {
            // weight effective only when layout_width == 0
            if (mTitleWeight <= 0) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                params.width = 0
            }
            params.weight = mTitleWeight
            iw_text_view_title.layoutParams = params
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the value view's enabled state in step with the widget; the title view's state is
        // left unchanged.
        iw_text_view_value.isEnabled = enabled
    }

}
