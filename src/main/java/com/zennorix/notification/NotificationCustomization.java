/*
 * Lets callers adjust a new channel before registration and a builder before building.
 */
package com.zennorix.notification;

import android.app.NotificationChannel;

import androidx.core.app.NotificationCompat;

public interface NotificationCustomization {

	void customizeChannel(NotificationChannel channel);

	void customizeNotificationBuilder(NotificationCompat.Builder builder);
}
