/*
 * Exposes user settings as properties backed by the Prefs_ store, plus the account type, which is
 * read again on each access. Subclasses share the same prefs and Model through protected fields.
 */
package com.zennorix.driver_sleep_alert.viewmodel

import androidx.lifecycle.ViewModel

import com.zennorix.app.AdvancedApplication
import com.zennorix.delegates.PrefsDelegate
import com.zennorix.driver_sleep_alert.model.Constants
import com.zennorix.driver_sleep_alert.model.Model
import com.zennorix.driver_sleep_alert.model.Prefs_
import com.zennorix.sound.Sound

open class BaseViewModel: ViewModel() {

    protected val prefs = Prefs_(AdvancedApplication.getContext())
    protected val model: Model = Model()

    var notificationSound: Sound
        get() = model.notificationSound
        set(sound) {
            prefs.edit().apply {
                notificationSound.put(sound.path)
                isNotificationSoundFromAsset().put(sound.source == Sound.Source.ASSET_FOLDER)
                isCustomNotificationSoundFromRingtoneManager().put(sound.source == Sound.Source.RINGTONE_MANAGER)
            }.apply()
        }

    var isIncreasingVolume: Boolean by PrefsDelegate(prefs.isIncreasingVolume())

    var isPeriodicAlert: Boolean
        get() = prefs.alertType.get() == Constants.ALERT_TYPE_PERIODIC_ALERT
        set(value) {
            prefs.alertType.put(if (value) Constants.ALERT_TYPE_PERIODIC_ALERT else Constants.ALERT_TYPE_CLOSED_EYES_ALERT)
        }

    var periodicAlertInterval: Int by PrefsDelegate(prefs.periodicAlertInterval())

    // account type 2 is the premium account
    val isPremiumAcc: Boolean get() = accType == 2

    val accType: Int get() = prefs.accType().get()

}
