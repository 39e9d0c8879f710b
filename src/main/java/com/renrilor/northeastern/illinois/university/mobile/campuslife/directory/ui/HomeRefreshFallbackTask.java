package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AnnouncementsLoadTask;

/**
 * Same refresh as HomeRefreshTask, but runs after the announcements load finishes.
 */
class HomeRefreshFallbackTask extends AnnouncementsLoadTask {
    final HomeSectionsLoadTask outer;

    HomeRefreshFallbackTask(HomeSectionsLoadTask outerInstance, String url, boolean useDetail, boolean notifyModel, String model) {
        super(url, useDetail, notifyModel, model);
        this.outer = outerInstance;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Uses the same lock as the other home refresh tasks so that concurrent completions update
        // the adapters one at a time.
        synchronized (AppState.syncLock) {
            // Skips all UI work once the screen is gone or finishing.
            if (outer.screen != null && outer.screen.getApplicationContext() != null && !outer.screen.isFinishing()) {
                if (HomeScreen.pagerAdapter != null) {
                    outer.screen.viewPager.getAdapter().notifyDataSetChanged();
                } else if (HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && (HomeScreen.contentContainer instanceof ListView)) {
                    ((BaseAdapter) ((ListView) HomeScreen.contentContainer).getAdapter())
                            .notifyDataSetChanged();
                }
                // Header icons are updated for both layouts, after the adapter refresh.
                outer.screen.updateHeaderIcons();
            }
            return;
        }
    }
}
