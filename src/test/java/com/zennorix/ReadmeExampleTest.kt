/*
 * Runs the README's caller example and follows it to its result. A ValuesSelector_ offering 1, 5
 * and 10 is placed in a custom-view dialog. The test clicks the item whose text is "10", then the
 * dialog's second button, and expects the listener's toast to read "Every 10 minutes".
 */
package com.zennorix

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.flexbox.FlexboxLayout
import com.zennorix.value_selector.ValuesSelector_
import com.zennorix.views.PopUp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The README's example of a caller, as written there. */
@RunWith(RobolectricTestRunner::class)
class ReadmeExampleTest {
    @Test
    fun readmeExampleOpensADialogWithAValueSelector() {
        // setup() takes the activity through create, start and resume so it can host the dialog.
        // Inside with, this is the activity.
        with(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()) {
            // README begin
            val selector = ValuesSelector_.build(this)
            selector.set(5, 1, 5, 10) // the selected value, then the values offered
            PopUp.showCustomViewDialog(this, PopUp.OnClickDismissListener {
                // The selection is read when the button is clicked, not when the dialog is built,
                // so the later click on "10" is what the toast reports.
                PopUp.showShortToast(this, "Every ${selector.getSelectedValue<Int>()} minutes")
            }, null, "Alert interval", selector, null)
            // README end
            val items = selector.findViewById<FlexboxLayout>(R.id.vs_flexbox_layout)
            (0 until items.childCount).map { items.getChildAt(it) as TextView }.first { it.text == "10" }.performClick()
        }
        (ShadowDialog.getLatestDialog() as PopUp).getComponent(PopUp.SECOND_BTN).performClick()
        // Runs the work queued on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Every 10 minutes", ShadowToast.getTextOfLatestToast())
    }
}
