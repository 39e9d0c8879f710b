/*
 * Returns DashboardNewsFragment.getTwitterAuthUrl as the task result from doInBackground and
 * ignores the execute parameters. loadValue is protected, so a subclass can replace the value
 * fetched.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class FragmentValueTask extends TaskBase {
	final DashboardNewsFragment fragment;

	public FragmentValueTask(DashboardNewsFragment fragment2) {
		fragment = fragment2;
	}

	protected String loadValue(Object... params) {
		return fragment.getTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Object result = loadValue(params);
		return result;
	}

}
