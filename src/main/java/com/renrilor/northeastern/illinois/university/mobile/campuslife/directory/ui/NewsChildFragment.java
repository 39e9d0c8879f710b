/*
 * Shows one news feed as an expandable list whose groups are relative-date buckets such as today,
 * last week or last month. newInstance packs the feed's title, url and private flag plus display
 * options into the arguments, and onCreate reads them back. onActivityCreated either binds a
 * grouped map already held in AppState.feedCache under the title, or starts a loader task kept in
 * the parent fragment's cache under the url. A Twitter feed needs a stored login first; without
 * one an auth redirect task runs instead. Tapping an entry stores it in AppState.selectedNewsItem
 * and opens its link in a web screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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

/**
 * The parent fragment must implement both TaskCache and ImageLoader, because onAttach casts it to
 * each.
 */
public class NewsChildFragment extends Fragment implements View.OnClickListener {
    private ConfigNode feedItem = null;

    /**
     * Feed url from the arguments; it keys the loader task in the parent's TaskCache and decides
     * whether the feed is handled as Twitter.
     */
    String url = null;
    /**
     * Feed title from the arguments; it keys the grouped map in AppState.feedCache.
     */
    String title = null;
    String itemPrivate = null;
    String sortOrder = null;

    private boolean imageSerialThreshold = false;
    long creationTime = System.currentTimeMillis();
    int days = 29;

    /**
     * Passed to each loader this fragment creates.
     */
    private boolean reload = false;

    /**
     * Replaced in onCreate by the argument value, which is 0 when the argument is absent.
     */
    int rssWindowDays = 365;
    /**
     * The parent fragment, set in onAttach, which holds the loader tasks for every tab by url.
     */
    private TaskCache listener = null;
    // Kept from onAttach, so groupByDate can label groups on a background thread after a detach.
    private Resources res;
    ImageLoader callback = null;

    public NewsChildFragment() {
    }

    /**
     * feedItem must be non-null; only its title, url and private attributes are copied, under the
     * keys onCreate reads, so the fragment can be rebuilt from its Bundle.
     */
    public static NewsChildFragment newInstance(ConfigNode feedItem, String sortOrder, boolean imageSerialThreadHold, boolean reload, int rssWindowsdays) {
        NewsChildFragment childFragment = new NewsChildFragment();
        Bundle args = new Bundle();
        args.putString("sortOrder", sortOrder);
        args.putBoolean("imageSerialThreadHold", imageSerialThreadHold);
        args.putBoolean("reload", reload);
        args.putInt("rssWindowsdays", rssWindowsdays);

        args.putString("mItemTitle", feedItem.getAttribute("title"));
        args.putString("mItemUrl", feedItem.getAttribute("url"));
        args.putString("mItemPrivate", feedItem.getAttribute("private"));

        childFragment.setArguments(args);
        return childFragment;
    }

    /**
     * Returns a map from a localized group label to the ArrayList of entries in that bucket, in
     * feed order; null feeds give an empty map. Every bucket boundary is computed once from the
     * current clock, then each entry is tested against the buckets in order. Uses res, so onAttach
     * must have run first.
     */
    Map groupByDate(FeedEntry[] feeds) {
        Map allLinks = new HashMap();
        if (feeds != null) {
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();

            // HOUR is the 12-hour field, so HOUR 0 together with AM_PM AM moves the clock to
            // midnight.
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, Calendar.AM);
            long todayStartTime = cal.getTimeInMillis();

            // Today takes every item from the start of today on, an item dated later too
            long todayEndTime = now;

            //calc for yesterday start and end time
            cal.setTimeInMillis(now - 24 * 60 * 60 * 1000);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, Calendar.AM);

