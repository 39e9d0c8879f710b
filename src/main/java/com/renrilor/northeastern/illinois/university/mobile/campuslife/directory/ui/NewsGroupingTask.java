/*
 * Fetches a configured news feed through TwitterFeedTask and sorts the entries into date sections
 * in the background call. After the fetch it caches the entries in AppState.newsByTitle and hands
 * them to the fragment's adapter. onPreExecute shows the fragment's loading state, and displayNews
 * clears it only if the weakly held fragment still has a view. The feed URL, private flag and
 * title come from the ConfigNode, and the sort order comes from the fragment.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class NewsGroupingTask extends TwitterFeedTask {
	private Map groupedItems = new HashMap();
	private WeakReference fragmentRef;
	private final Resources res;
	final DashboardNewsFragment fragment;

	public NewsGroupingTask(DashboardNewsFragment fragment, DashboardNewsFragment fragmentRef, ConfigNode params,
			int currentIndex, boolean fetchContent) {
		// Only the exact string "true" under "private" sets the private flag.
		super(params.getString("url"), fetchContent, params.getString("private")
				.equals("true"), fragment.sortOrder);
		this.fragment = fragment;
		this.res = fragment.getResources();
		this.position = currentIndex;
		this.params = params;
		// Only the second fragment argument is held weakly; the first stays in the strong fragment
		// field.
		this.fragmentRef = new WeakReference(fragmentRef);
	}

	private int position;
	private ConfigNode params;

	// Sorts the entries into date sections (today, yesterday, this week, last week, this month, older).
	private Map groupByDate(FeedEntry[] items) {
		Map ret = new HashMap();
		if (items != null) {
			Calendar incr = Calendar.getInstance();
			long now = incr.getTimeInMillis();
			// HOUR 0 with AM_PM AM is midnight, so every day range here starts at 00:00:00.000.
			incr.set(Calendar.HOUR, 0);
			incr.set(Calendar.MINUTE, 0);
			incr.set(Calendar.SECOND, 0);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.AM);
			long todayStart = incr.getTimeInMillis();
			// Yesterday is now minus 86400000 ms (24 h); its range runs from 00:00:00 to 23:59:59
			// of that day (HOUR 11 PM is 23:00).
			incr.setTimeInMillis(now - 86400000);
			incr.set(Calendar.HOUR, 0);
			incr.set(Calendar.MINUTE, 0);
			incr.set(Calendar.SECOND, 0);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.AM);
			long yestStart = incr.getTimeInMillis();
			incr.set(Calendar.HOUR, 11);
			incr.set(Calendar.MINUTE, 59);
			incr.set(Calendar.SECOND, 59);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.PM);
			long yestEnd = incr.getTimeInMillis();
			long thisWeekStart = 0;
			long thisWeekEnd = 0;
			incr = Calendar.getInstance();
			// On Monday this week stays at 0 to 0, which no entry can hit because a zero date is
			// replaced by the current time.
			if (incr.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				// On Sunday the date first steps back to Saturday, so setting Monday lands within
				// the past six days even when weeks start on Sunday.
				if (incr.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					incr.add(Calendar.DAY_OF_MONTH, -1);
				}
				incr.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				incr.set(Calendar.HOUR, 0);
				incr.set(Calendar.MINUTE, 0);
				incr.set(Calendar.SECOND, 0);
				incr.set(Calendar.MILLISECOND, 0);
				incr.set(Calendar.AM_PM, Calendar.AM);
				thisWeekStart = incr.getTimeInMillis();
				// now - (now - yestStart) works out to yestStart, so on a Wednesday this week
				// covers Monday 00:00 up to Tuesday 00:00.
				thisWeekEnd = now - (now - yestStart);
			}
			incr = Calendar.getInstance();
			// When weeks start on Sunday and today is Sunday, that Sunday opens a new week of the
			// month, so two steps back are needed to reach last week's Monday. The default lenient
			// Calendar carries values below 1 into the previous month.
			if (incr.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					&& incr.getFirstDayOfWeek() == Calendar.SUNDAY) {
				incr.set(Calendar.WEEK_OF_MONTH, incr.get(Calendar.WEEK_OF_MONTH) - 2);
			}
			else {
				incr.set(Calendar.WEEK_OF_MONTH, incr.get(Calendar.WEEK_OF_MONTH) - 1);
			}
			incr.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			incr.set(Calendar.HOUR, 0);
			incr.set(Calendar.MINUTE, 0);
			incr.set(Calendar.SECOND, 0);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.AM);
			long lastWeekStart = incr.getTimeInMillis();
			// Last week runs from Monday 00:00:00 to Sunday 23:59:59, six days later.
			incr.add(Calendar.DAY_OF_MONTH, 6);
			incr.set(Calendar.HOUR, 11);
			incr.set(Calendar.MINUTE, 59);
			incr.set(Calendar.SECOND, 59);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.PM);
			long lastWeekEnd = incr.getTimeInMillis();
			incr = Calendar.getInstance();
			long thisMonthStart = 0;
			// This works out to lastWeekStart, so this month covers the 1st of the month up to
			// last week's Monday.
			long thisMonthEnd = incr.getTimeInMillis() - (incr.getTimeInMillis() - lastWeekStart);
			incr.set(Calendar.DAY_OF_MONTH, 1);
			incr.set(Calendar.HOUR, 0);
			incr.set(Calendar.MINUTE, 0);
			incr.set(Calendar.SECOND, 0);
			incr.set(Calendar.MILLISECOND, 0);
			incr.set(Calendar.AM_PM, Calendar.AM);
			thisMonthStart = incr.getTimeInMillis();
			FeedEntry[] entries = items;
			int count = items.length;
			for (int i = 0; i < count; ++i) {
				FeedEntry item = entries[i];
				long time = item.getBestDate();
				// Entries without a date count as posted now and land in today.
				if (time == 0) {
					time = System.currentTimeMillis();
				}
				String sectionTitle = null;
				// Checks run in order and the first matching range wins. Any time from today's
				// midnight onward, future dates included, is today.
				if (time >= todayStart) {
					sectionTitle = res.getString(R.string.atoday);
				}
				else if (time >= yestStart && time <= yestEnd) {
					sectionTitle = res.getString(R.string.yesterday);
				}
				else if (time >= thisWeekStart && time <= thisWeekEnd) {
					sectionTitle = res.getString(R.string.this_week);
				}
				else if (time >= lastWeekStart && time <= lastWeekEnd) {
					sectionTitle = res.getString(R.string.last_week);
				}
				else if (time >= thisMonthStart && time <= thisMonthEnd) {
					sectionTitle = res.getString(R.string.this_month);
				}
				else {
					// An entry in the current month that fits no earlier range is left out of
					// every section.
					if (time >= thisMonthStart) {
						continue;
					}
					sectionTitle = res.getString(R.string.more_than_a_month_ago);
				}
				// Sections are created on first use, so a section with no entries never appears in
				// the map.
				ArrayList l = (ArrayList) ret.get(sectionTitle);
				if (l != null) {
					l.add(item);
				}
				else {
					l = new ArrayList();
					l.add(item);
					ret.put(sectionTitle, l);
				}
			}
		}
		return ret;
	}

	protected void displayNews(final FeedEntry[] news) {
		String title = "All-" + params.getString("title");
		// Entries are cached under "All-" plus the feed title only when there are some, so an
		// empty fetch leaves any earlier list in place.
		if (news != null && news.length > 0) {
			AppState.newsByTitle.put(title, news);
		}
		if (fragmentRef.get() != null) {
			View view = ((DashboardNewsFragment) fragmentRef.get()).getView();
			if (view != null) {
				fragment.showLoading(false);
				ExpandableListView lv = (ExpandableListView) view
						.findViewById(android.R.id.list);
				// New entries are added to the adapter, the list is shown and every group is
				// expanded. With none, the list is hidden only if group 0 has no children.
				if (news != null && news.length > 0) {
					fragment.adapter.addNews(news);
					lv.setVisibility(View.VISIBLE);
					fragment.expandAllGroups();
				}
				else if (fragment.adapter.getChildrenCount(0) == 0) {
					lv.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected FeedEntry[] runInBackground(Object... params) {
		// The date grouping runs inside this same call, right after the fetch, and its map is kept
		// in groupedItems.
		FeedEntry[] ret = super.runInBackground(params);
		groupedItems = groupByDate(ret);
		return ret;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		displayNews((FeedEntry[]) result);
	}

	@Override
	protected void onPreExecute() {
		fragment.showLoading(true);
	}
}
