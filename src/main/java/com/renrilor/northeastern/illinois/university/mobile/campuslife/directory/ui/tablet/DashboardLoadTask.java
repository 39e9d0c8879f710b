/*
 * Starts the per-module load tasks for the dashboard tiles once the base sections loader finishes.
 * onPostExecute passes the result to loadTiles. On a tablet with no stored password and a refresh
 * target, loadTiles asks the screen to sync. Otherwise, if sections came back, it starts a loader
 * on the shared thread pool for each tile it recognizes. Each of those loaders redraws the grid
 * when done, which recounts the tile badges.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.Map;
import java.util.TreeSet;

class DashboardLoadTask extends LoadSectionsTask {
    final TabletDashboardScreen screen;
    protected boolean forceReload;
    private TabletDashboardScreen refreshTarget;
    private boolean ignoreCache;

    public DashboardLoadTask(TabletDashboardScreen parentScreen, TabletDashboardScreen dashboardScreen, String url, boolean forceReload, boolean ignoreCache) {
        super(url, forceReload, ignoreCache);
        this.screen = parentScreen;
        this.refreshTarget = dashboardScreen;
        this.ignoreCache = ignoreCache;
        this.forceReload = forceReload;
    }


    /**
     * Returns early if the screen is closing, since the loaders started below would redraw it.
     */
    protected void loadTiles(Map sections) {
        if (this.screen.isFinishing()) {
            return;
        }


        // The sync branch takes precedence: when it runs, no tile loaders are started even if
        // sections were returned.
        if (TabletDashboardScreen.isTablet
                && (HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword)))
                && refreshTarget != null) {
            this.refreshTarget.syncIfNeeded();
        } else if (sections != null && sections.size() > 0) {
            // Start the matching load task for every tile shown on the dashboard.
            for (DashboardItem gridItem : (TreeSet<DashboardItem>) TabletDashboardScreen.gridItems){
                // Tiles are matched by title against the localized module strings, ignoring case,
                // and titles that match none start nothing. Each loader gets this task's
                // forceReload but always true for ignoreCache.
                if (gridItem.title.equalsIgnoreCase(screen.getString(R.string.assignments)))
                    new AssignmentsLoadTask(screen, screen, TabletDashboardScreen.currentUrl, this.forceReload, true)
                            .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                else if (gridItem.title.equalsIgnoreCase(screen.getString(R.string.grades)))
                    new GradesLoadTask(screen, screen, TabletDashboardScreen.currentUrl, this.forceReload, true)
                            .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                else if (gridItem.title.equalsIgnoreCase(screen.getString(R.string.discussions))) {
                    // With discussionsV2 on, a DashboardRefreshTask replaces the discussions
                    // loader.
                    if (AppState.discussionsV2)
                        new DashboardRefreshTask(screen, screen, TabletDashboardScreen.currentUrl, this.forceReload, true)
                                .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                    else
                        new DiscussionsLoadTask(screen, screen, TabletDashboardScreen.currentUrl, this.forceReload, true)
                                .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                } else if (gridItem.title.equalsIgnoreCase(screen.getString(R.string.announcements)))
                    new DashboardAnnouncementsLoadTask(screen, screen, TabletDashboardScreen.currentUrl, this.forceReload, true)
                            .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }
        }
    }


    /**
     * The result is cast to Map, so the base loader must return a Map or null; a null or empty map
     * skips the tile loaders.
     */
    protected void onPostExecute(Object result) {
        loadTiles((Map) result);
    }
}
