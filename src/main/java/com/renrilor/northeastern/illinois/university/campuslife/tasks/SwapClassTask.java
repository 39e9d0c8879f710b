/*
 * Asks the server to swap an enrolled class for another one and returns the Status parsed from the
 * reply. The result is null when the base URL is blank, on error, or when no reply comes. The
 * class number and notify flag are path segments, and the target and co-requisite class numbers
 * are optional query parameters. A 401 clears the stored credentials and flags
 * AppState.loginRequired for a logged-in user.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Status;

import java.net.HttpURLConnection;

public class SwapClassTask extends TaskBase {
	private String baseUrl;
	private String institution;
	private String term;
	private String classNumber;
	private String toClassNumber;
	private String coreqClassNumber;
	private boolean notify;
		 
	public SwapClassTask(String baseUrl, String institution, String term, String classNumber, boolean notify, String toClassNumber, String coreqClassNumber) {
		this.baseUrl = baseUrl;
		this.institution = institution;
		this.term  = term;
		this.classNumber  = classNumber;
		this.toClassNumber  = toClassNumber;
		this.coreqClassNumber = coreqClassNumber;
		this.notify  = notify;
	}

	protected com.school.model.Status fetchSwapClass(Object... params) {
		com.school.model.Status swapStatus = null;
		
		if (!HttpUtil.isBlank(baseUrl)) {
			// The notify flag is sent as a Y or N path segment.
			String sNotify = notify ? "Y" : "N";
			// For example, INST1, T1, class 1111 and notify true produce
			// /swapClass/INST1/T1/1111/Y.
			String uri = baseUrl.trim() + "/swapClass/" + HttpUtil.urlEncode(institution) + "/"  + HttpUtil.urlEncode(term) + "/"  + HttpUtil.urlEncode(classNumber) + "/" + sNotify;
			if (!HttpUtil.isBlank(toClassNumber)) { 
				uri = uri.trim() + "?to=" + HttpUtil.urlEncode(toClassNumber);
			}

			// Chooses & or ? by whether a query has already begun. So to 2222 with coreq 3333
			// gives ?to=2222&coreq=3333, and coreq alone gives ?coreq=3333.
			if (!HttpUtil.isBlank(coreqClassNumber)) { 
				uri = uri.trim() + (uri.contains("?") ? "&" : "?") + "coreq=" + HttpUtil.urlEncode(coreqClassNumber);
			}

			HttpRequest req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
			 
			req.setMode(2);
			NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L); 
			if(nvp!= null) {
				// A 201 reply is parsed into a Status even when hasError reports it as an error,
				// so a created swap still returns a result.
				if (!nvp.hasError() || nvp.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
					swapStatus = com.school.model.Status.fromDataNode(nvp.getValue());
				} else if (nvp.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					PreferenceStore.getInstance().putString(IntentExtras.authPassword, (String) null);
					AuthProvider.getInstance().setCredentials(null);
				
					if (AppState.loggedIn) {
						AppState.loginRequired = true;
					}
				} else {
					Logger.error("Error: " + nvp.getMessage() + "\nFrom: " + uri);
				}
				
			} else {
				// The timeout log names only the base URL, not the built URI.
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
			}
		}
		
		return swapStatus;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchSwapClass(arg0);
	}

	
}
