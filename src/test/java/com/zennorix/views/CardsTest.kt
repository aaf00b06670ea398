/*
 * Builds MsgCard, LearnCard, NoContentView and BadgeView through their generated _ builders and
 * checks their texts, icons, visibility and the views found inside them. A LearnCard stores its
 * dismissal under its lc_pref_key. That stored value is read back both by LearnCard.getValue and
 * by a second card built later with the same key, so the steps in learnCardStaysAwayOnceDismissed
 * must stay in their order.
 */
package com.zennorix.views

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** L5: message and tip cards, the no-content view and the badge. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Converts the CharSequence to a String so that assertEquals compares plain text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun msgCardShowsItsAttributesAndPassesOnItsButton() {
        val card = MsgCard_.build(activity, attrs(R.attr.mc_title to "No trips", R.attr.mc_description to "Start one",
            R.attr.mc_button_text to "Start", R.attr.mc_image_awesome_font_value to "fa_star"))
        var clicked: View? = null
        // The listener receives the clicked view, and the test only checks that it was called.
        card.setButtonClickListener { clicked = it }
        assertEquals("No trips", card.text(R.id.mc_text_view_title))
        assertEquals("Start one", card.text(R.id.mc_text_view_description))
        assertEquals("Start", card.text(R.id.mc_button))
        assertTrue(card.findViewById<ImageView>(R.id.mc_image_view).drawable is IconDrawable)
        card.findViewById<Button>(R.id.mc_button).performClick()
        assertNotNull(clicked)

        // Setting mc_show_button and mc_show_icon to false hides the button and the image as GONE,
        // so neither takes up space.
        val plain = MsgCard_.build(activity, attrs(R.attr.mc_show_button to "false", R.attr.mc_show_icon to "false"))
        assertEquals(View.GONE, plain.findViewById<View>(R.id.mc_button).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.mc_image_view).visibility)
    }

    @Test
    fun learnCardStaysAwayOnceDismissed() {
        val tip = LearnCard_.build(activity, attrs(R.attr.lc_pref_key to "tip_swipe", R.attr.mc_title to "Swipe to delete"))
        assertEquals(View.VISIBLE, tip.visibility)
        // On a LearnCard, the message card's button dismisses it. The card becomes GONE and the
        // value stored for its key turns false.
        tip.findViewById<Button>(R.id.mc_button).performClick()
        assertEquals(View.GONE, tip.visibility)
        assertFalse(LearnCard.getValue(activity, "tip_swipe"))
        // A new card with the same key starts out GONE, so the stored value outlives the first
        // card.
        assertEquals(View.GONE, LearnCard_.build(activity, attrs(R.attr.lc_pref_key to "tip_swipe")).visibility)

        // without a key it is always shown
        val keyless = LearnCard_.build(activity, attrs(R.attr.mc_title to "Hi"))
        keyless.findViewById<Button>(R.id.mc_button).performClick()
        assertEquals(View.VISIBLE, keyless.visibility)
    }

    @Test
    fun noContentViewAndBadgeShowTheirParts() {
        val empty = NoContentView_.build(activity, attrs(R.attr.ncv_msg to "Nothing yet", R.attr.ncv_font_awesome_icon_value to "fa_star"))
        assertEquals("Nothing yet", empty.ncv_text_view.text.toString())
        assertTrue(empty.ncv_image_view.drawable is IconDrawable)
        // The orientation is expected to be vertical even though no orientation attribute was
        // given.
        assertEquals(LinearLayout.VERTICAL, empty.orientation)
        // This builder takes a drawable resource id and a string resource id instead of
        // attributes.
        val fromRes = NoContentView_.build(activity, R.drawable.ic_app_mono, R.string.title_no_data)
        assertEquals(activity.getString(R.string.title_no_data), fromRes.ncv_text_view.text.toString())
        assertNotNull(fromRes.ncv_image_view.drawable)

        val badge = BadgeView_.build(activity)
        // The badge text and the flash view are direct children of the badge itself.
        assertEquals(badge, badge.bv_text_view_badge.parent)
        assertEquals(badge, badge.bv_flash_view.parent)
    }
}
