/*
 * Searches classes by term, subject, catalog number and section, and returns a new list without
 * the sections that are full with a full wait list. Each kept section is tagged with a
 * waitilistCode of 1 when its wait list has room and 0 otherwise. resultCount records how many
 * sections the server sent before filtering. Failures leave the list empty and are logged, and a
 * 401 clears credentials.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchClassesTask extends TaskBase {

	private String baseUrl;
	private String term;
	private String subject;
	private String catalogNumber;
	private String section;
	/**
	 * Number of sections in the last successful reply before filtering, so it can exceed the size
	 * of the returned list. It keeps its previous value when a request fails.
	 */
	protected int resultCount;
	
	public SearchClassesTask(String baseUrl, String term, String subject, String catalogNumber, String section) {
		this.baseUrl = baseUrl;
		this.term = term;
		this.subject = subject;
		this.catalogNumber = catalogNumber;
		this.section = section;
	}
	
	/*
	 * Function runs on a background thread.
	 */
	protected List searchClasses(Object... arg0) {
		// A fresh list is returned on every path, so a failed search yields an empty list rather
		// than null.
		List classes = new ArrayList();

		if (!HttpUtil.isBlank(baseUrl)) {
			String url = baseUrl.trim() + "/classes/" + HttpUtil.urlEncode(this.term) + "/" + HttpUtil.urlEncode(this.subject) + "/" + HttpUtil.urlEncode(this.catalogNumber) + "/" + HttpUtil.urlEncode(this.section);
			HttpRequest request = new HttpRequest(url.trim(), AuthProvider.getInstance());
			request.setMode(2);
			request.setState(2009);
			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);

			if (result != null) {
				if (!result.hasError()) {
					ClassList list = ClassList.from(result.getValue());
					
					ClassSection[] all = list.getClasses();
					// Counted before filtering, so discarded sections are included in resultCount.
					resultCount = all.length;
					for (ClassSection one : all) {
						one.getClassType();
						one.getClassStatus();
							
						/*
						 * A class is kept unless it is full and its wait list is full too.
						 */							
						String enrollTotal = one.getEnrollmentTotal();
						String enrollCap = one.getEnrollmentCap();
						String waitTotal = one.getWaitListTotal();
						String wlCap = one.getWaitListCap();
						
						int enrolledNum = 0;
						int waitCap = 0;
						int enrollCapNum = 0;
						int waitTotalNum = 0;
						// Blank counts stay 0. Non-numeric text throws NumberFormatException out
						// of searchClasses.
						if (!HttpUtil.isBlank(enrollTotal)) {
							int parseInt = Integer.parseInt(enrollTotal);
							enrolledNum = parseInt;
						}
						if (!HttpUtil.isBlank(enrollCap)) {
							int parseInt = Integer.parseInt(enrollCap);
							enrollCapNum = parseInt;
						}
						if (!HttpUtil.isBlank(waitTotal)) {
							int parseInt2 = Integer.parseInt(waitTotal);
							waitTotalNum = parseInt2;
						}
						if (!HttpUtil.isBlank(wlCap)) {
							int parseInt3 = Integer.parseInt(wlCap);
							waitCap = parseInt3;
						}
						
						// Examples: 30 enrolled of 30 with 10 waiting of 10 is discarded, 30 of 30
						// with 4 of 10 is kept, and 20 of 30 is kept whatever the wait list. A
						// section with every field blank reads 0 of 0 with 0 of 0 and is
						// discarded.
						if (enrolledNum >= enrollCapNum) {
							// Class enrollment is full. 
							if (waitTotalNum < waitCap) {
								// Wait list is available. Let's keep it.
							}
							else {
								// Class is full and WL is full. Discard it.
								continue;
							}
						}	
						
						// The code depends on wait-list room alone. A section with open seats
						// still gets 1 when its wait-list total is below the cap.
						if (waitTotalNum < waitCap) {
							// Wait list is available.
							one.setInt("waitilistCode", 1);
						}
						else {
							one.setInt("waitilistCode", 0);
						}
						
						classes.add(one);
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
					Logger.error("Error: " + result.getMessage() + "\nFrom: " + baseUrl);
				}					
			}
			else {
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
			}
		}

		return classes;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the respective fetch function.
		return this.searchClasses(args);
	}

}
