/*
 * Background task that asks the fragment for an authorization URL off the main thread and returns
 * it as the task result, for a subclass to act on in onPostExecute.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class RssFeedTwitterAuthUrlTask extends TaskBase {
	final RssFeedChildFragment fragment;

	public RssFeedTwitterAuthUrlTask(RssFeedChildFragment f) {
		fragment = f;
	}

	protected String fetchData(Object... params) {
		return fragment.getTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchData(params);
	}
}
