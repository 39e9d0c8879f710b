package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A background task that creates a set of videos by connecting to each list
 * provided by the user.
 */
class VideoListLoadTask extends EventListTask {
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
	 * The two fragment arguments may be different objects. The feed counts as private only when
	 * its "private" setting equals "true" exactly, case included.
	 */
	public VideoListLoadTask(DashboardVideosFragment fragment, DashboardVideosFragment fragmentRef,
			ConfigNode settings, int numberOfVideosToShow,
			boolean checkedState) {
		super(settings.getValue("url"), checkedState, settings.getValue(
				"private").equals("true"), fragment.sortOrder,
				fragment.rssWindowDays);

		this.fragment = fragment;

		// Save a weak reference to the video fragment
		this.fragmentRef = new WeakReference(fragmentRef);
		this.limit = numberOfVideosToShow;
		this.settings = settings;
	}

	protected void showVideos(FeedEntry[] nodes) {
		/*
		 * If there is something to show, add it to the cache as a group.
		 * Otherwise remove the cached group, if one exists.
		 */
		String key = "All-" + settings.getValue("title");
		// The shared map holds one group per feed title, under the key "All-" plus that title. An
		// empty or null result removes the stale group rather than keeping old videos.
		if (nodes != null && nodes.length > 0) {
			AppState.allVideosGroupedByCalendar.put(key, videoCache);

		} else {
			if (AppState.allVideosGroupedByCalendar.containsKey(key))
				AppState.allVideosGroupedByCalendar.remove(key);
		}

		// The UI is touched only while the fragment is reachable and has a view; the shared map
		// above is updated either way.
		if (fragmentRef.get() != null) {
			View v = ((DashboardVideosFragment) fragmentRef
					.get()).getView();
			if (v != null) {
				fragment.showLoading(false);

				ExpandableListView videosLst = (ExpandableListView) v
						.findViewById(android.R.id.list);
				TextView msgLabel = (TextView) v.findViewById(
						R.id.lblMsg);

				// Populate list view with videos, if any.
				if (nodes != null && nodes.length > 0) {
					fragment.adapter.appendVideos(nodes);
					videosLst.setVisibility(View.VISIBLE);
					msgLabel.setVisibility(View.GONE);
					// Expand all groups
					fragment.expandAllGroups();
				} else {
					// Hide list view if there's nothing to show!
					if (fragment.adapter.getVideoCount(0) < 1) {

						// The list is hidden only when no earlier task has added videos. Otherwise
						// an empty feed leaves earlier results showing.
						videosLst.setVisibility(View.GONE);
						msgLabel.setVisibility(View.VISIBLE);
					} else {
						msgLabel.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Functionality for each task is provided with individual implementations
	 * of this method.
	 */
	@Override
	protected FeedEntry[] fetchEvents(Object... objects) {
		// Fetch the entries with the parent's implementation.
		FeedEntry[] nodes = super.fetchEvents(objects);

		// Called from doInBackground, so videoCache is filled before onPostExecute passes the same
		// entries to showVideos.
		videoCache = fragment.groupByTitle(nodes,
				settings.getValue("title"));

		return nodes;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchEvents(arg0);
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
