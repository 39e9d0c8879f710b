package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;

/**
 * Gets the authentication URL in the background through FragmentUrlTask, then opens it in
 * AuthenticationWebScreen.
 */
class AuthenticationLaunchTask extends FragmentUrlTask {
	final DashboardVideosFragment fragment3;
	public AuthenticationLaunchTask(DashboardVideosFragment fragment2, Context context) {
		// This task is associated with this screen
		super(fragment2);
		fragment3 = fragment2;	
	}

	/**
	 * Opens given URL inside an activity.
	 * @param url authentication URL.
	 */
	protected void openAuthentication(String url) {
		// Don't do anything for blank URLs.
		if (!HttpUtil.isBlank(url)) {
			// Open the authentication page in the embedded browser.
			Intent intent = new Intent(fragment3.getActivity(), AuthenticationWebScreen.class);
			// The result reaches the activity with fragment3.dayWindow as its request code.
			intent.putExtra(IntentExtras.webUrl, url);
			
			// Open the screen.
			fragment3.getActivity().startActivityForResult(intent, fragment3.dayWindow);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null or blank result opens nothing.
		openAuthentication((String) result);
	}	
}
