/*
 * Loads a feed in the background through the inherited fetchEvents and groups the entries by date
 * through the fragment. Then, on the UI thread, it caches the groups under the fragment's title
 * and fills the list with a FeedItemsAdapter. fetchEvents must assign groups on the worker thread
 * before onPostExecute reads them. The view fragment is held weakly: once it is gone the UI step
 * is skipped, but the cache is still updated.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class FeedLoadTask extends EventListTask {
	final RssFeedChildFragment fragment;
	private WeakReference viewRef;
	private int imageResId;
	private Map groups = new HashMap();

	public FeedLoadTask(RssFeedChildFragment f, RssFeedChildFragment view, int imageResId, boolean doGroup) {
		// itemPrivate counts as true only for the exact lowercase string "true".
		super(f.feedUrl, doGroup, f.itemPrivate.equals("true"), f.sortOrder, f.windowDays);
		fragment = f;
		viewRef = new WeakReference(view);
		this.imageResId = imageResId;
	}

	protected void showResults(FeedEntry[] items) {

		if (items != null && items.length > 0) {
			// The grouped map is cached, not the raw array, and a null or empty result removes any
			// earlier entry for this title.
			AppState.feedCache.put(fragment.itemTitle, groups);
		} else {
			AppState.feedCache.remove(fragment.itemTitle);
		}

		if (viewRef.get() != null) {
			View view = ((RssFeedChildFragment) viewRef.get()).getView();

			if (view != null) {
				ExpandableListView listView = null;
				fragment.updateLoadingState(false, view);

				// With no groups, only the loading state changes, and the list keeps whatever it
				// showed before.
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
	protected FeedEntry[] fetchEvents(Object... args) {
		FeedEntry[] events = super.fetchEvents(args);
		groups = fragment.groupByDate(events);
		return events;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchEvents(arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		FeedEntry[] entries = (FeedEntry[]) result;
		showResults(entries);
	}
}
