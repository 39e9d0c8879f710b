/*
 * Loads the subject list into the shared AppState.subjects, sorted by LabelComparator, and returns
 * that shared list. CurrentEnrollmentsTask.clearListIfExpired runs first, and a request is sent
 * only when the list is empty after that call. A 401 clears the stored credentials and may set
 * AppState.loginRequired. Errors and timeouts are logged and leave the list unchanged.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.LabelComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Subject;
import com.school.model.SubjectList;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class SubjectsTask extends TaskBase {
	private String subjectsBaseUrl;
	private String subjectCode;
	private boolean showDetails;
	
	public SubjectsTask(String baseUrl, String subjectCode, boolean showDetails) {
		this.subjectsBaseUrl = baseUrl;
		this.subjectCode = subjectCode;
		this.showDetails = showDetails;
	}

	protected List fetchSubjects(Object... params) {
		HttpRequest req;
		NetworkResponse nvp;
		SubjectList response;
		
		// This must run before the isEmpty test, since only an empty list triggers a reload.
		CurrentEnrollmentsTask.clearListIfExpired(AppState.subjects);
		if (AppState.subjects.isEmpty() && !HttpUtil.isBlank(subjectsBaseUrl)) {
			
			// The subject code is encoded as a single path segment, so CS gives /subjects/CS.
			String uri = subjectsBaseUrl.trim() + "/subjects/" + HttpUtil.urlEncode(this.subjectCode);
			
			req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
			
			req.setState(2009);
			// With showDetails set, the mode comes from isCached for the request's qualified name;
			// otherwise it is 0.
			req.setMode(showDetails ? isCached(req.getQualifiedName()) : 0);
			nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L);

			if(nvp!= null) { 
				if (!nvp.hasError()) { 
					response =  SubjectList.from(nvp.getValue());
					if (response.getSubjects().length > 0) {
					Subject[] aSubs = response.getSubjects();
					// Sorting happens before the adds, and adds happen only into an empty list, so
					// the shared list keeps LabelComparator order.
					Arrays.sort(aSubs ,new LabelComparator());
						for(Subject sub: aSubs )
						{
							AppState.subjects.add(sub);
						}
						

					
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
				// Only the base URL is logged here, not the full URI with the subject code.
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + subjectsBaseUrl);
			}
		}
		
		return AppState.subjects;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchSubjects(arg0);
	}

	
}
