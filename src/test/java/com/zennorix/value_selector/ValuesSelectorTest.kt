/*
 * Drives a ValuesSelector built from a Robolectric attribute set by clicking its item views, then
 * checks the selected value, the listener calls and which parts are shown. Every selector comes
 * from the selector helper, which attaches a listener that appends "+value" on select and "-value"
 * on unselect to the shared heard list. Assertions therefore read that list in call order.
 */
package com.zennorix.value_selector

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.flexbox.FlexboxLayout
import com.zennorix.getters.Pair
import com.zennorix.operations.ObjectStringExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** L2: the value selector, single, multiple, zero allowed and the "other" input. */
@RunWith(RobolectricTestRunner::class)
class ValuesSelectorTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val heard = mutableListOf<String>()

    /**
     * Each pair is an attribute id and its raw string value, which ValuesSelector_.build receives
     * as if inflated from a layout. The listener is attached before the test calls set, so every
     * selection change is recorded.
     */
    private fun selector(vararg attrs: kotlin.Pair<Int, String>): ValuesSelector {
        val set = Robolectric.buildAttributeSet()
        attrs.forEach { set.addAttribute(it.first, it.second) }
        return ValuesSelector_.build(activity, set.build()).apply {
            valueSelectListener = object : ValuesSelector.ValueSelectListener {
                override fun onValueSelected(selectedValue: Any) { heard += "+$selectedValue" }
                override fun onValueUnSelected(selectedValue: Any) { heard += "-$selectedValue" }
            }
        }
    }

    /**
     * Looks among the children of vs_flexbox_layout for the view whose shown text matches. That
     * text is the formatted label, not the value. If nothing matches, first throws and the test
     * fails.
     */
    private fun ValuesSelector.item(text: String): TextView {
        val items = findViewById<FlexboxLayout>(R.id.vs_flexbox_layout)
        return (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == text }
    }

    @Test
    fun singleSelectionKeepsOneValueAndHandsItToTheListener() {
        val selector = selector(R.attr.vs_title to "Interval")
        selector.format(object : ObjectStringExtractor<Any> {
            override fun get(param: Any) = "$param min"
        })
        // The first argument is the value selected at the start. In this test, Pair(5, "five")
        // gives the value 5 with the label five, which the formatter turns into "five min", while
        // the plain value 2 shows as "2 min".
        selector.set(2, 1, 2, Pair(5, "five"))
        assertEquals("Interval", selector.findViewById<TextView>(R.id.vs_text_view_title).text.toString())
        assertEquals(2, selector.getSelectedValue<Int>())

        selector.item("five min").performClick()
        assertEquals(5, selector.getSelectedValue<Int>())
        // Selecting 5 reports +5 first, then -1 and -2. An unselect is expected for every other
        // value, not only for 2, which was the one selected before.
        assertEquals(listOf("+5", "-1", "-2"), heard)
        // the chosen one can't be unselected
        selector.item("five min").performClick()
        assertEquals(5, selector.getSelectedValue<Int>())
        assertEquals(View.GONE, selector.findViewById<View>(R.id.vs_edit_text_other).visibility)
    }

    @Test
    fun zeroSelectionMultipleSelectionAndOtherInputFollowTheirAttributes() {
        val optional = selector(R.attr.vs_single_selection_is_allowing_zero_selection to "true")
        // Because zero selection is allowed, null as the first argument starts with nothing
        // selected. A second click on the chosen item then clears it back to null.
        optional.set(null, "a", "b")
        optional.item("a").performClick()
        optional.item("a").performClick()
        assertNull(optional.getSelectedValue<String>())

        val multiple = selector(R.attr.vs_is_multiple_selection to "true", R.attr.vs_is_showing_other_input to "true")
        // setByArray takes the preselected value, then the array. With multiple selection,
        // clicking c adds it while a stays selected, and the values come back in list order.
        multiple.setByArray("a", arrayOf("a", "b", "c"))
        multiple.item("c").performClick()
        assertEquals(listOf("a", "c"), multiple.getSelectedValues<String>())
        assertEquals(View.VISIBLE, multiple.findViewById<View>(R.id.vs_edit_text_other).visibility)
        // No vs_title attribute was given here, and the title view is expected to be gone.
        assertEquals(View.GONE, multiple.findViewById<View>(R.id.vs_text_view_title).visibility)
    }
}
