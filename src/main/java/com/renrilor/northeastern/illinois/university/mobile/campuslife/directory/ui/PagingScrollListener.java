/*
 * Requests the next result page when the list is scrolled to its last row. Every condition must
 * hold: network available, no load in progress, at least one full page shown, more results than
 * one page, and fewer rows than both loadedCount and the scroll threshold.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.AbsListView;

class PagingScrollListener implements AbsListView.OnScrollListener 
{
	final ClassesScreen screen;
	
	PagingScrollListener(ClassesScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// if we went to bottom, just load more 
		if (screen.isNetworkAvailable() && 
				!screen.loading && 
				totalItemCount < screen.loadedCount &&
				totalItemCount >= screen.pageSize &&
				firstVisibleItem + visibleItemCount == totalItemCount && 
				screen.loadedCount > screen.pageSize &&
				totalItemCount < screen.scrollThreshold) { 
			// Set before the request so repeated scroll events don't ask for the same page twice;
			// it is cleared when search results are shown.
			screen.loading = true;
			screen.pageNumber++;
			screen.loadMoreIfNeeded(screen.pageNumber, totalItemCount); 
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// doing nothing here
	}
	
}
