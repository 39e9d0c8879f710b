/*
 * Application subclass whose onCreate sets process-wide state once at startup, before any activity
 * runs. It starts crash reporting, fills the static loader Constants (user agent, tracking URL,
 * timeout, certificate and debug flags), and creates the app context, the cache and the request
 * dispatcher. It then fills the AnalyticsSettings and AuthProvider singletons from the
 * PreferenceStore and from decrypted credentials. Other code reads these statics and singletons,
 * so the values set here hold for the rest of the process.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory;

import android.app.Application;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.LocationHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.norsarix.loader.Constants;
import com.norsarix.loader.RequestDispatcher;
import com.net.http.app.AppContext;
import com.b.a.a.storage.LocalCache;
import com.b.a.a.storage.PreferenceStore;
import com.platform.core.model.AnalyticsSettings;
import com.school.model.AuthProvider;
import com.net.http.util.HttpUtil;
import com.reporting.crash.CrashKit;

import reporting.sdk.android.core.ReportingSdk;

public class Main extends Application {
	public static String packageName = "com.example.app.vanilla";

	@Override
	public void onCreate() {
		
		super.onCreate();
		ReportingSdk.start(this, new CrashKit());
		Constants.userAgent = "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19";
		Constants.trackingUrl = "https://capture.example/activity/capture/mobile";
		Constants.connectionTimeout = 45000L;
		String sAllowUntrustedCertificates = getString(R.string.ALLOW_UNTRUSTED_CERTIFICATES);
		// Only the exact resource text "true" sets the flag; null or any other text, "TRUE"
		// included, leaves it false.
		Constants.allowUntrustedCertificates = sAllowUntrustedCertificates == null ? false : "true".equals(sAllowUntrustedCertificates);
		new AppContext(getApplicationContext());
		
		// Called only for its side effect; the returned instance is not kept.
		LocalCache.getInstance();
		// Starts the loader that answers every request the app sends.
		new RequestDispatcher();
		Constants.debugMode = false;
		AnalyticsSettings analyticsSettings = AnalyticsSettings.getInstance();
		PreferenceStore prefStore = PreferenceStore.getInstance();
		analyticsSettings.setPlatform("Android");
		analyticsSettings.setAppKey("YOUR_APP_KEY");
	    String sAnalytic = prefStore.getString(IntentExtras.infoAnalytic);
	    // The analytics id is set only when one was stored earlier; otherwise AnalyticsSettings
	    // keeps whatever id it already held.
	    if (sAnalytic != null) {
	    	analyticsSettings.setAnalyticsId(sAnalytic);    
	    }
		analyticsSettings.setDebug(false);
		analyticsSettings.setAppName(getResources().getString(R.string.app_name));
		analyticsSettings.setOrganization(prefStore.getString(IntentExtras.infoOrganization));
		AuthProvider authProvider = AuthProvider.getInstance();
    	authProvider.setUserName(LoginTask.decryptCredential(IntentExtras.authName));
    	authProvider.setPassword(LoginTask.decryptCredential(IntentExtras.authPassword));
		
	    // Replaces the static default with the real package name, so code that reads packageName
	    // before onCreate sees the placeholder.
	    packageName = getApplicationContext().getPackageName();
	    LocationHelper.useLastKnownLocation(getApplicationContext());
	    // True only when a non-blank password is stored under IntentExtras.authPassword.
	    Constants.hasCredentials = HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword)) ? false : true;
	}

}
