/*
 * Refreshes announcements for the dashboard through the inherited load task with a descending
 * sort. onPreExecute empties AppState.announcementsCache before loading, and onPostExecute has the
 * grid adapter redraw so its cells start fresh badge counts.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

public class AnnouncementsLoadTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.AnnouncementsLoadTask
{
	final DashboardScreen screen;
	public AnnouncementsLoadTask(DashboardScreen screen, DashboardScreen parentScreen, String url, boolean reverse, boolean cache) {
		super(url, reverse, cache, "descending");
		this.screen = screen;
		this.parentScreen = parentScreen;
	}
	
	private DashboardScreen parentScreen;
	
	@Override
	protected void onPostExecute(Object result) {
		// No redraw happens once the screen is finishing or before its adapter exists.
		if (!screen.isFinishing()) {
			if (screen.gridAdapter != null) {
				screen.gridAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		AppState.announcementsCache.clear();
	}

}
