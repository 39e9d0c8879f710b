package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.DiningHall;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.model.VCardContent;
import com.net.http.util.HttpUtil;

import java.util.Arrays;

public class DirectorySyncTask extends TaskBase {
	/**
	 * Check cached data for expiration and remove...
	 */
	private void clearExpiredCache() {
		try {
			String ts = AppState.get(IntentExtras.importantNosTimestamp);
			if (HttpUtil.isBlank(ts)) {
				// no timestamp stored, so the cached data is cleared
				AppState.cachedHalls.clear();
			} else if (Long.parseLong(ts) < (System.currentTimeMillis() - IntentExtras.pollIntervalMillis)) {
				AppState.cachedHalls.clear();
			}
		} catch (Exception e) {
		}
	}

	private DiningHall[] storeEntries(VCardContent data) {
		DiningHall[] result = null;
		if (data != null) {
			result = data.getHalls();
			// sort each new set of data as it arrives
			Arrays.sort(result, new NameComparator());
			for (DiningHall hall : result) {
				AppState.cachedHalls.add(hall);
			}
		}
		return result;
	}

	/**
	 * Fetch directory entries
	 * 
	 * @return An array of directory objects
	 */
	protected DiningHall[] fetchEntries(Object... params) {
		// clear cached data when the data becomes "stale"
		clearExpiredCache();
		
		// check if the result is already cached
		//
		DiningHall[] result = AppState.cachedHalls.toArray(new DiningHall[0]);
		String url = ContentLookup.importantNumbersModule.getConfig().getSetting("url");
		if (result.length == 0 && !HttpUtil.isBlank(url)) {
			// if not, then make new network request
			// use twice the normal timeout for this request
			NetworkResponse tmpResult = NetworkRequestHelper.sendRequest(new HttpRequest(url.trim()), Constants.timeoutUnit * 2L);
			if (tmpResult != null) {
				if (!tmpResult.hasError()) {
					result = storeEntries(VCardContent.parse(tmpResult.getValue()));
					// update timestamp indicating last retrieval
					AppState.putCachedValue(IntentExtras.importantNosTimestamp, Long.toString(System.currentTimeMillis()));
				} else {
					Logger.error("Error: " + tmpResult.getMessage() + "\nFrom: " + url);
					this.reportError("error");
				}
			} else {
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + url);
				this.reportError("error");
			}
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchEntries(params);
	}
}
