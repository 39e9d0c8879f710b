/*
 * Fetches the user's planner courses for one institution and academic career, optionally narrowed
 * to a single term, and returns them as an array. It returns null when the base URL is blank, on
 * failure, or when the planner is empty. A 401 clears the stored credentials and flags
 * AppState.loginRequired for a logged-in user. Other errors and timeouts are logged, and
 * exceptions are printed.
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
import com.school.model.PlannerCourse;
import com.school.model.PlannerList;

import java.net.HttpURLConnection;

public class PlannerTask extends TaskBase {
	private String baseUrl;
	private String institution;
	private String termNumber;
	private String acadCareer;
	private boolean includeClosed;
	
	public PlannerTask(String classesUrl, String institution, String acadCareer, String termNumber, boolean includeClosed) {
		baseUrl = classesUrl;
		this.institution = institution;
		this.termNumber  = termNumber;
		this.acadCareer  = acadCareer;
		this.includeClosed  = includeClosed;
	}

	protected PlannerCourse[] fetchPlanner(Object... params) {
		PlannerCourse[] planners = null;
		PlannerList scList;
		if (!HttpUtil.isBlank(baseUrl)) {
	 
			try {
				// The filters travel as an encoded query string. For example, INST1 and UGRD give
				// /planner?institution=INST1&acadCareer=UGRD.
				String uri = baseUrl.trim() + "/planner" + "?institution=" + HttpUtil.urlEncode(institution) +  "&acadCareer=" + HttpUtil.urlEncode(acadCareer);
				// The term filter is added only when non-blank, so T1 appends &termNo=T1 and a
				// blank term asks for every term.
				if (!HttpUtil.isBlank(termNumber)) {
					uri = uri.trim() + "&termNo=" + HttpUtil.urlEncode(termNumber);
				}
				
				HttpRequest req = new HttpRequest(uri.trim(), AuthProvider.getInstance());
				req.setMode(2);
				req.setState(2009);
				NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 4L);
				if(nvp!= null)  {
					if (!nvp.hasError()) {
						planners = null;
						scList =  PlannerList.from(nvp.getValue()); 
						// An empty planner returns null, not an empty array, so callers have to
						// handle null both here and on failure.
						if (scList != null && scList.getPlanners().length > 0 ) { 
							 planners = scList.getPlanners();  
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
					Logger.error("Timed out waiting for a response from the network.\nFrom: " + uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return planners;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchPlanner(arg0);
	}

	
}
