package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ModuleLoadTask;

import java.util.TreeSet;

class HomeItemsTask extends ModuleLoadTask {
    private HomeScreen screen;

    public HomeItemsTask(HomeScreen screen) {
        super(screen);
        this.screen = screen;
    }

    /**
     * A null result means the load failed and shows a network toast. An empty set still counts as
     * success.
     */
    protected void onItemsLoaded(TreeSet result) {
        if (this.screen != null && this.screen.getApplicationContext() != null && !this.screen.isFinishing()) {
            if (result != null) {
                if (HomeScreen.pagerAdapter != null) {
                    this.screen.viewPager.getAdapter().notifyDataSetChanged();
                } else if (HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && (HomeScreen.contentContainer instanceof ListView)) {
                    ((BaseAdapter) ((ListView) HomeScreen.contentContainer).getAdapter()).notifyDataSetChanged();
                }
                // Sync starts only when a current message handler entry exists.
                if (ContentLookup.mapsModule.getCurrent() != null) {
                    this.screen.startSync();
                }

                this.screen.updateDashboardButton();

            } else {
                Toast.makeText(this.screen, this.screen.getResources().getString(R.string.msg_network),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onItemsLoaded((TreeSet) result);
    }
}
