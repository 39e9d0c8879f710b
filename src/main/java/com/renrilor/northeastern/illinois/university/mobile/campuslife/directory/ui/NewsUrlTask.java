/*
 * Fetches the owner fragment's Twitter authorization URL in the background and returns it as the
 * task result, which AuthRedirectTask then opens.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class NewsUrlTask  extends TaskBase {
	
	final NewsChildFragment owner;
	
	public NewsUrlTask(NewsChildFragment owner) {
		this.owner = owner;
	}
	
	protected String loadUrl(Object...params) {
		return owner.getTwitterAuthUrl();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadUrl(params);
	}
}
