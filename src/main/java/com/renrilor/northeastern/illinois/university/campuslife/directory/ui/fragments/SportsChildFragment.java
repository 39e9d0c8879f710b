/*
 * Shows one sports feed as an expandable list of entries grouped by age, inside a parent fragment
 * that must serve as both TaskCache and ImageHost. newInstance packs the feed's title, URL and
 * options into arguments. onCreate unpacks them, onAttach binds the parent, and onActivityCreated
 * either shows groups cached in AppState.groupedFeeds under the title or reuses or starts a load
 * task keyed by URL. A Twitter feed first needs a stored login, which may be seeded from string
 * resources or else begun through an authentication task. Tapping an entry opens its link in
 * WebScreenNew.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/*******************************************************************************
 This class provides sports listing.
 ******************************************************************************/
public class SportsChildFragment extends Fragment implements View.OnClickListener {

	private ConfigNode item = null;

	String url = null;
	String title = null;
	String privateFlag = null;
	String sortOrder = null;
	private boolean imageThreadHold = false;
	long launchTime = System.currentTimeMillis();

	int defaultWindowDays = 29;
	private boolean reload = false;
	int windowDays = 365;
	private TaskCache taskCache = null;
	// Kept from onAttach, so groupByDate can label groups on a background thread after a detach.
	private Resources res;
	ImageHost imageHost = null;
	

	/**
	 * Only the node's title, url and private strings go into the arguments, which the system keeps
	 * when it re-creates the fragment.
	 */
	public static SportsChildFragment newInstance(final ConfigNode item,
			final String sortOrder, final boolean imageSerialThreadHold,final boolean reload, final int windowDays) {
		SportsChildFragment fragment = new SportsChildFragment();
		Bundle args = new Bundle();

		args.putString("sortOrder", sortOrder);
		args.putBoolean("imageSerialThreadHold", imageSerialThreadHold);
		args.putBoolean("reload", reload);

		args.putInt("rssWindowsdays", windowDays);
		args.putString("mItemTitle", item.getString("title"));
		args.putString("mItemUrl", item.getString("url"));
		args.putString("mItemPrivate", item.getString("private"));
		fragment.setArguments(args);
		return fragment;
	}

	
	/**
	 * Sorts entries into buckets keyed by localized labels: today, yesterday, this week, last
	 * week, this month, last month and older. Each range is built from a fresh Calendar at the
	 * current time in the default zone. A null array gives an empty map, and the HashMap keeps no
	 * order among groups.
	 */
	Map groupByDate(FeedEntry[] entries) {
		Map groups;
		Calendar calendar;

		// prepare group date ranges
		groups = new HashMap();

		if (entries == null)
			return groups;

		int i, count;
		long at;
		Date date;
		ArrayList group;
		String name;

		long todayBegin;
		long todayEnd;
		long yesterdayBegin;
		long yesterdayEnd;
		long thisWeekBegin;
		long thisWeekEnd;
		long lastWeekBegin;
		long lastWeekEnd;
		long thisMonthBegin;
		long thisMonthEnd;
		long lastMonthBegin;
		long lastMonthEnd;


		calendar = Calendar.getInstance();
		// todayEnd is the current moment, and the other limits are derived from it.
		todayEnd = calendar.getTimeInMillis();

		// HOUR is the 12-hour field, so hour 0 with AM is midnight. Minute is 0, so ranges start
		// at 00:00.
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

		todayBegin = calendar.getTimeInMillis();

		// Stepping back 24 hours and clearing the time gives yesterday's start; yesterdayEnd is
		// that same day at 11:59:59 PM.
		calendar.setTimeInMillis(todayEnd - (24 * 60 * 60 * 1000));

		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

		yesterdayBegin = calendar.getTimeInMillis();

		calendar.set(GregorianCalendar.HOUR, 11);
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.SECOND, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.PM);

		yesterdayEnd = calendar.getTimeInMillis();

