package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that represents a simple instance of an asynch task
 * that loads media/rss feeds
 *
 */
class NewsChildSimpleLoader extends TwitterFeedTask {
	/**
	 * Runs off the UI thread; runInBackground also fills results as a side effect.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onResultsReady((FeedEntry[]) result);
	}
	
	final NewsChildFragment owner;
	private WeakReference fragmentRef;
	private int mode;
	private Map results = new HashMap();
	public NewsChildSimpleLoader(NewsChildFragment owner, NewsChildFragment fragment, int mode, boolean isFeed) {
		super(owner.url, isFeed, 
				owner.itemPrivate.equals("true"), owner.sortOrder);
		this.mode = mode;
		this.fragmentRef = new WeakReference<NewsChildFragment>(fragment);
		this.owner = owner;
	}

	/**
	 * Grouping by date happens on the background thread. results is replaced with whatever
	 * groupByDate returns for these items.
	 */
	@Override
	protected FeedEntry[] runInBackground(Object... parms) {
		FeedEntry[] items =  super.runInBackground(parms);
		results = owner.groupByDate(items);
		return items;
	}
	
	/**
	 * The cache is updated before the fragment check, so feedCache under owner.title reflects the
	 * latest fetch even when the screen is gone. Null or empty items evict the entry.
	 */
	protected void onResultsReady(FeedEntry[] items) {
		boolean hasResults = (items != null)&& (items.length > 0);
		
		//save in memory cache for use later
		if (hasResults)
			AppState.feedCache.put(owner.title, results);
		else
			AppState.feedCache.remove(owner.title);
		// The fragment is held weakly. Without a fragment or view there is nothing to update.
		NewsChildFragment f = (NewsChildFragment) fragmentRef.get();
		if (f == null)
			return;
		View view = f.getView();
		if (view == null)
			return;
		
		owner.updateLoadingState(false, view);
		// The loading state is already cleared, so an empty result still hides the indicator.
		if (results.isEmpty())
			return;
		
		final ExpandableListView listView = 
				(ExpandableListView) view.findViewById(android.R.id.list);
		NewsGroupAdapter adapter = new NewsGroupAdapter(owner, owner.getActivity(), results, mode);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		owner.expandAllGroups();
	}


}
