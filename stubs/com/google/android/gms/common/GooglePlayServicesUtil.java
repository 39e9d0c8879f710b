// Stand-in for Google Play services' GooglePlayServicesUtil. The push stand-in
// (GoogleCloudMessaging) is always there, so Play services report as available, unless the system
// property "playservices.missing" is true (a device without them: 1, SERVICE_MISSING).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return Boolean.getBoolean("playservices.missing") ? 1 : ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
