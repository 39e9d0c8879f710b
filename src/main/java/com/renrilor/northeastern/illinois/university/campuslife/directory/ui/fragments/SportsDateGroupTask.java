/*
 * Fetches feed entries on a background thread and sorts them into relative-date sections such as
 * today, yesterday and last week, then fills an expandable list. fetchEvents runs the inherited
 * fetch and stores the grouping in sections. showResults reads sections on completion, publishes
 * it in AppState.groupedFeeds under the fragment's title, and builds a SportsGroupAdapter. The
 * page view comes from the weakly held second fragment, while the views and adapter are set up
 * through the first.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.net.http.util.HttpUtil;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class SportsDateGroupTask extends EventListTask {

	private Map sections = new HashMap();
	/**
	 * A weak reference, so the task does not keep a closed fragment alive. Once it is cleared,
	 * showResults only updates AppState.
	 */
	private WeakReference parentRef;
	private int mode;
	final SportsChildFragment fragment;
	private final Resources res;

	public SportsDateGroupTask(SportsChildFragment fragment, SportsChildFragment f,
			int mode, boolean loadMore) {
		// privateFlag is compared as the text "true"; a null privateFlag throws here.
		super(fragment.url, loadMore, fragment.privateFlag.equals("true"),
				fragment.sortOrder, fragment.windowDays);
		this.fragment = fragment;
		res = fragment.getResources();
		parentRef = new WeakReference(f);
		this.mode = mode;

	}

	/**
	 * Builds millisecond ranges from one captured now and tests each entry against them in a fixed
	 * order. It returns a map from section label to an ArrayList of entries in arrival order, and
	 * null input gives an empty map.
	 */
	private Map groupByDate(FeedEntry[] entries) {

		Map g = new HashMap();
		if (entries != null) {

			long todayFloor = 0;
			long todayCeiling = 0;
			long yesterdayFloor = 0;
			long yesterdayCeiling = 0;
			long weekFloor = 0;
			long weekCeiling = 0;
			long lastWeekFloor = 0;
			long lastWeekCeiling = 0;
			long monthFloor = 0;
			long monthCeiling = 0;

			Calendar c = Calendar.getInstance();

			long now = c.getTimeInMillis();
			// today
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// todo parameterize this.
			c.set(Calendar.AM_PM, Calendar.AM);
			// HOUR 0 with AM_PM AM puts the calendar at 00:00:00.000 today.
			todayFloor = c.getTimeInMillis();
			// Ceiling is now; an entry stamped in the future still goes under today.
			todayCeiling = now;

			// yesterday
			c.setTimeInMillis(now - 24 * 60 * 60 * 1000);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);
			yesterdayFloor = c.getTimeInMillis();

			c.set(Calendar.HOUR, 11);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.PM);
			// HOUR 11 with PM and 59:59 gives 23:59:59.000 of yesterday.
			yesterdayCeiling = c.getTimeInMillis();

			// weeks are monday to sunday for our purposes
			// this week
			c = Calendar.getInstance();
			// On a Monday this block is skipped and both week bounds stay 0, so no entry can land
			// in this week.
			if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					// Sunday steps back to Saturday first, so setting MONDAY picks the Monday six
					// days before that Sunday even in locales whose week starts on Sunday.
					c.add(Calendar.DAY_OF_MONTH, -1);
				}
				c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

				// monday
				c.set(Calendar.HOUR, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				c.set(Calendar.AM_PM, Calendar.AM);
				weekFloor = c.getTimeInMillis();
				// ends at the start of yesterday
				weekCeiling = now - (now - yesterdayFloor);
			}

			// Goes back one WEEK_OF_MONTH, or two when today is Sunday in a Sunday-first locale
			// because that Sunday already opens a new calendar week. Monday at midnight of that
			// week becomes the floor.
			c = Calendar.getInstance();
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					&& c.getFirstDayOfWeek() == Calendar.SUNDAY)
				c.set(Calendar.WEEK_OF_MONTH, c.get(Calendar.WEEK_OF_MONTH) - 2);
			else
				c.set(Calendar.WEEK_OF_MONTH, c.get(Calendar.WEEK_OF_MONTH) - 1);

			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);

			lastWeekFloor = c.getTimeInMillis();

			// Six days after that Monday, at 23:59:59, is the Sunday that ends last week.
			c.add(Calendar.DAY_OF_MONTH, 6);
			c.set(Calendar.HOUR, 11);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.PM);

			lastWeekCeiling = c.getTimeInMillis();

			// this month

			c = Calendar.getInstance();

			monthCeiling = c.getTimeInMillis();
			// This works out to lastWeekFloor, so this month runs from the 1st at midnight up to
			// the start of last week.
			monthCeiling -= (monthCeiling - lastWeekFloor);

			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);

			monthFloor = c.getTimeInMillis();

			Date d = new Date();

			// last month

			c = Calendar.getInstance();

			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);
			// setTime(d) replaces the fields set just above, so lastMonthFloor is the current
			// moment one month back. For example, the 15th at 10:00 gives the 15th of the previous
			// month at 10:00.
			c.setTime(d);
			c.add(Calendar.MONTH, -1);

			long lastMonthFloor = c.getTimeInMillis();

			c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR, 11);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.PM);

			// The 1st at 23:59:59 minus one day is the last day of the previous month at 23:59:59.
			c.add(Calendar.DAY_OF_MONTH, -1);

			long lastMonthCeiling = c.getTimeInMillis();

			for (FeedEntry e : entries) {

				String section = null;
				long stamp = e.getTimestamp();
				// A missing stamp counts as now and so lands in today.
				if (stamp == 0)
					stamp = now;
				// The first range that matches wins, so an entry inside both last week and last
				// month goes to last week.
				if (stamp >= todayFloor) {
					section = res.getString(R.string.atoday);
				} else if (stamp >= yesterdayFloor
						&& stamp <= yesterdayCeiling) {
					section = res.getString(R.string.yesterday);
				} else if (stamp >= weekFloor && stamp <= weekCeiling) {
					section = res.getString(R.string.this_week);
				} else if (stamp >= lastWeekFloor && stamp <= lastWeekCeiling) {
					section = res.getString(R.string.last_week);
				}

				else if (stamp >= monthFloor && stamp <= monthCeiling) {
					section = res.getString(R.string.this_month);
				} else if (stamp >= lastMonthFloor && stamp <= lastMonthCeiling) {
					section = res.getString(R.string.last_month);
				}

				else if (stamp < lastMonthFloor) {
					// An entry that matches no range keeps a null section and is left out of every
					// group.
					section = res.getString(R.string.more_than_a_month_ago);
				}
				if (section != null) {
					ArrayList l = (ArrayList) g.get(section);
					if (l != null)
						l.add(e);
					else {
						// A blank label string never starts a new group.
						if (!HttpUtil.isBlank(section)) {
							l = new ArrayList();
							l.add(e);
							g.put(section, l);
						}
					}
				}
			}

		}

		return g;
	}

	protected void showResults(FeedEntry[] results) {

		// An empty result removes this title's earlier grouping instead of leaving it in AppState.
		if (results != null && results.length > 0) {
			AppState.groupedFeeds.put(fragment.title,
					sections);
		} else
			AppState.groupedFeeds
					.remove(fragment.title);

		SportsChildFragment fragment = null;
		if (parentRef.get() != null) {
			fragment = (SportsChildFragment) parentRef
					.get();
			View fragView = fragment.getView();
			if (fragView != null) {

				// The views are updated even when there are no sections; the list is set up only
				// when there are some.
				this.fragment.updateViews(false, fragView);
				if (!sections.isEmpty()) {
					ExpandableListView ev = (ExpandableListView) fragView
							.findViewById(android.R.id.list);

					ev.setAdapter(new SportsGroupAdapter(this.fragment,
							this.fragment.getActivity(), sections, mode));
					ev.setVisibility(View.VISIBLE);
					this.fragment.expandAllGroups();

				}
			}
		}
	}

	@Override
	protected FeedEntry[] fetchEvents(Object... params) {

		FeedEntry[] entries = super.fetchEvents(params);
		// Grouping runs on the background thread here, and sections is set before showResults
		// reads it.
		sections = groupByDate(entries);

		return entries;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchEvents(params);
	}

	@Override
	protected void onPostExecute(Object result) {

		showResults((FeedEntry[]) result);
	}
}
