/*
 * Shows one feed as an expandable list whose groups are relative date buckets such as today,
 * yesterday, last week and last month. Tapping an entry opens its link or its HTML description in
 * a web screen. newInstance packs the feed's config values and display options into arguments, and
 * onCreate unpacks them. onAttach takes the parent fragment as both task cache and image host,
 * then onActivityCreated either shows a grouping cached under the feed title or starts a load task
 * keyed by the feed URL. Twitter URLs pass a login check first, which either seeds cached OAuth
 * values from string resources or starts an authorization redirect task.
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

import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Child Fragment to RSSFeedFragment.
 */
public class RssFeedChildFragment extends Fragment
		implements View.OnClickListener {

	// Configuration node of the feed.
	private ConfigNode config = null;

	// Feed URL.
	String feedUrl = null;

	// Item title.
	String itemTitle = null;

	// Feed is private or not.
	String itemPrivate = null;

	// Sort order.
	String sortOrder = null;

	// Load image serially.
	private boolean loadImagesSerially = false;

	// Kept from onAttach, so groupByDate can label groups on a background thread after a detach.
	private Resources res;

	long createdAt = System.currentTimeMillis();

	int fallbackDays = 29;

	// Force a task to reload the feed.
	private boolean reload = false;

	/**
	 * Replaced in onCreate by the rssWindowsdays argument, so 365 applies only before that.
	 */
	int windowDays = 365;

	/**
	 * Set in onAttach from the parent fragment; onActivityCreated relies on it, so onAttach must
	 * have run first.
	 */
	private ReferenceCache cacheHost = null; // The host for running and caching asynchronous tasks.

	ImageHost imageHost = null; // A host for loading images asynchronously.

	// Whether the Detail RSSFeed click is Enabled.
	String displayDetails = null;

	/**
	 * Default item icon; onCreate replaces it with the drawableId argument, which is then passed
	 * to the load tasks and the adapter.
	 */
	private int drawableId = R.drawable.icon_rss_feed1_item;

	// Creates a new instance with the given arguments.
	public static RssFeedChildFragment newInstance(ConfigNode node, String sortOrder, boolean isImage,
												   boolean reload, int days, String isDetails,
												   int drawableId) {
		// The argument keys here must match the ones read back in onCreate; only the title, url
		// and private attributes are copied out of the node, and the node itself is not stored.
		RssFeedChildFragment f = new RssFeedChildFragment();
		Bundle b = new Bundle();
		b.putString("sortOrder", sortOrder);
		b.putBoolean("imageSerialThreadHold", isImage);
		b.putBoolean("reload", reload);
		b.putInt("rssWindowsdays", days);
		b.putString("mItemTitle", node.getAttribute("title"));
		b.putString("mItemUrl", node.getAttribute("url"));
		b.putString("mItemPrivate", node.getAttribute("private"));
		b.putString("mDisplayRSSDetails", isDetails);
		b.putInt("drawableId", drawableId);
		f.setArguments(b);
		return f;
	}

	/**
	 * Loops through a list of feed entries and groups them by the dates provided in the RSS feed.
	 * @param entries The entries.
	 * @return The groupings by date.
	 */
	Map groupByDate(FeedEntry[] entries){

		// Keys are localized group labels and values are ArrayLists of entries; a null array
		// yields an empty map.
		Map groups = new HashMap();
		if(entries != null){

			// Calendar.HOUR is the 12-hour field, so HOUR 0 with AM_PM 0 means midnight and HOUR
			// 11 with AM_PM 1 means 11 PM; every boundary below is built this way.
			Calendar cal = Calendar.getInstance();
			long now = cal.getTimeInMillis();

			//Today
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.AM_PM, 0);
			long todayStart = cal.getTimeInMillis();


			// Yesterday
			cal.setTimeInMillis(now - 1000L * 60L * 60L * 24L);
			// Yesterday is found by stepping back 24 hours from now and truncating to midnight.
			cal.set(Calendar.HOUR, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.AM_PM, 0);
			long yesterdayStart = cal.getTimeInMillis();


			// The same calendar is moved to 11:59:59 PM of that day to close the yesterday range.
			cal.set(Calendar.HOUR, 11);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 0);
			cal.set(Calendar.AM_PM, 1);
			long yesterdayEnd = cal.getTimeInMillis();

			Calendar thisCal = Calendar.getInstance();
			long thisWeekStart;
			long thisWeekEnd;
			if(thisCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) { // If today is Monday, the week group disappears.
				// On a Sunday the calendar steps back to Saturday first, so setting DAY_OF_WEEK to
				// Monday lands on the Monday before, even in a locale whose weeks start on Sunday.
				if (thisCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					thisCal.add(Calendar.DATE, -1);
				}
				thisCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				thisCal.set(Calendar.HOUR, 0);
				thisCal.set(Calendar.MINUTE, 0);
				thisCal.set(Calendar.SECOND, 0);
				thisCal.set(Calendar.MILLISECOND, 0);
				thisCal.set(Calendar.AM_PM, 0);

				thisWeekStart = thisCal.getTimeInMillis();
				// now - (now - yesterdayStart) reduces to yesterdayStart, so this week runs from
				// Monday midnight up to the start of yesterday; yesterday's entries have already
				// matched above.
				thisWeekEnd = now - (now - yesterdayStart);
			} else {
				// On Monday both bounds are 0, so only a date of exactly 0 could match, and the
				// loop replaces zero dates with now, so no entry lands in this week.
				thisWeekStart = 0L;
				thisWeekEnd = 0L;
			}

			// Last week.
			Calendar calendar = Calendar.getInstance();
			// WEEK_OF_MONTH goes back one week, or two when today is Sunday and weeks start on
			// Sunday, because that Sunday already opens a new week and one step would only reach
			// the current Monday.
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
					&& calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
				calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 2);
			} else {
				calendar.set(Calendar.WEEK_OF_MONTH, calendar.get(Calendar.WEEK_OF_MONTH) - 1);
			}
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, 0);
			long lastWeekStart = calendar.getTimeInMillis();

			calendar.add(Calendar.DAY_OF_MONTH, 6); // Set to Sunday end of day.

			calendar.set(Calendar.HOUR, 11);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, 1);
			long lastWeekEnd = calendar.getTimeInMillis();


			// This month.
			calendar = Calendar.getInstance();
			// This expression reduces to lastWeekStart, so this month covers the 1st up to the
			// Monday that begins last week; when last week began in the previous month the range
			// is empty.
			long thisMonthEnd = calendar.getTimeInMillis() - (calendar.getTimeInMillis() - lastWeekStart);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, 0);
			long thisMonthStart = calendar.getTimeInMillis();

			// Last month.
			Date nowDate = new Date();
			calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			// Truncated to midnight on the 1st, then moved back one month with the day kept at 1,
			// e.g. March 1 becomes February 1.
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, 0);
			calendar.add(Calendar.MONTH, -1);
			long lastMonthStart = calendar.getTimeInMillis();

			calendar = Calendar.getInstance();
			// Starts at 11:59:59 PM on the 1st of this month and steps back one day, giving the
			// last second of the previous month whatever its length.
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR, 11);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, 1);
			calendar.add(Calendar.DATE, -1); // back one day to get the last day of last month.
			long lastMonthEnd = calendar.getTimeInMillis();


			// Ranges are tested in order and the first match wins, so an entry inside both last
			// week and this month is labeled last week; an entry matching no range gets no label
			// and is left out of the map.
			for (FeedEntry entry : entries) {
				long date = entry.getBestDate();
				// A missing date (0) is treated as now, which files the entry under today.
				if (date == 0) {
					date = now;
				}
				String groupMapping = null;
				// Anything at or after midnight today, future dates included, counts as today.
				if (date >= todayStart) {
					groupMapping = res.getString(R.string.atoday);
				} else if (date >= yesterdayStart && date <= yesterdayEnd) {
					groupMapping = res.getString(R.string.yesterday);
				} else if (date >= thisWeekStart && date <= thisWeekEnd) {
					groupMapping = res.getString(R.string.this_week);
				} else if (date >= lastWeekStart && date <= lastWeekEnd) {
					groupMapping = res.getString(R.string.last_week);
				} else if (date >= thisMonthStart && date <= thisMonthEnd) {
					groupMapping = res.getString(R.string.this_month);
				} else if (date >= lastMonthStart && date <= lastMonthEnd) {
					groupMapping = res.getString(R.string.last_month);
				} else if (date < lastMonthStart) {
					groupMapping = res.getString(R.string.more_than_a_month_ago);
				}
				// Add to group.
				if (groupMapping != null) {
					// The first entry for a label creates its list and later ones append, so each
					// group keeps the input order.
					ArrayList<FeedEntry> list = (ArrayList<FeedEntry>) groups.get(groupMapping);
					if (list != null) {
						list.add(entry);
					} else {
						// A blank label string from the resources is never stored as a key.
						if (!HttpUtil.isBlank(groupMapping)) {
							list = new ArrayList<FeedEntry>();
							list.add(entry);
							groups.put(groupMapping, list);
						}
					}
				}
			}
		}
		return groups;
	}

	/**
	 * Hides the list and shows the progress indicator while loading, and the reverse when done;
	 * when loading ends it also shows the message label with the no-feeds text. Nothing happens
	 * once detached, but otherwise getView must be non-null.
	 */
	final void updateLoadingState(boolean isLoading, View view) {
		if (!this.isDetached()) {
			getView().findViewById(R.id.progress).setVisibility(isLoading ? View.VISIBLE : View.GONE);
			getView().findViewById(android.R.id.list).setVisibility(isLoading ? View.GONE : View.VISIBLE);
			TextView text = (TextView) getView().findViewById(R.id.lblMsg);
			if(!isLoading){
				text.setVisibility(View.VISIBLE);
				text.setText(getActivity().getString(R.string.msg_no_rss_feeds));
			}
		}
	}

	/**
	 * Matches a substring anywhere in the URL, so either the twitter scheme or the twitter.com
	 * host counts.
	 */
	public static boolean isTwitterUrl(String url) {
		return url.contains("twitter://") || url.contains("twitter.com");
	}


	// Show all entries.
	final void expandAllGroups() {
		// Expands every group so all entries show at once; the adapter must be a FeedItemsAdapter
		// or the cast fails.
		ExpandableListView list = (ExpandableListView) getView().findViewById(android.R.id.list);
		int len = ((FeedItemsAdapter) list.getExpandableListAdapter()).getGroupCount();
		for (int i = 0; i < len; i++) {
			list.expandGroup(i);
		}
	}

	public boolean ensureTwitterLogin(){
		// A cached flag wins when present, and only the exact string "true" counts as logged in.
		String isLogedIn = AppState.getCachedValue("isTwitterLogedIn");
		boolean twitterLogedIn = false;
		if (isLogedIn != null) {
			twitterLogedIn = "true".equals(isLogedIn);
		} else {
			// With no cached flag, a non-blank access token secret resource lets the consumer and
			// access credentials be copied into the AppState cache and the flag be set, so later
			// calls take the cached path.
			if (!HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))) {
				AppState.putCachedValue("oauth_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
				AppState.putCachedValue("oauth_consumer_secret",
						getString(R.string.TWITTER_CONSUMER_SECRET));
				AppState.putCachedValue("oauth_token", getString(R.string.TWITTER_ACCESS_TOKEN));
				AppState.putCachedValue("oauth_token_secret",
						getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));
				AppState.putCachedValue("twitter_username", "feedaccount");
				AppState.putCachedValue("isTwitterLogedIn", "true");
				return true;
			}
		}
		return twitterLogedIn;
	}
	public String getTwitterAuthUrl() {
		String twitterAuthUrl = null;

		// An authorization URL is requested only when ensureTwitterLogin returns false, so the
		// result is null when already logged in.
		if(ensureTwitterLogin() == false){
			String consumerKey = getString(R.string.TWITTER_CONSUMER_KEY);
			String consumerSecret = getString(R.string.TWITTER_CONSUMER_SECRET);


			Twitter mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
			RequestToken mRequestToken = null;

			try {
				// Fetches a request token over the network through twitter4j; on a
				// TwitterException the stack trace is printed and null is returned.
				mRequestToken = mTwitter.getOAuthRequestToken("oauth://callback.example");
				if (mRequestToken != null) {
					twitterAuthUrl = mRequestToken.getAuthenticationURL();
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return twitterAuthUrl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A grouping cached under the feed title is shown at once without a new load.
		Map map = (Map) AppState.feedCache.get(itemTitle);
		if (map != null) {
			// Feed has been read from the AppState.feedCache.
			ExpandableListView list = (ExpandableListView) getView().findViewById(android.R.id.list);
			list.setAdapter(new FeedItemsAdapter(RssFeedChildFragment.this, getActivity(), map, drawableId));
			expandAllGroups();

			// Removed cached task pair.
			cacheHost.removeTask(feedUrl);

		} else {
			// Attempt to retrieve task reference.
			WeakReference<TaskBase> reference = cacheHost.getCachedReference(feedUrl);
			// The cache holds weak references, so a collected task reads as null and is treated
			// like a missing one.
			TaskBase task = reference != null ? reference.get() : null;

			// Load feed if no reference or previous task is finished.
			if (task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
				// Check against known twitter RSS Feed URL's and display appropriately.
				if (isTwitterUrl(feedUrl)) {
					// Twitter feeds load through FeedRefreshTask when login succeeds; otherwise no
					// task is cached and AuthRedirectTask starts authorization.
					if(ensureTwitterLogin()){
						task = new FeedRefreshTask(this, RssFeedChildFragment.this, drawableId, reload);
					}else {
						task = null;
						new AuthRedirectTask(RssFeedChildFragment.this, getActivity()).execute();
					}
				}else{
					task = new FeedLoadTask(this, RssFeedChildFragment.this, drawableId, reload);
				}
				// A task still pending or running for this URL is kept rather than replaced; a new
				// task is registered under the feed URL before execute so later lookups find it.
				if (task != null) {
					cacheHost.putTask(feedUrl, task);
					task.execute();
				}
			}
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		res = activity.getResources();

		// The parent fragment must implement both ReferenceCache and ImageHost or these casts
		// throw ClassCastException; RssFeedFragment implements both.
		cacheHost = (ReferenceCache) getParentFragment();
		imageHost = (ImageHost) getParentFragment();
	}


	/**
	 * on Item Click need to go to Detail view
	 */
	@Override
	public void onClick(View v) {

		// The tapped view's tag must hold its FeedEntry, which is stored in AppState.selectedEntry
		// even when nothing opens.
		FeedEntry feedEntry = (FeedEntry) v.getTag();
		AppState.selectedEntry = feedEntry;

		String link = AppState.selectedEntry.getLink();
		String description = AppState.selectedEntry.getDescription();

		// A non-blank link is opened as a URL; otherwise a non-blank description is wrapped in a
		// minimal HTML page and passed as text. If both are blank, no screen opens and nothing is
		// tracked.
		if(!HttpUtil.isBlank(link) ){
			final Intent intent = new Intent(getActivity(), WebScreenNew.class);
			intent.putExtra(IntentExtras.webUrl,link);
			intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
			intent.putExtra(IntentExtras.shareTitle,AppState.selectedEntry.getTitle());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			Tracker.getInstance().track(Tracker.RSS_FEED_DETAILS);
		}else if(!HttpUtil.isBlank(description)){
			String htmlDescription = "<html><head></head><body>"+ description+"</body></html>";
			final Intent intent = new Intent(getActivity(), WebScreenNew.class);
			intent.putExtra(IntentExtras.htmlText,htmlDescription);
			intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
			intent.putExtra(IntentExtras.shareTitle,AppState.selectedEntry.getTitle());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			Tracker.getInstance().track(Tracker.RSS_FEED_DETAILS);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keys mirror newInstance; a missing int argument reads as 0, and the two booleans default
		// to false.
		windowDays = getArguments().getInt("rssWindowsdays");
		itemTitle = getArguments().getString("mItemTitle");
		feedUrl = getArguments().getString("mItemUrl");
		itemPrivate = getArguments().getString("mItemPrivate");
		sortOrder = getArguments().getString("sortOrder");
		loadImagesSerially = getArguments().getBoolean("imageSerialThreadHold", false);
		reload = getArguments().getBoolean("reload", false);
		displayDetails = getArguments().getString("mDisplayRSSDetails");
		drawableId = getArguments().getInt("drawableId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View rootView = inflater.inflate(R.layout.fragment_news, null);

		// Initialize expandable list view widget with no-data feedback and set as view for this fragment.
		ExpandableListView list = (ExpandableListView) rootView.findViewById(android.R.id.list);
		// The empty view shows when the adapter has no groups; it and the group headers get
		// listeners that hold this fragment.
		list.setEmptyView(rootView.findViewById(android.R.id.empty));
		list.getEmptyView().setOnClickListener(new RssFeedClickListener(RssFeedChildFragment.this));
		list.setOnGroupClickListener(new RssFeedGroupClickListener(RssFeedChildFragment.this));
		return rootView;
	}

}
