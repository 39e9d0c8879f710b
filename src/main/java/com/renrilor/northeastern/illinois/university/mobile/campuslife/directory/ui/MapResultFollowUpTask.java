package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermAnnouncementsTask;

class MapResultFollowUpTask extends TermAnnouncementsTask {
    final MapResultTask outer;

    MapResultFollowUpTask(MapResultTask outerInstance, String url, boolean useDetail, boolean notifyModel) {
        super(url, useDetail, notifyModel);
        this.outer = outerInstance;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Uses the same lock as the other home refresh tasks.
        synchronized (AppState.syncLock) {
            // Skips UI and preference work once the screen is gone or finishing.
            if (this.outer.screen != null && this.outer.screen.getApplicationContext() != null && !this.outer.screen.isFinishing()) {
                if (HomeScreen.pagerAdapter != null) {
                    this.outer.screen.viewPager.getAdapter().notifyDataSetChanged();
                } else if (HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && (HomeScreen.contentContainer instanceof ListView)) {
                    ((BaseAdapter) ((ListView) HomeScreen.contentContainer).getAdapter())
                            .notifyDataSetChanged();
                }
                this.outer.screen.updateHeaderIcons();
                // Stores the unread count as a string after the refresh, so it reflects the data
                // that was just loaded.
                AppState.setPreference(this.outer.screen, IntentExtras.pullCountAnnouncements,
                        String.valueOf(NotificationsScreen.countUnreadItems(this.outer.screen)));
            }
            return;
        }
    }
}
