package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;

/**
 * Takes the URL from FragmentValueTask and opens AuthenticationWebScreen; its result returns to
 * the activity under the fragment's rssWindowDays, which its siblings also use as the request code.
 */
class AuthUrlTask extends FragmentValueTask
{
	final DashboardNewsFragment authFragment;

	public AuthUrlTask(DashboardNewsFragment frag, Context ctx) {
		super(frag);
		authFragment = frag;
	}

	protected void launchAuthScreen(String url) {
		// A blank URL opens nothing.
		if (!HttpUtil.isBlank(url)) {
			Intent welcome = new Intent(authFragment.getActivity(),
					AuthenticationWebScreen.class);
			welcome.putExtra(IntentExtras.webUrl, url);
			authFragment.getActivity().startActivityForResult(welcome, authFragment.rssWindowDays);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		launchAuthScreen((String) result);
	}
}
