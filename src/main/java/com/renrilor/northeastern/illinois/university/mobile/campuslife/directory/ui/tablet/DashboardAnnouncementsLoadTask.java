/*
 * Dashboard variant of the shared announcements loader: it passes "descending" to the base loader
 * and clears the shared AppState.announcements list before running. Afterwards it asks the
 * dashboard grid to redraw, so the tile badges are counted again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AnnouncementsLoadTask;

public class DashboardAnnouncementsLoadTask extends AnnouncementsLoadTask {

    final TabletDashboardScreen screen;
    private TabletDashboardScreen dashboard;

    public DashboardAnnouncementsLoadTask(TabletDashboardScreen parentScreen, TabletDashboardScreen dashboardScreen, String url, boolean forceReload, boolean ignoreCache) {
        super(url, forceReload, ignoreCache, "descending");
        this.screen = parentScreen;
        this.dashboard = dashboardScreen;
    }

    protected void onPostExecute(Object result) {
        // Nothing is redrawn if the screen is finishing or has no grid adapter yet.
        if (screen.isFinishing()) return;
        if (this.screen.gridAdapter == null) return;
        screen.gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
        AppState.announcements.clear();
    }
}
