package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DescriptionComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.Campus;
import com.school.model.CampusList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Fetches the campus list once and builds two AppState indexes: campuses grouped by college
 * description, and campuses keyed by campus description.
 */
public class CampusListTask extends TaskBase {

	private String baseUrl;
	private String campusCode;
	
	public CampusListTask(String baseUrl, String campusCode) {
		this.baseUrl = baseUrl;
		this.campusCode = campusCode;
	}

	/**
	 * Works in two passes. The first creates a set for each college, and the second fills it.
	 * Existing sets are kept, so a refetch merges into them. Campuses with a blank college are
	 * skipped.
	 */
	private void indexByCollege(Campus[] campuses) {
		if (campuses != null) {
			// Add colleges to campus map index.
			for (Campus oneCampus : campuses) {
				if (!HttpUtil.isBlank(oneCampus.getCollegeDescr())) {
					if (!AppState.campusesByCollege.containsKey(oneCampus.getCollegeDescr())) {
						AppState.campusesByCollege.put(oneCampus.getCollegeDescr(), new TreeSet(new DescriptionComparator()));	
					}
				}
			}
			
			// Add the campuses to the index.
			TreeSet campusesForCollege;
			for (Campus oneCampus : campuses) {
				String college = oneCampus.getCollegeDescr();
				if (!HttpUtil.isBlank(college)) {
					campusesForCollege = (TreeSet) AppState.campusesByCollege.get(college);
					if (campusesForCollege != null) {
						campusesForCollege.add(oneCampus);
					}
				}				
			}
		}		
	}
	
	/**
	 * Clears the description index, then sorts the given array in place. The first campus seen for
	 * each description wins, so the earliest in DescriptionComparator order is kept. Blank
	 * descriptions are skipped.
	 */
	private void indexByName(Campus[] campuses) {
		if (campuses != null) {
			
			AppState.campusesByDescription.clear();
			
			// Add the campuses to the index.
			Arrays.sort(campuses, new DescriptionComparator());
			for (Campus oneCampus : campuses) {
				
				String campusDescr = oneCampus.getCampusDescr();
				
				if (HttpUtil.isBlank(campusDescr) || oneCampus.getCampusDescr() == null) {
					continue;
				}

				if (!AppState.campusesByDescription.containsKey(oneCampus.getCampusDescr())) {
					AppState.campusesByDescription.put(campusDescr, oneCampus);	
				}
			}
		}		
	}
	
	/*
	 * Function runs on a background thread.
	 */
	protected Campus[] fetchCampusList(Object... arg0) {

		// A blank base URL returns null.
		if (HttpUtil.isBlank(baseUrl)) {
			return null;
		}

		// Refetches when either index is empty.
		if (AppState.campusesByCollege.isEmpty() || AppState.campusesByDescription.isEmpty() ) {
			// Local cache is empty, get the campuses from the network.
			String url = baseUrl.trim() + "/campusList/" + HttpUtil.urlEncode(this.campusCode);
			HttpRequest request = new HttpRequest(url, AuthProvider.getInstance());
			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 2L);
			Campus[] campuses = null;

			// A timeout returns null and leaves the indexes as they were.
			if (result == null) {
				return null;
			}

			if (!result.hasError()) {

				CampusList list = CampusList.from(result.getValue());
				// An empty campus list reports "error" and returns null.
				if (list != null && list.getCampuses().length > 0) {
					// Store the campuses from the response in two indexes.
					campuses = list.getCampuses();
					if (campuses != null) {
						// indexByName runs first and sorts the array. This means indexByCollege and
						// the returned array both see the sorted order.
						indexByName(campuses);
						indexByCollege(campuses);
					}
				}
				else {
					// Something went wrong, report it.
					reportProgress("error");
				}
			}
			// A 401 wipes the saved password and token, and null is returned.
			if (result.hasError() && result.getStatusCode() == 401) {
				PreferenceStore settings = PreferenceStore.getInstance();
				settings.putString(IntentExtras.authPassword, null);
				AuthProvider ap = AuthProvider.getInstance();
				ap.setToken(null);
				if (AppState.autoLoginEnabled) {
					AppState.reauthRequired = true;
					return campuses;
				}
			}
			else if (result.hasError()) {
				// Any other error status, report it.
				reportProgress("error");
			}
			return campuses;
		}

		// When the indexes are already filled, null is returned. The campuses are then only in the
		// AppState indexes.
		return null;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the fetchCampusList() function.
		return this.fetchCampusList(args);
	}
}
