/*
 * Consumes every long click by returning true, so the event counts as handled and nothing further
 * is done with it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
	final DashboardScreen screen;
	ConsumeLongClickListener(DashboardScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
