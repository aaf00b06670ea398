/*
 * Shows a set of values as tappable text items inside a FlexboxLayout child, tracks which items
 * are selected through each view's selected state, and reports changes to a listener. XML
 * attributes read in the constructor fix the title, styles, item layout and selection mode. set or
 * setByArray then rebuilds the items, and each item keeps its returned value in its view tag.
 * Clicks toggle items, and in single-selection mode they also clear every other item. The getters
 * read the selection back by scanning the flexbox children in display order.
 */
package com.zennorix.value_selector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.flexbox.FlexboxLayout
import com.zennorix.operations.ObjectStringExtractor
import com.zennorix.operations.setChildrenEnabled
import com.zennorix.views.AdvancedEditText
import com.zennorix.views.AdvancedTextView
import android.util.Pair as AndroidPair
import androidx.core.util.Pair as AndroidxPair
import com.zennorix.getters.Pair as GetterPair

open class ValuesSelector : LinearLayout {
    /**
     * Margin applied to all four sides of items built after it is set; items that already exist
     * keep their old margins.
     */
    @JvmField
    var spacing: Int = 0
    /**
     * When null, each item shows the toString of its display value.
     */
    private var valueDisplay: ObjectStringExtractor<Any>? = null
    var valueSelectListener: ValueSelectListener? = null

    private var styleTitle: Int = 0
    private var styleOtherInput: Int = 0
    @LayoutRes
    private var itemLayoutId: Int = R.layout.default_item
    private var title: String? = null
    private var isShowingOtherInput: Boolean = false
    private var isMultipleSelection: Boolean = false

