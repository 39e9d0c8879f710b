/*
 * Looks up a single class section from the server by institution, term, subject and catalog
 * number, and returns the first section in the parsed reply or null. doInBackground passes
 * straight to fetchClass. A 401 reply wipes the stored password and the shared AuthProvider's
 * credentials, and sets AppState.loginRequired if a user is logged in. Other errors and a null
 * reply are only logged.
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
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.net.HttpURLConnection;

public class FetchClassTask extends TaskBase {
	private String baseUrl;
	private String institution;
	private String term;
	private String subject;
	private String catalogNumber;
	private boolean showDetails;
	
	public FetchClassTask(String classesUrl, String institution, String term, String subject, String catalogNumber, boolean showDetails) {
		baseUrl = classesUrl;
		this.institution = institution;
		this.term  = term;
		this.subject = subject;
		this.catalogNumber  = catalogNumber;
		this.showDetails  = showDetails;
	}

	/**
	 * The params are ignored, since all inputs come from the constructor. The result stays null
	 * when baseUrl is blank, on any error or timeout, and when the list is empty.
	 */
	protected ClassSection fetchClass(Object... params) {
		ClassSection currClass = null;
		if (!HttpUtil.isBlank(baseUrl)) {
			// Each segment is URL-encoded, so a value holding a slash or a space stays one path
			// segment. For example, INST1, T1, CS and 101A produce base/classes/INST1/T1/CS/101A.
			String uri = baseUrl.trim() + "/classes/" + HttpUtil.urlEncode(institution) + "/" + HttpUtil.urlEncode(term) + "/" + HttpUtil.urlEncode(subject) + "/" + HttpUtil.urlEncode(catalogNumber);
			
			
			HttpRequest req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
			
			req.setMode(2);
			req.setState(2009);
			// The wait is four timeout units, one more than the three used by the term and subject
			// lookups.
			NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 4L);
			if(nvp!= null) {
				if (!nvp.hasError()) {
					ClassList classList = ClassList.from(nvp.getValue());
					// Only index 0 is kept, and any further sections in the reply are dropped.
					if ( classList.getClasses().length > 0) {
						currClass = classList.getClasses()[0];
					}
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
				// A null reply from sendRequest is treated as a timeout.
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + uri);
			}
		}
		
		return currClass;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchClass(arg0);
	}

	
}
