/*
 * Works like SportsDateGroupTask, but loads through TwitterFeedTask and groups the results with
 * the fragment's groupByDate. runInBackground stores the grouping in groups off the UI thread.
 * Then showResults publishes it in AppState.groupedFeeds under the fragment's title and, if the
 * weakly held fragment still has a view, builds a SportsGroupAdapter.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class SportsGroupedLoadTask extends TwitterFeedTask {
	public SportsGroupedLoadTask(SportsChildFragment fragment, SportsChildFragment f, int listMode,
			boolean loadMore) {
		super(fragment.url, loadMore,
				fragment.privateFlag.equals("true"), fragment.sortOrder);
		this.fragment = fragment;
		this.listMode = listMode;
		fragmentRef = new WeakReference(f);
	}

	final SportsChildFragment fragment;
	/**
	 * Starts empty; an empty map leaves the list untouched in showResults.
	 */
	private Map groups = new HashMap();

	private int listMode;
	private WeakReference fragmentRef;

	protected void showResults(FeedEntry[] results) {
		// Non-empty results store groups under the title; otherwise that title's entry is removed.
		if (results != null && results.length > 0)
			AppState.groupedFeeds.put(fragment.title,
					groups);
		else
			AppState.groupedFeeds.remove(fragment.title);
		SportsChildFragment fragment = null;
		if (fragmentRef.get() != null) {
			fragment = (SportsChildFragment) fragmentRef.get();
			View fragView = fragment.getView();
			if (fragView != null) {
				this.fragment.updateViews(false, fragView);
				// updateViews has already run, so an empty grouping still refreshes the views but
				// sets no adapter.
				if (!groups.isEmpty()) {
					ExpandableListView ev = (ExpandableListView) fragView
							.findViewById(android.R.id.list);
					ev.setAdapter(new SportsGroupAdapter(this.fragment,
							this.fragment.getActivity(), groups, listMode));
					ev.setVisibility(View.VISIBLE);
					this.fragment.expandAllGroups();
				}
			}
		}
	}

	@Override
	protected FeedEntry[] runInBackground(Object... params) {

		FeedEntry[] results = super.runInBackground(params);
		// Grouping runs here on the background thread, before onPostExecute hands the results to
		// showResults.
		groups = fragment.groupByDate(results);
		return results;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((FeedEntry[]) result);
	}
}