    /**
     * Only consulted when isMultipleSelection is false; it lets a tap on the selected item
     * deselect it, leaving nothing selected.
     */
    private var singleSelectionIsAllowingZeroSelection: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        // With no attributes, every field keeps the default it was declared with.
        attrs?.let {
            val styleables = context.obtainStyledAttributes(it, R.styleable.ValuesSelector)
            styleTitle = styleables.getResourceId(R.styleable.ValuesSelector_vs_style_title, 0)
            styleOtherInput =
                styleables.getResourceId(R.styleable.ValuesSelector_vs_style_other_input, 0)
            itemLayoutId = styleables.getResourceId(
                R.styleable.ValuesSelector_vs_item_layout_id,
                R.layout.default_item
            )

            title = styleables.getString(R.styleable.ValuesSelector_vs_title)

            isShowingOtherInput =
                styleables.getBoolean(R.styleable.ValuesSelector_vs_is_showing_other_input, false)

            isMultipleSelection = styleables.getBoolean(
                R.styleable.ValuesSelector_vs_is_multiple_selection,
                false
            )

            singleSelectionIsAllowingZeroSelection =
                styleables.getBoolean(
                    R.styleable.ValuesSelector_vs_single_selection_is_allowing_zero_selection,
                    false
                )

            styleables.recycle()
        }
    }

    fun format(formatter: ObjectStringExtractor<Any>) {
        valueDisplay = formatter
    }

    fun setTitle(value: CharSequence) = findViewById<AdvancedTextView>(R.id.vs_text_view_title)
        .setTextOrHideIfEmpty(value)

    fun setTitle(titleRes: Int) = findViewById<AdvancedTextView>(R.id.vs_text_view_title)
        .setText(titleRes)

    /**
     * Returns the tag of the first selected child in layout order, or null if none is selected.
     * The cast is unchecked, so a wrong T fails only where the caller uses the result.
     */
    fun <T> getSelectedValue(): T? {
        for (i in 0 until findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).childCount) {
            val itemView = findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).getChildAt(i)
            if (itemView.isSelected) {
                return itemView.tag as T
            }
        }
        return null
    }

    /**
     * Values come back in display order, and the list is empty when nothing is selected.
     */
    fun <T> getSelectedValues(): List<T> {
        val result: MutableList<T> = mutableListOf()

        for (i in 0 until findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).childCount) {
            val itemView = findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).getChildAt(i)
            if (itemView.isSelected) {
                result.add(itemView.tag as T)
            }
        }

        return result
    }

    /**
     * Preselection compares selectedValue by equals against each raw value, not against the pair's
     * first element. For example, set(1, 1 to "One") selects nothing, while set(1 to "One", 1 to
     * "One") selects that item.
     */
    fun set(selectedValue: Any?, vararg values: Any?) =
        setInternal(selectedValue?.let { listOf(it) }, values.iterator())

    fun <T> setByArray(selectedValue: T?, values: Array<T>) =
        setInternal(selectedValue?.let { listOf(it) }, values.iterator())


    /**
     * Existing items are removed first, so a repeated call replaces the list rather than appending
     * to it.
     */
    private fun <T> setInternal(selectedValues: List<T>?, valuesIterator: Iterator<T>) {
        findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).removeAllViews()
        for (value in valuesIterator) {
            setupItemView(selectedValues, value)
        }
    }

    /**
     * Items sit inside the flexbox rather than directly under this layout, so they need their own
     * pass.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        setChildrenEnabled(enabled)
        findViewById<ViewGroup>(R.id.vs_flexbox_layout).setChildrenEnabled(enabled)
    }

    private fun <T> setupItemView(selectedValues: List<T>?, value: T) {
        // The view is inflated with no root, so the root of the item layout must be a TextView or
        // the cast throws.
        val itemView = inflate(context, itemLayoutId, null) as TextView

        // A pair whose second element is a String is shown by that text and keeps its first element as the item's value
        val valueExtracted: Any
        val toReturn: Any?
        when {
            value is Pair<*, *> && value.second is String -> {
                valueExtracted = value.second as String
                toReturn = value.first
            }
            value is AndroidPair<*, *> && value.second is String -> {
                valueExtracted = value.second as String
                toReturn = value.first
            }
            value is GetterPair<*, *> && value.second is String -> {
                valueExtracted = value.second as String
                toReturn = value.first
            }
            value is AndroidxPair<*, *> && value.second is String -> {
                valueExtracted = value.second as String
                toReturn = value.first
            }
            else -> {
                toReturn = value
                // A null value that is not a pair throws here.
                valueExtracted = value!!
            }
        }

        itemView.tag = toReturn

        // For a pair item the formatter receives the String second element, not the first element.
        val text = valueDisplay?.get(valueExtracted) ?: valueExtracted.toString()
        itemView.text = text

        // Preselected items are marked directly, bypassing setItemSelected, so the listener hears
        // nothing for them.
        if (selectedValues?.contains(value) == true) {
            itemView.isSelected = true
        }

        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = spacing
        params.bottomMargin = spacing
        params.leftMargin = spacing
        params.rightMargin = spacing
        itemView.layoutParams = FlexboxLayout.LayoutParams(params)

        findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).addView(itemView)

        itemView.setOnClickListener {
            // With single selection and zero selection not allowed, a tap on the selected item is
            // ignored, so once an item is chosen one always stays selected.
            if (!isMultipleSelection && !singleSelectionIsAllowingZeroSelection && itemView.isSelected)
                return@setOnClickListener

            setItemSelected(itemView, !itemView.isSelected)

            // The listener first gets the selected value, then onValueUnSelected for every other
            // item, including items that were already unselected.
            if (!isMultipleSelection) {
                for (i in 0 until findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).childCount) {
                    val view = findViewById<FlexboxLayout>(R.id.vs_flexbox_layout).getChildAt(i)
                    if (view != itemView) {
                        setItemSelected(view, false)
                    }
                }
            }
        }
    }

    /**
     * The listener receives the item's tag, which is the pair's first element or the value itself.
     */
    private fun setItemSelected(itemView: View, isSelected: Boolean) {
        itemView.isSelected = isSelected
        val value = itemView.tag

        valueSelectListener?.let {
            if (itemView.isSelected) it.onValueSelected(value)
            else it.onValueUnSelected(value)
        }
    }

    /**
     * Applies the styles, the title and the other-input visibility read from the attributes; the
     * ids must already exist in the hierarchy when this runs. An empty title hides the title view,
     * and the other input is only ever made visible here, never hidden.
     */
    protected fun afterViews() {
        setTextAppearance(findViewById(R.id.vs_text_view_title), styleTitle)
        setTextAppearance(findViewById(R.id.vs_edit_text_other), styleOtherInput)

        findViewById<AdvancedTextView>(R.id.vs_text_view_title).setTextOrHideIfEmpty(title)

        if (isShowingOtherInput) {
            findViewById<AdvancedEditText>(R.id.vs_edit_text_other).visibility = View.VISIBLE
        }
    }

    /**
     * A style of 0 means the attribute was not given, so the view keeps its current appearance.
     */
    protected fun setTextAppearance(textView: TextView, style: Int) {
        if (style != 0)
            textView.setTextAppearance(context, style)
    }

    interface ValueSelectListener {
        fun onValueSelected(selectedValue: Any)
        fun onValueUnSelected(selectedValue: Any)
    }
}
