/*
 * Sends one request to remove a class section, named by term, subject, catalog number and section,
 * from the user's shopping cart, and returns the Status parsed from the reply. doInBackground
 * delegates to removeFromCart. The result is null when the base URL is blank, the request times
 * out or the server returns an error. A 401 clears the saved password and auth token and, when
 * auto-login is on, sets AppState.reauthRequired.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Status;
import com.net.http.util.HttpUtil;

public class RemoveFromCartTask extends TaskBase {

	private String baseUrl;
	private String termId;
	private String subject;
	private String catalogNumber;
	private String section;
	
	public RemoveFromCartTask(String baseUrl, String termId, String subject, String catalogNumber, String section) {
		this.baseUrl = baseUrl;
		this.termId = termId;
		this.subject = subject;
		this.catalogNumber = catalogNumber;
		this.section = section;
	}

	/*
	 * Function runs on a background thread.
	 */
	protected com.school.model.Status removeFromCart(Object... arg0) {

		com.school.model.Status result = null;

		if (!HttpUtil.isBlank(baseUrl)) {
			// Each of the four values is URL-encoded separately, so spaces or slashes in one
			// cannot spill into the next path segment.
			String url = baseUrl.trim() + "/dropFromShoppingCart/" + HttpUtil.urlEncode(this.termId) + "/" + HttpUtil.urlEncode(this.subject) + "/" + HttpUtil.urlEncode(this.catalogNumber) + "/" + HttpUtil.urlEncode(this.section);
			HttpRequest request = new HttpRequest(url.trim(), AuthProvider.getInstance());
			request.setMode(2);
			// Mode 2 with a wait of three times Constants.TIMEOUT; a null reply is logged as a
			// timeout.
			NetworkResponse request_result = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);

			if (request_result != null) {
				if (!request_result.hasError()) {
					result = com.school.model.Status.fromDataNode(request_result.getValue());
				}
				else if (request_result.getStatusCode() == 401) {
					PreferenceStore settings = PreferenceStore.getInstance();
					settings.putString(IntentExtras.authPassword, null);
					AuthProvider ap = AuthProvider.getInstance();
					ap.setToken(null);
					if (AppState.autoLoginEnabled) {
						AppState.reauthRequired = true;
					}
				}
				else {					
					Logger.error("Error: " + request_result.getMessage() + "\nFrom: " + url);
				}					
			}
			else {
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
			}
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the respective fetch function.
		return this.removeFromCart(args);
	}
}