            long yesterdayStartTime = cal.getTimeInMillis();
            // Same day at 11:59:59 PM, so yesterday spans one calendar day ending one second
            // before today's midnight.
            cal.set(Calendar.HOUR, 11);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.AM_PM, Calendar.PM);
            long yesterdayEndTime = cal.getTimeInMillis();

            //calc for this week
            Calendar today = Calendar.getInstance();
            Calendar thisWeek = Calendar.getInstance();
            // Both stay 0 when today is Monday; the range 0..0 then matches no entry, because a
            // zero date is replaced by now in the loop.
            long monday = 0;
            long endTime = 0;
            if (today.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    //If today is Sunday, step back one day so that setting Monday picks this week's Monday.
                    thisWeek.add(Calendar.DATE, -1);
                }
                thisWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                thisWeek.set(Calendar.HOUR, 0);
                thisWeek.set(Calendar.MINUTE, 0);
                thisWeek.set(Calendar.SECOND, 0);
                thisWeek.set(Calendar.MILLISECOND, 0);
                thisWeek.set(Calendar.AM_PM, Calendar.AM);

                monday = thisWeek.getTimeInMillis();

                // todayEndTime equals now, so this reduces to yesterdayStartTime: this week runs
                // from Monday's midnight to yesterday's midnight, and yesterday itself is caught
                // by the earlier branch.
                endTime = now - (todayEndTime - yesterdayStartTime);
            }

            //calc for last week
            Calendar lastWeek = Calendar.getInstance();
            if (lastWeek.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && lastWeek.getFirstDayOfWeek() == Calendar.SUNDAY) {
                //Since Sunday is the start of week, if today is Sunday, last Monday is 2 weeks away, otherwise last Monday is 1 week away.
                lastWeek.set(Calendar.WEEK_OF_YEAR, lastWeek.get(Calendar.WEEK_OF_YEAR) - 2);
            } else {
                lastWeek.set(Calendar.WEEK_OF_YEAR, lastWeek.get(Calendar.WEEK_OF_YEAR) - 1);
            }
            // After the step back, this lands on that week's Monday at midnight.
            lastWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            lastWeek.set(Calendar.HOUR, 0);
            lastWeek.set(Calendar.MINUTE, 0);
            lastWeek.set(Calendar.SECOND, 0);
            lastWeek.set(Calendar.MILLISECOND, 0);
            lastWeek.set(Calendar.AM_PM, Calendar.AM);
            long mondayOfLastWeek = lastWeek.getTimeInMillis();

            // Six days after that Monday is the Sunday that closes last week, set to 11:59:59 PM.
            lastWeek.add(Calendar.DATE, 6);
            lastWeek.set(Calendar.HOUR, 11);
            lastWeek.set(Calendar.MINUTE, 59);
            lastWeek.set(Calendar.SECOND, 59);
            lastWeek.set(Calendar.MILLISECOND, 0);
            lastWeek.set(Calendar.AM_PM, Calendar.PM);
            long endOfLastWeek = lastWeek.getTimeInMillis();

            //calc this month
            Calendar mthStart = Calendar.getInstance();
            // Reduces to mondayOfLastWeek, since todayEndTime equals now; it is the upper bound of
            // the this-month range, which runs from the first of the month to the start of last
            // week.
            long startOfThisMonth = now - (todayEndTime - mondayOfLastWeek);
            mthStart.set(Calendar.DATE, 1);
            mthStart.set(Calendar.HOUR, 0);
            mthStart.set(Calendar.MINUTE, 0);
            mthStart.set(Calendar.SECOND, 0);
            mthStart.set(Calendar.MILLISECOND, 0);
            mthStart.set(Calendar.AM_PM, Calendar.AM);
            long thisMonthStart = mthStart.getTimeInMillis();

            // calc for last month
            Date tmpDay = new Date();
            Calendar lastMonthStart = Calendar.getInstance();
            lastMonthStart.setTime(tmpDay);
            lastMonthStart.set(Calendar.DATE, 1);
            lastMonthStart.set(Calendar.HOUR, 0);
            lastMonthStart.set(Calendar.MINUTE, 0);
            lastMonthStart.set(Calendar.SECOND, 0);
            lastMonthStart.set(Calendar.MILLISECOND, 0);
            lastMonthStart.set(Calendar.AM_PM, Calendar.AM);
            // Midnight on the first of this month, moved back one month, is the first instant of
            // last month.
            lastMonthStart.add(Calendar.MONTH, -1);
            long startTimeLastMonth = lastMonthStart.getTimeInMillis();

            Calendar lastMonthendMonth = Calendar.getInstance();
            lastMonthendMonth.set(Calendar.DATE, 1);
            lastMonthendMonth.set(Calendar.HOUR, 11);
            lastMonthendMonth.set(Calendar.MINUTE, 59);
            lastMonthendMonth.set(Calendar.SECOND, 59);
            lastMonthendMonth.set(Calendar.MILLISECOND, 0);
            lastMonthendMonth.set(Calendar.AM_PM, Calendar.PM);
            // 11:59:59 PM on the first of this month, moved back a day, is the last second of last
            // month's final day.
            lastMonthendMonth.add(Calendar.DATE, -1);
            long endTimeLastMonth = lastMonthendMonth.getTimeInMillis();

            //calc the date groups of each news
            for (int i = 0; i < feeds.length; i++) {
                FeedEntry news = feeds[i];
                long publishedDate = news.getPublishedDate();

                // An undated entry counts as published now and so lands in today.
                if (publishedDate == 0) {
                    publishedDate = now;
                }

                String todays = null;
                // The first matching branch wins. Example, on Wednesday the 15th with all dates in
                // one month: Monday the 13th at 10:00 is this week, the 9th is last week (6th to
                // 12th), and the 3rd is this month (1st up to the 6th at midnight).
                if (publishedDate >= todayStartTime) {
                    todays = res.getString(R.string.atoday);
                } else if (publishedDate >= yesterdayStartTime && publishedDate <= yesterdayEndTime) {
                    todays = res.getString(R.string.yesterday);
                } else if (publishedDate >= monday && publishedDate <= endTime) {
                    todays = res.getString(R.string.this_week);
                } else if (publishedDate >= mondayOfLastWeek && publishedDate <= endOfLastWeek) {
                    todays = res.getString(R.string.last_week);
                } else if (publishedDate >= thisMonthStart && publishedDate <= startOfThisMonth) {
                    todays = res.getString(R.string.this_month);
                } else if (publishedDate >= startTimeLastMonth && publishedDate <= endTimeLastMonth) {
                    todays = res.getString(R.string.last_month);
                } else if (publishedDate < startTimeLastMonth) {
                    todays = res.getString(R.string.more_than_a_month_ago);
                } else {
                    // An entry that matches no range is left out of the map.
                    continue;
                }

                ArrayList links = (ArrayList) allLinks.get(todays);
                if (links != null) {
                    links.add(news);
                } else if (!HttpUtil.isBlank(todays)) {
                    links = new ArrayList();
                    links.add(news);
                    allLinks.put(todays, links);
                }
            }

        }
        return allLinks;
    }

    /**
     * Toggles the progress indicator and the list; once loading is done, shows the "no news" message.
     */
    final void updateLoadingState(boolean loading, View itemView) {
        // Skipped once detached; getView() is used without a check, so this must run only while
        // the view exists.
        if (!isDetached()) {
            getView().findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
            getView().findViewById(android.R.id.list).setVisibility(loading ? View.GONE : View.VISIBLE);

            TextView emptyMsg = (TextView) getView().findViewById(R.id.lblMsg);
            // When loading ends, the message label is made visible with the no-news text
            // regardless of how many entries were loaded.
            if (!loading) {
                emptyMsg.setVisibility(View.VISIBLE);
                emptyMsg.setText(getActivity().getString(R.string.msg_no_news));
            }
        }
    }

    public static boolean isTwitterUrl(String url) {
        return url.contains("twitter://") || url.contains("twitter.com");
    }

    /**
     * Expects the list's adapter to be a NewsGroupAdapter, so call this only after setAdapter, as
     * onActivityCreated does.
     */
    final void expandAllGroups() {
        ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);

        NewsGroupAdapter listAdapter = (NewsGroupAdapter) listView.getExpandableListAdapter();

        int groupCount = listAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * If user is not currently logged in, this method attempts to login
     * @return true if logged in otherwise false
     */
    public boolean ensureTwitterLogin(){
        boolean isTwitterLogedIn = false;

        // A stored answer in AppState wins, so the resources are consulted only until a login is
        // first recorded.
        String loginState = AppState.getValue("isTwitterLogedIn");
        if(loginState != null) {
            isTwitterLogedIn = "true".equals(loginState);
        }else {
            // When the access token secret resource is blank nothing is stored and false is
            // returned, so the next call checks again.
            boolean isAuthTokenSet = !HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));

            if (isAuthTokenSet) {
                // Copies the app's consumer and access credentials from resources into AppState
                // and records the login, so later calls return true straight from the stored
                // state.
                AppState.setValue("oauth_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
                AppState.setValue("oauth_consumer_secret", getString(R.string.TWITTER_CONSUMER_SECRET));
                AppState.setValue("oauth_token", getString(R.string.TWITTER_ACCESS_TOKEN));
                AppState.setValue("oauth_token_secret", getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));

                AppState.setValue("twitter_username", "newsfeed_user");
                AppState.setValue("isTwitterLogedIn", "true");

                isTwitterLogedIn = true;
            }
        }
        return isTwitterLogedIn;
    }


    /**
     * Fetches a fresh request token only when ensureTwitterLogin reports no login, which is a
     * network call. Returns null when already logged in, when no token comes back, or when the
     * Twitter library throws, whose stack trace is printed.
     */
    public String getTwitterAuthUrl(){
        final String callbackUrl = "oauth://twitter-oauth.example";
        String consumerKey = getString(R.string.TWITTER_CONSUMER_KEY);
        String consumerSecret = getString(R.string.TWITTER_CONSUMER_SECRET);

        String url = null;
        boolean isTwitterLogedIn = ensureTwitterLogin();
        if(!isTwitterLogedIn) {
            Twitter twitter2 = new TwitterFactory().getInstance();
            twitter2.setOAuthConsumer(consumerKey, consumerSecret);


            try {
                RequestToken requestToken2 = twitter2.getOAuthRequestToken(callbackUrl);
                if (requestToken2 != null) {
                    url = requestToken2.getAuthenticationURL();
                }
            } catch (TwitterException ex) {
                ex.printStackTrace();
            }
        }
        return url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Map allLinks;
        // A cache hit binds the grouped map at once and drops this url's loader entry from the
        // parent's cache.
        if ((allLinks = (Map)AppState.feedCache.get(title)) != null) {
            // Found a matching feed; simply use linked categories
            NewsGroupAdapter adapter = new NewsGroupAdapter(this, getActivity(), allLinks, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1));
            ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            expandAllGroups();

            listener.removeTask(url);

        } else {
            // Determine if async task scheduled or running for this tab...
            TaskBase task = null;
            // The cache holds tasks through weak references, so a collected task reads as null and
            // a new one is started.
            final WeakReference r = listener.getReference(url);
            if (r != null) {
                task = (TaskBase) r.get();
            }

            // A task still pending or running is left alone, so re-creating the view does not
            // start a second load.
            if (task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // Start a new task for this tab
                if(isTwitterUrl(url)){
                    if(ensureTwitterLogin()){
                        task = new NewsChildSimpleLoader(this, this, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1), reload);
                    }else{
                        // The auth redirect task is not put in the cache, so the next call here
                        // checks the login again.
                        new AuthRedirectTask(this, getActivity()).execute();
                        return;
                    }
                }else {
                    task = new NewsChildLoader(this, this, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1), reload);
                }

                // Registered before execute, so a later onActivityCreated for the same url finds
                // it.
                listener.putTask(url, task);
                task.execute();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        res = context.getResources();
        // A parent that lacks either interface throws ClassCastException here.
        listener = (TaskCache) getParentFragment();
        callback = (ImageLoader) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // Each clickable row carries its FeedEntry as its view tag.
        FeedEntry newsItem = (FeedEntry) v.getTag();
        // Stored globally before the link check, so the selection changes even when the entry has
        // no link.
        AppState.selectedNewsItem = newsItem;

        String link = AppState.selectedNewsItem.getLink();

        if (!HttpUtil.isBlank(link)) {
            Intent intentNews = new Intent(getActivity(), WebScreenNew.class);
            intentNews.putExtra(IntentExtras.webUrl, link);
            intentNews.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));

            String title = AppState.selectedNewsItem.getShareText();
            intentNews.putExtra(IntentExtras.shareTitle, title);

            // Clears any activities above an existing instance of the web screen rather than
            // stacking a new one on top.
            intentNews.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intentNews);

            // Counted only when a detail page actually opens.
            Tracker.getInstance().track(Tracker.NEWS_DETAILS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys here must match those written by newInstance.
        rssWindowDays = getArguments().getInt("rssWindowsdays");

        title = getArguments().getString("mItemTitle");
        url = getArguments().getString("mItemUrl");
        itemPrivate = getArguments().getString("mItemPrivate");
        sortOrder = getArguments().getString("sortOrder");

        imageSerialThreshold = getArguments().getBoolean("imageSerialThreadHold", false);
        reload = getArguments().getBoolean("reload", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View rootView = inflater.inflate(R.layout.fragment_news, null);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        // Taps on the empty view and on group headers go to these handlers, which receive this
        // fragment.
        listView.getEmptyView().setOnClickListener(new NewsClickListener(this));
        listView.setOnGroupClickListener(new NewsChildGroupClickListener(this));
        return rootView;
    }
}
