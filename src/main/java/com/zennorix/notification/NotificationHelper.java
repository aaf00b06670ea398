/*
 * Builds a notification and can post it: get creates the channel on API 26+ when it is missing,
 * fills a builder, and lets the customization adjust both; show posts the result under the given
 * id.
 */
package com.zennorix.notification;

import static com.zennorix.operations.NullEmptyOpKt.ifEmptyLog;
import static com.zennorix.operations.NullEmptyOpKt.ifNullLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zennorix.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationHelper {

	/**
	 * Same values as NotificationManager's importance constants, which NotificationChannel
	 * receives unchanged.
	 */
	public static final int IMPORTANCE_UNSPECIFIED = -1000;
	public static final int IMPORTANCE_NONE = 0;
	public static final int IMPORTANCE_MIN = 1;
	public static final int IMPORTANCE_LOW = 2;
	public static final int IMPORTANCE_DEFAULT = 3;
	public static final int IMPORTANCE_HIGH = 4;

	/**
	 * Lint flags int arguments outside this set; SOURCE retention keeps nothing at runtime.
	 */
	@IntDef({
			IMPORTANCE_UNSPECIFIED,
			IMPORTANCE_NONE,
			IMPORTANCE_MIN,
			IMPORTANCE_LOW,
			IMPORTANCE_DEFAULT,
			IMPORTANCE_HIGH
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Importance {}


	public static Notification get(Context context, String channelId, String channelName, @Importance int channelImportance, CharSequence contentTitle, CharSequence contentText, @Nullable @DrawableRes Integer smallIcon, int notificationId, @Nullable NotificationCustomization customizations){
		// If ifEmptyLog returns true for the context and channel name, no channel is made and null
		// comes back, which show treats as nothing to post.
		if(ifEmptyLog(context, channelName))
			return null;

		//region notification channel
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is only created when absent, so a later call with another name,
			// importance or customization leaves the existing channel as it was.
			if (!ifNullLog(notificationManager) && notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
				if(customizations != null)
					customizations.customizeChannel(channel);
				notificationManager.createNotificationChannel(channel);
			}
		}
		//endregion

		//region notification
		if(smallIcon == null){
			// A null icon falls back to R.drawable.ic_app_mono, so the builder always gets a small
			// icon.
			smallIcon = R.drawable.ic_app_mono;
		}

		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context, channelId)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setSmallIcon(smallIcon);

		// Runs after title, text and icon are set, so the customization can override any of them.
		if(customizations != null) {
			customizations.customizeNotificationBuilder(builder);
		}

		return builder.build();
		//endregion
	}

	public static void show(Context context, String channelId, String channelName, @Importance int channelImportance, CharSequence contentTitle, CharSequence contentText, @Nullable @DrawableRes Integer smallIcon, int notificationId, @Nullable NotificationCustomization customizations){
		Notification notification = get(context, channelId, channelName, channelImportance, contentTitle, contentText, smallIcon, notificationId, customizations);
		if(notification == null)
			return;

		// Posting with an id that is already shown replaces that notification.
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		if(!ifNullLog(notificationManager))
			notificationManager.notify(notificationId, notification);
	}

	public static void show(Context context, String channelId, String channelName, @Importance int channelImportance, CharSequence contentTitle, CharSequence contentText, @Nullable @DrawableRes Integer smallIcon, long notificationId, @Nullable NotificationCustomization customizations){
		// The remainder keeps the id within int range: 2147483650 gives 3, and a negative id stays
		// negative, such as -5.
		int notId = (int) (notificationId % Integer.MAX_VALUE);
		show(context, channelId, channelName, channelImportance, contentTitle, contentText, smallIcon, notId, customizations);
	}

}
