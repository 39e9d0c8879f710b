/*
 * Runs NewsUrlTask's background lookup and, when a URL comes back, opens AuthenticationWebScreen
 * with it for a result.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;

class AuthRedirectTask extends NewsUrlTask {
	
	final NewsChildFragment owner2;
	public AuthRedirectTask(NewsChildFragment owner, Context context) {
		super(owner);
		this.owner2 = owner;
	}
	
	protected void openAuthScreen(String url) {
		if (!HttpUtil.isBlank(url)) {
			Intent launcher = new Intent(owner2.getActivity(), AuthenticationWebScreen.class);
			launcher.putExtra(IntentExtras.webUrl, url);
			// The owner's days field is used as the request code, so the result comes back under
			// that number.
			owner2.getActivity().startActivityForResult(launcher, owner2.days);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		openAuthScreen((String) result);
	}
}
