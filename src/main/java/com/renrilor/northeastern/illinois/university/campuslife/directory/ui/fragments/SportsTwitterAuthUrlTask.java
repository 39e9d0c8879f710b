/*
 * Gets the authentication URL by calling the fragment's getTwitterAuthUrl from doInBackground,
 * ignoring params. Subclasses such as AuthenticationLaunchTask act on the returned string.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class SportsTwitterAuthUrlTask extends TaskBase {

	final SportsChildFragment fragment;

	public SportsTwitterAuthUrlTask(SportsChildFragment fragment) {
		this.fragment = fragment;
	}

	protected String loadUrl(Object... params) {
		return fragment.getTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadUrl(params);
	}

}
