/*
 * Shows sports news items in a five-column tablet grid, built from the feeds listed in the sports
 * news module's config. onCreate sets up the grid, the header spinner and a thumbnail loader, then
 * calls reloadNews(false). reloadNews keeps the visible, enabled feeds, with private ones only
 * when a stored password exists, and either appends cached items from AppState.newsCache or starts
 * a load task per feed. With more than one feed, the header spinner opens a popup of "All" plus
 * the feed titles, and picking one swaps the adapter's items. Tapping an item opens its link in
 * WebScreenNew, and lifecycle callbacks pause, resume and close the thumbnail loader.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as click listener for the header refresh view, the header spinner and the popup list items,
 * and as the grid's item click listener.
 */
public class TabletSportsNewsScreen extends AbstractScreen 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView	 	newsGrid;
	TabletSportsNewsAdapter adapter;
	private String 		 	categoryName;
	
	/**
	 * Default window of days passed to each load task; reloadNews replaces it whenever the config
	 * sets rssWindowDays.
	 */
	private int windowDays		= 365;
	
	/**
	 * Titles of the feeds accepted by the latest reloadNews, in config order; cleared at the start
	 * of every reload.
	 */
	private ArrayList feedTitles = new ArrayList();
	/**
	 * Built by showDropdown: with feeds A and B it becomes [All, A, B], and with a single feed it
	 * is just that feed's title; onClick maps popup selections back through it.
	 */
	private String[] tabNames;
	
	private TextView spinnerView = null;
	
	/**
	 * Taken from the config's displayRSSDetailsPage value, falling back to "true" when blank.
	 */
	private String	displayRssDetails;
	/**
	 * Static, so it is set once when the class is initialized, not per screen.
	 */
	static long startTimeMillis = System.currentTimeMillis();
	ImageLoader thumbnailLoader;
	
	/**
	* Shows the drop down list on the header.
	* @param v the view the list is anchored to
	*/
	private void showDropdown(View v) {

	   // A new popup is created on each open; onClick later dismisses it through the same
	   // inherited field.
	   contentPanel = new MenuPopup(this);
	   
	   String[] feeds = (String[])feedTitles.toArray(new String[feedTitles.size()]);
	   if (feeds.length > 1) {
		  tabNames = new String[feeds.length + 1];
		  tabNames[0] = getString(R.string.all);
		  System.arraycopy(feeds, 0, tabNames, 1, feeds.length);
	   }
	   else {
		  tabNames = feeds;
	   }
	   
	   contentPanel.setItems(tabNames);

	   // Show the menu offset from the actionbar.
	   float density = getResources().getDisplayMetrics().density;
	   // Converts dp offsets to pixels; at density 2.0, -80 + 0.5 = -79.5 truncates toward zero to
	   // -79.
	   int xOff = (int)(-40 * density + 0.5f);
	   int yOff = (int)(-36 * density + 0.5f);
	   contentPanel.showAsDropDown(v, xOff, yOff);
	}   
	
	public void sortItems(FeedEntry[] items) {
		// Sorts the array in place, so the caller's array order changes.
		Arrays.sort(items, new DateTitleComparator());
	}

	/**
	 * With force true, the shared AppState caches, the adapter and the thumbnail cache are emptied
	 * first, so every feed is fetched again by a load task.
	 */
	public void reloadNews(boolean force) {
		if (force) {
			AppState.sportsItems.clear();
			AppState.newsCache.clear();
			adapter.clear();
			thumbnailLoader.clearCache();
		}
		feedTitles.clear();
		
		// Private feeds are only kept when a non-blank password is stored in preferences.
		boolean authEnabled = !HttpUtil.isBlank(
			PreferenceStore.getInstance().getString(IntentExtras.authPassword));
		
		ConfigNode configNode = ContentLookup.sportsNewsModule.getConfig();
		
		displayRssDetails = configNode.getString("displayRSSDetailsPage");
		if (HttpUtil.isBlank(displayRssDetails))
			displayRssDetails = "true";
		
		// A non-numeric value makes Integer.parseInt throw NumberFormatException.
		String days = configNode.getString("rssWindowDays");
		if (days != null)
			windowDays = Integer.parseInt(days);
		
        // A missing Items list is treated as empty, which leaves no feeds and hides the spinner.
        ConfigNode[] newsFeeds = configNode.getChildren("Items");
        if (newsFeeds == null)
        	newsFeeds = new ConfigNode[] {};
        
        ModuleEntry sportsModule = AppState.moduleEntries.get(Tracker.SPORTS_LIST);
        String title, url;
        FeedEntry[] items;
        String tabId = null;
        
        // A feed is kept only when its visible flag is "true", the sports module enables its
        // title, and it is public or a password is stored.
        for (ConfigNode configItem : newsFeeds) {
        	if ("true".equals(configItem.getString("visible")) ) {
        		if (sportsModule.isFeedEnabled(configItem.getString("title"))) {
        			boolean isPrivate = "true".equals(configItem.getString("private"));
        			if (isPrivate == false || authEnabled == true) {
        				title = configItem.getString("title");
        				feedTitles.add(title);
        				
        				if (HttpUtil.isBlank(tabId))
        					tabId = title;
        				
        				// Cached items are shown at once; a missing or empty entry starts an
        				// asynchronous load with the feed's url, title, force flag, privacy and
        				// window.
        				items = AppState.newsCache.get(title);
        				if (items != null && items.length > 0)
        					adapter.appendItems(items);		        				
        				else {
        					url = configItem.getString("url");
        					new TabletSportsNewsLoadTask(this, url, title, force, 
        								isPrivate, null, windowDays).execute();
        				}
        			}
        		}
        	}
        }

        // Matches showDropdown, which adds the "All" entry only when there is more than one feed.
        if(feedTitles.size() > 1) {
           spinnerView.setText(getString(R.string.all));
           if(accessibilityEnabled){
        	  String spinnerContentDesc = getString(R.string.global_dropdown_selected_content_desc);
		      // "?" and "*" become the entry count including "All" and "#" becomes 1; with three
		      // feeds "?" and "*" become 4.
		      spinnerContentDesc = spinnerContentDesc.replace("?", (feedTitles != null && feedTitles.size()>0)?(feedTitles.size()+1)+"":"1").replace("#", " 1 ").replace("*", "" + ((feedTitles != null && feedTitles.size()>0)?(feedTitles.size()+1):1));
		      spinnerContentDesc += " ? " + " " + getString(R.string.all) + " ? "
		      						+ getString(R.string.global_button_double_tap_open_rss_list_title);
		      spinnerView.setContentDescription(spinnerContentDesc);
           }
           spinnerView.setVisibility(View.VISIBLE);
        }
        else
        	spinnerView.setVisibility(View.GONE);
	}
	
	 @Override
	   public void onClick(View v) {

	      switch (v.getId()) {
	         // A refresh tap is ignored while a load is in progress.
	         case R.id.header_refresh_view_id: 
	        	 if (!isLoading()) {
	        		 reloadNews(true);
	        	 }
	        	 
	        	 break;
	        
	         case R.id.header_spinner_view_id:
				showDropdown(v);
			    break;

	         case R.id.popup_list_item_id:
	        	String tag = (String) v.getTag();
				
	    		// hide the pop up if it is already opened
	    		if (contentPanel.isShowing()) {
	    			contentPanel.dismiss();
	    		}
	    		
	    		// The "All" entry hands null to the adapter, whereas a single feed hands over its
	    		// cached array.
	    		if (getString(R.string.all).equals(tag)) {
	    			adapter.replaceItems(null);
	    			spinnerView.setText(this.getString(R.string.all));
	    		   if(accessibilityEnabled){
	    			int position = 0;
	    			for(; position <= tabNames.length;position ++){
	    				if(tabNames[position].equalsIgnoreCase(tag))
	    					break;
	    			}
	    			String spinnerContentDesc = getString(R.string.global_dropdown_selected_content_desc);
	    		    spinnerContentDesc = spinnerContentDesc.replace("?", (feedTitles != null && feedTitles.size()>0)?(feedTitles.size()+1)+"":"1").replace("#", (position == 0?1:(position+1))+"").replace("*", "" + ((feedTitles != null && feedTitles.size()>0)?(feedTitles.size()+1):1));
	    		    spinnerContentDesc += " ? " + " " + getString(R.string.all) + " ? "
	    		      						+ getString(R.string.global_button_double_tap_open_sports_list_title);
	    		    spinnerView.setContentDescription(spinnerContentDesc);
	    		   }
	    		   break;
	    		} 
	    		
	    		
	    		// Finds the clicked tag's index in tabNames, ignoring case.
	    		int position = 0;
	    		for(; position <= tabNames.length;position ++){
	    			if(tabNames[position].equalsIgnoreCase(tag))
	    				break;
	    		}
	    		// Items are read from the cache by feed title; a missing entry becomes an empty
	    		// array so the grid falls back to its empty view.
	    		FeedEntry[] items = AppState.newsCache.get(tabNames[position]);
	    		
	    		adapter.replaceItems(items == null ? new FeedEntry[0] : items);
	    		
	            spinnerView.setText(tabNames[position]);
	            if(accessibilityEnabled){
  		    		String spinnerContentDesc = getString(R.string.global_dropdown_selected_content_desc);
  		    		// Counts come from tabNames here; choosing B in [All, A, B] gives index 2, so
  		    		// "#" becomes 3 and "?" and "*" become 3.
  		    		spinnerContentDesc = spinnerContentDesc.replace("?", tabNames.length+ "").replace("#", (position == 0?1:(position + 1))+"").replace("*", tabNames.length + "");
  		    		spinnerContentDesc += "  ? " + tabNames[position] + " ? "
  		    		      						+ getString(R.string.global_button_double_tap_open_sports_list_title);
  		    		spinnerView.setContentDescription(spinnerContentDesc);
  		        }         		    		
	    		
	    		TextView emptyView = (TextView)findViewById(R.id.news_empty);
	            emptyView.setText(R.string.msg_no_sports);
	    	    break;

	         default:
	            break;
	      }
	   }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = Tracker.SPORTS;
		setContentView(R.layout.screen_grid_news);
		
		Intent startIntent = getIntent(); 
		categoryName = startIntent.getStringExtra(IntentExtras.bannerTitle);
		categoryName = categoryName == null ? getString(R.string.sports) : categoryName;

		newsGrid = (GridView)findViewById(R.id.news_grid_id);
		adapter = new TabletSportsNewsAdapter(this, this);
		
		TextView emptyView = (TextView)findViewById(R.id.news_empty);
		emptyView.setText(getString(R.string.msg_no_sports));
		newsGrid.setEmptyView(emptyView);
		
		// Each of the five columns gets a fifth of the screen width, e.g. 1280 px gives 256 px.
		newsGrid.setNumColumns(5);
		
		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
		
		newsGrid.setColumnWidth(size.x / 5);
		newsGrid.setAdapter(adapter);
		newsGrid.setOnItemClickListener(this);
		newsGrid.setOnScrollListener(new SportsNewsScrollListener(this));
		
		setHeader(categoryName, this);

		setHeaderButtonsVisible(false, true, false);
		
		spinnerView = (TextView)findViewById(R.id.header_spinner_view_id);
		spinnerView.setVisibility(View.GONE);
		spinnerView.setOnClickListener(this);
		spinnerView.setTextColor(ThemeColors.getTextBannerColor(this));
		// The filter multiplies the arrow's colors by the theme color and adds nothing, tinting
		// the dropdown icon.
		LightingColorFilter colorFilter = new LightingColorFilter(
			      ThemeColors.getSecondaryActionBarOverflowColor(this), 0x000000);
		Drawable drawable = getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
		drawable.setColorFilter(colorFilter);
		spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		
		View feedTitle = findViewById(R.id.news_feed_title);
		feedTitle.setVisibility(View.GONE);
		
		ImageCache thumbnailCache = new ImageCache(this, "thumbs");
		// Passes 0.25 as the share for the thumbnail memory cache.
		thumbnailCache.setMemCacheSizePercent(this,.25f);
		
		thumbnailLoader = new ImageLoader(this, 100, 80);
		thumbnailLoader.setPlaceholder(R.drawable.icon_sports_item);
		thumbnailLoader.setImageFadeIn(false);
		thumbnailLoader.addImageCache(this, thumbnailCache);
		
		// The first load is not forced, so items already in AppState.newsCache are reused.
		reloadNews(false);		
	}
	
	@Override
	public void onDestroy() {
		// The loader may be null if onCreate did not get as far as creating it.
		if (thumbnailLoader != null)
			thumbnailLoader.closeCache();
		
		super.onDestroy();
	}
	
		
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int row, long id) {

		// The item comes from the clicked view's tag and is stored in shared AppState.
		AppState.selectedNewsItem = (FeedEntry)view.getTag();
		String url = AppState.selectedNewsItem.getLink();
		
		// Items without a link ignore the tap.
		if (!HttpUtil.isBlank(url)) {
			Intent intent;

				intent = new Intent(this, WebScreenNew.class);
				intent.putExtra(IntentExtras.webUrl, url);
				intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
				intent.putExtra(IntentExtras.shareTitle, AppState.selectedNewsItem.getTitle());
			
			// If a WebScreenNew is already in the task, activities above it are cleared instead of
			// stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			Tracker.getInstance().track(Tracker.SPORTS_DETAILS);
		}
	}

	@Override
	public void onPause() {
		// Thumbnail loading is paused while the screen is not in the foreground.
		if (thumbnailLoader != null) 
			thumbnailLoader.setPaused(true);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (thumbnailLoader != null) 
			thumbnailLoader.setPaused(false);

		// Redraws the grid on return so items loaded meanwhile appear.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// In sidebar layouts the header icon points at the sidebar's left button.
		if (isSidebarLayout())
			headerIconId = R.id.sidebar_header_button_left_id;
		
		layoutMode = 4;
	}
}
