/*
 * Shows one video feed as an expandable list of entries grouped by date, as a child page whose
 * parent fragment must also serve as its task registry and thumbnail loader. newInstance copies
 * the feed node's title, url and private flag into the argument bundle, and onCreate reads them
 * back. In onActivityCreated, groups cached in AppState.feedGroupsCache under the title are shown
 * at once. Otherwise a load task registered in the parent under the url is reused while it runs,
 * or a new one is started: the bookmark-list task for Twitter URLs once credentials exist, the
 * bookmark-load task for the rest. groupByDate turns entries into buckets keyed by localized
 * label, and tapping an entry opens its link in WebScreenNew.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;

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

public class VideosNewsChildFragment extends Fragment implements View.OnClickListener {

	private ConfigNode feedItem = null;
	String url = null;
	String title = null;
	String privateFlag = null;
    String sortOrder = null;
	
	private boolean imageThreadHold = false;
	long createdTime = System.currentTimeMillis();
	
	int defaultWindowDays = 30 - 1;
	private boolean reload = false;
	/**
	 * Overwritten in onCreate by the rssWindowsdays argument, which newInstance always supplies,
	 * so 365 holds only before onCreate runs.
	 */
	int rssWindowDays = 365;
	
	private FragmentReferenceStore taskCache = null;
	// Kept from onCreate, so groupByDate can label groups on a background thread after a detach.
	private Resources res;
	VideosNewsImageLoader imageLoader = null;

    /**
     * A recreated fragment gets back only its argument bundle, so every value goes there; the keys
     * must match the ones onCreate reads, including the spelling rssWindowsdays.
     */
    public static VideosNewsChildFragment newInstance(ConfigNode feedItem, String sort, boolean imageThreadHold, boolean reload, int rssDays){

        VideosNewsChildFragment  f = new VideosNewsChildFragment();

        Bundle args = new Bundle();
        args.putString("sortOrder", sort);
        args.putBoolean("imageSerialThreadHold", imageThreadHold);
        args.putBoolean("reload", reload);
        args.putInt("rssWindowsdays", rssDays);
        args.putString("mItemTitle", feedItem.getValue("title"));
        args.putString("mItemUrl", feedItem.getValue("url"));
        args.putString("mItemPrivate", feedItem.getValue("private"));

        f.setArguments(args);

        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		rssWindowDays = getArguments().getInt("rssWindowsdays");
		title = getArguments().getString("mItemTitle");
		url = getArguments().getString("mItemUrl");
		privateFlag = getArguments().getString("mItemPrivate");
		sortOrder = getArguments().getString("sortOrder");
		imageThreadHold = getArguments().getBoolean("imageSerialThreadHold", false);
		reload = getArguments().getBoolean("reload", false);
	}
	
	// Sorts the entries into date buckets keyed by their localized label.
	Map groupByDate(FeedEntry[] entries) {
		// Raw map from label to an ArrayList of FeedEntry; a null array yields an empty map.
		Map groups = new HashMap();
		
		if (entries != null) {
			Calendar  cal = Calendar.getInstance();
			
			// Captured once, so every bound below and the zero-date fallback share one instant.
			long now = cal.getTimeInMillis();
			long today_start = 0, today_end = 0;
			long yesterday_start = 0, yesterday_end = 0;
			long this_week_start = 0, this_week_end = 0;
			long last_week_start = 0, last_week_end = 0;
			long this_month_start = 0, this_month_end = 0;
			long last_month_start = 0, last_month_end = 0;
			
			// Today
			{
				// HOUR is the 12-hour field, so HOUR 0 with AM_PM set to AM is midnight. Today
				// runs from midnight on, so entries dated later than now land in this bucket too.
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.AM_PM, Calendar.AM);
					
				today_start = cal.getTimeInMillis();
				today_end = now;
			}
			
			// Yesterday
			{
				// Steps back 24 hours from now and then clears the clock; for example, at 10:00 on
				// a Wednesday, yesterday runs from Tuesday 00:00:00 to Tuesday 23:59:59.
				cal.setTimeInMillis(now - (24 * 60 * 60000));
				cal.set(Calendar.HOUR, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.AM_PM, Calendar.AM);
				
				yesterday_start = cal.getTimeInMillis();
				
				// HOUR 11 with AM_PM set to PM is 23:00, so the end is 23:59:59 with zero
				// milliseconds.
				cal.set(Calendar.HOUR, 11);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.AM_PM, Calendar.PM);
				
				yesterday_end = cal.getTimeInMillis();
			}
			
			// This Week
			Calendar this_week = Calendar.getInstance();
			// On a Monday this block is skipped and both bounds stay 0, so the this-week check
			// matches only a date of 0, which has already been replaced by now.
			if (this_week.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				
				// Sunday moves back to Saturday first, so setting DAY_OF_WEEK to MONDAY lands on
				// the Monday six days earlier, even in a locale whose week starts on Sunday, where
				// it would otherwise land on the next day.
				if (this_week.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					this_week.add(Calendar.DATE, -1);
				}
				
				this_week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				this_week.set(Calendar.HOUR, 0);
				this_week.set(Calendar.MINUTE, 0);
				this_week.set(Calendar.SECOND, 0);
				this_week.set(Calendar.MILLISECOND, 0);
				this_week.set(Calendar.AM_PM, Calendar.AM);

				this_week_start = this_week.getTimeInMillis();
				// The expression reduces to yesterday_start, so this week runs from Monday
				// midnight to yesterday's midnight; on a Thursday it covers Monday and Tuesday,
				// because Wednesday and today are caught by the earlier checks.
				this_week_end = today_end - (today_end - yesterday_start);
			}
			
			// Last Week
			{
				Calendar last_week = Calendar.getInstance();
				int today = last_week.get(Calendar.DAY_OF_WEEK);
				int firstDayofWeek = last_week.getFirstDayOfWeek();
				
				// When today is Sunday and weeks start on Sunday, the current week number already
				// belongs to the new week, so two weeks are subtracted to reach the Monday-based
				// week before the current one; for example, that gives the Monday 13 days back.
				if (today == Calendar.SUNDAY && firstDayofWeek == Calendar.SUNDAY) {
					last_week.set(Calendar.WEEK_OF_YEAR, last_week.get(Calendar.WEEK_OF_YEAR) - 2);
				} else {
					last_week.set(Calendar.WEEK_OF_YEAR, last_week.get(Calendar.WEEK_OF_YEAR) - 1);
				}
				
				last_week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				last_week.set(Calendar.HOUR, 0);
				last_week.set(Calendar.MINUTE, 0);
				last_week.set(Calendar.SECOND, 0);
				last_week.set(Calendar.MILLISECOND, 0);
				last_week.set(Calendar.AM_PM, Calendar.AM);

				last_week_start = last_week.getTimeInMillis();
				
				// Monday plus 6 days is Sunday, closed at 23:59:59.
				last_week.add(Calendar.DATE, 6);
				last_week.set(Calendar.HOUR, 11);
				last_week.set(Calendar.MINUTE, 59);
				last_week.set(Calendar.SECOND, 59);
				last_week.set(Calendar.MILLISECOND, 0);
				last_week.set(Calendar.AM_PM, Calendar.PM);

				last_week_end = last_week.getTimeInMillis();
			}
			
			// This Month
			{
				Calendar this_month = Calendar.getInstance();
				
				long a = this_month.getTimeInMillis();
				long b = last_week_start;
				
				// a - (a - b) reduces to b, so this month ends where last week starts; later days
				// of the month are left to the week and day buckets.
				this_month_end = a - (a - b);
				this_month.set(Calendar.DATE, 1);
				this_month.set(Calendar.HOUR, 0);
				this_month.set(Calendar.MINUTE, 0);
				this_month.set(Calendar.SECOND, 0);
				this_month.set(Calendar.MILLISECOND, 0);
				this_month.set(Calendar.AM_PM, Calendar.AM);

				this_month_start = this_month.getTimeInMillis();
			}
			
			// Last Month
			{
				Date date = new Date(); 
				Calendar last_month = Calendar.getInstance();
				
				last_month.setTime(date);
				last_month.set(Calendar.DATE, 1);
				last_month.set(Calendar.HOUR, 0);
				last_month.set(Calendar.MINUTE, 0);
				last_month.set(Calendar.SECOND, 0);
				last_month.set(Calendar.MILLISECOND, 0);
				last_month.set(Calendar.AM_PM, Calendar.AM);
				// The time is cleared to the 1st at midnight before the month is stepped back, so
				// the start is the 1st of the previous month at 00:00.
				last_month.add(Calendar.MONTH, -1);
				
				last_month_start = last_month.getTimeInMillis();

				last_month = Calendar.getInstance();
				last_month.set(Calendar.DATE, 1);
				last_month.set(Calendar.HOUR, 11);
				last_month.set(Calendar.MINUTE, 59);
				last_month.set(Calendar.SECOND, 59);
				last_month.set(Calendar.MILLISECOND, 0);
				last_month.set(Calendar.AM_PM, Calendar.PM);
				// The 1st of this month at 23:59:59, stepped back one day, is the last day of the
				// previous month at 23:59:59.
				last_month.add(Calendar.DATE, -1);

				last_month_end = last_month.getTimeInMillis();
			}
			
			// Checks run in order and the first match wins, so ranges that overlap go to the
			// earlier label; a date that fits none of the ranges is skipped by continue.
			for (FeedEntry feedEntry : entries) {
				
				long date = feedEntry.getBestDate();
				String groupKey = null;
				
				// A missing date (0) counts as now, so the entry lands in today.
				if (date == 0) {
					date = now;
				}

				if (date >= today_start) {
					groupKey = res.getString(R.string.atoday);
				} else if (date >= yesterday_start && date <= yesterday_end) {
					groupKey = res.getString(R.string.yesterday);
				} else if (date >= this_week_start && date <= this_week_end) {
					groupKey = res.getString(R.string.this_week);
				} else if (date >= last_week_start && date <= last_week_end) {
					groupKey = res.getString(R.string.last_week);
				} else if (date >= this_month_start && date <= this_month_end) {
					groupKey = res.getString(R.string.this_month);
				} else if (date >= last_month_start && date <= last_month_end) {
					groupKey = res.getString(R.string.last_month);
				} else if (date < last_month_start) {
					groupKey = res.getString(R.string.more_than_a_month_ago);
				} else {
					continue;
				}
				
				ArrayList group = (ArrayList)groups.get(groupKey);
				
				if (group != null) {
					group.add(feedEntry);
				} else if (!HttpUtil.isBlank(groupKey)) {
					
					group = new ArrayList();
					group.add(feedEntry);

					groups.put(groupKey, group);
				}
			}
		}
		
		return groups;
	}
	
	@Override
	public void onClick(View v) {
		
		// The tapped view's tag must hold its FeedEntry; it is stored in AppState.selectedEntry
		// before the link check, so it is set even when the link is blank and nothing opens.
		AppState.selectedEntry = (FeedEntry)v.getTag();
		String url = AppState.selectedEntry.getLink();
		
		if (!HttpUtil.isBlank(url)) {
			Intent showContent = new Intent(getActivity(), WebScreenNew.class);
			showContent.putExtra(IntentExtras.webUrl, url);
			showContent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
			showContent.putExtra(IntentExtras.shareTitle, AppState.selectedEntry.getTitle());
			// If WebScreenNew is already on the back stack, the activities above it are cleared
			// instead of a new copy being stacked.
			showContent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(showContent);
			
			// Tracked only when a detail screen was actually opened.
			Tracker.getInstance().track(Tracker.VIDEO_DETAILS);
		}
	}
	
	/**
	 * The view parameter is not used; the fragment's own view is changed. true shows the progress
	 * indicator and hides the list; false does the reverse and sets lblMsg to the no-videos text.
	 */
	final void setLoading(boolean flag, View view) {
		if (!isDetached()){
			getView().findViewById(R.id.progress).setVisibility(flag ? View.VISIBLE : View.GONE);
			getView().findViewById(android.R.id.list).setVisibility(flag ? View.GONE : View.VISIBLE);	
			TextView lblMsg = (TextView) getView().findViewById(R.id.lblMsg);
			if (!flag) {
				lblMsg.setVisibility(View.VISIBLE);
				String message = getActivity().getString(R.string.msg_no_videos);
				lblMsg.setText(message);	
			}
		}
	}
	
	public static boolean isTwitterUrl(String url) {
		// A substring test over the whole URL, so both the app scheme and web links count; a null
		// url throws NullPointerException.
		return url.contains("twitter://") || url.contains("twitter.com");
	}
	
	/**
	 * Needs the adapter already set, as onActivityCreated does just before calling it, so that
	 * every date section starts open.
	 */
	final void expandAllGroups() {
		
		ExpandableListView ls = (ExpandableListView)getView().findViewById(android.R.id.list);
		VideosNewsExpandableAdapter adap = (VideosNewsExpandableAdapter) ls.getExpandableListAdapter();
		
		for (int i = 0, count = adap.getGroupCount(); i < count; ++i) {
			ls.expandGroup(i);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_news, null);
		ExpandableListView list = (ExpandableListView) view.findViewById(android.R.id.list);
		
		View emptyView = view.findViewById(android.R.id.empty); 

		// The list shows this view by itself whenever its adapter has no groups.
		list.setEmptyView(emptyView);
		list.setOnGroupClickListener(new VideosNewsGroupClickListener(this));
		
		return view;
	}
	
	 // Seeds the stored Twitter credentials from resources when no login is recorded yet.
	 public boolean ensureTwitterLogin() {
			
			// A stored flag always wins, so a stored value other than "true" returns false without
			// seeding credentials again.
			String token = AppState.getSetting("isTwitterLogedIn");
			
			if (token != null) {
				return "true".equals(token);
			} else if (!HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))) {

				AppState.putSetting("oauth_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
		        AppState.putSetting("oauth_consumer_secret", getString(R.string.TWITTER_CONSUMER_SECRET));
		        AppState.putSetting("oauth_token", getString(R.string.TWITTER_ACCESS_TOKEN));
		        AppState.putSetting("oauth_token_secret", getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));
		        AppState.putSetting("twitter_username", "example_user");
		        AppState.putSetting("isTwitterLogedIn", "true");
		        
		        return true;
			} else {
				return false;
			}
		}
	 
	 /**
	  * Returns a URL only when ensureTwitterLogin reports false; it then asks for an OAuth request
	  * token with the consumer key and secret and returns that token's authentication URL. A
	  * TwitterException is printed and leaves the result null.
	  */
	 public String getTwitterAuthUrl() {
			
			  String consumerKey = getString(R.string.TWITTER_CONSUMER_KEY);  
	          String consumerSecret = getString(R.string.TWITTER_CONSUMER_SECRET);  
	          String callBackUrl = "oauth://callback.example";  
	          String authUrl = null;  
	          
	          // Called first, so credentials from resources are seeded before deciding whether a
	          // sign-in page is needed.
	          boolean isLogedIn = ensureTwitterLogin();
	          
	  		if (!isLogedIn) {
		  		  
		          Twitter mTwitter = new TwitterFactory().getInstance();  
		          mTwitter.setOAuthConsumer(consumerKey, consumerSecret);  
		          
		          try {
					RequestToken requestToken = mTwitter.getOAuthRequestToken(callBackUrl);
					
					if (requestToken != null) {
						authUrl = requestToken.getAuthenticationURL();
					}
					
		          } catch (TwitterException e) {
					e.printStackTrace();
		          }
	          
		          return authUrl;
	  		}
	  		
	  		return null;
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The parent must implement both FragmentReferenceStore and VideosNewsImageLoader.
		taskCache = (FragmentReferenceStore)getParentFragment();
		imageLoader = (VideosNewsImageLoader)getParentFragment();

		// Groups are cached by feed title, while tasks are registered by url.
		Map groups = (Map) AppState.feedGroupsCache.get(title);
		
		if (groups != null) {
					
			ExpandableListView list = (ExpandableListView)getView().findViewById(android.R.id.list);
			list.setAdapter(new VideosNewsExpandableAdapter(this, getActivity(), groups, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1)));

			expandAllGroups();
			
			// The cached groups make the registered task unneeded, so its entry is dropped.
			taskCache.removeTask(url);
		} else {
			
			// The reference is weak, so a task that has been garbage collected reads as null and a
			// new one is started.
			WeakReference reference = taskCache.getReference(url);
			TaskBase task = null;
			
			if (reference != null) {
				task = (TaskBase) reference.get();
			} 
			
			// A task that is still running is left alone, so a recreated page does not start a
			// second load of the same feed.
			if (task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
				if (isTwitterUrl(url)) {
					
					boolean isTwitterAuth = ensureTwitterLogin();
					
					if (isTwitterAuth) {
						task = new VideosNewsBookmarkListTask(this, this, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1), reload);
					} else {
						// Without credentials, an AuthenticationLauncher is executed to begin the
						// sign-in.
						new AuthenticationLauncher(this, getActivity()).execute();
					}
				} else {
					task = new VideosNewsBookmarkLoadTask(this, this, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1), reload);
				}
				
				taskCache.putTask(url, task);
				task.execute();
			}
		}
	}

}
