/*
 * Builds each Advanced* view straight from a Robolectric attribute set made by attrs, then checks
 * what the view derived from it. The checks cover icons as IconDrawable, paint flags, the
 * GradientDrawable background with its stroke, radius and per-state fill, a height derived from an
 * aspect ratio, states taken from children, and the spacer views an AdvancedLinearLayout puts
 * among its children. The fill helper reads the background colour for the current drawable state,
 * so tests change isPressed or isEnabled and read it again. Two tests set Robolectric system
 * shadows, such as the SIM state, accounts and permissions, before building or clicking the view.
 */
package com.zennorix.views

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.telephony.TelephonyManager
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.zennorix.R
import com.zennorix.iconify.IconDrawable
import com.zennorix.views.helpers.ViewBackground
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** L4: the Advanced* views take icons, backgrounds, borders, colours, ratio and spacing from their attributes. */
@RunWith(RobolectricTestRunner::class)
class AdvancedViewsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The background's fill for the view's current state. */
    private fun View.fill() = (background as GradientDrawable).let { it.color!!.getColorForState(it.state, 0) }

    @Test
    fun iconFontIconsAndTextStylesComeFromAttributes() {
        val text = AdvancedTextView(activity, attrs(R.attr.atv_icon_value_left to "fa_star", R.attr.atv_is_underlined to "true"))
        // An icon on a text view is as tall as the text size, truncated to whole pixels. Index 0
        // of compoundDrawables is the left slot.
        assertEquals(text.textSize.toInt(), (text.compoundDrawables[0] as IconDrawable).bounds.height())
        assertTrue(text.paintFlags and Paint.UNDERLINE_TEXT_FLAG != 0)

        val button = AdvancedButton(activity, attrs(R.attr.ab_icon_value_top to "fa_star", R.attr.ab_drawable_size_multipler to "2"))
        // A size multiplier of 2 doubles that height. Index 1 is the top slot.
        assertEquals((button.textSize * 2).toInt(), (button.compoundDrawables[1] as IconDrawable).bounds.height())

        val edit = AdvancedEditText(activity, attrs(R.attr.aet_icon_value_right to "fa_trash"))
        // The right icon is read back through compoundDrawablesRelative, where index 2 is the end
        // slot.
        assertTrue(edit.compoundDrawablesRelative[2] is IconDrawable)
        val auto = AdvancedAutoCompleteTextView(activity, attrs(R.attr.aactv_icon_value_bottom to "fa_star"))
        assertTrue(auto.compoundDrawables[3] is IconDrawable)

        val imageButton = AdvancedImageButton(activity, attrs(R.attr.aib_icon_value to "fa_trash", R.attr.aib_icon_size to "30px"))
        // An icon size given in px sets the drawable bounds directly, so 30px gives an icon 30
        // pixels wide.
        assertEquals(30, (imageButton.drawable as IconDrawable).bounds.width())
        assertTrue(AdvancedFloatingActionButton(activity, attrs(R.attr.afab_icon_value to "fa_plus")).drawable is IconDrawable)

        val radio = AdvancedRadioButton(activity, attrs(R.attr.arb_is_strikethrough to "true"))
        assertTrue(radio.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
    }

    @Test
    fun backgroundsBordersInteractionColoursAndAspectRatio() {
        // Colours written as #rrggbb are parsed with full alpha, which is why every expected value
        // starts with 0xff.
        val text = AdvancedTextView(activity, attrs(R.attr.atv_background_color to "#00ff00",
            R.attr.atv_background_interaction_color to "#ff00ff", R.attr.atv_border_color to "#0000ff",
            R.attr.atv_border_width to "2px", R.attr.atv_corner_radius to "4px", R.attr.atv_aspect_ratio to "2"))
        val background = text.background as GradientDrawable
        assertEquals(4f, background.cornerRadius)
        // The stroke width and stroke colour are read from the Robolectric shadow of the drawable.
        assertEquals(2, shadowOf(background).strokeWidth)
        assertEquals(0xff0000ff.toInt(), shadowOf(background).strokeColor)
        assertEquals(0xff00ff00.toInt(), text.fill())
        text.isPressed = true
        // Pressing the view switches the fill to the interaction colour, so the background's
        // colour list must hold both the normal and the pressed state.
        assertEquals(0xffff00ff.toInt(), text.fill())

        // a border width with no colour draws no border
        assertEquals(0xff00ff00.toInt(), AdvancedTextView(activity, attrs(R.attr.atv_background_color to "#00ff00", R.attr.atv_border_width to "2px")).fill())
        // an image background stays above a colour set later, which replaces the one built before
        val image = View(activity).also { it.background = BitmapDrawable(activity.resources, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)) }
        // The expected result is a two-layer LayerDrawable. Index 0 holds the colour drawable, now
        // blue, and index 1 holds the original bitmap, which is drawn over it.
        ViewBackground(image, ColorStateList.valueOf(Color.GREEN), null, null, 0, 0f).setBackgroundColor(Color.BLUE)
        val layers = image.background as LayerDrawable
        assertTrue(layers.getDrawable(1) is BitmapDrawable)
        assertEquals(Color.BLUE, (layers.getDrawable(0) as GradientDrawable).color!!.defaultColor)

        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Width is exactly 200 and height is unspecified, so an aspect ratio of 2 gives a measured
        // height of 200 / 2 = 100. The ratio is width over height.
        text.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(100, text.measuredHeight)

        // a layout's own interaction colour; one generated from its plain background
        val relative = AdvancedRelativeLayout(activity, attrs(R.attr.arl_background_color to "#ffffff",
            R.attr.arl_background_interaction_color to "#000000"))
        // A pressed layout shows its own arl_background_interaction_color, which is black here.
        relative.isPressed = true
        assertEquals(0xff000000.toInt(), relative.fill())
        val constraints = AdvancedConstraintsLayout(activity, attrs(android.R.attr.background to "#ffffff",
            R.attr.acl_is_generating_default_background_interaction_color to "true"))
        val child = View(activity).also { constraints.addView(it) }
        constraints.isEnabled = false
        // No interaction colour was given, so the generating flag derives one from the white
        // background, and the disabled state is expected to show it as this value. Disabling the
        // layout also disables the child added before.
        assertEquals(0xff999999.toInt(), constraints.fill())
        assertFalse(child.isEnabled)

        // text views laid out disabled take the interaction colour from the start
        val disabled = AdvancedTextView(activity, attrs(android.R.attr.enabled to "false",
            R.attr.atv_background_interaction_color to "#000000"))
        // Built with enabled set to false, the view already shows the interaction colour, without
        // any state change after construction.
        assertEquals(0xff000000.toInt(), disabled.fill())
        // The auto-complete view also honours the enabled attribute.
        assertFalse(AdvancedAutoCompleteTextView(activity, attrs(android.R.attr.enabled to "false")).isEnabled)
        // layouts that take their children's states show a pressed child's interaction colour
        val layouts = listOf(
            AdvancedLinearLayout(activity, attrs(android.R.attr.addStatesFromChildren to "true", R.attr.all_background_interaction_color to "#000000")),
            AdvancedRelativeLayout(activity, attrs(android.R.attr.addStatesFromChildren to "true", R.attr.arl_background_interaction_color to "#000000")))
        // With addStatesFromChildren, pressing a child presses the layout's drawable state, so
        // fill reads the interaction colour. This holds for both the linear and the relative
        // layout.
        for (layout in layouts) {
            View(activity).also { layout.addView(it) }.isPressed = true
            assertEquals(0xff000000.toInt(), layout.fill())
        }
    }

    @Test
    fun aPhoneTextWithoutANumberTellsThatItCannotCall() {
        // The SIM state is set to ready before the click. makePhoneText is given null, null and
        // false, and the click is expected to show the unable-to-call message as a toast.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        AdvancedTextView(activity).makePhoneText(null, null, false).performClick()
        assertEquals(activity.getString(R.string.msg_error_unable_to_call), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun autoCompleteSuggestsTheDeviceAccountsForEmailFieldsOnly() {
        // The permission is granted and the account added before the view is built, because the
        // suggestion must already be in the adapter right after construction.
        shadowOf(activity.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        shadowOf(AccountManager.get(activity)).addAccount(Account("ann@example.com", "com.example"))
        val email = AdvancedAutoCompleteTextView(activity, attrs(android.R.attr.inputType to "textEmailAddress"))
        assertEquals("ann@example.com", email.adapter.getItem(0))
        // A postal address input type gets no adapter at all, so the result is null rather than an
        // empty adapter.
        assertNull(AdvancedAutoCompleteTextView(activity, attrs(android.R.attr.inputType to "textPostalAddress")).adapter)
    }

    @Test
    fun childSpacingPutsSpacesAmongTheChildren() {
        val row = AdvancedLinearLayout(activity, attrs(R.attr.all_children_spacing to "equal_spacing",
            R.attr.all_children_spacing_size to "5px"))
        // equal_spacing puts an InternalSpace before, between and after the children. Three
        // children give four spaces and seven views, with the spaces at indexes 0, 2, 4 and 6.
        val children = List(3) { View(activity).also { row.addView(it) } }
        // space, child, space, child, space, child, space
        assertEquals(7, row.childCount)
        assertTrue((0 until 7 step 2).all { row.getChildAt(it) is AdvancedLinearLayout.InternalSpace })
        // Each space carries the 5px size as the left margin of its LinearLayout params.
        assertEquals(5, (row.getChildAt(0).layoutParams as LinearLayout.LayoutParams).leftMargin)
        row.removeView(children[1])
        // Removing a child also removes one space, which leaves 2 children and 3 spaces.
        assertEquals(5, row.childCount)

        val inner = AdvancedLinearLayout(activity, attrs(R.attr.all_children_spacing to "equal_spacing_excluding_sides"))
        repeat(3) { inner.addView(View(activity)) }
        // Excluding the sides keeps only the spaces between children, so three children give two
        // spaces and five views.
        assertEquals(5, inner.childCount)
        assertTrue(inner.getChildAt(1) is AdvancedLinearLayout.InternalSpace)
        inner.addView(View(activity), 0)
        // A child added at index 0 gets a space after it, so the row still alternates and starts
        // and ends with a child.
        assertEquals("CSCSCSC", inner.pattern())

        // the last shown child removed while a later one is gone, which then shows again
        val line = AdvancedLinearLayout(activity, attrs(R.attr.all_children_spacing to "equal_spacing"))
        // Destructuring names the second child shown and the third gone. The first child is not
        // needed by name.
        val (_, shown, gone) = List(3) { View(activity).also { line.addView(it) } }
        gone.visibility = View.GONE
        line.removeView(shown)
        gone.visibility = View.VISIBLE
        line.measure(0, 0)
        // After shown is removed, two children remain. Once the gone one is visible again and a
        // measure pass has run, both children have spaces around them.
        assertEquals("SCSCS", line.pattern())
        line.addView(View(activity), 0)
        // A child added at the front brings one more space, giving three children and four spaces.
        assertEquals("SCSCSCS", line.pattern())

        // a mode set on a layout that has children already
        val later = AdvancedLinearLayout(activity)
        repeat(2) { later.addView(View(activity)) }
        // The mode is set after two children were added, and after a measure pass there is exactly
        // one space between them.
        later.setChildrenSpacing(AdvancedLinearLayout.CHILDREN_SPACING_EQUAL_SPACING_EXCLUDING_SIDES)
        later.measure(0, 0)
        assertEquals("CSC", later.pattern())
    }

    /** Spaces and children in order: "S" a space, "C" a child. */
    private fun AdvancedLinearLayout.pattern() =
        (0 until childCount).joinToString("") { if (getChildAt(it) is AdvancedLinearLayout.InternalSpace) "S" else "C" }
}
