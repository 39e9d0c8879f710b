/*
 * Fetches the list of terms, either those flagged active or all of them, and returns it sorted
 * with NumericIdComparator. An empty reply returns an empty array, while a failure returns null. A
 * 401 clears the stored credentials and may set AppState.loginRequired without reporting progress.
 * Other errors and a null reply call reportProgress("error") instead of logging.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NumericIdComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Term;
import com.school.model.TermList;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class TermListTask extends TaskBase {
	private String termsBaseUrl;
	private boolean activeOnly = false;
	
	public TermListTask(String baseUrl, boolean activeOnly) {
		// The /terms/ suffix is added once here, and fetchTermList appends only Y or N, so base
		// with activeOnly true requests base/terms/Y.
		this.termsBaseUrl = baseUrl + "/terms/";
		this.activeOnly = activeOnly;
	}

	protected Term[] fetchTermList(Object... params) {
		Term[] terms = null;
		
		if (!HttpUtil.isBlank(termsBaseUrl)) {
			String sActive= activeOnly ? "Y" : "N";
			String uri = termsBaseUrl.trim() + sActive;
			 
			
			HttpRequest req = new HttpRequest(uri, AuthProvider.getInstance());
			
			TermList tl;
			NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L);

			if(nvp!= null) {
				if (!nvp.hasError()) {
					tl = TermList.from(nvp.getValue());
					// An empty list becomes a zero-length array, so callers can tell no terms
					// apart from the null returned on failure.
					if (tl != null && tl.getTerms().length > 0  ) {
						terms = tl.getTerms(); 
						Arrays.sort(terms,new NumericIdComparator());
						
					} else {
						terms = new Term[0];	
					}
					
				} else if (nvp.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					PreferenceStore.getInstance().putString(IntentExtras.authPassword, (String) null);
					AuthProvider.getInstance().setCredentials(null);
				
					if (AppState.loggedIn) {
						AppState.loginRequired = true;
					}
				} else {
					// Non-401 errors and timeouts both report "error" through progress, with
					// nothing logged.
					reportProgress("error");
				}
				
			} else {
				reportProgress("error");
			}
			
		}
		
		return terms;
	}

	@Override
	protected Object doInBackground(Object[] arg0) { 
		return fetchTermList(arg0);
	}
	 
}
