/*
 * When the URL that SportsTwitterAuthUrlTask returns from its background step is not blank,
 * AuthenticationLaunchTask opens AuthenticationWebScreen for a result and passes the URL in the
 * webUrl extra. A blank URL opens nothing.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AuthenticationWebScreen;
import com.net.http.util.HttpUtil;

/**
 * Gets the authentication URL through SportsTwitterAuthUrlTask, then opens the web screen with that URL.
 */
class AuthenticationLaunchTask extends SportsTwitterAuthUrlTask {

	final SportsChildFragment fragment4;

	public AuthenticationLaunchTask(SportsChildFragment fragment,
			Context applicationContext) {
		super(fragment);
		this.fragment4 = fragment;
	}

	protected void launchAuthentication(String url) {
		// A null or blank URL returns quietly, with no error and no screen.
		if (!HttpUtil.isBlank(url)) {

			Intent i = new Intent(fragment4.getActivity(),
					AuthenticationWebScreen.class);
			i
					.putExtra(IntentExtras.webUrl,
							url);

			// windowDays is the request code, so the activity's onActivityResult gets that same
			// number back when the web screen finishes.
			fragment4.getActivity().startActivityForResult(i,
					fragment4.windowDays);

		}

	}

	@Override
	protected void onPostExecute(Object result) {
		launchAuthentication((String) result);
	}
}
