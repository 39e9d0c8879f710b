/*
 * Asks the server to drop a class given by term, subject and catalog number, optionally with a
 * co-requisite section, and returns the parsed Status. doInBackground delegates to dropClass. The
 * result stays null on a missing reply or an error status. A 401 clears the saved password and
 * token and, with auto-login enabled, sets AppState.reauthRequired.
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

public class DropClassTask extends TaskBase {

	private String baseUrl;
	private String termId;
	private String subject;
	private String catalogNumber;
	private String coReqSection;
	
	public DropClassTask(String baseUrl, String termId, String subject, String catalogNumber, String coReqSection) {
		this.baseUrl = baseUrl;
		this.termId = termId;
		this.subject = subject;
		this.catalogNumber = catalogNumber;
		this.coReqSection = coReqSection;
	}

	protected com.school.model.Status dropClass(Object... arg0) {

		com.school.model.Status result = null;
		// baseUrl is used as given, with no blank check or trim before the path is appended.
		String url = baseUrl + "/dropClass/" + HttpUtil.urlEncode(this.termId) + "/" + HttpUtil.urlEncode(this.subject) + "/" + HttpUtil.urlEncode(this.catalogNumber);
		// The co-requisite goes in a coreq query parameter only when it is non-blank. For example,
		// coReqSection "002" appends "?coreq=002" after the catalog segment.
		if (!HttpUtil.isBlank(coReqSection)) {
			url += "?coreq=" + HttpUtil.urlEncode(this.coReqSection);
		}
		
		HttpRequest request = new HttpRequest(url, AuthProvider.getInstance());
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

		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the respective fetch function.
		return this.dropClass(args);
	}
}