		// Determine the time limits of this week
		calendar = Calendar.getInstance();
		// On Monday no day of this week comes before yesterday, so both limits are 0. Because a
		// date of 0 is replaced by todayEnd below, no entry lands in this range.
		if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {

			// Stepping from Sunday back to Saturday makes the Monday chosen next fall in the past,
			// whichever day the locale treats as first.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				calendar.add(Calendar.DATE, -1);

			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			calendar.set(GregorianCalendar.HOUR, 0);
			calendar.set(GregorianCalendar.MINUTE, 0);
			calendar.set(GregorianCalendar.SECOND, 0);
			calendar.set(GregorianCalendar.MILLISECOND, 0);
			calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

			thisWeekBegin = calendar.getTimeInMillis();
			// This works out to yesterdayBegin, so this week runs from Monday up to the start of
			// yesterday; on a Thursday it covers Monday and Tuesday.
			thisWeekEnd = todayEnd - (todayEnd - yesterdayBegin);
		} else {
			thisWeekBegin = 0;
			thisWeekEnd = 0;
		}

		// Determine the time limits of last week
		calendar = Calendar.getInstance();
		// When weeks start on Sunday and today is Sunday, the current week began today, so
		// stepping back one week would reach this week's Monday; stepping back two reaches the
		// previous one.
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1
				&& calendar.getFirstDayOfWeek() == Calendar.SUNDAY)
			calendar.set(Calendar.WEEK_OF_YEAR,
					calendar.get(Calendar.WEEK_OF_YEAR) - 2);
		else
			calendar.set(Calendar.WEEK_OF_YEAR,
					calendar.get(Calendar.WEEK_OF_YEAR) - 1);

		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

		lastWeekBegin = calendar.getTimeInMillis();

		// Six days after that Monday is Sunday, so last week ends Sunday at 11:59:59 PM.
		calendar.add(Calendar.DATE, 6);
		calendar.set(GregorianCalendar.HOUR, 11);
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.SECOND, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.PM);

		lastWeekEnd = calendar.getTimeInMillis();

		// Determine the time limits of this month so far
		calendar = Calendar.getInstance();
		// This equals lastWeekBegin, so this month runs from the 1st up to the start of last week;
		// e.g. on the 20th, with last week starting the 11th, it covers the 1st through the 10th.
		thisMonthEnd = calendar.getTimeInMillis()
				- (calendar.getTimeInMillis() - lastWeekBegin);

		// The first of the current month at 00:00.
		calendar.set(GregorianCalendar.DATE, 1);
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

		thisMonthBegin = calendar.getTimeInMillis();

		// Determine the time limits of last month
		date = new Date();

		calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(GregorianCalendar.DATE, 1);
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);
		// The date is set to the 1st before the month step, so subtracting a month always lands on
		// the 1st of last month.
		calendar.add(Calendar.MONTH, -1);

		lastMonthBegin = calendar.getTimeInMillis();

		calendar = Calendar.getInstance();
		// Day 1 at 11:59:59 PM, minus one day, gives the last day of the previous month at
		// 11:59:59 PM.
		calendar.set(GregorianCalendar.DATE, 1);
		calendar.set(GregorianCalendar.HOUR, 11);
		calendar.set(GregorianCalendar.MINUTE, 59);
		calendar.set(GregorianCalendar.SECOND, 59);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, GregorianCalendar.PM);
		calendar.add(Calendar.DATE, -1);

		lastMonthEnd = calendar.getTimeInMillis();

		// group entries
		count = entries.length;
		for (i = 0; i < count; ++i) {
			// A date of 0 is treated as now, which puts the entry under today.
			at = entries[i].getBestDate();

			if (at == 0)
				at = todayEnd;

			// Checks run from newest to oldest and the first match wins, so where ranges overlap,
			// as when last week reaches into last month, the newer label is used. A date that
			// falls in no range and is not before last month's start is skipped by the continue.
			if (at >= todayBegin)
				name = res.getString(R.string.atoday);
			else if (at >= yesterdayBegin && at <= yesterdayEnd)
				name = res.getString(R.string.yesterday);
			else if (at >= thisWeekBegin && at <= thisWeekEnd)
				name = res.getString(R.string.this_week);
			else if (at >= lastWeekBegin && at <= lastWeekEnd)
				name = res.getString(R.string.last_week);
			else if (at >= thisMonthBegin && at <= thisMonthEnd)
				name = res.getString(R.string.this_month);
			else if (at >= lastMonthBegin && at <= lastMonthEnd)
				name = res.getString(R.string.last_month);
			else // older
			if (at < lastMonthBegin)
				name = res.getString(R.string.more_than_a_month_ago);
			else
				continue;

			group = (ArrayList) groups.get(name);

			// A label that resolves to a blank string never starts a group, so those entries are
			// dropped.
			if (group != null)
				group.add(entries[i]);
			else if (!HttpUtil.isBlank(name)) {
				group = new ArrayList();
				group.add(entries[i]);
				groups.put(name, group);
			}
		}

		return groups;
	}

	/**
	 * When working is true the progress view shows and the list hides. When it is false the list
	 * shows and lblMsg is made visible with the no-news text.
	 */
	final void updateViews(boolean working, View v) {
		if (isDetached())
			return;

		getView().findViewById(R.id.progress).setVisibility(
				working ? View.VISIBLE : View.GONE);

		getView().findViewById(android.R.id.list).setVisibility(
				working ? View.GONE : View.VISIBLE);

		TextView emptyView = (TextView) getView().findViewById(R.id.lblMsg);
		if (!working) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getActivity().getString(R.string.msg_no_news));
		}
	}
	
	/**
	 * Matches either text anywhere in the URL; a null URL throws NullPointerException.
	 */
	public static boolean isTwitterUrl(String feedurl){
		return feedurl.contains("twitter://")||feedurl.contains("twitter.com");
	}

	/**
	 * Opens every group, and the group click listener consumes header taps, so the groups stay
	 * open. The list must already hold a SportsGroupAdapter.
	 */
	final void expandAllGroups() {
		ExpandableListView list = ((ExpandableListView) getView().findViewById(
				android.R.id.list));
		int i, count;

		count = ((SportsGroupAdapter) list.getExpandableListAdapter()).getGroupCount();
		for (i = 0; i < count; ++i)
			list.expandGroup(i);
	}

	/**
	 * A stored isTwitterLogedIn setting alone decides the result. Only when that setting is absent
	 * and the token secret resource is non-blank are the four OAuth settings, a username and the
	 * flag written from resources, and true returned. Otherwise the result is false.
	 */
	public boolean ensureTwitterLogin() {
		boolean isLoggedIn = false;

		String loginFlag = AppState.getSetting("isTwitterLogedIn");
		if(loginFlag != null){
			isLoggedIn = "true".equals(loginFlag);
		}else if (!HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))){
			String consumer_key = getString(R.string.TWITTER_CONSUMER_KEY);
			String consumer_secret = getString(R.string.TWITTER_CONSUMER_SECRET);
			String token = getString(R.string.TWITTER_ACCESS_TOKEN);
			String token_secret = getString(R.string.TWITTER_ACCESS_TOKEN_SECRET);
			AppState.setSetting("oauth_consumer_key", consumer_key);
			AppState.setSetting("oauth_consumer_secret", consumer_secret);
			AppState.setSetting("oauth_token", token);
			AppState.setSetting("oauth_token_secret", token_secret);
			AppState.setSetting("twitter_username", "sample_user");
			AppState.setSetting("isTwitterLogedIn", "true");
			return true;
				
		}
		return isLoggedIn;
	}

	/**
	 * Returns null when already signed in or when no request token is obtained; a TwitterException
	 * is only printed.
	 */
	public String getTwitterAuthUrl() {
		String url = null;

		if (!ensureTwitterLogin()) {
			 String consumer_key = getString(R.string.TWITTER_CONSUMER_KEY);
			 String consumer_secret = getString(R.string.TWITTER_CONSUMER_SECRET);
	         Twitter twitter = new TwitterFactory().getInstance();
	         twitter.setOAuthConsumer(consumer_key, consumer_secret);
	         RequestToken req;
			try {
				req = twitter.getOAuthRequestToken("oauth://twitter-callback.example");
				if (req != null)
		             return req.getAuthenticationURL();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
	         
		}
		return url;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Map groups;

		// Cached groups are keyed by feed title, while tasks in the parent's cache are keyed by
		// URL.
		groups = (Map) AppState.groupedFeeds.get(title);
		
		if (groups != null) { // we have cached result, so use it
			ExpandableListView list = ((ExpandableListView) getView()
					.findViewById(android.R.id.list));

			list.setAdapter(new SportsGroupAdapter(this, getActivity(), groups,
					getActivity().getIntent().getIntExtra(
							IntentExtras.iconId, -1)));

			expandAllGroups();

			// With cached groups on screen, this URL's task entry is dropped from the parent.
			taskCache.removeTask(url);
		} else {
			TaskBase task = null;
			// The parent keeps only weak references, so a task may already have been collected. A
			// null or finished task means a new one is needed, while a running one is left in
			// place.
			WeakReference taskCopy = taskCache.getTask(url);
			if (taskCopy != null)
				task = (TaskBase) taskCopy.get();

			if(task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)){

				// Twitter URLs use SportsGroupedLoadTask and all others use SportsDateGroupTask.
				// Both receive the icon id from the launching intent, or -1 when it is absent,
				// along with the reload flag.
				if(isTwitterUrl(url)){
					if(ensureTwitterLogin())
						task = new SportsGroupedLoadTask(this, this,
								getActivity()
								.getIntent()
								.getIntExtra(IntentExtras.iconId, -1), reload);
					else{
						new AuthenticationLaunchTask(this,getActivity()).execute();
						// no feed task to start until the user has signed in
						return;
				}
			}else{
				task = new SportsDateGroupTask(this, this,
						getActivity()
						.getIntent()
						.getIntExtra(IntentExtras.iconId, -1), reload);
			}
			// Registering the task before it executes lets a re-created fragment for the same URL
			// find it.
			taskCache.putTask(url, task);
			task.execute();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The parent fragment must implement both TaskCache and ImageHost, or the casts throw
		// ClassCastException. The lifecycle runs this before onCreate and onActivityCreated, which
		// depend on it.
		res = context.getResources();

		taskCache = (TaskCache) getParentFragment();
		imageHost = (ImageHost) getParentFragment();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		String url;

		// The clicked view's tag must hold a FeedEntry, and it is stored in AppState.selectedEntry
		// even when its link is blank.
		AppState.selectedEntry = (FeedEntry) v.getTag();

		url = AppState.selectedEntry.getLink();

		if (!HttpUtil.isBlank(url)) {
			intent = new Intent(getActivity(), WebScreenNew.class);
			intent.putExtra(IntentExtras.webUrl, url);
			intent.putExtra(IntentExtras.bannerTitle,
					getString(R.string.detail));
			intent.putExtra(IntentExtras.shareTitle,
					AppState.selectedEntry.getTitle());
			// With CLEAR_TOP, if WebScreenNew is already in the task, the activities above it
			// close and it receives this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			Tracker.getInstance().track(Tracker.SPORTS_DETAILS);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance always sets these keys; a missing int would read as 0 and the booleans fall
		// back to false.
		windowDays = getArguments().getInt("rssWindowsdays");
		title = getArguments().getString("mItemTitle");
		url = getArguments().getString("mItemUrl");
		privateFlag = getArguments().getString("mItemPrivate");
		sortOrder = getArguments().getString("sortOrder");
		imageThreadHold = getArguments().getBoolean("imageSerialThreadHold",
				false);
		reload = getArguments().getBoolean("reload", false);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment manager adds the view to the container.
		View v = inflater.inflate(R.layout.fragment_news, null);

		ExpandableListView list;

		list = (ExpandableListView) v.findViewById(android.R.id.list);
		list.setEmptyView(v.findViewById(android.R.id.empty));

		list.setOnGroupClickListener(new SportsGroupClickListener(this));
		return v;
	}

}
