package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.AbsListView;

import com.net.http.util.HttpUtil;

class PagingScrollListener implements android.widget.AbsListView.OnScrollListener {
    final TabletEnrollmentScreen screen;
    PagingScrollListener(TabletEnrollmentScreen screen) {
        this.screen = screen;
    }
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
        if ( screen.isListMode() && !HttpUtil.isBlank(screen.mode) && screen.mode.equalsIgnoreCase("S") &&
                screen.listView != null && screen.listView.isShown() && screen.listContainer != null && !screen.loadingMore ) {
            // Loads the next page only while the row count lies in [pageStart, pageEnd) and is
            // below pageLimit.
            if ( totalItemCount < screen.pageEnd && totalItemCount >= screen.pageStart ) {
                // The bottom is reached when first visible plus visible count equals the total,
                // e.g. 15 + 5 == 20.
                if ( firstVisibleItem + visibleItemCount == totalItemCount && screen.pageEnd > screen.pageStart &&
                        totalItemCount < screen.pageLimit  ) {
                    // Set before requesting so further scroll callbacks don't request the same
                    // page again.
                    screen.loadingMore = true;
                    screen.pageNumber += 1;
                    TabletEnrollmentScreen.loadMoreCourses(screen,screen.pageNumber,totalItemCount);
                }
            }
        }
    }
    public void onScrollStateChanged( AbsListView view, int scrollState ) {

    }
}
