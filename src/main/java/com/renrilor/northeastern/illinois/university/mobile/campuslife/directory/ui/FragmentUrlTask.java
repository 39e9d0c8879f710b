package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

/**
 * Base task whose background step returns the fragment's Twitter authentication URL; subclasses
 * act on it in onPostExecute.
 */
class FragmentUrlTask extends TaskBase {
	final DashboardVideosFragment fragment;
	
	/**
	 * Main constructor.
	 * @param owner screen that started this task.
	 */
	public FragmentUrlTask(DashboardVideosFragment owner) {
		fragment = owner;
	}

	/**
	 * This is where the functionality introduced by this task is implemented.
	 * Simply returns the authentication URL.
	 * @param params List of objects needed by this call.
	 */
	protected String loadUrl(Object... params) {
		// The returned value becomes the task's result.
		return fragment.buildTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadUrl(arg0);
	}
}
