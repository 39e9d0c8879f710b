/*
 * Tablet screen that shows video feed items in a five-column grid, with a header dropdown to
 * filter by feed. refresh reads the videos module config and keeps feeds that are visible, enabled
 * for the video list entry, and either public or unlocked by a stored password. It fills the
 * adapter from items cached in AppState.feedItemsByTitle, or starts a TabletVideosNewsLoadTask for
 * each uncached feed. The feed titles gathered there back the filter popup, whose picks are
 * handled in onClick to swap the adapter contents. Tapping an item opens its link in WebScreenNew,
 * and the image loader pauses and resumes with the activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;

import java.util.ArrayList;
import java.util.Arrays;

public class TabletVideosNewsScreen extends AbstractScreen implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private String screenTitle;	
	private GridView gridView;	
	VideosNewsAdapter adapter;
	com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader imageLoader;
	
	//which days news to display
	private int windowDays = 365;
	/**
	 * Header dropdown, shown only when refresh collects more than one feed title.
	 */
	private TextView spinnerView = null;

	/**
	 * Titles of the feeds accepted by the latest refresh, in config order; they are cleared at
	 * each refresh and used to build the filter list.
	 */
	private ArrayList titles = new ArrayList();

	/**
	 * Set once when the class is loaded, not once per screen.
	 */
	static long startTime = System.currentTimeMillis();

	/**
	 * Builds tabTitles from the collected feed titles and puts the localized All entry first only
	 * when there are two or more feeds. For example, [A, B] becomes [All, A, B], while [A] stays
	 * [A]. Item clicks are handled in onClick under popup_list_item_id.
	 */
	private void showFilterPopup(View v) {

		contentPanel = new com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup(this);
		contentPanel.setWidth(300);

		String[] items = (String[])titles.toArray(new String[titles.size()]);
		if (items.length > 1) {
			tabTitles = new String[items.length + 1];
			tabTitles[0] = getString(R.string.all);
			System.arraycopy(items, 0, tabTitles, 1, items.length);
		} else {
			tabTitles = items;
		}
		contentPanel.setItems(tabTitles);
		contentPanel.showAnchored(v);
	}

	
	/**
	 * Filter labels as last shown in the popup; onClick looks up the picked tag here, so it only
	 * holds values after showFilterPopup has run.
	 */
	private String[] tabTitles;
	/**
	 * Sorts the given array in place with DateTitleComparator.
	 */
	public void sortItems(final FeedEntry[] items) {

			Arrays.sort(items, new DateTitleComparator());
	}
	
	/**
	 * With forceLoad, drops the cached feed items, the adapter contents and the cached images, so
	 * every feed is fetched again; without it, cached items are reused.
	 */
	public void refresh(boolean forceLoad) {
			
		if (forceLoad) {
			AppState.feedItemsByTitle.clear();
			adapter.clear();
			imageLoader.clearCache();
		}
		titles.clear();
		// A stored password counts as logged in, which unlocks feeds marked private.
		boolean loggedIn = !HttpUtil.isEmpty(PreferenceStore.getInstance()
				.getString(IntentExtras.authPassword));
		ConfigNode moduleNews = ContentLookup.videosModule.getConfig();
		// rssWindowDays overrides the 365-day default and is passed to each load task; a
		// non-numeric value throws NumberFormatException.
		String days = moduleNews.getValue("rssWindowDays");
		if (days != null) {
			windowDays = Integer.parseInt(days);
		}
		
		ConfigNode[] rssFeeds = moduleNews.getChildren("Items");
		// A missing Items list is treated as empty, so no feeds are added.
		if (rssFeeds == null){
			rssFeeds = new ConfigNode[0];			
		}

		ModuleEntry newsFeedInfo = AppState.moduleEntries.get(Tracker.VIDEO_LIST);

		int size = rssFeeds.length;
		for (int i = 0; i < size; i++) {
			ConfigNode feed = rssFeeds[i];
			if ("true".equals(feed.getValue("visible")) && newsFeedInfo.isFeedEnabled(feed.getValue("title"))) {
				
				boolean isPrivateFeed = "true".equals(feed.getValue("private"));
				if (! isPrivateFeed || loggedIn) {
					String feedTitle =  feed.getValue("title");
					titles.add(feedTitle);
					FeedEntry[] items = (FeedEntry[]) AppState.feedItemsByTitle.get(feedTitle);
					// Cached items are appended at once, and a missing or empty entry starts a
					// network load.
					if (items != null && items.length > 0) {
						adapter.append(items);
					} else {
						String rssUrl = feed.getValue("url");
						if (!HttpUtil.isEmpty(rssUrl)) {
							
							// The title is entered with a null value before its load task starts.
							AppState.feedItemsByTitle.put(feedTitle, null);						
							new TabletVideosNewsLoadTask(this, rssUrl, feedTitle, forceLoad, isPrivateFeed, null, windowDays).execute();	
						}
					}
				}
			}
		}
		
		// The dropdown appears only for two or more feeds, the same case in which showFilterPopup
		// adds the All entry.
		if(titles.size() > 1){
			spinnerView.setText(getString(R.string.all));
	        if(accessibilityEnabled){
	        	// The spoken count includes the All entry. With three feeds, for example, 4
	        	// replaces ? and *, and position 1 replaces #.
	        	int size1 = 1;
				if(titles != null && titles.size()>0){
					size1 = titles.size()+1;
				}
				String fullString = this.getString(R.string.global_dropdown_selected_content_desc).replace("?", 
						size1+"").replace("#", " "+1+" ").replace("*", size1+"");
				String stringcomplete = fullString+" ?  "+this.getString(R.string.all)+"  "+ 
						"? "+getString(R.string.global_button_double_tap_open_videos_list_title);
				spinnerView.setContentDescription(stringcomplete);
	        }
			spinnerView.setVisibility(View.VISIBLE);
		} else{
			spinnerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the header refresh button (ignored while a load is running), opening the dropdown,
	 * and filter picks from the popup.
	 */
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {

		case R.id.header_refresh_view_id:
			if (!isLoading()) {
				refresh(true);
			}
			break;
			
		case R.id.header_spinner_view_id:
			showFilterPopup(view);
			break;
			
		case R.id.popup_list_item_id:
	          
	      	if (contentPanel.isShowing()) {
	    		contentPanel.dismiss();
	    	}
	    	String tag = (String) view.getTag();
			int indexcall =0;
		        // Choosing All passes null to the adapter and rebuilds the accessibility
		        // description with the picked position.
		        if (this.getString(R.string.all).equals(tag)) {
		            adapter.setItems(null);
		            spinnerView.setText(this.getString(R.string.all));
		            
		            if(accessibilityEnabled){
		            	for(indexcall = 0; indexcall <= tabTitles.length; indexcall++){
		            		if(tabTitles[indexcall].equalsIgnoreCase(tag)){
		            			break;
		            		}
		            	}
		            	 int size = 1;
		    			if(titles != null && titles.size()>0){
		    				size = titles.size()+1;
		    			}
		    			String fullString = this.getString(R.string.global_dropdown_selected_content_desc).replace("?",
		    					size+"").replace("#", (indexcall ==0?1:indexcall+1)+"").replace("*", size+"");
		    			String stringcomplete = fullString+" ?  "+this.getString(R.string.all)+" "+ 
		    					"?"+getString(R.string.global_button_double_tap_open_videos_list_title);
		    			spinnerView.setContentDescription(stringcomplete);
		        	}
		            
		        } else {		        			        
		        	
		            // Finds the picked label in tabTitles, ignoring case, and shows that feed's
		            // cached items, or an empty array if none are cached yet.
		            for(indexcall = 0; indexcall <= tabTitles.length; indexcall++){
		                if(tabTitles[indexcall].equalsIgnoreCase(tag)){
		                    break;
		                }
		            }		        
		            FeedEntry[] items = (FeedEntry[]) AppState.feedItemsByTitle.get(tabTitles[indexcall]);
		            if (items == null) {
		            	items = new FeedEntry[]{};
		            }
		            adapter.setItems(items);		          
		            spinnerView.setText(tabTitles[indexcall]);	            
		            
		            if(accessibilityEnabled){
		            	// Here the count is tabTitles.length, which already includes the All entry
		            	// when it is present.
		            	String fullString = this.getString(R.string.global_dropdown_selected_content_desc)
		    					.replace("?",tabTitles.length+"").replace("#", (indexcall ==0?1:indexcall+1)+"").replace("*", tabTitles.length+"");
		    			String stringcomplete = fullString+"  "+"? "+ (tabTitles[indexcall]) +
		    				" ? "+getString(R.string.global_button_double_tap_open_videos_list_title);
		    			spinnerView.setContentDescription(stringcomplete);
		        	}
		          
			        // empty text update
			        TextView emptyView = (TextView) findViewById(R.id.news_empty);
			        emptyView.setText(R.string.msg_no_videos);
		        }		     
		        break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Sets up the grid, header, dropdown and image loader, then runs refresh(false) so cached
		// items are used.
		super.onCreate(savedInstanceState);

		title = Tracker.VIDEOS;
		setContentView(R.layout.screen_grid_news);

		screenTitle = getIntent()	.getStringExtra(IntentExtras.bannerTitle);
		// Falls back to a fixed title when the intent carries no banner title.
		screenTitle  = screenTitle==null?"Videos":screenTitle;

		TextView empty = (TextView) findViewById(R.id.news_empty);
		empty.setText(getString(R.string.msg_no_videos));
		
		adapter = new VideosNewsAdapter(this, this);

		gridView = (GridView) findViewById(R.id.news_grid_id);
		gridView.setEmptyView(empty);
	    // Column width is the display width divided by 5; for example, 1280 px gives 256 px
	    // columns.
	    gridView.setNumColumns(5);
		
		Point p = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(p);		
		int width  = p.x;		
		gridView.setColumnWidth(width/5);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new TabletVideosScrollListener(this));
		
		setHeader(screenTitle, this);
		setHeaderButtonsVisible(false, true, false);

		spinnerView = (TextView) findViewById(R.id.header_spinner_view_id);
		spinnerView.setVisibility(View.GONE);
		spinnerView.setOnClickListener(this);
		spinnerView.setTextColor(ThemeColors.getTextBannerColor(this));
		// Multiplying by the theme color and adding 0 tints the dropdown arrow with that color.
		LightingColorFilter lighting = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		Drawable drawable = getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
		drawable.setColorFilter(lighting);
		spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

		findViewById(R.id.news_feed_title).setVisibility(View.GONE);
		
		// create an image cache
		com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache cache = new com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache(this, "thumbs");
		cache.setMemCacheSizePercent(this, 0.25f);
		// create an image loader
		
		imageLoader = new com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader(this, 100);
		imageLoader.setLoadingImage(R.drawable.icon_videos_item);
		imageLoader.setOverlayImage(R.drawable.img_icon_play, Gravity.CENTER);
		imageLoader.addImageCache(this, cache);
		imageLoader.setImageFadeIn(false);

		// Must come after the adapter and spinnerView are set, since refresh writes to both.
		refresh(false);
	}

	@Override
	public void onDestroy() {

		// Closes the image cache before the activity is torn down.
		if (imageLoader != null) {
			imageLoader.closeCache();
		}
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		// The grid cell's tag must hold its FeedEntry, and the choice is kept in
		// AppState.selectedItem.
		AppState.selectedItem = (FeedEntry) v.getTag();
		String url =  AppState.selectedItem.getLink();
		if (!HttpUtil.isEmpty(url)) {
			
			Intent intent = new Intent(this, WebScreenNew.class);
			intent.putExtra(IntentExtras.webUrl, url);
			intent.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
			intent.putExtra(IntentExtras.shareTitle, AppState.selectedItem.getTitle());
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing WebScreenNew instead of
			// stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Tracker.getInstance().track(Tracker.VIDEO_DETAILS);
		}
	}

	@Override
	public void onPause() {

		if (imageLoader != null) {
			// Image loading is paused while the screen is hidden and resumed in onResume.
			imageLoader.setPauseWork(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		if (imageLoader != null) {
			imageLoader.setPauseWork(false);
		}

		if (adapter != null) {
			// Redraws the grid on return, picking up any adapter changes made while paused.
			adapter.notifyDataSetChanged();
		}
	}
}
