/*
 * Long-click handler for video items that consumes every long click.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class VideosLongClickListener implements View.OnLongClickListener {
	final DashboardVideosFragment dashboardVideosFragment;

	VideosLongClickListener(DashboardVideosFragment dashboardVideosFragment) {
		super();
		this.dashboardVideosFragment = dashboardVideosFragment;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long click as handled, so no further long-click handling runs.
		return true;
	}
}
