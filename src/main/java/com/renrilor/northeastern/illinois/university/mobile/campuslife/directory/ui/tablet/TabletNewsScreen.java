/*
 * Tablet news grid driven by the news module config. reloadNews keeps the feeds that are visible,
 * enabled and, if private, backed by a stored password. It fills a five-column grid from feeds
 * cached in AppState.newsFeeds and starts background tasks for the rest. URLs that isTwitterUrl
 * matches go through an auth task when not logged in. A header dropdown lists the feed titles,
 * with an "all" entry when there are two or more, and filters the grid to one cached feed. The
 * thumbnail loader pauses, resumes and closes with the activity, and tapping an item opens its
 * link in WebScreenNew.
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

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TabletNewsScreen extends AbstractScreen implements View.OnClickListener, AdapterView.OnItemClickListener
{
  /**
   * Set once when the class loads, not per screen instance.
   */
  static long startTime = System.currentTimeMillis();
  private String screenTitle;
  private GridView newsGrid;
  TabletNewsGridAdapter newsAdapter;
  private TextView spinnerView = null;

  /**
   * Stays 365 unless the config supplies rssWindowDays; it is passed only to the non-Twitter
   * refresh task.
   */
  private int rssWindowDays = 365;
  private String sortTypeConfig;
  private String[] filterNames;
  /**
   * Raw list of String feed titles in config order, rebuilt by each reloadNews; the dropdown and
   * the accessibility counts are derived from it.
   */
  private ArrayList titleList = new ArrayList();

  ImageLoader thumbLoader;

  /**
   * Builds the dropdown items from titleList. With two or more titles, index 0 is the localized
   * "all" string, so [A, B] gives [all, A, B]; with one or no titles the array is just the titles.
   * filterNames is kept so onClick can map a tapped title back to its index and cache key.
   */
  private void showFilterMenu(View view)
  {
    this.contentPanel = new MenuPopup(this);

    String[] titles = (String[])this.titleList.toArray(new String[this.titleList.size()]);

    if (titles.length > 1)
    {
      this.filterNames = new String[titles.length + 1];
      this.filterNames[0] = getString(R.string.all);
      System.arraycopy(titles, 0, this.filterNames, 1, titles.length);
    }
    else
    {
      this.filterNames = titles;
    }

    this.contentPanel.setItems(this.filterNames);

    // Converts -40dp and -36dp to pixels with +0.5 before the int cast. At density 2.0, -40*2+0.5
    // = -79.5, and the cast truncates toward zero to -79.
    float scale = getResources().getDisplayMetrics().density;
    int xOffset = (int)(-40.0F * scale + 0.5F);
    int yOffset = (int)(-36.0F * scale + 0.5F);
    this.contentPanel.showAsDropDown(view, xOffset, yOffset);
  }

  /**
   * Sorts in place. The sortType "Oldest to Newest", in any case, picks ascending order; any other
   * value, including null, uses DateTitleComparator.
   */
  public void sortItems(FeedEntry[] items)
  {
    Arrays.sort(items, "Oldest to Newest".equalsIgnoreCase(this.sortTypeConfig) ? new AscendingDateTitleComparator() : new DateTitleComparator());
  }

  /**
   * background is true only for the header refresh. The adapter items, the shared feed cache and
   * the thumbnail cache are then cleared so every feed is fetched again. The false call from
   * onCreate reuses any cached feeds.
   */
  public void reloadNews(boolean background)
  {
    if (background)
    {
      this.newsAdapter.clearItems();
      AppState.newsFeeds.clear();
      this.thumbLoader.clearCache();
    }

    this.titleList.clear();

    PreferenceStore prefs = PreferenceStore.getInstance();
    // A non-blank stored password counts as signed in, which private feeds require.
    boolean authenticated = !HttpUtil.isBlank(prefs.get(IntentExtras.authPassword));

    ConfigNode config = ContentLookup.newsModule.getConfig();

    String rssWindowDaysConfig = config.getValue("rssWindowDays");

    this.sortTypeConfig = config.getValue("sortType");

    if (rssWindowDaysConfig != null) {
      // Integer.parseInt throws NumberFormatException on a non-numeric value, so this config value
      // must be a plain integer.
      this.rssWindowDays = Integer.parseInt(rssWindowDaysConfig);
    }
    ConfigNode[] items = config.getChildren("Items");
    if (items == null)
    {
      items = new ConfigNode[0];
    }
    ModuleEntry module = AppState.moduleEntries.get(Tracker.NEWS_LIST);
    int necSize = items.length;
    for (int ix = 0; ix < necSize; ix++)
    {
      ConfigNode item = items[ix];
      // A feed is skipped unless visible is exactly "true" and the module enables its title; one
      // whose private value is "true" also needs a stored password.
      if (!"true".equals(item.getValue("visible")))
        continue;
      if (!module.isFeedEnabled(item.getValue("title")))
        continue;
      boolean enterprise = "true".equals(item.getValue("private"));
      if ((enterprise) && (!authenticated)) {
        continue;
      }
      // The title is both the AppState.newsFeeds key and the dropdown label, so two feeds with the
      // same title share one cache slot.
      String title = item.getValue("title");

      this.titleList.add(title);

      FeedEntry[] cachedItems = (FeedEntry[])AppState.newsFeeds.get(title);
      // An empty cached array counts as a miss and triggers a fetch.
      if ((cachedItems != null) && (cachedItems.length > 0))
      {
        this.newsAdapter.appendItems(cachedItems);
      }
      else
      {
        String newsUrl = item.getValue("url");
        if (!HttpUtil.isBlank(newsUrl))
        {
          // A null placeholder goes under the title before the task starts; onClick's filter shows
          // a null entry as an empty grid.
          AppState.newsFeeds.put(title, null);

          if (isTwitterUrl(newsUrl))
          {
            if (isTwitterLoggedIn()) {
              new TabletNewsFetchTask(this, this, newsUrl, title, background, enterprise, null).execute();
            }
            else
              new TabletNewsAuthTask(this, this).execute();
          }
          else
          {
            new TabletNewsRefreshTask(this, this, newsUrl, title, background, enterprise, null, this.rssWindowDays).execute();
          }
        }
      }
    }
    // The dropdown is shown only with two or more feeds, matching the case where showFilterMenu
    // adds the "all" entry.
    if (this.titleList.size() > 1)
    {
      this.spinnerView.setText(getString(R.string.all));
      if (accessibilityEnabled)
      {
        String feedfillerRaw = getResources().getString(R.string.global_dropdown_selected_content_desc);

        // total and count are both titleList.size()+1: the "all" entry plus each title. Size is at
        // least 2 in this branch, so three feeds give 4.
        int total = (this.titleList != null) && (this.titleList.size() > 0) ? this.titleList.size() + 1 : 1;
        int selected = 1;
        String entriesCountStr = total + "";
        int count = (this.titleList != null) && (this.titleList.size() > 0) ? this.titleList.size() + 1 : 1;
        String countStr = ""+count;
        String feedfillerContDesc = "";


        // In the description template, "?" and "*" become the entry count and "#" becomes position
        // 1, the "all" entry. String.replace replaces every occurrence.
        feedfillerContDesc = feedfillerRaw.replace("?", entriesCountStr).replace("#", " "+ selected + " ").replace("*", countStr);


        this.spinnerView.setContentDescription(feedfillerContDesc + " ?  " + getString(R.string.all) + " ? " + getString(R.string.global_button_double_tap_open_news_list_title));
      }

      this.spinnerView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.spinnerView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.header_refresh_view_id:
      // A refresh while loading is still in progress is ignored.
      if (!isLoading())
        reloadNews(true);
      break;
    case R.id.header_spinner_view_id:
      showFilterMenu(view);
      break;
    case R.id.popup_list_item_id:
      if (this.contentPanel.isShowing()) {
        this.contentPanel.dismiss();
      }
      String title = (String)view.getTag();
      // Choosing "all" passes null to setItems. The accessibility text then reports position 1 of
      // size+1 entries.
      if (getString(R.string.all).equals(title))
      {
        this.newsAdapter.setItems(null);
        this.spinnerView.setText(getString(R.string.all));
        if (accessibilityEnabled)
        {
          String rawDesc = getString(R.string.global_dropdown_selected_content_desc);
          int idOfSelectedItem = 0;
          String mainFiller;
          int ix;
          // Linear search for the tapped title in filterNames. For "all" ix ends at 0, which the
          // ternary below turns into position 1.
          for (ix = 0; (ix <= this.filterNames.length) && (!this.filterNames[ix].equalsIgnoreCase(title)); ix++);
          idOfSelectedItem = ix;

          int entriesCount = (this.titleList != null) && (this.titleList.size() > 0) ? this.titleList.size() + 1:1;
          mainFiller = rawDesc.replace("?", entriesCount+"");

          String selectedItem = ((idOfSelectedItem == 0) ? 1 : idOfSelectedItem + 1)+"";
          String secondaryFiller = mainFiller.replace("#", selectedItem);

          String parsedEntriesCount = "" + ((this.titleList != null) && (this.titleList.size() > 0) ? this.titleList.size() + 1 : 1)  + "";
          String thirdFiller = secondaryFiller.replace("*", parsedEntriesCount);
          this.spinnerView.setContentDescription(thirdFiller + " ?  " + getString(R.string.all) + " ? " + getString(R.string.global_button_double_tap_open_news_list_title));
        }
      }
      else
      {
        int idx = 0;
        // The tapped title's index in filterNames also gives the key into AppState.newsFeeds. A
        // null entry, a fetch still pending, shows an empty grid.
        while ((idx <= this.filterNames.length) && (!this.filterNames[idx].equalsIgnoreCase(title))) {
          idx++;
        }
        FeedEntry[] feedItems = (FeedEntry[])AppState.newsFeeds.get(this.filterNames[idx]);
        this.newsAdapter.setItems(feedItems == null ? new FeedEntry[0] : feedItems);
        this.spinnerView.setText(this.filterNames[idx]);
        if (accessibilityEnabled)
        {
          String accessibilityDesc = getString(R.string.global_dropdown_selected_content_desc);

          // Here the count is filterNames.length, and the position is idx+1 except that idx 0 maps
          // to 1. With [all, A, B], tapping B gives idx 2, position 3 of 3.
          String feedfillerContDesc = accessibilityDesc.replace("?", ""+ this.filterNames.length);
          feedfillerContDesc = feedfillerContDesc.replace("#", ((idx == 0) ? 1 : idx + 1)+"");
          feedfillerContDesc = feedfillerContDesc.replace("*", this.filterNames.length+"");

          this.spinnerView.setContentDescription(feedfillerContDesc + "  ? " + this.filterNames[idx] + " ? " + getString(R.string.global_button_double_tap_open_news_list_title));
        }
        // Sets the empty-view message shown when the chosen feed has no items.
        TextView emptyView = (TextView)findViewById(R.id.news_empty);
        emptyView.setText(R.string.msg_no_news);
      }
      break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.title = Tracker.NEWS;

    setContentView(R.layout.screen_grid_news);

    this.screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
    this.screenTitle = (this.screenTitle == null ? getString(R.string.news):this.screenTitle);
    this.newsGrid = ((GridView)findViewById(R.id.news_grid_id));
    this.newsAdapter = new TabletNewsGridAdapter(this, this);
    TextView emptyView = (TextView)findViewById(R.id.news_empty);
    emptyView.setText(getString(R.string.msg_no_news));
    
    this.newsGrid.setEmptyView(emptyView);
    // Each of the five columns is a fifth of the display width in pixels, so a 1280 px wide
    // display gives 256 px columns.
    this.newsGrid.setNumColumns(5);
    
    Point size = new Point();
    getWindowManager().getDefaultDisplay().getSize(size);
    this.newsGrid.setColumnWidth(size.x / 5);
    this.newsGrid.setAdapter(this.newsAdapter);
    this.newsGrid.setOnItemClickListener(this);

    this.newsGrid.setOnScrollListener(new TabletNewsScrollListener(this));

    setHeader(this.screenTitle, this);
    setHeaderButtonsVisible(false, true, false);

    this.spinnerView = ((TextView)findViewById(R.id.header_spinner_view_id));
    // Stays hidden until reloadNews finds two or more feeds.
    this.spinnerView.setVisibility(View.GONE);
    this.spinnerView.setOnClickListener(this);
    this.spinnerView.setTextColor(ThemeColors.getTextBannerColor(this));

    // A LightingColorFilter with an add value of 0 multiplies the arrow's colours by the theme
    // colour, tinting it.
    LightingColorFilter overflowFade = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
    Drawable dropdown = getResources().getDrawable(R.drawable.img_nav_ico_dropdown);
    dropdown.setColorFilter(overflowFade);
    this.spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null, dropdown, null);

    View feedTitleView = findViewById(R.id.news_feed_title);
    feedTitleView.setVisibility(View.GONE);

    // Thumbnails use a "thumbs" cache with a 0.25 memory share, a placeholder icon while loading
    // and no fade-in.
    ImageCache sizedThumbCache = new ImageCache(this, "thumbs");
    sizedThumbCache.setMemCacheSizePercent(this, 0.25F);
    this.thumbLoader = new ImageLoader(this, 100, 80);
    this.thumbLoader.setLoadingImage(R.drawable.icon_news_item);
    this.thumbLoader.setFadeInEnabled(false);
    this.thumbLoader.addImageCache(this, sizedThumbCache);

    // Runs last because reloadNews uses the adapter and spinner view set up above.
    reloadNews(false);
  }

  @Override
  public void onDestroy()
  {
    if (this.thumbLoader != null) {
      this.thumbLoader.closeCache();
    }
    super.onDestroy();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The tapped cell's tag holds its FeedEntry, which is stored in shared
    // AppState.selectedFeedEntry.
    AppState.selectedFeedEntry = ((FeedEntry)view.getTag());

    String newsUrl = AppState.selectedFeedEntry.getLink();
    if (!HttpUtil.isBlank(newsUrl))
    {
      Intent subIntent = new Intent(this, WebScreenNew.class);
      subIntent.putExtra(IntentExtras.webUrl, newsUrl);
      subIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
      subIntent.putExtra(IntentExtras.shareTitle, AppState.selectedFeedEntry.getTitle());
      // FLAG_ACTIVITY_CLEAR_TOP reuses a WebScreenNew already in the task and finishes any
      // activities above it.
      subIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(subIntent);
      
      Tracker.getInstance().track(Tracker.NEWS_DETAILS);
    }
  }

  @Override
  public void onPause()
  {
    if (this.thumbLoader != null) {
      // Loading is paused while the screen is hidden. onResume unpauses it and notifies the
      // adapter so the grid redraws.
      this.thumbLoader.setPaused(true);
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (this.thumbLoader != null) {
      this.thumbLoader.setPaused(false);
    }
    if (this.newsAdapter != null)
      this.newsAdapter.notifyDataSetChanged();
  }
}
