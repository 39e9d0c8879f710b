/*
 * Scroll handler for the image grid that pauses the fragment's image fetcher while the grid is
 * flinging. It unpauses the fetcher for any other scroll state, that is touch scrolling or idle.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {

    final ImageGridFragment fragment;

    GridScrollListener(ImageGridFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            fragment.imageFetcher.setPauseWork(true);
        } else {
            fragment.imageFetcher.setPauseWork(false);
        }
    }


    /**
     * Per-position scroll updates are not used; only scroll state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
