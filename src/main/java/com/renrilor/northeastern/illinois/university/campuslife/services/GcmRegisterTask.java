/*
 * Registers the device with Google Cloud Messaging off the main thread, using the sender ID
 * resource. It then saves the registration ID and current app version code, which
 * getRegistrationId compares later. doInBackground calls registerDevice, and onPostExecute passes
 * its message to onRegistrationComplete, which has no body here.
 */
package com.renrilor.northeastern.illinois.university.campuslife.services;

import android.content.Context;
import android.os.AsyncTask;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask {

	final Context context;

	GcmRegisterTask(Context context) {
		super();
		this.context = context;
	}

	protected String registerDevice(Void... params) {
		GoogleCloudMessaging gcm = null;
		String msg = "";
		try {

			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}

			// register performs blocking network I/O, which is why this runs in doInBackground.
			String regid = gcm.register(context.getString(R.string.PUSH_SENDER_ID));
			msg = "Device registered, registration ID=" + regid;

			int appVersion = PushRegistration.getAppVersion(context);
			AppState.setValue(context, IntentExtras.pushAppVersion, Integer.toString(appVersion));
			AppState.setValue(context, IntentExtras.pushRegistrationId, regid);
			// Also caches the ID in memory next to the persisted copy.
			AppState.putValue(IntentExtras.pushRegistrationId, regid);
		} catch (IOException e) {
			// On failure nothing is stored and the returned message stays empty.
			e.printStackTrace();
		}

		return msg;
	}

	protected void onRegistrationComplete(String msg) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return registerDevice((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object o) {
		onRegistrationComplete((String) o);
	}
}
