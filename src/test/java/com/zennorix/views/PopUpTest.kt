/*
 * Opens each kind of PopUp dialog on a Robolectric activity and drives it through its components,
 * looked up by tag constants such as PopUp.TITLE. It checks the texts, what the listeners receive
 * and when each dialog closes. Clicks and editor actions are followed by idling the main looper,
 * so that posted work such as a dismissal has run before the asserts. The dismissals list records
 * the isCancellation flag from each OnDismissListener call, one entry per close of a dialog that
 * was given onDismiss.
 */
package com.zennorix.views

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zennorix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** L1: PopUp's dialogs, each kind of content it offers, its toasts and snackbars. */
@RunWith(RobolectricTestRunner::class)
class PopUpTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val dismissals = mutableListOf<Boolean>()
    /**
     * The list is shared by all dialogs within one test, so an expected list covers every dialog
     * in that test that was given onDismiss.
     */
    private val onDismiss = PopUp.OnDismissListener { _, isCancellation -> dismissals += isCancellation }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun PopUp.text(tag: String) = (getComponent(tag) as TextView).text.toString()
    /**
     * Returns the result of performClick, then idles so that whatever the click posted has run.
     */
    private fun PopUp.click(tag: String) = getComponent(tag).performClick().also { idle() }

    /**
     * Searches depth-first, in child index order, for the first TextView whose text equals the
     * given text. Returns null if there is none.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    @Test
    fun buttonsRunTheirListenersAndDismissAsTheirKindSays() {
        var yes = 0
        // The dismissing listener on the second button both counts the click and closes the
        // dialog.
        val yesNo = PopUp.showYesNoDialog(activity, PopUp.OnClickDismissListener { yes++ }, null, "Delete?", "It goes for good")
            .setDismissListener(onDismiss)
        assertTrue(yesNo.isShowing)
        assertEquals("Delete?", yesNo.text(PopUp.TITLE))
        assertEquals("It goes for good", yesNo.text(PopUp.MSG))
        // The first button is labelled No.
        assertEquals("No", yesNo.text(PopUp.FIRST_BTN))
        yesNo.click(PopUp.SECOND_BTN)
        assertEquals(1, yes)
        assertFalse(yesNo.isShowing)

        // a plain listener leaves the dialog open; no listener cancels it
        var later = 0
        val buttons = PopUp.showButtonsDialog(activity, null, PopUp.OnClickListener { later++ }, "Never", "Later", "Update", "A new version")
            .setDismissListener(onDismiss)
        buttons.click(PopUp.SECOND_BTN)
        assertEquals(1, later)
        assertTrue(buttons.isShowing)
        buttons.click(PopUp.FIRST_BTN)
        assertFalse(buttons.isShowing)
        // false comes from the yes-no dialog closed through its dismissing button. true comes from
        // the buttons dialog's first button, which had no listener and so cancelled the dialog.
        assertEquals(listOf(false, true), dismissals)

        // an error only closes through its button
        val error = PopUp.showErrorMsgDialog(activity, "Disk full")
        assertEquals("Error", error.text(PopUp.TITLE))
        // The error dialog's shadow reports it as not cancelable, so the back key or a touch
        // outside cannot close it.
        assertFalse(shadowOf(error).isCancelable)

        val info = PopUp.showInfoDialog(activity, null, "File", arrayOf(PopUp.Info("Size", "12 KB")))
        assertEquals("Size", info.text(PopUp.INFO_TITLE))
        assertEquals("12 KB", info.text(PopUp.INFO_VALUE))

        // The confirm pop-up, given only a null besides the activity, shows Confirmation as its
        // title.
        PopUp.showConfirmPopUp(activity, null).also { assertEquals("Confirmation", it.text(PopUp.TITLE)) }
    }

    @Test
    fun inputsAndCheckboxesHandTheirValuesToTheOkButton() {
        var values: List<String>? = null
        var checked: Boolean? = null
        // The OK listener copies inputValues and the checkbox state at the moment of the click, so
        // the asserts below see them only after that click.
        val popUp = PopUp.showOkCancelDialog(activity, PopUp.OnClickDismissListener {
            values = it.inputValues.toList()
            checked = it.isCheckboxChecked
        }, onDismiss, "Name", null)
            .input("First name", true)
            .input("Last name", false, "Smith", null)
            .checkbox("Remember me", true)
        // With two inputs, the INPUT_TITLE lookup reaches the title of the input added last.
        assertEquals("Last name", popUp.text(PopUp.INPUT_TITLE))
        (popUp.getComponent(PopUp.INPUT_EDITTEXT) as TextView).text = "Ann"

        // Done on the last field presses OK
        (popUp.getComponent(PopUp.INPUT_EDITTEXT + 0) as TextView).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        // Ann is the typed text and Smith is the preset text of the second input. They come back
        // in the order the inputs were added.
        assertEquals(listOf("Ann", "Smith"), values)
        // The checkbox was created checked and is reported as checked.
        assertEquals(true, checked)
        // Pressing OK closes the dialog as a dismissal, not a cancellation.
        assertEquals(listOf(false), dismissals)
    }

    @Test
    fun numPadTypesANumberWithinItsDecimalPlaces() {
        val popUp = PopUp.showNumPadDialog(activity, null, null, "Amount", 2, true)
        val pad = popUp.getComponent(PopUp.NUMPAD)
        val result = pad.findViewById<TextView>(R.id.pu_text_view_result)
        fun press(vararg keys: String) = keys.forEach { pad.withText(it)!!.performClick() }

        // The leading 0 is dropped, the 7 is refused beyond 2 decimal places, and the second dot
        // is ignored, so the keys 0 1 . 2 5 7 . give 1.25.
        press("0", "1", ".", "2", "5", "7", ".")
        assertEquals("1.25", result.text.toString())
        pad.findViewById<View>(R.id.pu_button_plus_minus).performClick()
        pad.findViewWithTag<View>("d").performClick()
        // Plus-minus turns the value into -1.25, and the key tagged d then drops the last digit,
        // leaving -1.2 as a Float.
        assertEquals(-1.2f, popUp.numPadFloatValue)
        press("C")
        // C resets the display to 0.
        assertEquals("0", result.text.toString())

        val whole = PopUp.showNumPadDialog(activity, null, null, "Count", 0, false).getComponent(PopUp.NUMPAD)
        assertFalse(whole.findViewById<View>(R.id.pu_button_dot).isEnabled)
        // With 0 decimal places and false as the last argument, both the dot key and the sign key
        // are disabled.
        assertFalse(whole.findViewById<View>(R.id.pu_button_plus_minus).isEnabled)
    }

    @Test
    fun inkPadGivesTheDrawingUntilCleared() {
        val popUp = PopUp.showInkViewDialog(activity, null, null, "Sign here")
        idle()
        val ink = popUp.findViewById<InkView>(R.id.pu_ink_view)
        // Before anything is drawn, inkViewBitmap is null.
        assertNull(popUp.inkViewBitmap)

        val time = SystemClock.uptimeMillis()
        // A down, move and up stroke at y 20, from x 10 to x 90, counts as a drawing.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f)) {
            ink.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 20f, 0))
        }
        assertTrue(ink.isDrawn)
        // The bitmap handed back is as wide as the ink view.
        assertEquals(ink.width, popUp.inkViewBitmap!!.width)

        popUp.findViewById<View>(R.id.pu_button_clear).performClick()
        // Clear empties the drawing, so the bitmap is null again.
        assertNull(popUp.inkViewBitmap)
    }

    @Test
    fun choiceListsHandBackWhatWasPicked() {
        val single = PopUp.showSingleChoiceDialog(activity, onDismiss, "Size", null, PopUp.Item.createItems("S", "M", "L"))
        idle()
        val list = single.getComponent(PopUp.SINGLE_CHOICE_LIST) as RecyclerView
        // After idling, the list has bound one row per item, which is 3 here.
        assertEquals(3, list.childCount)
        list.withText("M")!!.performClick()
        idle()
        // Clicking a row picks its item and closes the dialog as a plain dismissal, recorded as
        // false.
        assertEquals("M", single.singleChoiceSelectedItem)
        assertEquals(listOf(false), dismissals)
        // An empty item array leaves no list component, so the lookup returns null.
        assertNull(PopUp.showSingleChoiceDialog(activity, onDismiss, "Size", null, arrayOf()).getComponent(PopUp.SINGLE_CHOICE_LIST))

        val multiple = PopUp.showMultipleChoiceDialog(activity, null, null, "Toppings",
            arrayOf(PopUp.Item("ham", true), PopUp.Item("egg"), PopUp.Item("corn")))
        idle()
        val selectAll = multiple.getComponent(PopUp.MULTIPLE_CHOICE_SELECT_ALL) as PopUpMultipleChoice
        val rows = multiple.getComponent(PopUp.MULTIPLE_CHOICE_LIST) as RecyclerView
        // Only ham was created with the selected flag, so it is the only item picked at first.
        assertEquals(listOf<Any>("ham"), multiple.multipleChoiceSelectedItems)
        selectAll.performClick()
        idle()
        // Select all picks every item, in list order.
        assertEquals(listOf<Any>("ham", "egg", "corn"), multiple.multipleChoiceSelectedItems)
        rows.withText("egg")!!.performClick()
        assertEquals(listOf<Any>("ham", "corn"), multiple.multipleChoiceSelectedItems)
        // Unselecting one row also unchecks select all, and the picked items keep their order
        // without egg.
        assertFalse(selectAll.isChecked)
    }

    @Test
    fun spinnerAndCustomViews() {
        val progress = PopUp.showProgressingDialog(activity, "Saving")
        val spinner = progress.getComponent(PopUp.SPINNER)
        // The spinner component shows the message text.
        assertNotNull(spinner.withText("Saving"))
        assertFalse(shadowOf(progress).isCancelable)
        val wheels = mutableListOf<View>()
        fun find(v: View) { if (v is ProgressWheel) wheels += v else if (v is ViewGroup) (0 until v.childCount).forEach { find(v.getChildAt(it)) } }
        find(spinner)
        // The recursive find collects exactly one ProgressWheel, which is expected to be spinning.
        assertTrue((wheels.single() as ProgressWheel).isSpinning)

        val view = TextView(activity)
        val custom = PopUp.showCustomViewDialog(activity, null, null, "Custom", view, null)
        // lastCustomView returns the very view instance that was passed in, and the dialog is the
        // latest one Robolectric saw.
        assertSame(view, custom.lastCustomView)
        assertSame(custom, ShadowDialog.getLatestDialog())
    }

    @Test
    fun toastsAndSnackbarsShowTheirText() {
        PopUp.showShortToast(activity, R.string.title_ok)
        idle()
        assertEquals("OK", ShadowToast.getTextOfLatestToast())
        PopUp.showLongToast(activity, "")
        idle()
        // The long toast with an empty string is not shown, so the count stays at the one short
        // toast.
        assertEquals(1, shadowOf(activity.application).shownToasts.size)

        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val snackbar = PopUp.showShortSnackBar(root, "Saved")!!
        val text = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        assertEquals("Saved", text.text.toString())
        // The snackbar text is expected to be white.
        assertEquals(Color.WHITE, text.currentTextColor)
        // An empty message gives no snackbar, so null is returned.
        assertNull(PopUp.showLongSnackBar(root, ""))
    }
}
