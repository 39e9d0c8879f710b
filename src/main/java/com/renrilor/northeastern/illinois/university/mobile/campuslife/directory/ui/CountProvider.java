package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

/**
 * The Class CountProvider.
 */
public class CountProvider extends AppWidgetProvider {
	
	/**
	 * Update widget.
	 *
	 * @param context the context
	 */
	public static void updateWidget(Context context) {
		// Addressed by component name, so every instance of this widget receives the same views.
		RemoteViews remoteViews = buildViews(context);
		ComponentName compName = new ComponentName(context,
				CountProvider.class);

		// Push update for this widget to the home screen
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(compName), remoteViews);
	}

	/**
	 * Builds the views.
	 *
	 * @param context the context
	 * @return the remote views
	 */
	private static RemoteViews buildViews(Context context) {
		String text = buildCountText(context);
		// Tapping the widget opens SplashScreen. With request code 0, repeated calls match the
		// same pending intent.
		Intent intent = new Intent(context, SplashScreen.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		// The count layout is used only when there is a count to show.
		RemoteViews view = new RemoteViews(context.getPackageName(),
				text == null ? R.layout.widget_notifications
						: R.layout.widget_notifications_count);

		if (text != null) {
			view.setTextViewText(R.id.notification_count_text_id, text);
		}

		view.setOnClickPendingIntent(R.id.notification_count, pendingIntent);

		return view;
	}

	/**
	 * Builds the count text.
	 *
	 * @param context the context
	 * @return the string
	 */
	private static String buildCountText(Context context) {
		// Sums the stored announcement and notification counts; a missing preference adds nothing.
		// For example, "3" and "2" give "5". A total of 0 returns null, which selects the plain
		// layout.
		int count = 0;

		String str = AppState.getPreference(context,
				IntentExtras.pullCountAnnouncements);

		if (str != null) {
			count += HttpUtil.parseIntSafe(str);
		}

		str = AppState.getPreference(context,
				IntentExtras.pullCountNotifications);

		if (str != null) {
			count += HttpUtil.parseIntSafe(str);
		}

		return count == 0 ? null : String.valueOf(count);
	}

	/**
	 * Called on update.
	 *
	 * @param context the context
	 * @param manager the manager
	 * @param appWidgetIds the app widget ids
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		// appWidgetIds is not used for the update; every instance is refreshed.
		CountProvider.updateWidget(context);

		// Perform any cleanup actions
		onDeleted(context, appWidgetIds);
	}
}
