/*
 * Sends a logout request to the login module's URL with "login" replaced by "logout". Whatever the
 * server replies, it then clears the stored name and password and marks the app logged out. The
 * call runs in doInBackground through logoutRequest, and the response, which may be null, becomes
 * the task result.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.util.Log;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

// Logs user out of the server
//	
public class LogoutTask extends TaskBase {
	protected Context context;

	public LogoutTask(Context context) {
		this.context = context;
	}

	protected NetworkResponse logoutRequest(Object... params) {
		NetworkResponse result = null;

		// attempt to logout via a known URL
		String url = ContentLookup.loginModule.getConfig().getSetting("url");
		if (!HttpUtil.isBlank(url)) {
			// Example: a URL ending in /login becomes /logout; a URL without "login" is used as
			// is.
			url = url.replace("login", "logout");
		}

		AuthProvider creds = AuthProvider.create();
		creds.setUsername(creds.getUsername());
		creds.setPassword(creds.getPassword());

		// Only a nonblank URL is trimmed, so trim is never called on null.
		HttpRequest request = new HttpRequest(HttpUtil.isBlank(url) ? url : url.trim(), creds);
		request.setMode(2);
		result = NetworkRequestHelper.sendRequest(request, Constants.timeoutUnit * 3L);

		if (result != null && result.getStatusCode() <= 200 && !result.hasError()) {
			// the logout was successful
		} else {
			// may or may not be an error
			Log.e(" SSO - ", result != null ? result.getStatusCode() + " :: " + result.getMessage() : "no response");
		}

		creds.setUsername(null);
		creds.setPassword(null);

		// An empty string takes the blank branch of storeCredential, which writes null to both
		// preference stores.
		LoginTask.storeCredential(context, IntentExtras.authName, "");
		LoginTask.storeCredential(context, IntentExtras.authPassword, "");

		Constants.loggedIn = false;

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return logoutRequest(params);
	}

}
