/*
 * Fetches a list of directory entries, sorts them by display name and hands them back as the
 * background task's result. Credentials are attached only for authenticated tasks. A 401 reply
 * clears the saved password and auth token and marks an active session as expired, while other
 * failures report progress "error".
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.DirectoryEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.appkit.core.model.SearchResults;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DisplayNameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;

import java.util.Arrays;

/**
 * Retrieves a list of directory entries from the network.
 * 
 */
public class ListFetchTask extends TaskBase {

	private String url;
	private boolean authenticated;
	/**
	 * Holds the server's totalResults count from the last non-empty reply. It keeps its previous
	 * value, initially zero, when a request fails or returns no entries.
	 */
	private int totalResults = 0;

	/**
	 * Constructor.
	 * 
	 * @param serviceURL
	 *            The URL to retrieve the data from.
	 */
	public ListFetchTask(String serviceURL, boolean auth) {
		this.url = serviceURL;
		this.authenticated = auth;
	}

	protected DirectoryEntry[] fetchList(Object... params) {
		// Stays null when the URL is blank, the request fails, or the reply holds no entries, so
		// callers never receive an empty array.
		DirectoryEntry[] data = null;
		if (!HttpUtil.isBlank(url)) {
			HttpRequest res = new HttpRequest(url.trim());
			if (authenticated) {
				res.setCredentials(AuthProvider.getInstance());
			}
			NetworkResponse count = NetworkRequestHelper.sendRequest(res,
					Constants.connectTimeoutMillis * 2L);
			if (null != count) {
				if (!count.hasError()) {
					SearchResults wrapper = SearchResults.parse(count
							.getValue());
					if (wrapper != null && wrapper.getEntries().length > 0) {
						data = wrapper.getEntries();
						// Sorts the returned array in place before it is handed back.
						Arrays.sort(data, new DisplayNameComparator());
						totalResults = wrapper.getInt("totalResults");
					}
				} else {
					// Unlike other errors, a 401 produces no error progress. Clearing the stored
					// password and token stops the stale login from being sent again.
					if (count.getStatusCode() == 401) {
						PreferenceStore.getInstance().putValue(IntentExtras.authPassword,
								(String) null);
						AuthProvider.getInstance().setToken(null);
						if (AppState.sessionActive) {
							AppState.sessionExpired = true;
						}
					} else {
						reportProgress("error");
					}
				}
			} else {
				reportProgress("error");
			}
		}
		return data;
	}

	/**
	 * Executed on a background process thread.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		DirectoryEntry[] result = null;
		result = this.fetchList(params);

		return result;
	}

}
