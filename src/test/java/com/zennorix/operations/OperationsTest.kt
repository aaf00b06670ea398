/*
 * Exercises the shared helpers in com.zennorix against one AppCompatActivity, built fresh for each
 * test. Intent senders are checked through the next started intent, failures through the latest
 * toast, and content-URI lookups through a provider that returns empty cursors. AsyncOp is checked
 * through runOp, which waits with AppRunner.runUntil until the after callback has fired. The rest
 * are input-to-output checks on text, number, date and input-type helpers, where an EditText is
 * typed into one character at a time so its filters judge each keystroke.
 */
package com.zennorix.operations

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Process
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zennorix.CustomInputType
import com.zennorix.R
import com.zennorix.app.AbstractFragment
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.exceptions.UserReadableException
import com.zennorix.inputfilters.MinMaxInputFilter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

/** L10 AsyncOp and ThreadOp; L14 text, number and date operations, input types and filters; L15 the Context
 * and Activity helpers: intents, fragments, preferences, version. */
@RunWith(RobolectricTestRunner::class)
class OperationsTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Takes the next intent the activity started; it gives null once none is left.
     */
    private fun sent(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun helpersSendTheirIntentsOrTellWhyNot() {
        activity.sendEmail(R.string.title_choose_email_app, "Trip", "Body", "me@trip.fr")
        val email = sent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:", "me@trip.fr", "Trip"), listOf(email.action, email.dataString,
            email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single(), email.getCharSequenceExtra(Intent.EXTRA_SUBJECT)))
        assertTrue(activity.sendTextToApp("Drive safe"))
        val share = sent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Drive safe"), listOf(share.action, share.type, share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()))
        // The market intent's data is built from the activity's own package name.
        assertTrue(activity.launchMarket())
        assertEquals("market://details?id=${activity.packageName}", sent().dataString)
        activity.phoneCall("112", null, false)
        assertEquals(Intent.ACTION_DIAL to "tel:112", sent().let { it.action to it.dataString })
        activity.openAppInfo("com.other")
        assertEquals("package:com.other", sent().dataString)
        activity.getSharedPreferencesEditor("trip")!!.putInt("km", 12).commit()
        assertEquals(12, activity.getSharedPreferences("trip", 0).getInt("km", 0))
        // The version code 8 and name 1.0.2 are read from the installed package.
        assertEquals(8 to "1.0.2", activity.getAppVersion() to activity.getAppVersionName())

        // what can't be sent is told to the user
        assertFalse(activity.sendTextToApp("Drive safe", "com.not.installed", "Chat"))
        // A target package that is not installed makes sendTextToApp return false and toast the
        // app name it was given; an empty number toasts the call error.
        assertEquals("Chat is not installed.", ShadowToast.getTextOfLatestToast())
        activity.phoneCall("", null, false)
        assertEquals(activity.getString(R.string.msg_error_unable_to_call), ShadowToast.getTextOfLatestToast())
        // None of the failing calls started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theAppIsForegroundOnlyWhileItsProcessIs() {
        val am = activity.getSystemService(ActivityManager::class.java)
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { topActivity = activity.componentName })
        shadowOf(am).setAppTasks(listOf(task))
        assertTrue(activity.isAppForeground())
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply { pid = Process.myPid(); importance = IMPORTANCE_CACHED }))
        assertFalse(activity.isAppForeground())
    }

    /** A media provider whose cursors have the columns asked for and no row; "bare" ones have no column. */
    class NoRows : ContentProvider() {
        /**
         * Every cursor returned is kept, so the test can check afterwards that each one was
         * closed.
         */
        val cursors = mutableListOf<Cursor>()
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(if (uri.lastPathSegment == "bare") arrayOf() else projection).also { cursors += it }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aContentUriWithNoRowGivesNoPathAndItsCursorIsClosed() {
        val provider = Robolectric.setupContentProvider(NoRows::class.java, "media.trip")
        val gone = Uri.parse("content://media.trip/images/9")
        assertNull(FileOp.getRealPathFromUri(activity, gone))
        assertNull(activity.getPathFromUri(gone))
        // A cursor without the needed column makes getPathFromUri throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { activity.getPathFromUri(Uri.parse("content://media.trip/bare")) }
        // Three queries were made, and all their cursors are closed, including the one whose
        // lookup threw.
        assertEquals(3, provider.cursors.size)
        assertTrue(provider.cursors.all { it.isClosed })
    }

    class Page(private val title: Int) : AbstractFragment() {
        /**
         * The activity title is taken from this resource when the page is shown.
         */
        override fun getTitleResId() = title
        override fun init() {}
    }

    @Test
    fun fragmentsAreReplacedUnderATagAndComeBackFromTheBackStack() {
        // The container id 7 is the one every replaceFragment call below targets.
        activity.setContentView(FrameLayout(activity).apply { id = 7 })
        val first = Page(R.string.title_ok)
        activity.replaceFragment(first, null, 7, true)
        activity.replaceFragment(Page(R.string.title_cancel), "second", first, 7, true)
        // Runs the pending fragment transactions so the title and tags can be checked.
        ShadowLooper.idleMainLooper()
        assertEquals("Cancel", activity.title)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("second") is Page)
        // the first page's tag is already in the back stack: it is popped back, not added again
        activity.replaceFragment(Page(R.string.title_ok), null, null, 7, true)
        assertSame(first, activity.supportFragmentManager.findFragmentById(7))
    }

    /**
     * True only on the main thread; runOp records it to see where after was called.
     */
    private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [block] as a caller does; returns what `after` got. */
    private fun <T> runOp(block: suspend () -> T): List<Any?> {
        var got: List<Any?>? = null
        // The callback records ok, result and error, plus whether it ran on the main thread.
        AsyncOp<T>(activity).run(block).after { ok, result, e -> got = listOf(ok, result, e, onMain()) }
        AppRunner.runUntil { got != null }
        return got!!
    }

    @Test
    fun theResultArrivesOnTheMainThreadOnceTheProgressDialogCloses() {
        var seen = listOf<Boolean>()
        // The block ran off the main thread while the progress dialog was showing; after then got
        // true, 42 and no error on the main thread.
        assertEquals(listOf(true, 42, null, true), runOp { seen = listOf(onMain(), ShadowDialog.getLatestDialog().isShowing); 42 })
        assertEquals(listOf(false, true), seen)
        // By the time after runs, the progress dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // an operation runs once
        assertThrows(Exception::class.java) { AsyncOp<Int>(activity, progressingMsg = null).run { 1 }.after { _, _, _ -> }.start() }
    }

    @Test
    fun userReadableErrorsReachTheUserAndOthersShowTheGenericMessage() {
        // A UserReadableException gives ok false and shows its own message as a toast.
        assertEquals(false, runOp<Unit> { throw UserReadableException("Card declined") }[0])
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast())
        // Any other exception shows the generic unknown-error text instead of its message.
        runOp<Unit> { throw IllegalStateException("socket closed at 0x1f") }
        assertEquals(activity.getString(R.string.msg_error_unknown), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun threadOpRunsOnTheThreadAsked() {
        val threads = mutableListOf<Boolean>()
        // The outer block runs off the main thread and the inner one on it, so the recorded order
        // is false, then true.
        runInIoThread { threads += onMain(); runInMainThread(100) { threads += onMain() } }
        AppRunner.runUntil { threads.size == 2 }
        assertEquals(listOf(false, true), threads)
    }

    @Test
    fun textNumbersAndDates() {
        // A null argument is formatted as an empty string.
        assertEquals("Lyon to ", CharSequenceOp.format("%s to %s", "Lyon", null))
        // Null items are left out of the joined string.
        assertEquals("Lyon;Dijon", listOf("Lyon", null, "Dijon").toString(";"))
        val km = mutableListOf<Int>()
        "12,7".buildCollectionFromString(km, object : StringObjectExtractor<Int> { override fun get(x: String) = Integer.parseInt(x) })
        // The string is split on commas and each part is parsed into the given list.
        assertEquals(listOf(12, 7), km)
        // The result fits the asked length, counting the three dots: "...ure" is 6 characters and
        // "D...ure" is 7.
        assertEquals(listOf("...ure", "D...ure"), listOf(Ellipsize.START to 6, Ellipsize.MIDDLE to 7).map { "Departure".ellipsize(it.second, it.first) })
        assertEquals("A6", "road A6 south".extract("A\\d+"))

        // 2.675001 rounds half up at two decimals to 2.68.
        assertEquals(2.68, 2.675001.round(2), 0.0)
        // Without decimals, -1234.6 rounds to -1235 and keeps its sign before the symbol.
        assertEquals(listOf("$1,234.50", "-$1,235"), listOf(1234.5.formatCurrency("$"), (-1234.6f).formatCurrencyWithoutDecimal("$")))
        // 7 / 3 = 2.33 rounds up to 3; a divisor of 0 gives 0 instead of throwing.
        assertEquals(listOf(3, 0), listOf(7.divideRoundUp(3), 7.divideRoundUp(0)))
        // between excludes both ends, for Int and for Double.
        assertTrue(5.between(4, 6) && !4.between(4, 6) && !5.0.between(5.0, 6.0))

        val utc = DateTimeOp.TIMEZONE_UTC
        // Month 2 gives March here, so months count from 0.
        val date = DateTimeOp.getDate(2019, 2, 19, 23, 59, utc)
        // Formatting and reading back in the same zone gives the same instant.
        assertEquals(date, DateTimeOp.getDate(DateTimeOp.getString(date, utc)!!, utc))
        // Tokyo is nine hours ahead of UTC, so 23:59 becomes 08:59 the next day.
        assertEquals("20 Mar 2019 08:59 AM", DateTimeOp.getString("2019-03-19 23:59", "yyyy-MM-dd HH:mm",
            DateTimeOp.FORMAT_DATE_TIME_DISPLAY_ENG, utc, TimeZone.getTimeZone("Asia/Tokyo")))
        // what can't be read gives nothing
        assertNull(CharSequenceOp.format("", "x") ?: DateTimeOp.getDate("19/03/2019", utc) ?: "twelve".toDouble())
        // A length of 2 cannot hold the three dots, so ellipsize throws.
        assertThrows(IllegalArgumentException::class.java) { "Departure".ellipsize(2, Ellipsize.END) }
    }

    /**
     * With no type, the field keeps the default EditText input type.
     */
    private fun field(type: CustomInputType? = null) = EditText(activity).also { type?.setCustomInputType(it) }
    /**
     * Appends one character at a time so input filters judge each keystroke, then returns the text
     * that remains.
     */
    private fun EditText.type(keys: String) = keys.forEach { text.append(it.toString()) }.let { text.toString() }

    @Test
    fun inputTypesAndFiltersLetThroughOnlyWhatTheyAllow() {
        // MONEY keeps at most two decimals, so the third is refused and "12.34" remains.
        assertEquals("12.34", field(CustomInputType.MONEY).type("12.345"))
        // Digits are refused in ALPHABET fields, and symbols such as '-' in ALPHANUMERIC ones.
        assertEquals("Lyon", field(CustomInputType.ALPHABET).type("Ly1on"))
        assertEquals("A6", field(CustomInputType.ALPHANUMERIC).type("A-6"))
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, field(CustomInputType.PASSWORD).inputType)
        val minutes = field().also { CustomInputType.addFilters(it, MinMaxInputFilter(1, 30)) }
        // With the range 1 to 30, "1" and "15" are accepted, but "155" would be over 30, so the
        // last 5 is refused.
        assertEquals("15", minutes.type("155"))
        // deleting always goes through, even below the minimum
        assertEquals("", minutes.text.delete(0, 2).toString())
    }
}
