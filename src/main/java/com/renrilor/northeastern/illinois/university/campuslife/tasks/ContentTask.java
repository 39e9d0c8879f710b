/*
 * Fetches a Gradebook for a cache key, serving it from AppState.gradebookCache when present and
 * from the URL otherwise. Only a non-error response is parsed and stored. A 401 clears the saved
 * refresh token, the auth token and the sections cache and sets the reset flags in AppState. Any
 * other failure is logged and leaves the result null.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.Gradebook;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

public class ContentTask extends TaskBase {

	private String url;
	private String key;
	private boolean authenticated;
	private boolean withOffset;
	
	public ContentTask(String url, String key, boolean auth, boolean withOffset) {
		this.url = url;
		this.key = key;
		authenticated = auth;
		this.withOffset = withOffset;
	}
	
	protected Gradebook fetchContent(Object... params) {
		// get stored value
		Gradebook contentObj = (Gradebook)AppState.gradebookCache.get(key);
		// A cached Gradebook is returned as is, with no request. A miss with a blank URL also
		// returns null without sending anything.
		if (contentObj == null && !HttpUtil.isBlank(url)) {
			HttpRequest https = new HttpRequest(url.trim());
			if (authenticated) {
				https.setAuthProvider(AuthProvider.getInstance());
			}
			// The offset is 0 unless withOffset is set, in which case TaskBase.isCached decides it
			// from the request's qualified name.
			https.setOffset(withOffset ? isCached(https.getQualifiedName()) : 0);
			NetworkResponse res = NetworkRequestHelper.sendRequest(https, Constants.BASE_TIMEOUT * 3L);
			if (res != null) {
				if (!res.hasError()) {
					// store
					// get the response JSON
					contentObj = Gradebook.parse(res.getBody());
					AppState.gradebookCache.put(key, contentObj);
				} else {
					// check for 401
					if (res.getStatusCode() == 401) {
						// remove the refresh token
						PreferenceStore.getInstance().put(IntentExtras.refreshTokenKey, (String) null);
						// set no token to request a new token
						AuthProvider.getInstance().setToken(null);
						// The cleared sections map forces LoadSectionsTask to reload courses.
						// tokenReset is read and reset by that task's next fetch.
						AppState.sectionsByTerm.clear();
						AppState.tokenReset = true;
						if (AppState.authenticatedBefore) {
							// there's already been an authenticated request before trying unauthenticated
							AppState.reauthRequired = true;
						}
					} else {
						// error
						Logger.log("Error: " + res.getErrorMessage() + "\nFrom: " + url);
					}
				}
			} else {
				Logger.log("Timed out waiting for a response from the network." + "\nFrom: " + url);
			}
		}
		return contentObj;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchContent(params);
	}
}
