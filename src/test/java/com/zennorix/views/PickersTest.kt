/*
 * Checks a NumberPicker and a RatingStars, each built from an attribute set. Number picker tests
 * press the plus and minus buttons, advance time on the main looper between presses, and watch
 * both the value and the listener. Rating tests tell which icon each of the five stars shows by
 * drawing it to pixels and matching the result against freshly drawn IconDrawables of the three
 * star icons. The native graphics mode on the class lets those drawings produce real pixels.
 */
package com.zennorix.views

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.iconify.Iconify.IconValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** L6: the number picker and the rating stars. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickersTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun numberPickerStepsWithinItsBounds() {
        val picker = NumberPicker_.build(activity, attrs(R.attr.np_min to "0", R.attr.np_max to "2", R.attr.np_default to "1"))
        val heard = mutableListOf<Int>()
        picker.setValueChangeListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(value: Int) { heard += value }
        })
        fun press(button: AdvancedFloatingActionButton) {
            button.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // past the double-click guard
        }
        assertEquals(1, picker.getValue())
        // Starting from 1, the first plus reaches the maximum of 2, and the second press stays at
        // 2.
        repeat(2) { press(picker.np_button_plus) }
        assertEquals(2, picker.getValue())
        repeat(3) { press(picker.np_button_minus) }
        assertEquals(0, picker.getValue())
        // Trace: plus takes 1 to 2, then plus stays at 2. Minus takes 2 to 1, then 1 to 0, then
        // stays at 0. Only the three real changes reach the listener, so presses held at a bound
        // report nothing.
        assertEquals(listOf(2, 1, 0), heard)

        // typed values out of bounds are put back; an empty field becomes 0 when left
        picker.np_edit_text_num.setText("7")
        // Typing 7, above the maximum of 2, is put back, so the value stays 0.
        assertEquals(0, picker.getValue())
        picker.np_edit_text_num.setText("")
        // The focus handler is called directly with false, as when the field loses focus. The
        // empty text then becomes 0.
        picker.np_edit_text_numFocusChanged(false)
        assertEquals("0", picker.np_edit_text_num.text.toString())

        // a minimum above 0 and no default: it starts at the minimum, and edits out of bounds are put back
        val from5 = NumberPicker_.build(activity, attrs(R.attr.np_min to "5", R.attr.np_max to "9"))
        // With np_min set to 5 and no np_default, the picker starts at 5.
        assertEquals(5, from5.getValue())
        from5.np_edit_text_num.setText("1")
        // Typing 1, below the minimum, is put back to 5.
        assertEquals(5, from5.getValue())
    }

    /** The icon a star shows, told by how it draws. */
    private fun Drawable.pixels(): List<Int> {
        // The drawable is stretched to 48 by 48 bounds and drawn into a bitmap of the same size,
        // so two drawings of the same icon give equal pixel lists.
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        setBounds(0, 0, 48, 48)
        draw(Canvas(bitmap))
        return IntArray(48 * 48).also { bitmap.getPixels(it, 0, 48, 0, 0, 48, 48) }.toList()
    }

    private fun RatingStars.star(i: Int) =
        findViewById<AdvancedImageView>(listOf(R.id.rs_star_1, R.id.rs_star_2, R.id.rs_star_3, R.id.rs_star_4, R.id.rs_star_5)[i])

    private fun RatingStars.shown(): List<IconValue> {
        val icons = listOf(IconValue.fa_star, IconValue.fa_star_half_o, IconValue.fa_star_o)
            .associateWith { IconDrawable(activity, it).pixels() }
        // single() fails the test if a star's pixels match none of the three icons or more than
        // one of them.
        return (0 until 5).map { i -> icons.filterValues { it == star(i).drawable.pixels() }.keys.single() }
    }

    @Test
    fun ratingStarsShowFullHalfAndEmptyStars() {
        val full = IconValue.fa_star
        val half = IconValue.fa_star_half_o
        val empty = IconValue.fa_star_o
        // With no rs_rating attribute, all five stars are expected full.
        assertEquals(List(5) { full }, RatingStars_.build(activity, attrs()).shown())

        val stars = RatingStars_.build(activity, attrs(R.attr.rs_rating to "2.5"))
        // A rating of 2.5 gives two full stars, a half star third and empty stars after it.
        assertEquals(listOf(full, full, half, empty, empty), stars.shown())
        stars.updateRating(4f)
        // updateRating(4f) redraws the stars as four full and one empty.
        assertEquals(listOf(full, full, full, full, empty), stars.shown())

        // a touch sets whole stars
        stars.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        stars.layout(0, 0, stars.measuredWidth, stars.measuredHeight)
        val time = SystemClock.uptimeMillis()
        // An UP event one pixel inside the right edge of the second star sets the rating to 2.
        // Touches set whole numbers, so no half star follows.
        stars.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, stars.star(1).right - 1f, 1f, 0))
        assertEquals(2f, stars.rating)
        assertEquals(listOf(full, full, empty, empty, empty), stars.shown())

        val fixed = RatingStars_.build(activity, attrs(R.attr.rs_is_changable to "false"))
        // When rs_is_changable is false, onTouchEvent returns false and the touch is not consumed.
        assertFalse(fixed.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0)))
    }
}
