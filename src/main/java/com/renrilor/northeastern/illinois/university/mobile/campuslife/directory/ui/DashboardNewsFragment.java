/*
 * Shows news feeds on the dashboard as an expandable list, one group per feed. newInstance packs
 * the settings into the arguments, and onCreate reads them back. onAttach captures the host
 * activity, which supplies the feed configuration through its search callback and tracks running
 * loader tasks by URL. onActivityCreated filters the configured feeds, fills the adapter from
 * feeds already held in AppState, and starts a loader task for each remaining feed; Twitter feeds
 * first need sign-in. expandAllGroups refreshes the footer link, and onClick opens a tapped entry
 * in the in-app web screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.SearchProvider;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.TaskCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class DashboardNewsFragment extends Fragment implements View.OnClickListener {

	private ConfigNode firstItem = null;
	String sortOrder = null;
	private boolean imageThreadHold = false;
	long createdAt = System.currentTimeMillis();
	int recentDays = 28 + 1;
	private boolean reload = false;
	/**
	 * Static, so every instance of this fragment shares the fetched configuration list. onCreate
	 * empties it, so each new instance asks the search provider again.
	 */
	private static ArrayList cachedItems = null;
	int rssWindowDays = 365;
	
	static int minRows = 3;
	private RelativeLayout footer ;

	private TaskCallback taskCallback = null;
	ImageCallback imageCallback = null;
	private SearchProvider searchProvider = null;
	NewsExpandableAdapter adapter ;
	
	int extendedRows = 0;

	/**
	 * Titles of the feeds that passed filtering in onActivityCreated, appended in the order of the
	 * configuration list.
	 */
	private ArrayList titles = new ArrayList();

	/**
	 * Stores the settings in the argument bundle so they survive when the system recreates the
	 * fragment. The string keys, such as "rssWindowsdays", must match the ones onCreate reads
	 * exactly.
	 */
	public static final DashboardNewsFragment newInstance(ConfigNode config, 
			int extendedRows, String sortOrder,
			boolean imageThreadHold, 
			boolean reload,
			int rssWindowDays ) {
		DashboardNewsFragment f = new DashboardNewsFragment();
		Bundle bb = new Bundle();
		bb.putString("sortOrder", sortOrder);
		bb.putBoolean("imageSerialThreadHold", imageThreadHold);
		bb.putBoolean("reload", reload);
		bb.putInt("rssWindowsdays", rssWindowDays);
		bb.putInt("extendedrows", extendedRows);
		bb.putSerializable("item", (Serializable) config);
		f.setArguments(bb);
		return f;
	}
	@Override
	public void onClick(View v) {
		
		// The tapped row carries its FeedEntry as its view tag. It is stored in
		// AppState.selectedFeed before the link check, so it is set even when the entry has no
		// link.
		FeedEntry writer = (FeedEntry) v.getTag();
		AppState.selectedFeed = writer;
		
		String link = AppState.selectedFeed.getLink();
		
		// Entries with a blank link do nothing on tap and are not tracked.
		if(HttpUtil.isBlank(link)) {
			return;
		}
		
		Intent browserIntent = new Intent(getActivity(), WebScreenNew.class);
		browserIntent.putExtra(IntentExtras.webUrl, link );
		String bannerTitle = getString(R.string.detail);
		browserIntent.putExtra(IntentExtras.bannerTitle, bannerTitle );
		browserIntent.putExtra(IntentExtras.shareTitle, AppState.selectedFeed.getTitle() );
		// With CLEAR_TOP, an existing web screen in the task is brought forward and the activities
		// above it are finished, rather than stacking another copy.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(browserIntent);
		
		Tracker.getInstance().track( "Dashboard_News_Detail" );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the shared list on first use, then empties it so that onActivityCreated fetches
		// the configuration afresh.
		if ( cachedItems == null )
			cachedItems = new ArrayList();
		cachedItems.clear();
		rssWindowDays = getArguments().getInt("rssWindowsdays");
		extendedRows = getArguments().getInt("extendedrows");
		sortOrder = getArguments().getString("sortOrder");
		// Missing boolean keys fall back to false, and missing int keys fall back to 0 through
		// Bundle's default.
		imageThreadHold = getArguments().getBoolean("imageSerialThreadHold", false);
		reload = getArguments().getBoolean("reload", false );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params are applied to the root.
		View rootview = inflater.inflate(R.layout.dashboard_fragment_news,
				null);
		
		ExpandableListView listview = (ExpandableListView) rootview.findViewById( android.R.id.list );
		listview.setEmptyView( rootview.findViewById( R.id.lblMsg ) );
		listview.setOnGroupClickListener(new NewsGroupClickListener( this ));
		return rootview;
	}
	
	/**
	 * Acts on the footer field rather than the parameter, and does nothing until onActivityCreated
	 * has inflated it. The link stays hidden for three or fewer items; a count of 5, for example,
	 * shows the label followed by " (5)", tinted in the theme link color. A tap goes to the host
	 * activity with the news title as the tag, so the host must implement View.OnClickListener or
	 * the cast throws.
	 */
	private void updateFooter(View footer, int visibleNewsCount) {
		if ( this.footer!= null) {
			 
			 if ( visibleNewsCount == 0  ||
					 visibleNewsCount <= 3) {
				 this.footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
				 return;
			 }

			TextView tv = (TextView)this.footer.findViewById(R.id.dashboard_link_text_id);

			String prefix = getString(R.string.dashboard_campuslife_footer_label);

			prefix += " (" + visibleNewsCount + ")";

			SpannableString content = SpannableString.valueOf(prefix);

			content.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(getActivity())),
					0, prefix.length(), 
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(content);
			enableLinks(tv);
			tv.setOnLongClickListener(new NewsLongClickListener(this));
			tv.setTag(getString(R.string.news));
			tv.setOnClickListener((View.OnClickListener)getActivity());
			this.footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Installs LinkMovementMethod only when the view lacks one and its links are clickable, so
	 * clickable spans in its text respond to touch.
	 */
	private void enableLinks(TextView tv) {
		MovementMethod m = tv.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod))) {
			if (tv.getLinksClickable()) {
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	/**
	 * Swaps the progress indicator and the list. Turning loading off also fills in and shows the
	 * no-news label. Nothing happens once the fragment is detached.
	 */
	void showLoading(boolean yes) {
		if ( !isDetached() ) {
			View v = getView().findViewById( R.id.progress );
			v.setVisibility( yes ? View.VISIBLE : View.GONE);
			
			v = getView().findViewById(android.R.id.list);
			v.setVisibility( yes ? View.GONE : View.VISIBLE);
			
			TextView lblMsg = (TextView)getView().findViewById( R.id.lblMsg );
			if ( !yes ) {
				lblMsg.setVisibility(View.VISIBLE);
				String data = getActivity().getString(R.string.msg_no_news);
				lblMsg.setText(data);
			}
		}
	}
	
	
	/**
	 * Matches by substring, so any URL containing the twitter scheme or domain counts. A null URL
	 * throws.
	 */
	public static boolean isTwitterLink ( String url ) {
		return url.contains("twitter://") || 
				url.contains( "twitter.com" );
	}
	
	/**
	 * Needs the adapter attached by onActivityCreated. After expanding every group, it passes the
	 * adapter's visible count for group 0 to the footer.
	 */
	final void expandAllGroups() {
		ExpandableListView listview = (ExpandableListView) getView().findViewById( android.R.id.list );
		
		NewsExpandableAdapter adapter =  (NewsExpandableAdapter) listview
				.getExpandableListAdapter();
		
		final int count = adapter.getGroupCount();
		for ( int index = 0; index < count; index++ )
			listview.expandGroup(index);
		
		updateFooter( footer, adapter.getVisibleNewsCount(
				0));
	
	}
	
	
	/**
	 * A stored "isTwitterLogedIn" value in AppState decides, and only "true" counts. When none is
	 * stored and the access-token-secret resource is non-blank, it copies the consumer and
	 * access-token resources into AppState under the oauth keys and sets the flag, so later calls
	 * take the first branch.
	 */
	public boolean isTwitterLoggedIn(){
		boolean isTwitterLogedIn = false;
		String isTwitterlogedIn = AppState.get("isTwitterLogedIn");
		if (isTwitterlogedIn != null) {
			isTwitterLogedIn = "true".equals(isTwitterlogedIn);
		} else if (!
				HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))) {
			// is this valid?
			AppState.put("oauth_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
			AppState
			.put("oauth_consumer_secret", getString(R.string.TWITTER_CONSUMER_SECRET));
			AppState.put("oauth_token",
					getString(R.string.TWITTER_ACCESS_TOKEN));
			AppState.put("oauth_token_secret",
					getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));
			AppState.put("twitter_username", "example_user");
			AppState.put("isTwitterLogedIn", "true");
			isTwitterLogedIn = true;
		}
		return isTwitterLogedIn;
	}
	
	/**
	 * Returns null when already signed in, or when the request-token call fails or yields no
	 * token. Otherwise it requests a token bound to the callback URL and returns that token's
	 * authentication URL. The token request does network I/O.
	 */
	public String getTwitterAuthUrl(){
		boolean isTwitterLoggedIn  = isTwitterLoggedIn();
		String url = null;
		if (!isTwitterLoggedIn ) {
			// Initialize Twitter Login.
			final String CONSUMER_KEY =  this.getString(R.string.TWITTER_CONSUMER_KEY);
			final String CONSUMER_SECRET =  this.getString(R.string.TWITTER_CONSUMER_SECRET);
			final String CALLBACK_URL =  "oauth://com.example.app.Twitter_oAuth";

			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);

			try {
				RequestToken requestToken = twitter
						.getOAuthRequestToken(CALLBACK_URL);
				
				if ( requestToken != null ) {
					url = requestToken.getAuthenticationURL();
				}

			} catch (TwitterException e) {
				
				e.printStackTrace();
			}
		}
		return url;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The progress indicator starts hidden. The list is also hidden once the adapter is set,
		// until a cached feed or the loading state reveals it.
		ExpandableListView listview = (ExpandableListView) getView().findViewById( android.R.id.list );
		getView().findViewById( R.id.progress ).setVisibility( View.GONE );

		LayoutInflater titleInflater = getActivity().getLayoutInflater();

		// Inflated against the list for its layout params but not attached; addFooterView attaches
		// it. Adding it before setAdapter is required on older ListView versions.
		footer = (RelativeLayout)titleInflater.inflate(R.layout.widget_dashboard_footer, listview, false);
		updateFooter(footer, 0);
		listview.addFooterView( footer );

		adapter = new NewsExpandableAdapter(this, getActivity(), getActivity().getIntent().
				getIntExtra(IntentExtras.iconId, -1));
		listview.setAdapter( adapter );
		listview.setVisibility( View.GONE );
		
		// Fetches only when the shared list is empty, which onCreate normally ensures.
		if ( cachedItems == null || cachedItems.isEmpty() )
			cachedItems = searchProvider.search(getString(R.string.news));
		// With nothing configured, the no-news message is shown and no task starts.
		if ( cachedItems == null || cachedItems.isEmpty() ) {
			TextView lblMsg = (TextView)getView().findViewById( R.id.lblMsg );
			String data = getActivity().getString(R.string.msg_no_news);
			lblMsg.setText(data);
			lblMsg.setVisibility(View.VISIBLE);
			return;
		} 
		
		firstItem = (ConfigNode)cachedItems.get(0);
		
		// is logged in then we have more items to display
		boolean isLoggedIn = !HttpUtil.isBlank( PreferenceStore.getInstance().getString( IntentExtras.authPassword ) );
		ModuleEntry entry = AppState.moduleEntries.get(Tracker.NEWS_LIST);
		
		boolean showloading = true;
		
		// A feed is shown only if "visible" is "true", the module entry does not disable it (a
		// missing entry disables none), and, when it is "private", the user is signed in. For
		// example, visible="true" with private="true" and no stored password is skipped.
		for ( Object obj : cachedItems ) {
			 
			ConfigNode item = (ConfigNode)obj;

			int iconId = getActivity().getIntent().
					getIntExtra(IntentExtras.iconId, -1);
			
			boolean dirty = "true".equals( item.get( "visible" ));

			if (dirty) {
				boolean status = entry == null || entry.isFeedEnabled( item.get( "title" ));
				
				if (!status ) {
					continue;
				}
			}

			if (dirty) {
				
					boolean isPrivate = "true".equals(item.get( "private" ));
					boolean itemCount = false;
					if (isPrivate) {
						itemCount = isLoggedIn;
					} else {
						itemCount = true;
					}
					dirty = itemCount;
			}
			
			if ( !dirty )
				continue;
			
			String feedId = item.get( "title" );
			
			titles.add(feedId);

			// Key into AppState.allNewsFeeds: "All-" plus the feed title, e.g. "All-Campus".
			String whichFeed = "All" + "-" + feedId;

			FeedEntry[] feedsList  = (FeedEntry[]) AppState.allNewsFeeds.get(whichFeed);

			
			// show cache.
			if (feedsList!= null && feedsList.length > 0) {
				adapter.addNews(feedsList
	            );
				
				if ( showloading ) {
					listview.setVisibility( View.VISIBLE );
				}
				
				expandAllGroups();
	            
				showloading  = false;

	            continue;
			} 
			
			TaskBase task = null;
			
			// The host tracks tasks under the feed URL. A cleared weak reference counts as no
			// task.
			WeakReference ref = taskCallback.getTaskReference(item.get("url"));
			if (ref != null) {
				task = (TaskBase)ref.get();
			}
	
			
			// A task for this URL that has not finished is left running so the feed is not loaded
			// twice. A finished task is replaced.
			if ( task != null ) {
				if ( (!task.getStatus().equals(AsyncTask.Status.FINISHED))  ) {
					continue; // nothing to do...
				}
			}
			
			// Only the first feed that reaches this point, with no cached feed handled before it,
			// switches on the loading indicator.
			if ( showloading ) {
				showLoading(true); // show loading icon..
				showloading = false;
			}
			
			boolean twitterUrl = isTwitterLink( item.get("url") ) ;
			 
			// Twitter feeds load only after sign-in. Otherwise an auth-URL task runs and no loader
			// starts for the feed; each such feed launches its own auth task.
			if ( twitterUrl ) {
				boolean isTwitterLoggedIn = isTwitterLoggedIn();
				if ( isTwitterLoggedIn ) {
					task =  new NewsGroupingTask(this,
							this, item, iconId, this.reload);
				} else {
					new AuthUrlTask(this, 
							getActivity()).execute();
					// no feed task until the user has signed in
					continue;
				}
				
			}else {
				task =  new NewsLoadTask(this,
						this, item, iconId, this.reload);
			}
	
			// The task is registered under its URL before it runs, so a later pass finds it and
			// skips the feed.
			taskCallback.onTaskStarted(item.get("url") , task);

			task.execute();
		}
	}

	 
	/**
	 * The host activity must implement TaskCallback, ImageCallback and SearchProvider; otherwise
	 * attaching fails with a ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.taskCallback = (TaskCallback) activity;
			imageCallback = (ImageCallback)activity;
			searchProvider = (SearchProvider)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}
}
