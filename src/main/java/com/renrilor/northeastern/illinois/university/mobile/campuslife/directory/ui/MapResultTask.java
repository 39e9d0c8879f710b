package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

class MapResultTask extends LoadSectionsTask {
    final HomeScreen screen;
    final String query;
    final boolean flag;

    MapResultTask(HomeScreen screen, String url, boolean useDetail, boolean notifyModel, String query, boolean flag) {
        super(url, useDetail, notifyModel);
        this.screen = screen;
        this.query = query;
        this.flag = flag;
    }

    /**
     * An empty or null map only refreshes the home container. A non-empty one starts a follow-up
     * load, and that load does the refresh.
     */
    protected void onMapResult(Map result) {
        // Skips all work once the screen is gone or finishing.
        if (this.screen != null && this.screen.getApplicationContext() != null && !this.screen.isFinishing()) {
            if (result == null || result.size() <= 0) {
                if (this.screen != null && this.screen.getApplicationContext() != null && !this.screen.isFinishing()) {
                    if (HomeScreen.pagerAdapter != null) {
                        this.screen.viewPager.getAdapter().notifyDataSetChanged();
                    } else if (HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && (HomeScreen.contentContainer instanceof ListView)) {
                        ((BaseAdapter) ((ListView) HomeScreen.contentContainer).getAdapter()).notifyDataSetChanged();
                    }
                }
            } else {
                // Passes the query as the follow-up's URL, and the follow-up always notifies.
                new MapResultFollowUpTask(this, this.query, this.flag, true).execute();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onMapResult((Map) result);
    }
}
