/*
 * Pages in more search results as the search list is scrolled to its end. This happens only while
 * the screen is in mode S, the list is shown and no load is running.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

import com.net.http.util.HttpUtil;

class PagingScrollListener implements android.widget.AbsListView.OnScrollListener {
    final TabletEnrollmentScreen screen;
    PagingScrollListener(TabletEnrollmentScreen screen) {
        this.screen = screen;
    }
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
        if ( !HttpUtil.isBlank(screen.mode) && screen.mode.equalsIgnoreCase("S") &&
                screen.searchList != null && screen.searchList.isShown() && !screen.loadingMore ) {
            // Loads the next page only while fewer rows than the search total are shown.
            if ( totalItemCount < screen.totalCount ) {
                // Requires the last visible row to be the last loaded row. Example: 20 rows loaded
                // out of 50, first visible 12 and 8 visible gives 20, so the page index rises by
                // one and loading starts at offset 20.
                if ( firstVisibleItem + visibleItemCount == totalItemCount ) {
                    // Set before the load so further scroll events don't request the same page
                    // again.
                    screen.loadingMore = true;
                    screen.pageIndex += 1;
                    screen.loadMoreIfNeeded(screen.pageIndex,totalItemCount);
                }
            }
        }
    }
    public void onScrollStateChanged( AbsListView view, int scrollState ) {

    }
}
