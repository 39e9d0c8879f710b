/*
 * A Service that an alarm starts to run a SyncTask, plus static helpers over the multi-process
 * SharedPreferences file pushServicePref, which the push classes share. onStartCommand starts the
 * SyncTask only when AppContext is ready and SetupAlarm.isAlarmEnabled agrees; otherwise it stops
 * at once. The nested SetupAlarm receiver sets two repeating alarms on boot, package replacement
 * or its setup action. One starts this service every 10 minutes while polling is enabled; the
 * other starts TrackService daily. Its enable and disable actions rewrite pullStatus and
 * reschedule or cancel the first alarm.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.net.http.app.AppContext;
import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CountProvider;

import java.util.Hashtable;

public class PushService extends Service {

	public static String readPreference(Context context, String key) {
		// Returns null when the key is absent.
		SharedPreferences settings = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		return settings.getString(key, null);
	}

	public static void writePreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk before the caller continues.
		editor.commit();
	}

	// the key argument is not used, the table is always stored under alertedMapNotification
	public static void saveHashtable(Context context, String key, Hashtable hashtable) {
		String str = new JsonWriter().toJson(hashtable);
		// A null JSON result is stored as "", which loadSavedTable treats as blank and so falls
		// back to the filtered map.
		if (str == null)
			str = "";

		SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(IntentExtras.alertedMapNotification, str);
		editor.commit();
	}

	/**
	 * A non-blank user layout overrides the default layout; the result is null when neither is
	 * stored.
	 */
	static String getSavedAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		String designLayout = prefs.getString(IntentExtras.designLayout, null);
		String designLayoutUser = prefs.getString(IntentExtras.designLayoutUser, null);
		if (!HttpUtil.isBlank(designLayoutUser)) designLayout = designLayoutUser;
		return designLayout;
	}

	/**
	 * Writes only the default layout, so a stored user layout still wins in getSavedAccount.
	 */
	public static void saveAccount(Context context, String designLayout) {
		SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(IntentExtras.designLayout, designLayout);
		editor.commit();
	}

	/**
	 * Stores the count as a decimal string, then refreshes the widget that shows it.
	 */
	static void saveCount(Context context, String counType, int countValue) {

		writePreference(context, counType, String.valueOf(countValue));
		CountProvider.updateWidget(context);
	}

	/**
	 * Assigns the static key on Base64Encoder, which every other user of that class shares, then
	 * reads the stored value. It Base64-decodes the value, decrypts it, Base64-decodes the result
	 * again and returns it trimmed. Returns null for a missing or blank value, a null decrypt
	 * result, or anything thrown.
	 */
	public static String readEncryptedPref(Context context, String key) {
		String value = null;
		try {
			Base64Encoder.key = "SECRET_KEY_" + "PLACEHOLDER";
			String token = readPreference(context, key);
			if (!HttpUtil.isBlank(token)) {
				byte[] bytes = Base64.decode(token, Base64.DEFAULT);
				byte[] name = Base64Encoder.decrypt(bytes);
				if (name != null) {
					name = Base64.decode(name, Base64.DEFAULT);
					value = new String(name).trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable ignored) {
		}
		return value;
	}

	/**
	 * Reads alertedMapNotification and only when that is blank tries filteredMapNotification. JSON
	 * that does not parse to a Hashtable is ignored, and an empty table is returned instead of
	 * null.
	 */
	public static Hashtable loadSavedTable(Context context, String key) {

		JsonParser parser = new JsonParser();

		Hashtable table = null;
		SharedPreferences prefs = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);

		String str = prefs.getString(IntentExtras.alertedMapNotification, null);
		if (!HttpUtil.isBlank(str)) {

			Object jo = parser.parse(str);
			if (jo instanceof Hashtable)
				table = (Hashtable) jo;
		} else {
			String filteredJson = prefs.getString(IntentExtras.filteredMapNotification, null);
			if (!HttpUtil.isBlank(filteredJson)) {

				Object jo = parser.parse(filteredJson);
				if (jo instanceof Hashtable)
					table = (Hashtable) jo;
			}
		}

		if (table == null)
			table = new Hashtable();

		return table;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// this serves as the Service for notifications and stopSelf, and the base context for
		// preferences.
		if (AppContext.isReady() && SetupAlarm.isAlarmEnabled(this)) {
			SyncTask task = new SyncTask(this, getBaseContext());
			task.execute();
		} else
			stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	//-----------------------------------------------
	// nested defined class
	//-----------------------------------------------
	public static class SetupAlarm extends BroadcastReceiver {

		//--- constants -------------
		private static int retryIntervalMs = 1000 * 60 * 10;
		/**
		 * 86,400,000 ms, one day; the retry interval above is 600,000 ms, ten minutes.
		 */
		private static int dailyIntervalMs = 1000 * 60 * 60 * 24;
		/**
		 * Custom actions matched in onReceive; only the setup action is compared ignoring case.
		 */
		public static String setupAction = "com.renrilor.northeastern.illinois.university.m.campuslife.directory.services.SetupAlarm";
		public static String disableAction = "com.renrilor.northeastern.illinois.university.m.campuslife.directory.services.DisableAlarm";
		public static String enableAction = "com.renrilor.northeastern.illinois.university.m.campuslife.directory.services.EnableAlarm";
		public static String cancelAction = "com.renrilor.northeastern.illinois.university.m.campuslife.directory.services.CancelAlarm";


		/**
		 * Picks the first delay for the daily track alarm from the last flush time that
		 * TrackService stores. With no timestamp, it stores now and waits a full day. If the last
		 * flush is over a day old, it waits 3 minutes (180,000 ms). Otherwise it returns the time
		 * left until a day has passed since that flush, so a flush 5 hours ago gives 68,400,000 ms. An unparsable
		 * timestamp keeps the one-day default.
		 */
		private long computeDelay() {
			long delay = dailyIntervalMs;
			try {
				String delta = AppState.getValue(IntentExtras.flushTrackTimestamp);
				if (HttpUtil.isBlank(delta))
					AppState.setValue(IntentExtras.flushTrackTimestamp, Long.toString(System.currentTimeMillis()));
				else {
					long lastTime = Long.parseLong(delta);
					if (lastTime < (System.currentTimeMillis() - dailyIntervalMs))
						delay = (1000 * 60 * 3);
					else
						delay = dailyIntervalMs - (System.currentTimeMillis() - lastTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A negative delay falls back to one day.
			return delay < 0 ? dailyIntervalMs : delay;
		}

		/**
		 * The 10-minute alarm first fires one interval from now and is set only when
		 * isAlarmEnabled holds. The daily TrackService alarm is always set. Setting an alarm again
		 * with an equal PendingIntent replaces the old one, so repeated calls do not stack alarms.
		 */
		private void scheduleAlarms(Context context) {
			try {
				if (isAlarmEnabled(context)) {
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					PendingIntent alarmIntent = buildPushIntent(context);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + retryIntervalMs, retryIntervalMs, alarmIntent);
				}

				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent serviceIntent = new Intent(context, TrackService.class);
				PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
				// The first run comes after computeDelay, then one day apart.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, computeDelay() + System.currentTimeMillis(), dailyIntervalMs, alarmIntent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each call builds an equal PendingIntent, which lets disableAlarms cancel the alarm that
		 * scheduleAlarms set.
		 */
		private PendingIntent buildPushIntent(Context context) {
			Intent serviceIntent = new Intent(context, PushService.class);
			PendingIntent alarmIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
			return alarmIntent;
		}

		/**
		 * With Play services, polling is scheduled only when storeSenderId finds no usable sender
		 * ID. Without Play services, only pullStatus decides. In both cases a null or "true"
		 * pullStatus allows it; for example, no sender ID and null pullStatus gives true.
		 */
		static boolean isAlarmEnabled(Context context) {
			boolean schedule = false;
			SharedPreferences prefs = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
			String pullStatus = prefs.getString(IntentExtras.pullStatus, null);
			if (PushRegistration.isPlayServicesAvailable(context)) {
				if (!PushRegistration.storeSenderId(context) && (pullStatus == null || pullStatus.equalsIgnoreCase("true")))
					schedule = true;
			} else if (pullStatus == null || pullStatus.equalsIgnoreCase("true"))
				schedule = true;
			return schedule;
		}

		/**
		 * A null pullStatus counts as enabled in isAlarmEnabled.
		 */
		private void enableAlarms(Context context) {
			SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS).edit();
			editor.putString(IntentExtras.pullStatus, null);
			editor.commit();
			scheduleAlarms(context);
		}

		/**
		 * Storing "false" also makes onStartCommand stop at once if the alarm still fires; only
		 * the 10-minute alarm is cancelled, and the daily track alarm stays.
		 */
		private void disableAlarms(Context context) {
			SharedPreferences.Editor editor = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS).edit();
			editor.putString(IntentExtras.pullStatus, "false");
			editor.commit();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent alarmIntent = buildPushIntent(context);
			alarmManager.cancel(alarmIntent);
		}

		private void cancelAlarms(Context context) {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Log.e("SetupAlarm ", " BroadcastReceiver " + action);

				if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) ||
						setupAction.equalsIgnoreCase(action) ||
						Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(action) ||
						Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(action))
					{
					scheduleAlarms(context);			
					// On package replacement, a blank stored app version is set to "0.0".
					if (Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(action) || Intent.ACTION_PACKAGE_REPLACED.equalsIgnoreCase(action)) {
						if (HttpUtil.isBlank(DateFormatter.getAppVersion())) {
							DateFormatter.setAppVersion("0.0");
						}
					}		
				} else if (disableAction.equals(action))
					disableAlarms(context);
				else if (enableAction.equals(action))
					enableAlarms(context);
				else if (cancelAction.equals(action))
					cancelAlarms(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
