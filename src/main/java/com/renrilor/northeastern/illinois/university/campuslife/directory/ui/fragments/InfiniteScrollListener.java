package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Requests the next page when the list is scrolled to its end and more results remain.
 */
class InfiniteScrollListener
implements AbsListView.OnScrollListener
{
    final NotificationActionFragment fragment;
   
    InfiniteScrollListener(NotificationActionFragment actionFragment)
    {
        super();
    	fragment = actionFragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(this.fragment.isNetworkAvailable())
            {
                int groupCount = 0;
                
                try
                {
                	// Group headers are list rows too. groupCount is subtracted below to count
                	// only children, and it stays 0 if the cast fails.
                	ExpandableListView listView = (ExpandableListView)view;
                    if(listView != null)
                    {
                        NotificationListAdapter adapter = (NotificationListAdapter)listView.getExpandableListAdapter();
                        if(adapter != null)
                        {
                        	groupCount = adapter.getGroupCount();
                        }
                    }
                } catch(ClassCastException e)
                {
					e.printStackTrace();
                }

                // For example, with pageSize 20 and totalResults 55, two groups plus 20 children
                // give 22 rows. Scrolled to the bottom, 20 < 55, so the next page loads if
                // refreshInterval (the paging maximum) allows.
                if( !this.fragment.loading
                	&& totalItemCount - groupCount < this.fragment.totalResults
                	&& totalItemCount >= this.fragment.pageSize
                	&& firstVisibleItem + visibleItemCount == totalItemCount
                	&& this.fragment.totalResults > this.fragment.pageSize
                	&& totalItemCount-groupCount < this.fragment.refreshInterval )
                {
                    // Set before fetchNextPage so further scroll callbacks do not request the same page
                    // again. AnnouncementsRefreshTask.showItems clears it.
                    fragment.loading = true;
                    fragment.pageIndex++;
                    fragment.fetchNextPage(fragment.pageIndex, totalItemCount);
                }
            }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }
}
