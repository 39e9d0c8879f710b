/*
 * Fetches an authorization URL in the background through the inherited task, then on the UI thread
 * opens AuthenticationWebScreen with that URL in the webUrl extra.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.content.Intent;

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AuthenticationWebScreen;

class AuthRedirectTask extends RssFeedTwitterAuthUrlTask {

    final RssFeedChildFragment fragment;

    public AuthRedirectTask(RssFeedChildFragment f,
	    Context context) {
	super(f);
	fragment = f;
    }

    /**
     * A blank URL does nothing. The result comes back to the activity under fragment.windowDays.
     */
    protected void openAuthentication(String uri) {
	if (!HttpUtil.isBlank(uri)) {
	    Intent intent = new Intent(fragment.getActivity(),
		    AuthenticationWebScreen.class);
	    intent.putExtra(IntentExtras.webUrl, uri);
	    // The request is started on the activity rather than the fragment, so the result goes to
	    // the activity's onActivityResult.
	    fragment.getActivity().startActivityForResult(intent,
		    fragment.windowDays);
	}
    }

    @Override
    protected void onPostExecute(Object result) {
	// The cast holds because the parent's doInBackground returns the String from fetchData.
	openAuthentication((String) result);
    }
}
