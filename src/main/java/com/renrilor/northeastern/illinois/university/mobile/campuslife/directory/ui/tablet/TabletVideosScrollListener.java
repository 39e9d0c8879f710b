/*
 * Pauses the screen's image loader while the list is flinging and resumes it for any other scroll
 * state, idle or touch scrolling, so images load only while the list is slow or still.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

class TabletVideosScrollListener implements AbsListView.OnScrollListener {
    final TabletVideosNewsScreen screen;

    TabletVideosScrollListener(TabletVideosNewsScreen screen) {
	this.screen = screen;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
	if (newState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	    this.screen.imageLoader.setPaused(true);
	} else {
	    this.screen.imageLoader.setPaused(false);
	}
    }
};
