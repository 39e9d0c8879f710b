/*
 * Fetches the academic careers for one term and merges them into the shared
 * AppState.academicCareers map, keyed by term, so that later calls for that term are served from
 * memory without a request. doInBackground passes straight to fetchAcademicCareers, and every path
 * returns the shared map itself, whether or not the request succeeded. A 401 response clears the
 * stored password and the auth token and, when auto-login is on, sets AppState.reauthRequired.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ItemNameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.mobile.framework.data.AcademicCareerList;
import com.school.model.AuthProvider;
import com.school.model.CodeDescription;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.Map;
import java.util.TreeSet;

public class AcademicCareersTask extends TaskBase {

	private String baseUrl;
	private String userId;	
	private String term;
	private boolean checkExpiry;

	public AcademicCareersTask(String baseUrl, String userId, String term, boolean checkExpiry) {
		this.baseUrl = baseUrl;
		this.userId = userId;
		this.term = term;
		this.checkExpiry = checkExpiry;
	}

	protected Map fetchAcademicCareers(Object... arg0) {

		// A request goes out only when a base URL is set and nothing is cached yet for this term.
		// When the map is empty, the size check short-circuits the lookup.
		if (!HttpUtil.isBlank(baseUrl) && 
				(AppState.academicCareers.size() == 0 || 
						AppState.academicCareers.get(term) == null)) {
			
			String url = baseUrl.trim() + "/acadcareers?term=" + term;
			HttpRequest request = new HttpRequest(url.trim(), AuthProvider.getInstance());
			request.setState(2009);
			// With checkExpiry set, the request mode comes from TaskBase.isCached for this
			// request's qualified name; otherwise mode 0 is used.
			if (checkExpiry) {
				request.setMode(super.isCached(request.getQualifiedName()));	
			}
			else {
				request.setMode(0);				
			}
			// Waits up to twice Constants.TIMEOUT. A null result means no reply and returns the
			// cache unchanged.
			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 2L);

			if (result == null) {
				return AppState.academicCareers;
			}

			// Any error status other than 401 returns here with the cache unchanged.
			if (result.hasError() && result.getStatusCode() != 401) {
				Logger.error("Error: " + result.getMessage() + "\nFrom: " + url);
				return AppState.academicCareers;
			}

			try {
				AcademicCareerList list = AcademicCareerList.from(result.getValue());
				
				// A 401 carries no value, so it has no list and reaches the 401 branch below.
				CodeDescription[] careers = list != null ? list.getCareers() : null;
				if (careers != null) {
					if (AppState.academicCareers.get(term) == null) {
						// The per-term set is created on first use and ordered by
						// ItemNameComparator. Careers added here stay sorted, and an item the
						// comparator ranks equal to one already present is not added again.
						AppState.academicCareers.put(term, new TreeSet(new ItemNameComparator()));	
					}
					TreeSet termsForCampus = (TreeSet) AppState.academicCareers.get(term);
					for (CodeDescription oneTerm : careers) {
						termsForCampus.add(oneTerm);							
					}
				}
				else if (result.getStatusCode() == 401) {
					PreferenceStore settings = PreferenceStore.getInstance();
					settings.putString(IntentExtras.authPassword, null);
					AuthProvider ap = AuthProvider.getInstance();
					ap.setToken(null);
					if (AppState.autoLoginEnabled) {
						AppState.reauthRequired = true;
					}
				}
				else {					
					Logger.error("Error: " + result.getMessage() + "\nFrom: " + url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return AppState.academicCareers;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the respective fetch function.
		return this.fetchAcademicCareers(args);
	}
}
