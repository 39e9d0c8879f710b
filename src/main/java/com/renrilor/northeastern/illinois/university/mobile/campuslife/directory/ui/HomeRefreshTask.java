package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionsLoadTask;

/**
 * Refreshes whichever home container is active once the discussions load finishes; the loaded
 * result itself is not used here.
 */
class HomeRefreshTask extends DiscussionsLoadTask {
    final HomeSectionsLoadTask outer;

    HomeRefreshTask(HomeSectionsLoadTask outerInstance, String url, boolean useDetail, boolean notifyModel, String model) {
        super(url, useDetail, notifyModel, model);
        this.outer = outerInstance;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Holds AppState.syncLock, which the other home refresh tasks also take, so their adapter
        // refreshes never overlap.
        synchronized (AppState.syncLock) {
            // Skips all UI work once the screen is gone or finishing.
            if (outer.screen != null && outer.screen.getApplicationContext() != null && !outer.screen.isFinishing()) {
                // The pager takes priority; the list view is only refreshed when there is no pager
                // adapter.
                if (HomeScreen.pagerAdapter != null) {
                    outer.screen.viewPager.getAdapter().notifyDataSetChanged();
                } else if (HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && (HomeScreen.contentContainer instanceof ListView)) {
                    ((BaseAdapter) ((ListView) HomeScreen.contentContainer).getAdapter())
                            .notifyDataSetChanged();
                }
                outer.screen.updateHeaderIcons();
            }
            return;
        }
    }
}
