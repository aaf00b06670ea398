/*
 * Interface whose default onCreate puts a Service in the foreground with a notification built by
 * NotificationHelper. The notification uses the implementer's id, name, title and msg properties.
 * A customization object adds the launcher icon as a large badge icon and, when
 * isShowingProgressBar is set, a progress bar. The notification channel is left unchanged.
 */
package com.zennorix.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.zennorix.R
import com.zennorix.notification.NotificationCustomization
import com.zennorix.notification.NotificationHelper

interface ForegroundService
{
    fun onCreate(service: Service)
    {
        val customization = object : NotificationCustomization
        {
            override fun customizeNotificationBuilder(builder: NotificationCompat.Builder)
            {
                val icon = BitmapFactory.decodeResource(service.resources, R.mipmap.ic_launcher)
                builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE).setLargeIcon(icon)
                if (isShowingProgressBar)
                {
                    // A max and progress of 0 with indeterminate set to true shows an animated bar
                    // that has no value.
                    builder.setProgress(0, 0, true)
                }
            }

            override fun customizeChannel(channel: NotificationChannel)
            {
            }
        }

        // Notification id derived from the uptime clock
        val notificationId = (SystemClock.elapsedRealtime() % Int.MAX_VALUE).toInt()
        // The same id goes to startForeground and the notification. For example, 2147483650 ms
        // uptime gives 3.
        service.startForeground(notificationId,
            NotificationHelper.get(service, id, name, NotificationManager.IMPORTANCE_DEFAULT, title, msg, R.mipmap.ic_launcher,notificationId, customization))
    }

    val id: String
    val name: String
    val title: CharSequence
    val msg: CharSequence
    val isShowingProgressBar: Boolean
}
