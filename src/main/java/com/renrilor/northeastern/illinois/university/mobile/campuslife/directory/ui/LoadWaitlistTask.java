/*
 * Clears the shared waitlist before the inherited cart task runs. If the screen is still open, any
 * non-empty result replaces it with a copy, and a null or empty result leaves it empty.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.ArrayList;
import java.util.List;

class LoadWaitlistTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.ShoppingCartTask {

	private EnrollmentDetailScreen screen;
	private boolean flag;
	
	public LoadWaitlistTask(EnrollmentDetailScreen screen, String term, String duration, boolean flag) {
		super(term, duration, true);
		this.screen = screen;
		this.flag = flag;
	}
	
	protected void onCartLoaded(List classes) {
		if(!screen.isFinishing()) {
			if(classes != null && classes.size() > 0) {
				// A new list is assigned instead of filling the cleared one, so anything holding
				// the old list keeps seeing it empty.
				com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.waitlist = new ArrayList(classes);
			}
		}    	
	}
	
	protected void onPreExecute() {
		com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.waitlist.clear();
	}

	protected void onPostExecute(Object result) {
		onCartLoaded((List) result);
	}	
}
