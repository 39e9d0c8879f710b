/*
 * Static helpers for the two registration steps: getting a GCM registration ID, then registering
 * it with the app's push server. scheduleRegistration and retryRegistration each post a runnable
 * that starts a RegistrationTask 15 seconds later. RegistrationTask sets and clears the shared
 * registering flag, and retryRegistration queues nothing while that flag is true. State is kept in
 * AppState under pushRegistrationId, pushAppVersion and pushRegistered, which isRegistered,
 * getRegistrationId and hasSentToServer test. buildRegistrationRequest builds the payload that
 * RegistrationTask sends.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.school.model.DataObject;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Hashtable;
import java.util.UUID;

/**
 * A simple PushRegistration class, handles wrapper for Google Cloud Messaging, all registration activity
 */

public class PushRegistration {


    /**
     * True from RegistrationTask.onPreExecute until its onPostExecute.
     */
    public static boolean registering = false;


    public static void scheduleRegistration(final Context context) {

        try {
            // The module's "url" value only gates this step; the task is sent to
            // "pushregisterurl", and a blank value there schedules nothing.
            if (ContentLookup.notificationsModule != null && ContentLookup.notificationsModule.getRoot() != null && ContentLookup.notificationsModule.getRoot().getValue("url") != null) {

                final String url = ContentLookup.notificationsModule.getRoot().getValue("pushregisterurl");
                String str = ContentLookup.notificationsModule.getRoot().getValue("private");
                // Only a case-insensitive "true" marks the module private; a missing value counts
                // as public.
                final boolean isPrivate = (str != null && str.equalsIgnoreCase("true"));
                if (!HttpUtil.isBlank(url)) {
                    // Bound to the main looper, so this works from any thread and the task is
                    // started on the main thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new ScheduledRegistration(context, url, isPrivate), 15000);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * If the server step has not happened, this queues one DelayedRegistration when there is a URL
     * and a GCM ID, no registration is running, and a private module has non-blank codes.
     * Otherwise, unless a user push status is stored, it updates pushStatus. A public module, or a
     * private one with codes, clears a non-blank pushStatus. A blank URL, or a private module
     * without codes, sets pushStatus to "false"; the blank URL also clears pushRegistered.
     */
    public static void retryRegistration(final Context context, final String url, final boolean isPrivate, final String codes) {

        try {
            if (!hasSentToServer(context)) {
                boolean isReg = isRegistered(context);

                if (!HttpUtil.isBlank(url) && isReg && !registering) {
                    if (!isPrivate || !HttpUtil.isBlank(codes)) {
                        // Uses the calling thread's looper, so the caller must run on a Looper
                        // thread or the Handler constructor throws.
                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedRegistration(context, url, isPrivate), 15000);
                    }
                }
            } else {

                SharedPreferences prefs = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
                String pushStatus = prefs.getString(IntentExtras.pushStatus, null);
                String userStatus = prefs.getString(IntentExtras.pushUserStatus, null);
                // A stored user status takes precedence; when present, nothing here changes.
                if (userStatus == null) {
                    boolean resetStatus = true;

                    if (HttpUtil.isBlank(url))
                        AppState.setValue(context, IntentExtras.pushRegistered, null);
                    else if (!isPrivate || !HttpUtil.isBlank(codes)) {

                        if (!HttpUtil.isBlank(pushStatus) && (!isPrivate || !HttpUtil.isBlank(codes))) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(IntentExtras.pushStatus, null);
                            editor.commit();
                        }
                        resetStatus = false;
                    }
                    // Still true only for a blank URL or a private module without codes; for
                    // example, private with empty codes stores "false".
                    if (resetStatus) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(IntentExtras.pushStatus, "false");
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When Play services is unavailable, this clears the stored version and registration ID, and
     * either shows the library's recovery dialog, with 9000 as its request code, or logs that the
     * device is unsupported.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {

            AppState.setValue(activity.getApplicationContext(), IntentExtras.pushAppVersion, null);
            AppState.setValue(activity.getApplicationContext(), IntentExtras.pushRegistrationId, null);
            AppState.putValue(IntentExtras.pushRegistrationId, "");

            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            else
                Log.e("ExampleGCMApp", "This device is not supported.");

            return false;
        }
        return true;
    }


    /**
     * Same check without any UI or side effects, for callers with only a Context.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }


    /**
     * Returns "" when no ID is stored or when the app version saved with it differs from the
     * current one. For example, saved "41" against current 42 forces a new registration. A missing
     * saved version becomes Integer.MIN_VALUE, which cannot match any versionCode this method
     * returns.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = AppState.getValue(context, IntentExtras.pushRegistrationId);
        if (HttpUtil.isBlank(registrationId)) {
            Log.e("ExampleGCMApp", "Registration not found.");
            return "";
        }
        String registeredVersion = AppState.getValue(context, IntentExtras.pushAppVersion);
        int registeredVersionCode = (!HttpUtil.isBlank(registeredVersion) ? Integer.parseInt(registeredVersion) : Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersionCode != currentVersion) {
            Log.e("ExampleGCMApp", "App version changed.");
            return "";
        }

        Log.e("ExampleGCMApp", " Registration found.");
        return registrationId;

    }


    /**
     * Must be called on the main thread, as AsyncTask.execute requires; the Void arguments are
     * ignored.
     */
    public static void registerInBackground(Context context) {
        (new GcmRegisterTask(context)).execute(new Void[]{null, null, null});
    }


    /**
     * Returns true and stores the sender ID only when it is non-blank and not the literal
     * placeholder checked here; otherwise clears pushProgramKey. isAlarmEnabled calls this, so
     * checking alarms also rewrites that value.
     */
    public static boolean storeSenderId(Context context) {

        boolean senderStore = true;

        String senderID = context.getString(R.string.PUSH_SENDER_ID);

        if (HttpUtil.isBlank(senderID) || senderID.equalsIgnoreCase("000000000000")) {
            AppState.setValue(context, IntentExtras.pushProgramKey, null);
            senderStore = false;
        } else
            AppState.setValue(context, IntentExtras.pushProgramKey, senderID);

        return senderStore;
    }


    public static boolean isRegistered(Context context) {
        String token = AppState.getValue(context, IntentExtras.pushRegistrationId);
        return !HttpUtil.isBlank(token);
    }


    public static boolean hasSentToServer(Context context) {
        String token = AppState.getValue(context, IntentExtras.pushRegistered);
        return !HttpUtil.isBlank(token);
    }


    /**
     * Returns 0 if the package lookup fails.
     */
    static int getAppVersion(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
        }
        return versionCode;
    }


    /**
     * Returns null if anything throws, including when notificationsModule is null.
     */
    static DataObject buildRegistrationRequest(Context context) {

        DataObject request = null;
        try {

            Hashtable params = new Hashtable();
            // Created once from a random UUID and persisted, so later registrations send the same
            // tracking ID.
            String trackKey = AppState.getValue(context, IntentExtras.pushTrackingKey);
            if (HttpUtil.isBlank(trackKey)) {
                trackKey = UUID.randomUUID().toString();
                AppState.setValue(context, IntentExtras.pushTrackingKey, trackKey);
            }
            String regID = AppState.getValue(context, IntentExtras.pushRegistrationId);
            // A username is sent only when a stored password decrypts to a non-blank value;
            // otherwise the username is "".
            String pw = LoginTask.decryptCredential(IntentExtras.authPassword);
            String u = null;
            if (!HttpUtil.isBlank(pw))
                u = LoginTask.decryptCredential(IntentExtras.authName);

            String url = null;
            if (ContentLookup.notificationsModule.getRoot() != null && !HttpUtil.isBlank(ContentLookup.notificationsModule.getRoot().getValue("url")))
                url = ContentLookup.notificationsModule.getRoot().getValue("url");

            // Hashtable rejects null values, so a null registration ID throws here and the method
            // returns null.
            params.put("deviceid", regID);
            params.put("username", u == null ? "" : u);
            params.put("schoolid", "");
            params.put("platform", "android");
            params.put("trackingId", trackKey);
            if (!HttpUtil.isBlank(url))
                params.put("source", url);

            // The payload is a DataObject whose "registration" table holds these parameters.
            request = new DataObject(new Hashtable());
            request.setTable("registration", params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return request;
    }
}
