/*
 * Drives Home through Robolectric as a user would: each test gets a fresh process from AppRunner,
 * launches to Home, taps views with tap() and checks the stored Prefs_ values and the intents Home
 * starts. tap() lets a second of main-looper time pass before clicking, then runs whatever the
 * click posted. Pop-ups are read through popUp(), which is the latest dialog, and their buttons
 * and message are reached through the tag helpers in the companion, which UpgradeTest imports too.
 * Every media source plays for one minute, and a sound's length is set per asset through
 * ShadowMediaMetadataRetriever, keyed by the asset's offset in the package.
 */
package com.zennorix.driver_sleep_alert.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.zennorix.driver_sleep_alert.Alert
import com.zennorix.driver_sleep_alert.AppRunner
import com.zennorix.driver_sleep_alert.R
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.model.Model
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.sound.Sound
import com.zennorix.value_selector.ValuesSelector_
import com.zennorix.views.PopUp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Home's jobs, each from the app's start (launcher -> splash -> Home). */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter rather than a stored value, so each read builds Prefs_ on whatever AppRunner.app is
     * at that moment, including after newProcess.
     */
    private val prefs get() = Prefs_(AppRunner.app)

    @Before
    fun setUp() {
        // Each test begins and ends in a new AppRunner process, so what one test stores is not
        // what the next one starts from.
        AppRunner.newProcess()
        // the media the sounds play: any data source lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    @After
    fun tearDown() {
        AppRunner.newProcess()
        // Clears the file-descriptor transform that the periodic-mode test installs, so later
        // tests see the default data sources.
        DataSource.reset()
    }

    @Test
    fun alertModeIsStoredAndCheckedAgainOnTheNextStart() {
        // Periodic mode is checked on a first launch and shows the interval selector; choosing
        // closed-eyes mode stores the type and hides the selector.
        val home = AppRunner.launchToHome()
        assertTrue(home.findViewById<RadioButton>(R.id.rb_periodic_alert).isChecked)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.value_selector).visibility)

        home.findViewById<View>(R.id.rb_closed_eyes_alert).tap()
        assertEquals(Constants.ALERT_TYPE_CLOSED_EYES_ALERT, prefs.getAlertType().get())
        assertEquals(View.GONE, home.findViewById<View>(R.id.value_selector).visibility)

        // A second launch must restore the stored closed-eyes choice, and switching back must
        // store the periodic type and show the selector again.
        val again = AppRunner.launchToHome()
        assertTrue(again.findViewById<RadioButton>(R.id.rb_closed_eyes_alert).isChecked)
        assertEquals(View.GONE, again.findViewById<View>(R.id.value_selector).visibility)
        again.findViewById<View>(R.id.rb_periodic_alert).tap()
        assertEquals(Constants.ALERT_TYPE_PERIODIC_ALERT, prefs.getAlertType().get())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.value_selector).visibility)
    }

    @Test
    fun intervalSelectorStartsOnTheStoredIntervalAndStartStoresTheChoice() {
        val home = AppRunner.launchToHome()
        val selector = home.findViewById<ValuesSelector_>(R.id.value_selector)
        // Reads the selector's labels from the flexbox children in display order, so an index in
        // items matches a position on screen.
        val items = home.findViewById<ViewGroup>(R.id.vs_flexbox_layout).let { box ->
            (0 until box.childCount).map { box.getChildAt(it) as TextView }
        }
        assertEquals(
            listOf("1 minute", "2 minutes", "5 minutes", "10 minutes", "30 minutes", "60 minutes"),
            items.map { it.text.toString() }
        )
        // The selector opens on 2, the stored interval, before anything is tapped.
        assertEquals(2, selector.getSelectedValue<Int>())

        // items[3] is "10 minutes", so after Start the stored interval must be 10.
        items[3].tap()
        home.findViewById<View>(R.id.btn_start).tap()
        assertEquals(10, prefs.periodicAlertInterval().get())
        assertEquals(AlertActivity_::class.java.name, AppRunner.nextStartedActivity().component!!.className)
    }

    @Test
    fun notificationSoundIsChosenInThePopUpStoredAndShown() {
        val home = AppRunner.launchToHome()
        val option = home.findViewById<View>(R.id.option_view_notification_sound)
        val value = option.findViewById<TextView>(R.id.iw_text_view_value)
        assertEquals(Constants.DEFAULT_NOTIFICATION, value.text.toString())

        // a bundled sound: the radios, then OK
        value.tap()
        // The pop-up's custom view is a RadioGroup holding one RadioButton per bundled sound; the
        // default sound starts out checked.
        val radios = (popUp().lastCustomView as RadioGroup).let { group ->
            (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
        }
        assertEquals(Constants.NOTIFICATION_SOUND.toList(), popUp().radioTexts())
        assertEquals(Constants.DEFAULT_NOTIFICATION, radios.single { it.isChecked }.text)
        radios.single { it.text == "Bugle.wav" }.tap()
        popUp().click(PopUp.SECOND_BTN)
        assertEquals("Bugle.wav", value.text.toString())
        // A bundled sound is stored by its file name, with the asset flag set and the
        // ringtone-manager flag cleared.
        assertStored("Bugle.wav", Sound.Source.ASSET_FOLDER)

        // a system ringtone, through the picker's result
        value.tap()
        // This tag opens the system ringtone picker, as the following assertions show.
        popUp().click(PopUp.FIRST_BTN + 0)
        val picker = shadowOf(home).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        // The ringtone picker and the file picker below both use request code 4092.
        assertEquals(4092, picker.requestCode)
        val ringtone = Uri.parse("content://media/internal/audio/media/7")
        // Delivers the picked ringtone URI as if the picker returned it; it must be stored with
        // the RINGTONE_MANAGER source.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone))
        assertStored(ringtone.toString(), Sound.Source.RINGTONE_MANAGER)
        // The shown text is the model's formatting of the stored sound, not the raw URI.
        assertEquals(Model().notificationSound.toString(), value.text.toString())

        // a file from storage: its permission refused, then granted
        value.tap()
        popUp().click(PopUp.SECOND_BTN + 0)
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(1094, request.requestCode)
        // A refused permission is fed straight to the activity's callback; the app answers with
        // the need-permission pop-up, which is then dismissed.
        home.onRequestPermissionsResult(1094, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(home.getString(R.string.msg_error_need_permission), popUp().msg())
        popUp().click(PopUp.FIRST_BTN)

        value.tap()
        popUp().click(PopUp.SECOND_BTN + 0)
        // The permission is granted in the shadow app as well as reported in the result array, so
        // any check the app itself makes also passes before it opens the document picker.
        shadowOf(AppRunner.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        home.onRequestPermissionsResult(1094, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val filePicker = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, filePicker.intent.action)
        assertEquals(4092, filePicker.requestCode)
        // A document URI from storage must be stored with the EXTERNAL source, with both flags
        // false.
        val file = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Atone.ogg")
        shadowOf(home).receiveResult(filePicker.intent, Activity.RESULT_OK, Intent().setData(file))
        assertStored(file.toString(), Sound.Source.EXTERNAL)
        assertEquals(Model().notificationSound.toString(), value.text.toString())
    }

    @Test
    fun periodicModeLeavesSoundsLongerThanTenSecondsOutOfThePopUp() {
        // the sounds are told apart by their place in the package; Bugle lasts 11 s
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        // The transform names each asset descriptor after its start offset, so Bugle.wav's offset
        // becomes a key that gives it 11000 ms, just over the 10 s periodic limit.
        val bugle = AppRunner.app.assets.openFd("Bugle.wav").use { it.startOffset }
        ShadowMediaMetadataRetriever.addMetadata("asset@$bugle", MediaMetadataRetriever.METADATA_KEY_DURATION, "11000")
        val home = AppRunner.launchToHome()
        val value = home.findViewById<View>(R.id.option_view_notification_sound)
            .findViewById<TextView>(R.id.iw_text_view_value)

        value.tap()
        // In periodic mode only Bugle.wav is dropped; after switching to closed-eyes mode the full
        // list comes back.
        assertEquals(Constants.NOTIFICATION_SOUND.toList() - "Bugle.wav", popUp().radioTexts())
        popUp().click(PopUp.FIRST_BTN)

        home.findViewById<View>(R.id.rb_closed_eyes_alert).tap()
        value.tap()
        assertEquals(Constants.NOTIFICATION_SOUND.toList(), popUp().radioTexts())
    }

    @Test
    fun increasingVolumeIsStoredAndRaisesTheAlertsVolume() {
        // Every MediaPlayer created is collected, so the one the Alert makes can be read back as
        // the last entry.
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val home = AppRunner.launchToHome()
        val checkBox = home.findViewById<View>(R.id.cb_is_increasing_volume)
        checkBox.tap()
        assertTrue(prefs.isIncreasingVolume().get())

        // the alert as the periodic alert service runs it
        val alert = Alert(home, null).apply { start() }
        val player = players.last()
        // With increasing volume checked, the alert starts at 0.2 and reaches full volume within 3
        // s of looper time.
        alert.alert(false)
        assertEquals(0.2f, player.leftVolume, 0.01f)
        idleFor(Duration.ofSeconds(3))
        assertEquals(1f, player.leftVolume, 0.01f)

        // The pref is unchecked after the Alert was built, yet the next alert plays at full volume
        // at once, so the setting is read each time alert() runs.
        alert.cancelAlert()
        checkBox.tap()
        assertFalse(prefs.isIncreasingVolume().get())
        alert.alert(false)
        assertEquals(1f, player.leftVolume, 0.01f)
    }

    @Test
    fun rateUsPopUpNotNowGoesOnToTheAlertAndRateUsOpensTheMarketAndStopsAsking() {
        val home = AppRunner.launchToHome()
        val start = home.findViewById<View>(R.id.btn_start)
        // Setting the last showing eight days back makes the next Start show the rate-us pop-up.
        prefs.lastRateUsPopUpShown().put(System.currentTimeMillis() - EIGHT_DAYS)
        start.tap()
        assertEquals(home.getString(R.string.msg_rate_us), popUp().msg())
        // The first button leaves the pop-up and goes on to AlertActivity_.
        popUp().click(PopUp.FIRST_BTN)
        assertEquals(AlertActivity_::class.java.name, AppRunner.nextStartedActivity().component!!.className)

        prefs.lastRateUsPopUpShown().put(System.currentTimeMillis() - EIGHT_DAYS)
        start.tap()
        val rateUs = popUp()
        // The second button opens the market page and records that the pop-up must not be shown
        // again.
        rateUs.click(PopUp.SECOND_BTN)
        assertMarket(AppRunner.nextStartedActivity())

        // never asked again: Start goes straight on
        start.tap()
        // The latest dialog is still the rate-us one, so this Start showed no new pop-up even
        // though more than a week has passed since it was shown.
        assertSame(rateUs, ShadowDialog.getLatestDialog())
        assertEquals(AlertActivity_::class.java.name, AppRunner.nextStartedActivity().component!!.className)
    }

    @Test
    fun contactShareAndRateUsSendTheirIntents() {
        val home = AppRunner.launchToHome()
        // Contact is wrapped in a chooser titled from resources; the inner SENDTO intent carries
        // the recipient, subject and starting text.
        home.findViewById<View>(R.id.btn_contact).tap()
        val contact = AppRunner.nextStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, contact.action)
        assertEquals(home.getString(R.string.title_select_app_for_contact), contact.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val email = contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        assertEquals(listOf(Constants.DEVELOPER_EMAIL_ADDRESS), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Driver Sleep Alert: contact", email.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString())
        assertEquals(home.getString(R.string.contact_us_initial_content), email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())

        // Share also goes through a chooser, whose inner intent is a plain-text SEND with the
        // store link.
        home.findViewById<View>(R.id.btn_share).tap()
        val share = AppRunner.nextStartedActivity().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals(
            "Stay awake on the road with this app: https://play.google.com/store/apps/details?id=com.zennorix.driver_sleep_alert",
            share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        )

        home.findViewById<View>(R.id.btn_rate_us).tap()
        assertMarket(AppRunner.nextStartedActivity())
    }

    @Test
    fun aboutShowsNameVersionDeveloperAndCreditsAsLinks() {
        val home = AppRunner.launchToHome()
        home.findViewById<View>(R.id.btn_about_us).tap()
        // About is opened from the intent Home started, then its texts are checked as rendered.
        val about = AppRunner.start(AppRunner.nextStartedActivity()).get()
        assertEquals(AboutUsActivity_::class.java, about.javaClass)

        assertEquals("Driver Sleep Alert v1.0.2", about.findViewById<TextView>(R.id.tv_app).text.toString())
        val developer = about.findViewById<TextView>(R.id.tv_developer)
        assertEquals(listOf(Constants.DEVELOPER_URL), developer.links())
        // LinkMovementMethod makes the developer link tappable rather than just styled.
        assertTrue(developer.movementMethod is LinkMovementMethod)
        // Each icon credit gives two links in order, the author's link and then the icon site's
        // link; sound credits give only the author's link.
        assertEquals(
            Constants.ICON_ATTRIBUTIONS.flatMap { listOf(it.authorLink, "https://www.flaticon.com/") },
            about.findViewById<TextView>(R.id.tv_icon_attribution).links()
        )
        val sounds = about.findViewById<TextView>(R.id.tv_sound_attribution)
        assertEquals(Constants.SOUND_ATTRIBUTIONS.map { it.authorLink }, sounds.links())
        assertTrue(sounds.text.startsWith("alarm_clock_ringing_01 by sound_author_a\nLast Post by"))
    }

    @Test
    fun backOnceShowsTheToastAndAgainClosesHome() {
        val home = AppRunner.launchToHome()
        // Four seconds pass first, then back shows the exit toast but does not finish Home.
        idleFor(Duration.ofSeconds(4))
        home.onBackPressed()
        assertEquals(home.getString(R.string.msg_press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)

        idleFor(Duration.ofSeconds(1))
        // The second press comes one second after the first and finishes Home.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /**
     * Checks that a sound was stored with matching flags: the asset flag and the ringtone-manager
     * flag are each true only for their own source, and Model reads the same source back.
     */
    private fun assertStored(path: String, source: Sound.Source) {
        assertEquals(path, prefs.getNotificationSound().get())
        assertEquals(source == Sound.Source.ASSET_FOLDER, prefs.isNotificationSoundFromAsset().get())
        assertEquals(source == Sound.Source.RINGTONE_MANAGER, prefs.isCustomNotificationSoundFromRingtoneManager().get())
        assertEquals(source, Model().notificationSound.source)
    }

    private fun assertMarket(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.zennorix.driver_sleep_alert", intent.dataString)
    }

    /**
     * Lists the URLSpan targets in text order; it throws ClassCastException if the text is not
     * Spanned.
     */
    private fun TextView.links() = (text as Spanned).getSpans(0, text.length, URLSpan::class.java).map { it.url }

    /**
     * Advances the main looper's clock by duration, running everything that falls due on the way.
     */
    private fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    companion object {
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, more than the one week the rate-us rule waits.
        private const val EIGHT_DAYS = 8 * 24 * 3600 * 1000L

        // Throws ClassCastException if the latest dialog is not a PopUp.
        fun popUp() = ShadowDialog.getLatestDialog() as PopUp

        /** A user's tap: a moment after the last one (views drop taps closer than 400 ms). */
        fun View.tap() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            performClick()
            // Runs what the click posted, so the assertions that follow see its effects.
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Finds a pop-up component by its tag and taps it, with the same one-second spacing as any
        // tap.
        fun PopUp.click(tag: String) = getComponent(tag).tap()

        fun PopUp.msg() = (getComponent(PopUp.MSG) as TextView).text.toString()

        // Reads the radio labels in the order of the RadioGroup's children.
        fun PopUp.radioTexts() = (lastCustomView as RadioGroup).let { group ->
            (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
        }
    }
}
