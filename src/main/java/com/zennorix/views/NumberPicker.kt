/*
 * Provides an integer stepper whose current value lives in the text of np_edit_text_num, with
 * minus and plus buttons that step it by one inside a min..max range. The constructors set a
 * horizontal, vertically centred layout and read the range, default, tint and text style from XML
 * attributes. afterViews must run after the three lateinit views are assigned: it styles them,
 * writes the clamped default and only then attaches the watcher. From then on every text change
 * goes through the watcher, which either accepts the value into internalValue and tells the
 * listener, or puts the previous text back.
 */
package com.zennorix.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.zennorix.Logcat
import com.zennorix.R
import com.zennorix.operations.isEmpty
import com.zennorix.operations.setTextAppearanceCompat

open class NumberPicker : LinearLayout {
    /**
     * A text appearance resource id; 0 means afterViews leaves the field's appearance alone.
     */
    protected var styleEditText = 0
    /**
     * Lowering max below the shown value pulls the value down, e.g. shown 8 and max set to 5 gives
     * setValue(5).
     */
    protected var max = Integer.MAX_VALUE
        set(value) {
            field = value
            // the edit text is not bound yet while attributes are parsed in the constructor
            if (this::np_edit_text_num.isInitialized && this.getValue() > value) this.setValue(value)
        }
    /**
     * Mirrors max: raising min above the shown value pulls the value up to the new min.
     */
    protected var min = Integer.MIN_VALUE
        set(value) {
            field = value
            if (this::np_edit_text_num.isInitialized && this.getValue() < value) this.setValue(value)
        }
    /**
     * Last value the watcher accepted, and the XML default until afterViews runs; the buttons step
     * from this rather than re-reading the text.
     */
    protected var internalValue = 0
    protected var colorPlusMinus: ColorStateList? = null
    protected var onValueChangeListener: OnValueChangeListener? = null

    interface OnValueChangeListener {
        fun onValueChange(value: Int)
    }

    /**
     * Returns this so calls can be chained.
     */
    fun setValueChangeListener(onValueChangeListener: OnValueChangeListener?): NumberPicker {
        this.onValueChangeListener = onValueChangeListener
        return this
    }

    /**
     * Empty text reads as 0, and so does text that does not parse as an Int, such as a lone "-" or
     * digits beyond the Int range, which is also logged.
     */
    fun getValue(): Int {
        val str = np_edit_text_num.text.toString()
        if (isEmpty(str)) {
            return 0
        } else {
            return try {
                str.toInt()
            } catch (e: Throwable) {
                Logcat.e(e)
                0
            }
        }
    }

    /**
     * Out-of-range values are dropped silently; an accepted value reaches internalValue and the
     * listener through the watcher once afterViews has attached it.
     */
    fun setValue(value: Int): NumberPicker {
        if (this.min <= value && this.max >= value) np_edit_text_num.setText(value.toString())
        return this
    }

    lateinit var np_edit_text_num: AdvancedEditText

    /**
     * Only attributes actually set in XML are visited, so unset ones keep the field defaults.
     */
    private fun parseAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker)
        val indexSize = typedArray.indexCount
        var index: Int
        for (i in 0 until indexSize) {
            index = typedArray.getIndex(i)
            when {
                index == R.styleable.NumberPicker_np_plus_minus_color -> {
                    colorPlusMinus = typedArray.getColorStateList(index)
                }
                index == R.styleable.NumberPicker_np_style_number -> {
                    styleEditText = typedArray.getResourceId(index, R.style.EditText_Border)
                }
                index == R.styleable.NumberPicker_np_max -> {
                    max = typedArray.getInt(index, Integer.MAX_VALUE)
                }
                index == R.styleable.NumberPicker_np_min -> {
                    min = typedArray.getInt(index, Integer.MIN_VALUE)
                }
                index == R.styleable.NumberPicker_np_default -> {
                    // The default is not checked against min and max here. afterViews brings it
                    // within them and writes it into the field before the watcher is attached.
                    internalValue = typedArray.getInt(index, 0)
                }
            }
        }
        typedArray.recycle()
    }

    /**
     * Without attributes, min and max stay at the full Int range and the default stays 0.
     */
    constructor(context: Context?) : super(context) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.init()
        this.parseAttributes(context, attrs)
    }

    lateinit var np_button_minus: AdvancedFloatingActionButton;
    /**
     * Writes the text instead of internalValue, so the watcher records the value and notifies the
     * listener; e.g. at 0 with min 0 the press does nothing.
     */
    fun np_button_minus() {
        val newValue = this.internalValue - 1
        if (newValue < this.min) // internal
            return
        np_edit_text_num.setText("${newValue}")
    }

    lateinit var np_button_plus: AdvancedFloatingActionButton;
    /**
     * Same as the minus handler, bounded by max.
     */
    fun np_button_plus() {
        val newValue = this.internalValue + 1
        if (newValue > this.max) // internal
            return
        np_edit_text_num.setText("${newValue}")
    }

    fun init() {
        this.setOrientation(LinearLayout.HORIZONTAL)
        this.setGravity(Gravity.CENTER_VERTICAL)
    }

    protected val textWatcherDefault: TextWatcher = object : TextWatcher {
        var charSequenceOld: CharSequence? = null

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // s is the live text that is about to change, so keep a copy
            charSequenceOld = s.toString()
        }
        // Example with max 10: "9" typed into "95" reads 95, fails the check, and the text goes
        // back to "9", which runs this method again with the restored text.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val value = getValue()
            if (value >= min && value <= max) {
                internalValue = value
                if (onValueChangeListener != null) onValueChangeListener!!.onValueChange(value)
            } else {
                np_edit_text_num.setText(charSequenceOld)
            }
        }
        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * When the field loses focus while empty, it gets "0", which the watcher then checks against
     * min and max.
     */
    fun np_edit_text_numFocusChanged(hasFocus: Boolean) {
        if (!hasFocus && isEmpty(np_edit_text_num.text))
            np_edit_text_num.setText("0")
    }

    fun afterViews() {
        if (colorPlusMinus != null) {
            np_button_minus.backgroundTintList = colorPlusMinus
            np_button_plus.backgroundTintList = colorPlusMinus
        }
        if (styleEditText != 0) {
            np_edit_text_num.setTextAppearanceCompat(styleEditText)
        }
        // Starts within min..max, so the watcher always has an in-range text to put back.
        internalValue = internalValue.coerceIn(min, max)
        np_edit_text_num.setText(internalValue.toString())
        // Attached after the initial setText so writing the default does not notify the listener.
        np_edit_text_num.addTextChangedListener(textWatcherDefault)
    }
}
