/*
 * Builds the info row and the input row through their generated builders from attribute sets, then
 * reads back the texts, icons and layout parameters that their children received. Each row is
 * checked first without an orientation attribute, where the title is weighted beside the value,
 * and then as vertical, where the title spans the full width.
 */
package com.zennorix.views

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** L3: the info and input rows, horizontal and vertical. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun infoRowShowsItsTitleIconAndValueOrTheDefault() {
        val row = InfoWidget_.build(activity, attrs(R.attr.iw_title to "Speed", R.attr.iw_default_value to "unknown",
            R.attr.iw_icon_left to "fa_star"))
        val title = row.findViewById<AdvancedTextView>(R.id.iw_text_view_title)
        val value = row.findViewById<AdvancedTextView>(R.id.iw_text_view_value)
        assertEquals("Speed", title.text.toString())
        assertTrue(title.compoundDrawables[0] is IconDrawable)
        // No value has been set yet, so the default value shows.
        assertEquals("unknown", value.text.toString())
        // horizontal: the title takes its weight, the value keeps the spacing from it
        assertEquals(1f, (title.layoutParams as LinearLayout.LayoutParams).weight)
        // The value's left margin equals the spacing dimension, in pixels.
        assertEquals(activity.resources.getDimensionPixelOffset(R.dimen.spacing), (value.layoutParams as LinearLayout.LayoutParams).leftMargin)

        row.setValue("80 km/h")
        assertEquals("80 km/h", row.getValue())
        // A null argument brings back the default value instead of a formatted text.
        row.setValueWithFormatOrNull("%d km/h", null)
        assertEquals("unknown", row.getValue())

        val vertical = InfoWidget_.build(activity, attrs(android.R.attr.orientation to "vertical", R.attr.iw_title to "Speed"))
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, vertical.findViewById<AdvancedTextView>(R.id.iw_text_view_title).layoutParams.width)
    }

    @Test
    fun inputRowReadsItsTextAndNumber() {
        // The weight attribute sets the title's weight in the row, here 0.5.
        val row = InputWidget_.build(activity, attrs(R.attr.iw_input_title to "Age", R.attr.iw_title_layout_weight to "0.5"))
        val title = row.findViewById<AdvancedTextView>(R.id.iw_text_view_title)
        assertEquals("Age", title.text.toString())
        assertEquals(0.5f, (title.layoutParams as LinearLayout.LayoutParams).weight)
        // Nothing has been entered yet, so the row is not filled.
        assertFalse(row.isFilled)
        row.setIntValue(42)
        assertEquals(42, row.intValue)
        row.setValue("forty")
        // Text that is not a number gives a null intValue rather than an exception.
        assertNull(row.intValue)

        val vertical = InputWidget_.build(activity, attrs(android.R.attr.orientation to "vertical", R.attr.iw_input_title to "Name"))
        // Text typed straight into the edit field is what value returns.
        vertical.findViewById<AdvancedEditText>(R.id.iw_edit_text_value).setText("Ann")
        assertEquals("Ann", vertical.value)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, vertical.findViewById<AdvancedTextView>(R.id.iw_text_view_title).layoutParams.width)
    }
}
