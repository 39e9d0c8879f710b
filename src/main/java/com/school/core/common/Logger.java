/*
 * Holds only static helpers: log wrappers under one tag, device and app facts sent with tracking,
 * a tracking id kept in PreferenceStore, and date parsing and formatting. parseDate tries a fixed
 * list of patterns and returns 0 when none fits. parseMillis, parseTime, parseTimestamp and
 * toMillis(String) all return its result unchanged. Formatting follows the device's locale and its
 * 12- or 24-hour setting.
 */
package com.school.core.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.app.AppContext;
import com.norsarix.loader.Constants;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Logging, the device facts sent with tracking, and the date parsing and formatting shared by the
 * models and screens.
 */
public class Logger {
    private static final String TAG = "CampusLife";
    /**
     * Preference key under which the tracking id is stored.
     */
    private static final String TRACKING_ID = "TRACKING_ID";
    // Feed, ICS and JSON date forms, tried in this order.
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm Z",
            "EEE, dd MMM yyyy HH:mm:ss",
            "dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HHmmss'Z'", "yyyyMMdd'T'HHmmss",
            "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "yyyy-MM-dd", "yyyyMMdd"};

    public static void debug(String message) {
        // Debug lines are written only when either Constants flag is set; String.valueOf turns a
        // null message into "null" instead of throwing.
        if (Constants.isRunning || Constants.debugMode) Log.d(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void logError(String message) {
        error(message);
    }

    /**
     * Text form of a request body, used in cache keys.
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP keeps the text on one line for use in a key; a null array and an empty array
        // both give "".
        return bytes == null ? "" : android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion() {
        // Any failure, including an unset AppContext.context, gives "" instead of throwing.
        try {
            Context context = AppContext.context;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public static String getTrackingId() {
        String id = PreferenceStore.getInstance().getValue(TRACKING_ID);
        // Only the first call creates the id; later calls return the stored one, so it stays the
        // same across launches.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.getInstance().putValue(TRACKING_ID, id);
        }
        return id;
    }

    /**
     * Milliseconds of a date in RFC 822 (RSS), ISO 8601 (Atom, ICS) or "/Date(ms±hhmm)/" form; 0 when
     * the text is blank or in no known form.
     */
    public static long parseDate(String text) {
        if (text == null || text.trim().length() == 0) return 0L;
        text = text.trim();
        int pos = text.indexOf("/Date(");
        if (pos >= 0) {
            int end = text.indexOf(')', pos);
            // "/Date(1700000000000+0100)/" gives the digits before the '+', and the offset is
            // ignored. "/Date(-5000)/" has its '-' at index 0, so the whole "-5000" is parsed as
            // -5000. A missing ')' leaves the spec empty, and the parse failure returns 0.
            String spec = end > pos ? text.substring(pos + 6, end) : "";
            int sign = Math.max(spec.lastIndexOf('+'), spec.lastIndexOf('-'));
            try {
                return Long.parseLong(sign > 0 ? spec.substring(0, sign) : spec);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // A quoted 'Z' is a literal with no zone information, so these patterns are read as
            // UTC; other patterns without a zone use the default zone.
            if (format.endsWith("'Z'")) parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing makes a pattern fail on out-of-range fields instead of rolling them
            // over.
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(text, position);
            // The pattern must consume the whole text; a partial parse falls through to later
            // patterns, and to 0 when none fits.
            if (date != null && position.getIndex() == text.length()) return date.getTime();
        }
        return 0L;
    }

    public static long parseMillis(String text) {
        return parseDate(text);
    }

    public static long parseTime(String text) {
        return parseDate(text);
    }

    public static long parseTimestamp(String text) {
        return parseDate(text);
    }

    public static long toMillis(String text) {
        return parseDate(text);
    }

    public static long toMillis(long millis) {
        return millis;
    }

    /**
     * The date in the device's medium form, with the weekday when withDay is set.
     */
    public static String formatDate(Context context, long millis, boolean withDay) {
        String date = android.text.format.DateFormat.getMediumDateFormat(context).format(new Date(millis));
        // Prefixes the weekday name in the default locale, as in "Monday, " followed by the medium
        // date.
        return withDay ? new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(millis)) + ", " + date : date;
    }

    public static String formatTime(Context context, long millis) {
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(millis));
    }

    public static String formatStartTime(Context context, long millis) {
        return formatTime(context, millis);
    }

    public static String formatDateTime(Context context, long millis) {
        // The medium date without the weekday, then a space, then the time.
        return formatDate(context, millis, false) + " " + formatTime(context, millis);
    }
}
