/*
 * Fills the shared AppState.terms with the term list and returns that shared list.
 * CurrentEnrollmentsTask.clearListIfExpired runs first, and a request goes out only when the list
 * is empty after it. An empty or unparsable reply reports "error" through progress. A 401 clears
 * the stored credentials and may set AppState.loginRequired. Other errors and a null reply leave
 * the list unchanged with nothing reported.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.Term;
import com.school.model.TermList;

import java.net.HttpURLConnection;
import java.util.List;

public class TermsTask extends TaskBase {
	private String termsUrl;
	
	public TermsTask(String baseUrl) {
		// The URL is fixed to the N form, the same path TermListTask builds when activeOnly is
		// false.
		this.termsUrl = baseUrl + "/terms/N";
	}
	
	protected List fetchTerms(Object... params) {
		CurrentEnrollmentsTask.clearListIfExpired(AppState.terms);
		if (AppState.terms.isEmpty() && !HttpUtil.isBlank(termsUrl)) {
			
			String uri = termsUrl.trim();
			
			HttpRequest req = new HttpRequest(uri, AuthProvider.getInstance());
			
			NetworkResponse nvp = NetworkRequestHelper.sendRequest(req, Constants.TIMEOUT_UNIT * 3L);
			
			if (nvp != null) {
				if (!nvp.hasError()) { // no error.
					TermList list = TermList.from(nvp.getValue());
					
					// An empty reply reports an error and adds nothing, so the next call, finding
					// the list still empty, tries again.
					if (list== null || list.getTerms().length <= 0) {						
						reportProgress("error"); 
					} else { 
						Term[] terms = list.getTerms();
						// Terms are added in server order and are not sorted, unlike in
						// TermListTask.
						for (Term term : terms){
							AppState.terms.add(term);
						}
					}
					
				} else if (nvp.hasError() && nvp.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					PreferenceStore.getInstance().putString(IntentExtras.authPassword, (String) null);
					AuthProvider.getInstance().setCredentials(null);
				
					if (AppState.loggedIn) {
						AppState.loginRequired = true;
					}
				}
			}
		}
		
		return AppState.terms;
	}
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchTerms(arg0);
	}
}
