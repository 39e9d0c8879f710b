/*
 * Refreshes a feed through the inherited runInBackground and groups the entries by date on the
 * worker thread. On the UI thread it then caches the groups under the fragment's title and, if any
 * exist, attaches a FeedItemsAdapter and expands every group. Unlike the load task, it passes no
 * window-days argument to its parent. The view fragment is held weakly, so a released fragment
 * skips the list update but still updates the cache.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class FeedRefreshTask extends TwitterFeedTask {
	final RssFeedChildFragment fragment;
	private WeakReference viewRef;
	private int imageResId;
	private Map groups = new HashMap();

	public FeedRefreshTask(RssFeedChildFragment f, RssFeedChildFragment view, int imageResId2, boolean doGroup) {
		// itemPrivate is true only when it equals the lowercase string "true" exactly.
		super(f.feedUrl, doGroup, f.itemPrivate.equals("true"), f.sortOrder);
		fragment = f;
		this.imageResId = imageResId2;
		viewRef = new WeakReference(view);
	}

	protected void showResults(FeedEntry[] items) {

		if (items != null && items.length > 0) {
			// The cache holds the date-grouped map; a null or empty result removes the stale entry
			// instead.
			AppState.feedCache.put(fragment.itemTitle, groups);
		} else {
			AppState.feedCache.remove(fragment.itemTitle);
		}

		if (viewRef.get() != null) {
			View view = ((RssFeedChildFragment) viewRef.get()).getView();

			if (view != null) {
				ExpandableListView listView = null;
				fragment.updateLoadingState(false, view);

				// An empty grouping leaves the list as it was, after the loading indicator is
				// cleared.
				if (!groups.isEmpty()) {
					listView = (ExpandableListView) view.findViewById(android.R.id.list);
					FeedItemsAdapter adapter = new FeedItemsAdapter(fragment, fragment.getActivity(), groups, imageResId);
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
					fragment.expandAllGroups();

				}

			}
		}
	}

	@Override
	protected FeedEntry[] runInBackground(Object... params) {
		FeedEntry[] feedItems = super.runInBackground(params);
		// groups is assigned here, before onPostExecute, so showResults reads the finished
		// grouping.
		groups = fragment.groupByDate(feedItems);
		return feedItems;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		FeedEntry[] entries = (FeedEntry[]) result;
		showResults(entries);
	}
}
