/*
 * Loads the user's current class enrollments into the shared AppState.enrollments list and keeps
 * them for pollIntervalMillis, using a timestamp cached under ENROLLMENT_TIMESTAMP.
 * fetchEnrollments first calls clearExpiredEnrollments so that a stale list is emptied. It then
 * fetches only when the list is empty, appends the returned sections and stamps the current time.
 * The static helpers apply the same expiry rule to any list and judge a section from its
 * enrollment and wait-list counts. Errors and timeouts are logged and reported as "error"
 * progress, and a 401 clears stored credentials.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.school.model.ClassList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.List;

public class CurrentEnrollmentsTask extends TaskBase {

	private String baseUrl;
	private String userId;	
	private boolean checkExpiry;
	
	public CurrentEnrollmentsTask(String baseUrl, String userId, boolean checkExpiry) {
		this.baseUrl = baseUrl;
		this.userId = userId;
		this.checkExpiry = checkExpiry;
	}

	/**
	 * Empties AppState.enrollments when no timestamp is cached or the timestamp is older than
	 * pollIntervalMillis. For example, with a 60000 ms interval, a stamp taken 90000 ms ago clears
	 * the list, while one taken 30000 ms ago keeps it. An unparsable timestamp is swallowed and
	 * leaves the list alone.
	 */
	public static void clearExpiredEnrollments() {
		/*
		 * Clear the enrollments list if it's expired.
		 */
		try {						
			String timestamp = AppState.getCachedValue(IntentExtras.ENROLLMENT_TIMESTAMP);
			if (HttpUtil.isBlank(timestamp)) {
				AppState.enrollments.clear();
			}
			else {
				long enrollTime = Long.parseLong(timestamp);
				if (enrollTime < System.currentTimeMillis() - IntentExtras.pollIntervalMillis) {
					AppState.enrollments.clear();				
				}
			}
		}
		catch (Exception e) {
			// Ignore
		}					
	}
	
	/**
	 * Appends each section with no duplicate check; fetchEnrollments calls this only after finding
	 * the shared list empty. A null ClassList adds nothing.
	 */
	public static void addEnrollments(ClassList courses) {
		if (courses != null) {
			ClassSection[] list = courses.getClasses();
			for (ClassSection course : list) {
				AppState.enrollments.add(course);
			}			
		}
	}
	
	/**
	 * Returns true only when the wait list already has at least one entry and is below its cap. A
	 * total of 3 against a cap of 5 gives true, while 0 of 5 or 5 of 5 gives false. Blank fields
	 * count as 0, and a number that fails to parse prints the trace and yields false.
	 */
	public static boolean hasWaitListSeat(ClassSection clazz) {
		boolean result = false;
		try {
			String enrollTotal = clazz.getEnrollmentTotal();
			String enrollCap = clazz.getEnrollmentCap();
			String waitTotal = clazz.getWaitListTotal();
			String waitListAvail = clazz.getAttribute("waitListAvail");
			String wlCap = clazz.getWaitListCap();

			int enrolledNum = 0;
			int waitCap = 0;
			int enrollCapNum = 0;
			int waitTotalNum = 0;
			int availableSeats = 0;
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
			if (!HttpUtil.isBlank(waitListAvail)) {
				int parseInt4 = Integer.parseInt(waitListAvail);
				availableSeats = parseInt4;
			}
			
			if (waitTotalNum > 0 && waitCap > 0) {
				if (waitTotalNum < waitCap) {
					result = true;
				}								
			}
		}
		catch (Exception e) {
			e.printStackTrace();

		}	
		return result;
	}

	/**
	 * Applies the same timestamp and interval rule as clearExpiredEnrollments, but to the list
	 * passed in. A null list or an unparsable timestamp is caught and ignored.
	 */
	public static void clearListIfExpired(List list) {
		/*
		 * Clear the list if it's expired.
		 */
		try {						
			String timestamp = AppState.getCachedValue(IntentExtras.ENROLLMENT_TIMESTAMP);
			if (HttpUtil.isBlank(timestamp)) {
				list.clear();
			}
			else {
				long enrollTime = Long.parseLong(timestamp);
				if (enrollTime < System.currentTimeMillis() - IntentExtras.pollIntervalMillis) {
					list.clear();				
				}
			}
		}
		catch (Exception e) {
			// Ignore
		}
	}
	
	/**
	 * True when enrollment has reached its cap and the wait list still has room. For example, 30
	 * enrolled of 30 with 2 waiting of 10 gives true, while 25 of 30 gives false. Blank fields
	 * count as 0, so a section with no caps at all gives false. Non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	public static boolean isOpenForEnrollment(ClassSection clazz) {
		boolean result = false;

		String enrollTotal = clazz.getEnrollmentTotal();
		String enrollCap = clazz.getEnrollmentCap();
		String waitTotal = clazz.getWaitListTotal();
		String wlCap = clazz.getWaitListCap();

		int enrolledNum = 0;
		int waitCap = 0;
		int enrollCapNum = 0;
		int waitTotalNum = 0;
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
		
		if (enrolledNum >= enrollCapNum && waitTotalNum < waitCap) {
			result = true;
		}
		return result;
	}

	/*
	 * Function runs on a background thread.
	 */
	protected List fetchEnrollments(Object... arg0) {

		// Runs first so that an expired list is emptied and then refetched below.
		clearExpiredEnrollments();
		
		// A non-empty, unexpired list is returned without a request. A blank user ID or base URL
		// also skips the network.
		if (AppState.enrollments.size() == 0 && !HttpUtil.isBlank(userId) && !HttpUtil.isBlank(baseUrl)) {
			String url = baseUrl.trim() + "/currentEnrollments/" + HttpUtil.urlEncode(userId);
			HttpRequest request = new HttpRequest(url.trim(), AuthProvider.getInstance());
			// With checkExpiry set, TaskBase.isCached picks the mode for this request's qualified
			// name; otherwise mode 0 is used.
			if (checkExpiry) {
				request.setMode(super.isCached(request.getQualifiedName()));	
			}
			else {
				request.setMode(0);				
			}
			request.setState(2009);
			NetworkResponse result = NetworkRequestHelper.sendRequest(request, Constants.TIMEOUT * 3L);

			if (result != null) {
				if (!result.hasError()) {
										
					ClassList list = ClassList.from(result.getValue());
					
					addEnrollments(list);
					
					// The timestamp is written only after a successful fetch, and it starts the
					// window that clearExpiredEnrollments checks next time.
					AppState.putCachedValue(IntentExtras.ENROLLMENT_TIMESTAMP, Long.toString(System.currentTimeMillis()));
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
					// Both this branch and the timeout branch below report "error" as progress in
					// addition to logging.
					reportProgress("error");
				}					
			}
			else {				
				Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
				reportProgress("error");
			}
		}

		return AppState.enrollments;
	}
	
	@Override
	protected Object doInBackground(Object[] args) {
		// Defer work to the fetchEnrollments() function.
		return this.fetchEnrollments(args);
	}
}
