package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A background task that creates a set of videos by connecting to each list
 * provided by the user.
 */
class VideosFetchTask extends TwitterFeedTask {
	/**
	 * Owning fragment, held strongly; fragmentRef below only decides whether the view is still
	 * there to update.
	 */
	final DashboardVideosFragment fragment;

	/*
	 * Fragment that instantiated this task.
	 */
	private WeakReference fragmentRef;

	/*
	 * Number of videos to show.
	 */
	private int limit;

	/*
	 * Feed settings.
	 */
	private ConfigNode settings = null;

	/*
	 * Cache of fetched videos grouped by title.
	 */
	private Map videoCache = new HashMap();

	/**
	 * The feed counts as private only when its "private" setting equals "true" exactly, case
	 * included.
	 */
	public VideosFetchTask(DashboardVideosFragment fragment, DashboardVideosFragment fragmentRef,
			ConfigNode settings, int numberOfVideosToShow,
			boolean checkedState) {
		super(settings.getValue("url"), checkedState, settings.getValue(
				"private").equals("true"), fragment.sortOrder);

		this.fragment = fragment;
		// Set limit.
		this.limit = numberOfVideosToShow;
		// Save a weak reference to the video fragment
		this.fragmentRef = new WeakReference(fragmentRef);
		this.settings = settings;
	}

	protected void showVideos(FeedEntry[] nodes) {
		/*
		 * If there is something to show, add it to the cache as a group.
		 * Otherwise remove the cached group, if one exists.
		 */
		String key = "All-" + settings.getValue("title");
		// The shared map holds one group per feed title, under the key "All-" plus that title. An
		// empty or null result removes the stale group.
		if (nodes != null && nodes.length > 0) {
			AppState.allVideosGroupedByCalendar.put(key, videoCache);

		} else {
			if (AppState.allVideosGroupedByCalendar.containsKey(key))
				AppState.allVideosGroupedByCalendar.remove(key);
		}

		// The UI is touched only while the fragment is reachable and has a view. An empty result
		// leaves the list and its visibility unchanged.
		if (fragmentRef.get() != null) {
			View v = ((DashboardVideosFragment) fragmentRef
					.get()).getView();
			if (v != null) {
				fragment.showLoading(false);

				ExpandableListView videosLst = (ExpandableListView) v
						.findViewById(android.R.id.list);

				// Populate list view with videos, if any.
				if (nodes != null && nodes.length > 0) {
					fragment.adapter.appendVideos(nodes);
					videosLst.setVisibility(View.VISIBLE);
					// Expand all groups
					fragment.expandAllGroups();
				}
			}
		}
	}

	/**
	 * Functionality for each task is provided with individual implementations
	 * of this method.
	 */
	@Override
	protected FeedEntry[] runInBackground(Object... objects) {
		// Fetch the entries with the parent's implementation.
		FeedEntry[] nodes = super.runInBackground(objects);

		// Called from doInBackground, so videoCache is filled before showVideos stores it in the
		// shared map.
		videoCache = fragment.groupByTitle(nodes,
				settings.getValue("title"));

		return nodes;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return runInBackground(arg0);
	}

	/**
	 * A null result goes through unchanged and is handled as an empty feed.
	 */
	@Override
	protected void onPostExecute(Object arg0) {
		// Overriding super's onPostExecute so we can call
		// this.showVideos.
		showVideos((FeedEntry[]) arg0);
	}
}
