/*
 * Refreshes discussions for the dashboard through the inherited load task with a descending sort.
 * onPreExecute clears AppState.discussionsCache first, and onPostExecute has the grid adapter
 * redraw so its cells recount their badges.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

public class DashboardDiscussionsLoadTask extends
		com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionsLoadTask {
	final DashboardScreen screen;
	private DashboardScreen parentScreen;

	public DashboardDiscussionsLoadTask(DashboardScreen screen, DashboardScreen parentScreen,
			String url, boolean cache, boolean reverse) {
		super(url, cache, reverse, "descending");
		this.screen = screen;
		this.parentScreen = parentScreen;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The adapter is left alone if the screen is finishing or has no adapter yet.
		if (!screen.isFinishing()) {
			if (screen.gridAdapter != null) {
				screen.gridAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected void onPreExecute() {
		AppState.discussionsCache.clear();
	}

}
