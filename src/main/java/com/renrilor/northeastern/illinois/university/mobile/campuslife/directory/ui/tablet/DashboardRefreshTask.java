/*
 * Runs the inherited discussions fetch in descending order. When it completes and the dashboard is
 * still open, the screen's grid adapter is refreshed so the grid re-reads its data.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermThreadedDiscussionsTask;

/**
 * Reloads discussions
 * 
 */
public class DashboardRefreshTask extends TermThreadedDiscussionsTask {
	final TabletDashboardScreen screen;
	private TabletDashboardScreen dashboard;
	
	public DashboardRefreshTask(TabletDashboardScreen screen, final TabletDashboardScreen activity, String pageToken,  boolean useAuth, boolean doRefresh) {

		super(pageToken, useAuth, doRefresh, "descending");

		this.screen = screen;
		dashboard = activity;


	}

	
	@Override
    protected void onPostExecute(Object x) {
		// The background result is ignored; only the finishing check and a non-null adapter decide
		// whether the redraw runs.
		if (!this.screen.isFinishing()) {
			if (this.screen.gridAdapter != null) {
				this.screen.gridAdapter.notifyDataSetChanged();
			}
		}
    } 
}
