/*
 * Builds the notification Sound from stored preferences each time it is read. When the asset flag
 * is set, the stored string is used directly. Otherwise the string is parsed as a Uri and tagged
 * as coming from the ringtone manager or from external storage.
 */
package com.zennorix.driver_sleep_alert.model

import android.net.Uri
import com.zennorix.app.AdvancedApplication
import com.zennorix.sound.Sound

class Model {
    private val prefs = Prefs_(AdvancedApplication.getContext())


    val notificationSound: Sound get() {
        val soundSource = prefs.getNotificationSound().get()
        return if (prefs.isNotificationSoundFromAsset().get()) {
            Sound(soundSource)
        } else {
            val source = if(prefs.isCustomNotificationSoundFromRingtoneManager().get()){
                Sound.Source.RINGTONE_MANAGER
            }else{
                Sound.Source.EXTERNAL
            }

            Sound(
                Uri.parse(soundSource),
                source
            )
        }

    }

}
