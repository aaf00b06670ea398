/*
 * Declares the stored settings as an AndroidAnnotations shared preferences interface. The
 * generated Prefs_ class gives getters that Model reads with get(). Each default applies until a
 * value is written, so a fresh install has no account, periodic alerts, an interval of 2 and the
 * bundled beep asset.
 */
package com.zennorix.driver_sleep_alert.model

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean
import org.androidannotations.annotations.sharedpreferences.DefaultInt
import org.androidannotations.annotations.sharedpreferences.DefaultLong
import org.androidannotations.annotations.sharedpreferences.DefaultString
import org.androidannotations.annotations.sharedpreferences.SharedPref

@SharedPref()
interface Prefs {

    @DefaultInt(Constants.ACC_TYPE_NONE)
    fun accType(): Int

    @DefaultBoolean(false)
    fun isPurchaseAcknowledged(): Boolean

    /**
     * 0L stands until a time is first stored.
     */
    @DefaultLong(0L)
    fun lastRateUsPopUpShown(): Long


    @DefaultInt(Constants.ALERT_TYPE_PERIODIC_ALERT)
    fun getAlertType(): Int

    @DefaultInt(2)
    fun periodicAlertInterval(): Int

    @DefaultBoolean(true)
    fun isNotificationSoundFromAsset(): Boolean

    @DefaultBoolean(false)
    fun isCustomNotificationSoundFromRingtoneManager(): Boolean

    @DefaultString(Constants.DEFAULT_NOTIFICATION)
    fun getNotificationSound(): String


    @DefaultBoolean(false)
    fun isIncreasingVolume(): Boolean


}
