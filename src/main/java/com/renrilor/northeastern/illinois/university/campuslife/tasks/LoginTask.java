package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;
import android.util.Base64;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushRegistration;
import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Name;
import com.school.model.ProfileWrapper;
import com.net.http.util.HttpUtil;

// Logs user in to the server
//	
public class LoginTask extends TaskBase {
	private String username;
	private String password;
	protected Context context;

	public LoginTask(Context context, String username, String password) {
		this.username = username;
		this.password = password;
		this.context = context;
	}

	/**
	 * Retrieves a copy of the stored authentication string
	 */
	public static String decryptCredential(String pref) {
		String value = null;
		PreferenceStore prefs = PreferenceStore.getInstance();
		try {
			String encoded = null;

			// retrieve auth preference
			Base64Encoder.key = "SECRET_KEY_PREFIX_" + "SECRET_KEY_SUFFIX";
			encoded = prefs.get(pref);
			if (!HttpUtil.isBlank(encoded)) {
				final byte[] key = Base64Encoder.decrypt(Base64.decode(encoded, 0));
				if (key != null) {
					value = new String(Base64.decode(key, 0)).trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace(); // decryption failed...
		} finally {
			// ensure consistency of storage if decrypt or decode fail...
			if (HttpUtil.isBlank(value)) {
				prefs.put(pref, null);
			}
			return value;
		}
	}

	/**
	 * Copy the login credentials for quick reauthentication
	 */
	public static void storeCredential(Context context, String credentialName, String value) {
		PreferenceStore prefs = PreferenceStore.getInstance();
		byte[] auth = null;
		try {
			if (!HttpUtil.isBlank(value)) {
				byte[] encoded = Base64.encode(value.getBytes(), 0);

				// store auth preference
				Base64Encoder.key = "SECRET_KEY_PREFIX_" + "SECRET_KEY_SUFFIX";
				auth = Base64Encoder.encrypt(encoded);
			}
		} catch (Exception e) {
			e.printStackTrace(); // encryption failed...
		} finally {
			// ensure consistency of storage if encrypt or encode fail...
			if (!HttpUtil.isBlank(value))  {
				String storeAuth = Base64.encodeToString(auth, 0);
				if (!HttpUtil.isBlank(storeAuth)) {
					prefs.put(credentialName, storeAuth);
					AppState.setPreference(context, credentialName, storeAuth); // send to persistent store
				}
			} else  {
				prefs.put(credentialName, null);
				AppState.setPreference(context, credentialName, null); // send to persistent store
			}
		}
	}

	protected NetworkResponse loginRequest(Object... params) {
		NetworkResponse result = null;
		PreferenceStore prefs = PreferenceStore.getInstance();

		// store the login credentials
		storeCredential(context, IntentExtras.authName, username);
		storeCredential(context, IntentExtras.authPassword, password);

		String url = ContentLookup.loginModule.getConfig().getSetting("url");

		AuthProvider creds = AuthProvider.create();
		creds.setUsername(username);
		creds.setPassword(password);

		HttpRequest request = new HttpRequest(url, creds);
		request.setMode(2);
		result = NetworkRequestHelper.sendRequest(request, Constants.timeoutUnit * 3L);
		// Verify login
		//
		final long DAY = 24L * 60 * 60 * 1000;
		if (result != null && result.getStatusCode() <= 200 && !result.hasError()) {
			// parse reply
			ProfileWrapper pwrapper = ProfileWrapper.parse(result.getValue());
			if (pwrapper != null) {
				// update name field
				Name name = pwrapper.getProfile().getName();
				if (name != null) {
					if (!HttpUtil.isBlank(name.getField("lastName"))) {
						name.setField("familyName", name.getField("lastName"));
					}
					if (!HttpUtil.isBlank(name.getField("firstName"))) {
						name.setField("givenName", name.getField("firstName"));
					}
				}
				// store parsed data
				prefs.putTable(IntentExtras.authResponse, pwrapper.getData());
				// set the auto-logout time when enabled
				String autoLogout = ContentLookup.loginModule.getConfig().getSetting("autologout");
				boolean autolog = autoLogout != null && !autoLogout.equalsIgnoreCase("false");
				int numLoginWindowDays = 0;
				String loginWindow = ContentLookup.loginModule.getConfig().getSetting("loginWindowDays");
				if (!HttpUtil.isBlank(loginWindow)) {
				  try { 
				    numLoginWindowDays = Integer.parseInt(loginWindow); 
				  } catch (NumberFormatException e) {
				    // ignore inability to parse loginWindow
				  }
				}
				if (autolog && numLoginWindowDays > 0) {
				  // logout time is "now" plus the window
					prefs.put(IntentExtras.autoLogoutTime, "" + (System.currentTimeMillis() + (numLoginWindowDays * DAY)));
				}
				// flag success
				Constants.loggedIn = true;
			}

			// schedule push registration if it was sent to the server before
			if (PushRegistration.hasSentToServer(context)) {
				PushRegistration.scheduleRegistration(context);
			}
		} else {
			// request failure
			// also, reset the auth credentials to drop and allow fresh
			// auth request
			if (result != null && result.getStatusCode() != 401) {
				this.reportError("error");
			}
			prefs.put(IntentExtras.authPassword, null);
			storeCredential(context, IntentExtras.authPassword, "");
			Constants.loggedIn = false;
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loginRequest(params);
	}

}
