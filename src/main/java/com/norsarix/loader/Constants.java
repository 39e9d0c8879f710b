package com.norsarix.loader;

import android.location.Location;

/**
 * Settings and keys shared by the loader, the models and the app. The fields without final are set
 * at start (Main) or from the downloaded config.
 */
public class Constants {

    // Character set of every text the loader stores, converts and sends.
    public static final String CHARSET = "UTF-8";
    public static final String ENCODING = CHARSET;
    public static final String charsetName = CHARSET;
    // Content-Type of request bodies.
    public static final String CONTENT_TYPE = "application/json; charset=UTF-8";

    // Cache mode of new requests: 0 = cache when fresh, 1 = cache only, 2 = no cache, 3 = cache then refresh.
    public static final int DEFAULT_MODE = 0;
    public static final int WORKER_COUNT = 3;
    // Requests with a body are not cached unless this is set.
    public static final boolean CACHE_REQUESTS_WITH_BODY = false;

    // Base network timeout in ms. Callers wait a multiple of it for an answer.
    public static final long TIMEOUT = 15000L;
    public static final long DEFAULT_TIMEOUT = TIMEOUT;
    public static final long BASE_TIMEOUT = TIMEOUT;
    public static final long REQUEST_TIMEOUT = TIMEOUT;
    public static final long NETWORK_TIMEOUT = TIMEOUT;
    public static final long TIMEOUT_UNIT = TIMEOUT;
    public static final long connectTimeoutMillis = TIMEOUT;
    public static final long requestTimeout = TIMEOUT;
    public static final long networkTimeout = TIMEOUT;
    public static final long timeoutUnit = TIMEOUT;
    public static final long timeout = TIMEOUT;
    // Connect and read timeout of one HTTP connection; Main sets it.
    public static long connectionTimeout = TIMEOUT;
    public static String userAgent;
    // Accept untrusted SSL certificates (R.string.ALLOW_UNTRUSTED_CERTIFICATES); Main sets it.
    public static boolean allowUntrustedCertificates = false;

    // Logs every request and response when set (the debug switch).
    public static boolean isRunning = false;
    public static boolean debugMode = false;

    // Events window: the calendar parser keeps events from daysBehind days ago to eventsWindowDays
    // days ahead, and a calendar keeps at most eventsWindowSize events (both from the config).
    public static int eventsWindowDays = 30;
    public static int eventsWindowSize = 500;
    public static int daysBehind = 0;

    // Dates before 1 Jan 1971 count as no date.
    public static final long MIN_DATE = 31536000000L;

    // Tracking: the capture URL and the profile fields sent with it.
    public static String trackingUrl;
    public static String APP_NAME;
    public static String ORGANIZATION;
    public static String deviceId = "";
    public static final String httpMethod = "POST";
    public static final String apiVersion = "1.0";
    public static final String sourceName = "Android";
    public static final String KEY_DTO_JSON = "JsonData";
    public static final String KEY_DTO_TYPE = "DataType";
    public static boolean pushEnabled = false;
    public static final boolean SEND_USER_ID = true;
    public static Location lastLocation;

    // State of the running app.
    public static boolean loggedIn = false;
    public static boolean hasCredentials = false;
    public static boolean sessionActive = false;
    public static boolean ssoComplete = false;
    public static boolean dataLoaded = false;
    public static boolean appInitialized = false;

    // Keys of the model tables.
    public static final String TITLE = "title";
    public static final String LABEL = "label";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final String typeAttribute = TYPE;
    public static final String FIRST_NAME = "givenName";
    public static final String LAST_NAME = "familyName";
    public static final String ADDRESS_LINE = VALUE;
    public static final String COUNTRY_CODE = "countryCode";
    /** Discussion.getDate: the heading the thread and post screens show (the subject line). */
    public static final String DATE_KEY = "title";
    public static final String TYPE_KEY = "type";
    public static final String CONTENT_KEY = "content";
}
