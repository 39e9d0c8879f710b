/*
 * Background task that loads threaded discussions in "descending" order. When it finishes it
 * refreshes the dashboard grid, unless the screen is finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermThreadedDiscussionsTask;

public class DashboardRefreshTask extends TermThreadedDiscussionsTask {
    final DashboardScreen dashboardScreen;

    private DashboardScreen screen;

    public DashboardRefreshTask(DashboardScreen dashboardScreen, DashboardScreen screen, String url, boolean useCache, boolean secured) {
        super(url, useCache, secured, "descending");
        this.dashboardScreen = dashboardScreen;
        this.screen = screen;
    }

    @Override
    protected void onPostExecute(Object object) {
        // The result object is not read here; the grid adapter is only told to redraw from its own
        // data.
        if (!dashboardScreen.isFinishing()) {
            if (dashboardScreen.gridAdapter != null) {
                dashboardScreen.gridAdapter.notifyDataSetChanged();
            }

        }
    }

}
