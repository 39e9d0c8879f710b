package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.b.a.a.storage.PreferenceStore;
import com.school.core.common.Logger;
import com.school.model.ConfigNode;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Calendar;

/**
 * Class with utilities to parse values, format dates and read or store the
 * app and notification tutorial versions.
 */
public class DateFormatter {

	/**
	 * Parses the given string into an integer
	 * @param str: string to be parsed into an integer
	 * @return The parsed in string in integer format, else 0
	 */
	public static int parseInt(String str) {
		int n = 0;
		try {
			n = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return n;
	}

	/**
	 * Getter method that returns app version
	 * @return String of the app version, else returns ""
	 */
	public static String getAppVersion() {
		String version = PreferenceStore.getInstance().getValue("app_version");
		return version == null ? "" : version;
	}

	/**
	 * Getter method that returns the version name from the given context
	 * @param context: Context to get the version name from
	 * @return Version name of the context
	 */
	public static String getVersionName(Context context) {
		String version = "0.0.0";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Formats the given data from milliseconds 
	 * @param dateFormat: Format the given date to 
	 * @param millis: date variable in milliseconds 
	 * @return String format of given formatted in the given dateFormat
	 */
	public static String formatDate(String dateFormat, long millis) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(millis);
		String dateTimeString = DateFormat.format(dateFormat, now).toString();
		return dateTimeString;
	}

	/**
	 * Determines if the app has a valid source for a push notification
	 * @return True - if the push notification has a source and a pushregisterurl, else False
	 */
	public static boolean hasPushSources() {
		boolean hasPushSources = false;
		ConfigNode config = ContentLookup.notificationsModule.getConfig();
		ConfigNode[] sources = null;
		String pushregisterurl = null;
		if (config != null) {
			sources = config.getChildren("sources");
			pushregisterurl = config.getString("pushregisterurl");
			if (sources != null && sources.length > 0 && pushregisterurl != null)
				hasPushSources = true;
		}
		return hasPushSources;
	}
	
	/**
	 * Checks the width of the notes image
	 * @param context- Current context of app
	 * @return True - if the width of the notes image is not 700 pixels, else False
	 */
	public static boolean hasValidNotesImage(Context context) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), R.drawable.notes,
					options);
			int actulaWidth = options.outWidth;
			int imageWidth = 700;
			if (actulaWidth != imageWidth)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setAppVersion(String version) {
		PreferenceStore.getInstance().setValue("app_version", version);
	}

	public static boolean parseBoolean(String str) {
		boolean b = false;
		try {
			b = Boolean.parseBoolean(str);
		} catch (NumberFormatException e) {
		}
		return b;
	}

	public static long parseLong(String str) {
		long b = 0;
		try {
			b = Long.parseLong(str);
		} catch (NumberFormatException e) {
		}
		return b;
	}

	public static String getNotificationTutorialVersion() {
		String version = PreferenceStore.getInstance().getValue(
				"app_notification_tutorial_version");
		return version == null ? "" : version;
	}

	public static void setNotificationTutorialVersion(String version) {
		PreferenceStore.getInstance().setValue("app_notification_tutorial_version",
				version);
	}

	public static int getMaxResultsWhenPaging() {
		String str = null;
		int DEFAULT = 300;
		if (ContentLookup.stylesheetModule != null
				&& ContentLookup.stylesheetModule.getConfig() != null)
			str = ContentLookup.stylesheetModule.getConfig().getString(
					"maxResultsWhenPaging");

		if (HttpUtil.isBlank(str))
			return DEFAULT;

		int value;
		try {
			value = Integer.parseInt(str);
			value = value <= 0 ? DEFAULT : value;
		} catch (NumberFormatException e) {
			value = DEFAULT;
		}
		return value;
	}

	// The names the screens use for the members above.

	public static String format(String dateFormat, long millis) { return formatDate(dateFormat, millis); }

	public static String getSavedVersion() { return getAppVersion(); }

	public static String getCurrentVersion() { return getAppVersion(); }

	public static String getSavedVersion(Context context) { return getVersionName(context); }

	public static boolean isPushEnabled() { return hasPushSources(); }

	public static long parseDateTime(String text) { return Logger.parseDate(text); }

	/**
	 * Today's date as yyyyMMdd.
	 */
	public static String getToday() {
		return formatDate("yyyyMMdd", System.currentTimeMillis());
	}

	/**
	 * The day (yyyyMMdd) of the last launch, as SplashScreen stores it; null before the first.
	 */
	public static String getStoredDate(Context context) {
		return PreferenceStore.getInstance().get("launch_date");
	}
}
