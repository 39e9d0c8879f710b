/*
 * Marks every long press as handled by returning true, so no further long-click handling runs for
 * its view.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class EventsLongClickListener implements View.OnLongClickListener {
	final DashboardEventsFragment fragment;

	EventsLongClickListener(DashboardEventsFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onLongClick(View view) {
    	return true;
	}

}
