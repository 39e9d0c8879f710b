/*
 * Fetches one configured feed and shows it in the news fragment. doInBackground runs fetchEvents,
 * which uses the EventListTask fetch and also groups the entries under the feed title.
 * onPostExecute passes the entries to showNews. A non-empty result is cached in
 * AppState.newsBySource under "All-" plus the title. While the weakly held fragment still has a
 * view, the entries are appended to the adapter and all groups are expanded; if nothing has
 * loaded, the message label shows instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class NewsLoadTask extends EventListTask {
	private ConfigNode feedSource;
	final DashboardNewsFragment fragment;
    private WeakReference fragmentRef;
	private int index;

	/**
	 * Replaced on each fetchEvents call; it holds at most one key, because groupByCategory puts
	 * every entry under the same "All-" plus title key.
	 */
	private Map newsByCategory = new HashMap();
    
    /**
     * fragment2 is only checked for liveness through a weak reference, while fragment is the one
     * whose loading state, adapter and views are updated.
     */
    public NewsLoadTask(DashboardNewsFragment fragment, DashboardNewsFragment fragment2, ConfigNode docSource, int index, boolean paged) {
		// The feed counts as private only when its "private" attribute equals "true". The
		// fragment's sortOrder and rssWindowDays are passed either way.
		super(docSource.getAttribute("url"), paged, docSource.getAttribute("private").equals("true"), fragment.sortOrder, fragment.rssWindowDays);
		this.fragment = fragment;
		this.fragmentRef = new WeakReference(fragment2); 
		this.index = index;
		this.feedSource = docSource;
	}
    
    /**
     * Every entry goes under one key: a displayTitle of "Campus" gives "All-Campus" holding all
     * entries in order. The blank check always passes because the key starts with "All-", and a
     * null list gives an empty map.
     */
    private Map groupByCategory(FeedEntry[] list, String displayTitle) {
    	Map result = new HashMap();
		if (list != null) {
			for(int i=0; i<list.length; i++) {
				FeedEntry entry = list[i];
				String subcategory = "All-";
				String category = displayTitle;
				ArrayList arr = (ArrayList)result.get(subcategory + category);
				
				if(arr != null) {
						arr.add(entry);
				} else {
					if(!HttpUtil.isBlank(subcategory + category)) {
						ArrayList newList = new ArrayList();
						newList.add(entry);
						result.put(subcategory + category, newList);
					}
				}
			}
		}
		return result;
    }
	
	protected void showNews(FeedEntry[] result) {
		// Uses the same key format as groupByCategory. An empty or null result leaves any earlier
		// cached array for this feed in place.
		String key = "All-" + feedSource.getAttribute("title");
		if (result != null && result.length > 0) {
			AppState.newsBySource.put(key, result);
		}
    	if (fragmentRef.get() != null) {
    		View rootView = ((DashboardNewsFragment) fragmentRef.get()).getView();
    		if (rootView != null) {
    	    	    // Loading ends before the result is checked, whether or not entries arrived.
    	    	    fragment.showLoading(false);
    					    ExpandableListView listView = (ExpandableListView)rootView.findViewById(android.R.id.list);
    					    TextView tv = (TextView)fragment.getView().findViewById(R.id.lblMsg);

						if (result != null && result.length > 0) {
							// Appends to entries already shown, so pages accumulate and are
							// re-sorted together.
							fragment.adapter.addNews(result);
							listView.setVisibility(View.VISIBLE);
						    tv.setVisibility(TextView.GONE);
							fragment.expandAllGroups();
						} else {
							// An empty page keeps earlier rows; the message shows only when the
							// adapter holds none.
							if (fragment.adapter.getVisibleNewsCount(0) < 1) {
								listView.setVisibility(View.GONE);
							    tv.setVisibility(TextView.VISIBLE);
							} else {
							    tv.setVisibility(TextView.GONE);
							}
						}
    		}
    	}
	}
	
	@Override
	protected FeedEntry[] fetchEvents(Object... params) {
		FeedEntry[] res = super.fetchEvents(params);
		// Runs inside the same call as the fetch, before the entries reach showNews.
		newsByCategory = groupByCategory(res, feedSource.getAttribute("title"));
		return res;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchEvents(params);
	}
	@Override
	protected void onPostExecute(Object result) {
		showNews((FeedEntry[])result);
	}

}
