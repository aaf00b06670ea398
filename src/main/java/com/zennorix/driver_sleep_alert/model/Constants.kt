/*
 * Holds app-wide fixed values: credit lists for sounds and icons, the bundled notification sound
 * file names, account and alert type codes, interval choices and the rate-us pop-up spacing. Prefs
 * uses several of these as defaults, and AboutUsActivity turns the credit lists into linked text.
 */
package com.zennorix.driver_sleep_alert.model

class Constants{

    companion object{

        const val DEVELOPER = "Example Developer"
        const val DEVELOPER_EMAIL_ADDRESS = "developer@app.example"
        const val DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=Example+Developer"
        const val DEFAULT_NOTIFICATION = "1500 Hz Beep.wav"
        /**
         * sortedArray orders by String comparison, where digits come before capital letters, so
         * "1500 Hz Beep.wav" ends up at index 0.
         */
        val NOTIFICATION_SOUND = arrayOf(
            DEFAULT_NOTIFICATION,
            "Alarm Clock Ringing.wav",
            "Bugle.wav",
            "Happy 8 Bit.wav",
            "Rooster.wav"
        ).sortedArray()


        val SOUND_ATTRIBUTIONS = arrayOf(
            Attribution(
                "alarm_clock_ringing_01",
                "sound_author_a",
                "https://freesound.org/people/sound_author_a/"
            ),
            Attribution(
                "Last Post",
                "sound_author_b",
                "https://freesound.org/people/sound_author_b/"
            ),
            Attribution(
                "Rooster Calling, Close, A",
                "sound_author_c",
                "https://freesound.org/people/sound_author_c/"
            ),
            Attribution(
                "1500 Hz beeps",
                "sound_author_d",
                "https://freesound.org/people/sound_author_d/"
            )
        )

        /**
         * Icon entries leave name null; AboutUsActivity builds icon lines from author and
         * authorLink only.
         */
        val ICON_ATTRIBUTIONS = arrayOf(
            Attribution(
                null,
                "Freepik",
                "https://www.flaticon.com/authors/freepik"
            ),
            Attribution(
                null,
                "Roundicons",
                "https://www.flaticon.com/authors/roundicons"
            ),
            Attribution(
                null,
                "DinosoftLabs",
                "https://www.flaticon.com/authors/dinosoftlabs"
            )
        )


        /**
         * Account types are bit flags: NONE is 0, NORMAL is 1 and PREMIUM is 2, so both together
         * would be 3.
         */
        const val ACC_TYPE_NONE = 0
        const val ACC_TYPE_NORMAL = 1 shl  0
        const val ACC_TYPE_PREMIUM = 1 shl 1

        /**
         * Stored in Prefs.getAlertType, which defaults to the periodic alert.
         */
        const val ALERT_TYPE_PERIODIC_ALERT = 0
        const val ALERT_TYPE_CLOSED_EYES_ALERT = 1

        /**
         * The interval choices; the default in Prefs.periodicAlertInterval is 2, one of these
         * values.
         */
        val ALERT_INTERVALS = arrayOf(1,2,5,10,30,60)

        // one week in milliseconds
        const val RATE_US_POP_UP_INTERVAL = 604800000L
    }

}
