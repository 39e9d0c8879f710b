package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Push Notification Factory.
 */
public class NotificationFactory {

	/**
	 * Builds a Notification that contain an Intent.
	 * 
	 * @param appContext
	 *            Application Context.
	 * @param intent
	 *            An explicit intent.
	 * @param iconId
	 *            Res drawable id.
	 * @param contentTitle
	 *            A short title for this element.
	 * @param contentText
	 *            A short description of the push notification.
	 * @param badgeNumber
	 *            Show a number in the status bar.
	 * @return Returns a new Push Notification.
	 */
	public static Notification buildNotification(Context appContext,
			Intent intent, int iconId, String contentTitle, String contentText,
			int badgeNumber) {

		// pending intent that opens the given intent when the notification is tapped
		PendingIntent contentIntent = PendingIntent.getActivity(appContext,
				R.id.notifications, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				appContext);
		builder.setContentIntent(contentIntent).setContentTitle(contentTitle)
				.setSmallIcon(iconId)
				.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon))
				.setDefaults(Notification.DEFAULT_ALL).setSubText(contentText).setNumber(badgeNumber)
				.setTicker(contentTitle + "\n" + contentText).setAutoCancel(true);
		return builder.build();
	}

}
