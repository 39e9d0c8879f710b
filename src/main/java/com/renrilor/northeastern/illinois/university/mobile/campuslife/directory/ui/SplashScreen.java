/*
 * Shows a splash logo sized to the display, then starts background work for launch. It registers
 * for push messages when Play Services is available and starts InstitutionLoadTask with a start
 * URL. That URL is picked from the QA or production string resource, or from a stored URL when the
 * stored value matches it. It also updates the daily counters for the rating prompt, the
 * tell-a-friend prompt and the bookstore alert, then marks AppState as initialized. Tablets are
 * held in landscape with a wide logo, phones in portrait.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.BitmapUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.BookstoreAlert;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.TellToFriend;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushRegistration;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushService;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

public class SplashScreen extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Starts as FIT_XY and keeps that value when the resource names no known scale type.
     */
    ScaleType scaleType = ScaleType.FIT_XY;

    /**
     * Maps the SPLASH_SCALE_TYPE string to a ScaleType ignoring case, so "CenterCrop" and
     * "centercrop" both give CENTER_CROP.
     */
    private ScaleType resolveScaleType() {
        final String scaleTypeId = getString(R.string.SPLASH_SCALE_TYPE);
        if (!HttpUtil.isBlank(scaleTypeId)) {
            if ("fitXY".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.FIT_XY;
            } else if ("centerCrop".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.CENTER_CROP;
            } else if ("centerInside".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.CENTER_INSIDE;
            } else if ("center".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.CENTER;
            } else if ("fitCenter".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.FIT_CENTER;
            } else if ("fitEnd".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.FIT_END;
            } else if ("fitStart".equalsIgnoreCase(scaleTypeId)) {
                scaleType = ScaleType.FIT_START;
            }
        }
        return scaleType;
    }

    private String resolveStartUrl() {
        String startUrl;
        final String capturedUrl = PreferenceStore.getInstance().getString(IntentExtras.configUrl);
        final String peristedURL = PreferenceStore.getInstance().getString(IntentExtras.institutionUrl);
        // With no stored config URL, a broadcast is sent to PushService.SetupAlarm.
        if (HttpUtil.isBlank(capturedUrl)) {
            Intent wake = new Intent(PushService.SetupAlarm.setupAction);
            wake.setClass(this, PushService.SetupAlarm.class);
            sendBroadcast(wake);
        }

        if ("QA".equals(getString(R.string.APPLICATION_TYPE))) {
            startUrl = getString(R.string.URL_QA);
        } else {
            startUrl = getString(R.string.URL_PROD);
        }
        // Spaces in the built-in URL are encoded, so "a b" becomes "a%20b" before the comparisons
        // below.
        startUrl = startUrl.replace(" ", "%20");

        // the stored URL is used only when it matches the built-in URL
        if (!HttpUtil.isBlank(capturedUrl)) {
            if (!HttpUtil.isBlank(peristedURL)) {
                // When an institution URL is stored, it is the value compared with the built-in
                // URL, and on a match the stored config URL is used instead.
                if (startUrl.equalsIgnoreCase(peristedURL)) {
                    startUrl = capturedUrl;
                }
            } else {
                if (startUrl.equalsIgnoreCase(capturedUrl)) {
                    startUrl = capturedUrl;
                }
            }
        }
        // Only the exact string "true" turns on the simulated action bar; the flag is never set
        // back to false here.
        if ("true".equals(getString(R.string.SIMULATE_ACTIONBAR))) {
            AppState.simulateActionBar = true;
        }
        return startUrl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tablets get the wide logo on turning to landscape; any other device is locked back to
        // portrait.
        if (DeviceUtils.isTablet(this)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((ImageView) findViewById(R.id.splash_logo_id)).setImageResource(R.drawable.logo_splash_wide);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_splash);
        ImageView logo = (ImageView) findViewById(R.id.splash_logo_id);
        logo.setScaleType(resolveScaleType());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int displayWidth, displayHeight;

        displayHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;

        // The logo is decoded against the display's pixel size, with a wide image and landscape
        // lock on tablets and the normal image and portrait lock elsewhere.
        if (DeviceUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            logo.setImageBitmap(BitmapUtils
                    .decodeSampledResource(getResources(),
                            R.drawable.logo_splash_wide, displayWidth,
                            displayHeight));
        } else {
            logo.setImageBitmap(BitmapUtils
                    .decodeSampledResource(getResources(), R.drawable.logo_splash,
                            displayWidth, displayHeight));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When Play Services is present and a sender id is stored, a device with no registration
        // id registers in the background; one that already has an id only schedules registration.
        if (PushRegistration.checkPlayServices(this)) {
            boolean storedID = PushRegistration.storeSenderId(this);
            if (storedID) {
                if (HttpUtil.isBlank(PushRegistration
                        .getRegistrationId(getApplicationContext()))) {
                    PushRegistration.registerInBackground(getApplicationContext());
                } else {
                    PushRegistration.scheduleRegistration(getApplicationContext());
                }
            } else {
                Log.e("Acmesoft ", "No valid Google Play Services APK found.");
            }
        }

        // Runs on the thread pool so it does not queue behind other AsyncTasks on the serial
        // executor.
        new InstitutionLoadTask(this, resolveStartUrl()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

        // reset the rating prompt when the stored date is not today
        if (!(DateFormatter.getToday().equals(DateFormatter.getStoredDate(this)))) {
            // On a new day the rating prompt is re-enabled, its count is reset, the value 3 is
            // saved as its launch duration, and this launch is counted.
            AppRater.saveShowRate(true);
            AppRater.resetLaunchCount();
            AppRater.saveLaunchDuration(3);
            AppRater.incrementLaunchCount();
        } else {
            // On the same day, launches are counted only while the prompt is still enabled.
            if (AppRater.shouldShowRate()) {
                AppRater.incrementLaunchCount();
            }
        }

        // reset the tell-a-friend prompt when the stored date is not today
        if (!(DateFormatter.getToday().equals(DateFormatter.getStoredDate(this)))) {
            // Same daily reset as the rating prompt, with 10 passed as the launch duration.
            TellToFriend.setShowPrompt(true);
            TellToFriend.resetLaunchCount();
            TellToFriend.setLaunchDuration(10);
            TellToFriend.incrementLaunchCount();
        } else {
            if (TellToFriend.shouldShow()) {
                TellToFriend.incrementLaunchCount();
            }
        }
        // Today's date is stored only after both date checks have run.
        PreferenceStore.getInstance().put("launch_date", DateFormatter.getToday());
        if (BookstoreAlert.loadCurrentTerm()) {
            BookstoreAlert.incrementAlertCount();
        }

        // Set after all startup steps so other screens can see that the splash ran.
        AppState.splashShown = true;
        AppState.initDone = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog this activity listens to closes the splash when dismissed.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
