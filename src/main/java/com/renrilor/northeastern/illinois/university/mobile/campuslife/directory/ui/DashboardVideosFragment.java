/*
 * Shows the video feed entries of every visible video category in an expandable list, with a
 * footer link once there are more than three entries. The host activity is captured in onAttach as
 * the task host and search provider. onCreate reads the settings passed to newInstance.
 * onActivityCreated builds the footer, image loader and adapter, then asks the search provider for
 * the categories. For each category the user may see, it either fills the adapter from
 * AppState.feedCache or starts a fetch task, registered with the host under the category URL plus
 * "videos=true" so a running task is not started twice. Twitter URLs also need a login check
 * first.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.SearchProvider;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.TaskCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

public class DashboardVideosFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Static, so every instance shares it; onCreate clears it, so onActivityCreated fills it again
	 * from the search provider.
	 */
	private static ArrayList videoItems = null;
	static int minVisibleRows = 3;
	private RelativeLayout footerLayout;

	VideosListAdapter adapter;
	ImageLoader imageLoader;
	private ConfigNode selectedItem = null;
	String sortOrder = null;
	private boolean serialImageEnabled = false;
	long startTime =  System.currentTimeMillis();
	int dayWindow = 29;
	private boolean reload = false;
	int rssWindowDays = 365;
	private TaskCallback taskHost = null;
	private ArrayList visibleTitles = new ArrayList();	
	private SearchProvider videosListener = null;
	int extendedRows = 0;

	/**
	 * The bundle keys must match those onCreate reads. The node is cast to Serializable, so a
	 * ConfigNode that does not implement it throws ClassCastException here.
	 */
	public static DashboardVideosFragment newInstance(ConfigNode node, int extendedRows, String sortOrder, boolean enableSerialImages, boolean forceRefresh, int rssWindowDays) {
		DashboardVideosFragment fm = new DashboardVideosFragment();
		Bundle b = new Bundle();
		b.putString("sortOrder", sortOrder);
		b.putBoolean("imageSerialThreadHold", enableSerialImages);
		b.putBoolean("reload", forceRefresh);
		b.putInt("rssWindowsdays", rssWindowDays);
		b.putInt("extendedrows", extendedRows);
		b.putSerializable("item", (Serializable) node);
		fm.setArguments(b);
		return fm;
	}

	// All entries end up in one list under the key "All-" + category title.
	Map groupByTitle(FeedEntry[] items, String categoryTitle) {
		Map map = new HashMap();
		// Null input gives an empty map; otherwise, for category "Videos" with three entries, the
		// result is {"All-Videos": [e1, e2, e3]}.
		if (items == null) return map;
		for (FeedEntry item : items) {
			String label = "All-" + categoryTitle;
			ArrayList list = (ArrayList)map.get(label);
			if (list != null) {
				list.add(item);
			} else if (!HttpUtil.isBlank(label)) {
				list = new ArrayList();
				list.add(item);
				map.put(label, list);
			}
		}
		return map;
	}
	
	private void updateFooter(View footerView, int count) {
		if (footerLayout != null) {
			// The link stays hidden for counts up to three; for 5 it reads as the footer label
			// followed by " (5)".
			if (count == 0 || count <= 3) {
				footerLayout.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
			} else {
				TextView t = (TextView)footerLayout.findViewById(R.id.dashboard_link_text_id);
				String messageText = getString(R.string.dashboard_campuslife_footer_label) + " (" + count + ")";
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(messageText);
				// The span covers the whole message so all of it takes the theme link color.
				ssb.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(getActivity())), 0, messageText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				t.setText(ssb);
				enableLinkMovement(t);
				t.setOnLongClickListener(new VideosLongClickListener(this));
				t.setTag(getString(R.string.videos));
				// Clicks go to the host activity, which must implement View.OnClickListener or
				// this cast throws ClassCastException.
				t.setOnClickListener((View.OnClickListener) getActivity());
				footerLayout.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void enableLinkMovement(TextView t) {
		MovementMethod thisMovementMethod = t.getMovementMethod();
		// Link movement is installed only when it is not already present and the view allows
		// clickable links.
		if (thisMovementMethod == null || !(thisMovementMethod instanceof LinkMovementMethod)) { 
			if (t.getLinksClickable()) { 
				t.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
	void showLoading(boolean visible){
		if(!isDetached()){
			View progress = getView().findViewById(R.id.progress);
			View list = getView().findViewById(android.R.id.list);
			// Passing true shows the spinner and hides the list. Passing false does the reverse
			// and also shows the no-videos label.
			progress.setVisibility(visible ? View.VISIBLE : View.GONE);
			list.setVisibility(visible ? View.GONE : View.VISIBLE);
			TextView noItemsMessageView = ((TextView)getView().findViewById(R.id.lblMsg));
			if(!visible){
				noItemsMessageView.setVisibility(View.VISIBLE);
				noItemsMessageView.setText(getActivity().getString(R.string.msg_no_videos));
			}
		}
	}

	
	public static boolean isTwitterUrl(String url) {
		return (url.contains("twitter://") || url.contains("twitter.com"));
	}
	
	final void expandAllGroups() {
		ExpandableListView listView = (ExpandableListView)getView().findViewById(android.R.id.list);
		VideosListAdapter listAdapter = (VideosListAdapter)listView.getExpandableListAdapter();
		int count = listAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);			 
		}
		// The footer count comes from group 0 only, so the adapter must already hold at least one
		// group.
		int itemsCount = listAdapter.getVideoCount(0);
		updateFooter(footerLayout, itemsCount);
	}
	
	public boolean isTwitterLoggedIn() {
		boolean loggedIn = false;
		// A cached "isTwitterLogedIn" value decides the answer when present. Without one, the
		// result is true only if a bundled access token secret exists, and that case also stores
		// the bundled credentials. Otherwise it is false.
		String loggedinString = AppState.getCachedValue("isTwitterLogedIn");
		if (loggedinString != null) {
			loggedIn = "true".equals(loggedinString);
		} else if (!HttpUtil.isBlank(getString(R.string.TWITTER_ACCESS_TOKEN_SECRET))) {
			// No saved login state: store the bundled credentials.
			AppState.setProperty("oauth_consumer_key", getString(R.string.TWITTER_CONSUMER_KEY));
			AppState.setProperty("oauth_consumer_secret", getString(R.string.TWITTER_CONSUMER_SECRET));
			AppState.setProperty("oauth_token", getString(R.string.TWITTER_ACCESS_TOKEN));
			AppState.setProperty("oauth_token_secret", getString(R.string.TWITTER_ACCESS_TOKEN_SECRET));
			AppState.setProperty("twitter_username", "demo_account");
			AppState.setProperty("isTwitterLogedIn", "true");
			loggedIn = true;
		}
		return loggedIn;
	}
	
	public String buildTwitterAuthUrl() {
		String authUrl = null;
		// Returns null when already logged in or when the token request fails. The request runs on
		// the calling thread, and a TwitterException is only printed.
		if (!isTwitterLoggedIn()) {
			String oauthKey = getString(R.string.TWITTER_CONSUMER_KEY);
			String oauthSecret = getString(R.string.TWITTER_CONSUMER_SECRET);
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(oauthKey, oauthSecret);
			try {
				RequestToken reqToken = twitter.getOAuthRequestToken("oauth://twitter-oauth.example");
			    if (reqToken != null) {
			    	authUrl = reqToken.getAuthenticationURL();
			    }
			 } catch (TwitterException e) {
				 e.printStackTrace();
			  }
		}
		return authUrl;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    
	    ExpandableListView listView = (ExpandableListView)getView().findViewById(android.R.id.list);
	    getView().findViewById(R.id.progress).setVisibility(View.GONE);
	   
	    LayoutInflater li = getActivity().getLayoutInflater();  
	    // The footer is inflated against the list for layout params but not attached. It is added
	    // before setAdapter, which older ListView versions require.
	    footerLayout = (RelativeLayout) li.inflate(R.layout.widget_dashboard_footer, listView, false);
	    // A count of 0 keeps the link hidden until entries arrive.
	    updateFooter(footerLayout, 0);
	    listView.addFooterView(footerLayout);
	    
	    String imgCacheFolder = "thumbs";
		ImageCache memoryImageCache = new ImageCache(getActivity(), imgCacheFolder);
		// The thumbnail cache keeps a quarter of the memory share for its in-memory part.
		memoryImageCache.setMemCacheSizePercent(getActivity(), 0.25F);
		int defaultIconId = R.drawable.icon_videos_item;
		imageLoader = new ImageLoader(getActivity(), 100, 80);
		imageLoader.setLoadingImage(defaultIconId);
		imageLoader.setOverlayImage(R.drawable.img_icon_play, Gravity.CENTER);
		imageLoader.setImageFadeIn(false);
		imageLoader.addImageCache(getActivity(), memoryImageCache); 
	    adapter = new VideosListAdapter(this, getActivity(), 
	    		 getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1));
		listView.setAdapter(adapter);		
		// The list stays hidden until cached entries or a finished task reveal it.
		listView.setVisibility(View.GONE);

		String categoryTitle = getString(R.string.videos);
		if (videoItems == null || videoItems.isEmpty()) videoItems = videosListener.search(categoryTitle);
		
		if(videoItems != null && !videoItems.isEmpty()){
			selectedItem = (ConfigNode)videoItems.get(0);
			// Being logged in means a non-blank saved password. Only then are categories marked
			// private shown.
			boolean isLoggedin = !HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword));
			ModuleEntry videoModule = AppState.moduleEntries.get(Tracker.VIDEO_LIST);
			boolean loading = false;
			boolean pickedFromCache = false;
			for(ConfigNode ch : (ArrayList<ConfigNode>) videoItems){
				// A category is used only if its "visible" attribute is "true" and, when a
				// video-list module exists, that module enables the feed for this title.
				if("true".equals(ch.getAttribute("visible")) && (videoModule == null || videoModule.isFeedEnabled(ch.getAttribute("title")))){
					if(!"true".equals(ch.getAttribute("private")) || (isLoggedin)){
						
						String cTitle = ch.getAttribute("title");
						visibleTitles.add(cTitle);
						// Same "All-" + title key that groupByTitle produces, so cached maps are
						// looked up by it.
						String key = "All-" + cTitle;
						//try getting in global cache first.
						Map newsMap = (Map)AppState.feedCache.get(key);
						
						if(newsMap == null || newsMap.size() <= 0){
							// The weak reference lets a task still running from a previous
							// instance be reused. A new one is made only when there is none or it
							// has finished.
							WeakReference taskRef = taskHost.getTaskReference(ch.getAttribute("url")+ "videos=true");
							TaskBase lTask = null;
							if(taskRef != null) lTask = (TaskBase)taskRef.get();
							boolean enqueue = (lTask == null || lTask.getStatus().equals(AsyncTask.Status.FINISHED));
							if(enqueue){
								// The spinner is shown once, and not at all after a category has
								// been served from cache. For example, if category 1 is cached and
								// category 2 misses, no spinner appears.
								if(!loading && !pickedFromCache) {
									loading = true;
									showLoading(true);
								}
								if (isTwitterUrl(ch.getAttribute("url"))) {
									if (isTwitterLoggedIn()) {
										lTask = new VideosFetchTask(this, this, ch, getActivity().getIntent().getIntExtra(
												IntentExtras.iconId, -1), reload);
									} else {
										// The login task runs unregistered, and lTask keeps its
										// earlier value, either null or a finished task.
										new AuthenticationLaunchTask(this, getActivity()).execute();		
									}
								} else {
									lTask = new VideoListLoadTask(this, this, ch, getActivity().getIntent().getIntExtra(
											IntentExtras.iconId, -1), reload);	
								}
								// No new task is created while the Twitter login is pending.
								if (lTask != null && lTask.getStatus() == AsyncTask.Status.PENDING) {
									taskHost.onTaskStarted(ch.getAttribute("url")+ "videos=true", lTask);
									lTask.execute();
								}
							}
						} else {							
							ArrayList entries = (ArrayList)newsMap.get(key);
							adapter.appendVideos((FeedEntry[])entries.toArray(new FeedEntry[0]));
							// If a fetch already showed the spinner, the list stays hidden until
							// that fetch completes.
							if(!loading) listView.setVisibility(View.VISIBLE);
							pickedFromCache = true;
							expandAllGroups();
						}
					}
				}
			}
		}else{
			// No categories found: only the no-videos message is shown.
			TextView noItemsMessageView = ((TextView)getView().findViewById(R.id.lblMsg));
			noItemsMessageView.setText(getActivity().getString(R.string.msg_no_videos));
			noItemsMessageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement both TaskCallback and SearchProvider. Otherwise a
			// ClassCastException with a clearer message is thrown.
			taskHost = (TaskCallback) activity;
			videosListener = (SearchProvider) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement Listener");
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a FeedEntry. It is kept in AppState for the detail
		// screen, and entries with a blank link do nothing.
		AppState.selectedEntry = (FeedEntry) v.getTag();
		String urlToOpen = AppState.selectedEntry.getLink(); 
		if (!HttpUtil.isBlank(urlToOpen)) {
			Intent i = new Intent(getActivity(), WebScreenNew.class);
			i.putExtra(IntentExtras.webUrl, urlToOpen);
			i.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
			i.putExtra(IntentExtras.shareTitle, AppState.selectedEntry.getTitle());
			// CLEAR_TOP reuses an existing web screen in the task instead of stacking another one.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(i);
			Tracker.getInstance().track("Dashboard_Videos_Detail");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (videoItems == null) videoItems = new ArrayList();
		videoItems.clear();
		
		// Missing int arguments default to 0 and missing booleans to false.
		rssWindowDays = getArguments().getInt("rssWindowsdays");
		extendedRows = getArguments().getInt("extendedrows");
		sortOrder = getArguments().getString("sortOrder");
		serialImageEnabled = getArguments().getBoolean("imageSerialThreadHold", false);
		reload = getArguments().getBoolean("reload", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard_fragment_news, null);
	    ExpandableListView listView =  (ExpandableListView)view.findViewById(android.R.id.list);
	    // The no-videos label doubles as the list's empty view.
	    listView.setEmptyView(view.findViewById(R.id.lblMsg));
	    listView.setOnGroupClickListener(new VideosGroupClickListener(this));
		return view;
	}
}
