/*
 * Fetches one configured sports feed in the background, groups it under a single title key, then
 * caches the entries and shows them in the sports fragment's list. doInBackground calls
 * fetchEvents, which fetches through the parent task and builds itemsByTitle. onPostExecute passes
 * the entries to showItems, which stores non-empty results in AppState.feedItemsByTitle and
 * appends them to the fragment's adapter.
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

class SportsItemsTask extends EventListTask {

	private int index;
	private ConfigNode params;

	private Map itemsByTitle = new HashMap();

	final DashboardSportsFragment dashboardSportsFragment;

	/**
	 * Weak, so a running fetch does not hold the fragment; showItems skips the UI once it is gone.
	 */
	private WeakReference fragmentRef;

	public SportsItemsTask(
			DashboardSportsFragment dashboardSportsFragment,
			DashboardSportsFragment fragment, ConfigNode params, int index,
			boolean useCache) {

		// params must hold "url" and "private", and only the exact text "true" marks the feed as
		// private. The sort order and the window in days come from the fragment.
		super(params.getValue("url"),
				useCache, params.getValue("private")
						.equals("true"),
						dashboardSportsFragment.sortOrder,
						dashboardSportsFragment.rssWindowDays);

		this.dashboardSportsFragment = dashboardSportsFragment;
		this.fragmentRef = new WeakReference(fragment);
		this.index = index;
		this.params = params;
	}

	private Map groupByTitle(FeedEntry[] items, String title) {
		Map ret = new HashMap();
		if (items != null) {
			for (FeedEntry item : items) {
				// The key depends only on the title, so every entry lands in one list. For
				// example, three entries for feed "Football" give {"All-Football": [e1, e2, e3]}.
				// Null or empty input gives an empty map.
				String key = "All-" + title;
				ArrayList values = (ArrayList) ret.get(key);
				if (values != null) {
					values.add(item);
				} else {
					if (!HttpUtil.isBlank(key)) {
						ArrayList newvalues = new ArrayList();
						newvalues.add(item);
						ret.put(key, newvalues);
					}
				}
			}
		}
		return ret;
	}

	protected void showItems(FeedEntry[] items) {
		// Got something; store it and update the view.
		String title = "All-" + this.params.getValue("title");
		// Only non-empty results are written to the cache, so an empty or failed fetch leaves the
		// earlier entries in place.
		if (items != null && items.length > 0) {
			AppState.feedItemsByTitle.put(title, items);
		}

		if (this.fragmentRef.get() != null) {
			View view = ((DashboardSportsFragment) this.fragmentRef.get()).getView();
			// Without a view the fragment's layout is not there, so nothing is shown.
			if (view != null) {

				dashboardSportsFragment.showLoading(false);

				ExpandableListView list = (ExpandableListView) view
						.findViewById(android.R.id.list);
				TextView message = (TextView) dashboardSportsFragment.getView()
						.findViewById(R.id.lblMsg);
				// New entries are appended to what the adapter already holds, then all groups are
				// expanded.
				if (items != null && items.length > 0) {
					dashboardSportsFragment.adapter
							.appendItems(items);
					list.setVisibility(View.VISIBLE);
					message.setVisibility(View.GONE);

					dashboardSportsFragment.expandAllGroups();

				} else if (dashboardSportsFragment.adapter
						.getItemCount(0) < 1) {
					// Notify that there are no items if we don't have any from before.
					list.setVisibility(View.GONE);
					// The empty message shows only when the adapter has nothing from earlier
					// fetches; otherwise the old list stays visible.
					message.setVisibility(View.VISIBLE);

				} else {
					message.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected FeedEntry[] fetchEvents(java.lang.Object... arg0) {
		FeedEntry ret[] = super.fetchEvents(arg0);
		itemsByTitle = groupByTitle(ret, params.getValue("title"));
		return ret;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		return fetchEvents(args);
	}

	@Override
	protected void onPostExecute(Object object) {
		showItems((FeedEntry[]) object);
	}
}
