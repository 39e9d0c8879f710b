/*
 * Pauses thumbnail loading on the sports news screen while the list is being flung, and resumes it
 * for any other scroll state, idle or touch scroll.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

class SportsNewsScrollListener implements AbsListView.OnScrollListener {
    final TabletSportsNewsScreen screen;

    SportsNewsScrollListener(TabletSportsNewsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // nothing to do at this time
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Every state change sets the flag, so leaving a fling always unpauses loading.
        if (scrollState == SCROLL_STATE_FLING)
        {
            screen.thumbnailLoader.setPaused(true);
        }
        else
        {
            screen.thumbnailLoader.setPaused(false);
        }
    }
}
