/*
 * A LinearLayout that pairs a title label with an editable value field, set up from the
 * InputWidget XML attributes. The constructor inflates a layout chosen by orientation, centers the
 * children, and stores the styles, title and title weight. afterViews sets isAlrAfterViews and
 * then applies those stored values to the bound views. The accessors read and write the field's
 * text; intValue parses it as a number and isFilled tests whether it holds text.
 */
package com.zennorix.views

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.zennorix.CustomInputType
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.operations.isEmpty
import com.zennorix.operations.setTextAppearanceCompat
import com.zennorix.operations.textViewTrimmedText

open class InputWidget : LinearLayout {

    protected open lateinit var iw_text_view_title: AdvancedTextView

    protected open lateinit var iw_edit_text_value: AdvancedEditText

    private var styleTextView: Int = 0
    private var styleEditText: Int = 0
    private var title: CharSequence? = null
    private var titleWeight: Float = 0f
        set (value) {
            field = value
            setTitleWeightInternal()
        }
    /**
     * Guards setTitleWeightInternal. Weight changes made before afterViews are only stored, and
     * they are applied once afterViews runs.
     */
    private var isAlrAfterViews = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(context, attrs)
    }

    open fun setTitle(text: CharSequence?) = apply { iw_text_view_title.text = text }
    open fun setTitle(resId: Int) = apply { iw_text_view_title.setText(resId) }

    open fun addTextWatcher(watcher: TextWatcher?) = apply {
        iw_edit_text_value.addTextChangedListener(watcher)
    }

    open fun setInputType(inputType: CustomInputType) = apply {
        iw_edit_text_value.setCustomInputType(inputType)
    }

    open fun clear() = apply {
        iw_edit_text_value.setText(null)
    }

    open val value: String?
        get() {
            val text = iw_edit_text_value.text
            // Null text maps to null rather than to an empty string.
            return if (text == null) null else text.toString()
        }

    open fun setValue(resId: Int) = apply {
        iw_edit_text_value.setText(resId)
    }

    open fun setValue(value: CharSequence?) = apply {
        iw_edit_text_value.setText(value)
    }

    open val intValue: Int?
        get() {
            var result: Int? = null
            // Any failure, such as empty or non-numeric text like "12a", is logged and gives null
            // instead of throwing.
            try {
                result = iw_edit_text_value.textViewTrimmedText.toInt()
            } catch (tr: Throwable) {
                Logcat.e(tr, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
            }
            return result
        }

    open fun setIntValue(int: Int) = apply {
        iw_edit_text_value.setIntText(int)
    }

    /**
     * True when value passes the isEmpty check negatively, so it is false for a null value.
     */
    open val isFilled: Boolean
        get() = !value.isEmpty()

    open fun init(context: Context, attrs: AttributeSet?) {
        // The orientation that the LinearLayout constructor read from attrs picks the layout
        // before any InputWidget attribute is read.
        inflate(context, if (orientation == HORIZONTAL) R.layout.input_widget else R.layout.input_widget_vertical, this)
        gravity = Gravity.CENTER
        if (attrs == null) return
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputWidget)
        styleTextView = typedArray.getResourceId(R.styleable.InputWidget_iw_style_input_title, 0)
        styleEditText = typedArray.getResourceId(R.styleable.InputWidget_iw_style_input_value, 0)
        title = typedArray.getString(R.styleable.InputWidget_iw_input_title)
        // Goes through the setter, which does nothing yet because isAlrAfterViews is still false.
        // The default here is 0, not 1 as in InfoWidget.
        titleWeight = typedArray.getFloat(R.styleable.InputWidget_iw_title_layout_weight, 0f)
        typedArray.recycle()
    }

    protected open fun afterViews() {
        // Set first so that the setTitleWeightInternal call below applies the weight stored in
        // init.
        isAlrAfterViews = true
        setTitleWeightInternal()
        setTextApearance(iw_edit_text_value, styleEditText)
        setTextApearance(iw_text_view_title, styleTextView)
        // Replaces any title set with setTitle before this point with the attribute title, which
        // may be null.
        iw_text_view_title.text = title
    }

    private fun setTextApearance(textView: AdvancedTextView?, resId: Int) {
        textView!!.setTextAppearanceCompat(resId)
    }

    private fun setTextApearance(textView: AdvancedEditText?, resId: Int) {
        textView!!.setTextAppearanceCompat(resId)
    }

    private fun setTitleWeightInternal() {
        if (!isAlrAfterViews) return
        if (orientation != HORIZONTAL) return
        // weight
        val params = iw_text_view_title.layoutParams as LinearLayout.LayoutParams
        // Only the weight changes. Unlike InfoWidget, the title's width stays as the layout
        // defined it.
        if (params.weight != titleWeight) {
            params.weight = titleWeight
            iw_text_view_title.layoutParams = params
        }
    }
}
