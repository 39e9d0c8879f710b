/*
 * Shows the entries of one or more RSS feeds in a five-column tablet grid, with a header dropdown
 * that filters the grid to a single feed. onCreate builds the grid, header spinner and thumbnail
 * loader, then calls reloadFeeds. reloadFeeds finds the feed module config named by the intent's
 * webUrl extra and walks its Items children. For each feed it either appends entries already
 * cached in AppState.feedEntriesByTitle or starts a load task. showFeedDropdown fills
 * dropdownLabels, which onClick later reads to map a tapped popup label back to cached entries.
 * Tapping a grid cell stores its entry in AppState.selectedFeedEntry and opens WebScreenNew with
 * either the link or the description wrapped as HTML.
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

import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.school.app.module.RssFeedModuleInstance;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AscendingDateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateTitleComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebAuthTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the click listener for the header refresh button, the header spinner and popup rows, and
 * as the item click listener for the grid.
 */
public class TabletRssFeedScreen extends AbstractScreen implements View.OnClickListener, AdapterView.OnItemClickListener 
{
  
    /**
     * Created in onCreate, filled by reloadFeeds from cache and reset by onClick when a dropdown
     * label is chosen.
     */
    RssFeedAdapter                                                                   adapter;
    
    /**
     * Static, so it is set once when the class is initialized and shared by every instance, not
     * reset per screen.
     */
    static long                                                                      startTime                    = System.currentTimeMillis();

    /**
     * Created in onCreate; paused in onPause, resumed in onResume, closed in onDestroy, and its
     * cache is cleared on a forced reload.
     */
    ImageLoader                                                                      thumbnailLoader;

    // UI COMPONENTS
    private GridView                                                                 newsGrid;

    // DROPDOWN
    private String[]                                                                 dropdownLabels               = null;

    // FLAGS
    private boolean                                                                  selectionMade                = false;

    // MISC
    private String                                                                   selectedTitle                = null;
    /**
     * Read from the displayRSSDetailsPage config value, defaulting to "true" when that value is
     * blank.
     */
    private String                                                                   detailsPageFlag              = null;
    /**
     * Read from the sortType config value; only a case-insensitive match of "Oldest to Newest"
     * selects ascending order in sortItems.
     */
    private String                                                                   sortType                     = null;

    // IDs
    private String                                                                   feedId                       = null;

    /**
     * Replaced by rssWindowDays when the config has it, otherwise the earlier value stays, and
     * passed to each TabletRssFeedFetchTask.
     */
    private int                                                                      windowDays                   = 365;

    // DATA
    private ArrayList<String>                                                        feedTitles                   = new ArrayList<String>();

    // HEADER
    private String                                                                   screenTitle                  = null;
    /**
     * Header dropdown label, made visible by reloadFeeds only when more than one feed title is
     * included.
     */
    private TextView                                                                 spinnerView                  = null;

    /**
     * Starts as the first feed icon; parseDate replaces it for instance numbers 2 to 10, and it
     * serves as the thumbnail loading image.
     */
    private int                                                                      iconResId = R.drawable.icon_rss_feed1_item;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.header_refresh_view_id:
                // Refresh is ignored while isLoading reports true; otherwise it forces a reload
                // that clears the shared caches before fetching again.
                if (!isLoading())
                {
                    reloadFeeds(true);
                }
                break;
            case R.id.header_spinner_view_id:
                showFeedDropdown(v);
                break;
            case R.id.popup_list_item_id:
                // The popup is closed before the selection is applied so the grid update is
                // visible.
                if (contentPanel.isShowing())
                {
                    contentPanel.dismiss();
                }    
                // Each popup row's tag is its label text, compared below against the labels built
                // in showFeedDropdown.
                String s = (String)v.getTag();
                
                if (getString(R.string.all).equals(s))
                {
                    // The All choice hands the adapter null instead of one feed's array.
                    adapter.setItems(null);
                    spinnerView.setText(getString(R.string.all));
                    if (accessibilityEnabled)
                    {
                        // Finds the label's position in dropdownLabels; All is placed at position
                        // 0 by showFeedDropdown.
                        int index = 0;
                        while (index <= dropdownLabels.length)
                        {
                            if (dropdownLabels[index]
                                    .equalsIgnoreCase(s))
                                break;
                            index++;
                        }
                        
                        // "?" and "*" take the label count including All, and "#" takes the
                        // 1-based position; with 3 feeds and All at index 0, "?" and "*" become 4
                        // and "#" becomes 1. Every "?" in the template is replaced.
                        String spinDesc = getString(R.string.global_dropdown_selected_content_desc).replace("?", feedTitles != null && feedTitles.size() > 0  ? feedTitles.size() + 1  + "" : 1   +"").replace("#", ""+ (index == 0 ? 1 : index + 1) +"").replace("*", ""+(feedTitles != null && feedTitles.size() > 0 ? feedTitles.size() + 1 : 1  ));
                        // The " ? " pieces are appended after the replacements, so they stay
                        // literal in the description.
                        spinnerView.setContentDescription(spinDesc + " ?  "+getString(R.string.all)+"  ? " + getString(R.string.global_button_double_tap_open_rss_list_title));
                    }
                }
                else
                {
                    // Finds the chosen label's position in the dropdownLabels built by the last
                    // showFeedDropdown call.
                    int kl = 0;
                    while (kl <= dropdownLabels.length)
                    {
                        if (dropdownLabels[kl]
                                .equalsIgnoreCase(s))
                            break;
                        kl++;
                    }
                    // Looks up that feed's entries in the shared cache by title; a feed still
                    // loading has none, so an empty array is used and the grid shows its empty
                    // view.
                    FeedEntry[] entries = 
                        (FeedEntry[]) AppState.feedEntriesByTitle.get(dropdownLabels[kl]);
                    if (entries == null)
                        entries = new FeedEntry[0];
                    adapter.setItems(entries);
                    spinnerView
                            .setText(dropdownLabels[kl]);
                    if (accessibilityEnabled)
                    {
                        // dropdownLabels.length already counts All when it is present; with 3
                        // feeds (length 4) and the second feed chosen (kl 2), "#" becomes 3. The
                        // kl != 0 branch yields kl + 1 in both cases.
                        String selectedDescription = getString(R.string.global_dropdown_selected_content_desc)
                                .replace("?", "" + dropdownLabels.length).replace("#", ""+ (kl != 0 ? kl + 1 : 1 )+"").replace("*", ""+dropdownLabels.length)+ "  ";
                        spinnerView.setContentDescription(selectedDescription+ "? "+ dropdownLabels[kl] + " ? " + getString(R.string.global_button_double_tap_open_rss_list_title));
                    }

                    // Once a single feed is chosen, the empty text changes from "no RSS feeds" to
                    // "no news".
                    TextView emptyView = (TextView)findViewById(R.id.news_empty);
                    emptyView.setText(R.string.msg_no_news);
                }
            break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the inherited title field to the RSS list tracking key.
        title = Tracker.RSS_FEED_LIST;
        setContentView(R.layout.screen_grid_news);

        screenTitle = getIntent().getStringExtra(
                IntentExtras.bannerTitle);
        // Falls back to the rss_feed string when the launching intent has no bannerTitle extra.
        screenTitle = (screenTitle == null) ? getString(R.string.rss_feed)
                : screenTitle;

        // Find all of our views
        newsGrid = (GridView) findViewById(R.id.news_grid_id);
        
        // Create the adapter
        adapter = new RssFeedAdapter(this, this);
        
        // Create and assign an empty view
        TextView emptyView = (TextView) findViewById(R.id.news_empty);
        // This text shows while the adapter is empty, including before any load task delivers
        // entries.
        emptyView.setText(getString(R.string.msg_no_rss_feeds));
        newsGrid.setEmptyView(emptyView);

        // Set the number of columns
        newsGrid.setNumColumns(5);

        // Column width is the display width split evenly over the five columns; a 1280 px wide
        // display gives 256 px per column.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        newsGrid.setColumnWidth(size.x / 5);

        newsGrid.setAdapter(adapter);
        newsGrid.setOnItemClickListener(this);
        newsGrid.setOnScrollListener(new TabletRssScrollListener(
                TabletRssFeedScreen.this));

        // Header
        setHeader(screenTitle, this);
        setHeaderButtonsVisible(false,true, false);

        spinnerView = (TextView) findViewById(R.id.header_spinner_view_id);
        // Hidden until reloadFeeds finds at least two feeds.
        spinnerView.setVisibility(View.GONE);
        spinnerView.setOnClickListener(this);
        spinnerView.setTextColor(ThemeColors.getTextBannerColor(this));
        // A LightingColorFilter with add 0 multiplies each channel of the dropdown arrow by the
        // overflow color, tinting it to the theme.
        LightingColorFilter cf = new LightingColorFilter(
                ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
        Drawable ddi = getResources().getDrawable(
                R.drawable.img_nav_ico_dropdown);
        ddi.setColorFilter(cf);
        spinnerView.setCompoundDrawablesWithIntrinsicBounds(null, null, ddi,
                null);

        
        // The feed title row in the layout is not used on this screen.
        findViewById(R.id.news_feed_title).setVisibility(View.GONE);

        // Initialize thumbnail image loader
        ImageCache cache = new ImageCache(
                this, "thumbs");
        // Thumbnails are cached under the "thumbs" name with a 0.25 memory share before the loader
        // attaches the cache.
        cache.setMemCacheSizePercent(this, 0.25f);
        thumbnailLoader = new ImageLoader(this, 100, 80);
        // iconResId is still the default here because parseDate runs later in reloadFeeds, which
        // sets the loading image again.
        thumbnailLoader.setLoadingImage(iconResId);
        thumbnailLoader.setImageFadeIn(false);
        thumbnailLoader.addImageCache(this, cache);

        // Initial load is not forced, so entries already in AppState.feedEntriesByTitle are reused
        // without fetching.
        reloadFeeds(false);

    }

    @Override
    public void onDestroy()
    {
        if (thumbnailLoader != null)
        {
            // Closes the thumbnail cache before the activity is torn down.
            thumbnailLoader.closeCache();
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Set selected feed into application static variable
        AppState.selectedFeedEntry = (FeedEntry) view.getTag();
        String link = AppState.selectedFeedEntry.getLink();
        String description = AppState.selectedFeedEntry
                .getDescription();
        // A non-blank link wins over the description; when both are blank nothing opens and
        // nothing is tracked.
        if (!HttpUtil.isBlank(link))
        {
            Intent i = new Intent(this, WebScreenNew.class);
            i.putExtra(IntentExtras.webUrl, link);
            i.putExtra(IntentExtras.bannerTitle,
                    getString(R.string.detail));
            i.putExtra(IntentExtras.shareTitle,
                    AppState.selectedFeedEntry.getTitle());
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing WebScreenNew in the task come forward with
            // the activities above it cleared, instead of stacking another copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            Tracker.getInstance().track(Tracker.RSS_FEED_DETAILS);


        }
        else if (!HttpUtil.isBlank(description))
        {
            // The description is wrapped in a minimal HTML document and sent as htmlText rather
            // than webUrl.
            description = "<html><head></head><body>" + description
                    + "</body></html>";
            Intent i = new Intent(this, WebScreenNew.class);
            i.putExtra(IntentExtras.htmlText, description);
            i.putExtra(IntentExtras.bannerTitle,
                    getString(R.string.detail));
            i.putExtra(IntentExtras.shareTitle,
                    AppState.selectedFeedEntry.getTitle());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            Tracker.getInstance().track(Tracker.RSS_FEED_DETAILS);
        }
    }

    @Override
    public void onPause()
    {
        // Stops thumbnail work while the screen is paused; onResume turns it back on.
        if (thumbnailLoader != null)
            thumbnailLoader.setPauseWork(true);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();


        if (thumbnailLoader != null)
            thumbnailLoader.setPauseWork(false);

        // Redraws the grid so entries that changed while the screen was paused show up.
        if (adapter != null)
            adapter.notifyDataSetChanged();


    }

    /**
     * Returns the version node of the first RssFeedModuleInstance whose name matches feedId2
     * case-insensitively and sets iconResId from its instance number, or returns null when none
     * matches.
     */
    private ConfigNode parseDate(String feedId2)
    {
        int size = ContentLookup.rssFeedItems.size();
        for (int i = 0; i < size; i++)
        {
            RssFeedModuleInstance moduleInstance = ContentLookup.rssFeedItems
                    .get(i);
            // Instances with a blank name are skipped.
            if (HttpUtil.isBlank(moduleInstance.getName()))
                continue;
            if (feedId2.equalsIgnoreCase(moduleInstance.getName()))
            {
                // Numbers 2 to 10 pick the matching icon; any other number leaves iconResId
                // unchanged.
                switch (moduleInstance.getInstanceNumber())
                {
                    case 2:
                        iconResId = R.drawable.icon_rss_feed2_item;
                        break;
                    case 3:
                        iconResId = R.drawable.icon_rss_feed3_item;
                        break;
                    case 4:
                        iconResId = R.drawable.icon_rss_feed4_item;
                        break;
                    case 5:
                        iconResId = R.drawable.icon_rss_feed5_item;
                        break;
                    case 6:
                        iconResId = R.drawable.icon_rss_feed6_item;
                        break;
                    case 7:
                        iconResId = R.drawable.icon_rss_feed7_item;
                        break;
                    case 8:
                        iconResId = R.drawable.icon_rss_feed8_item;
                        break;
                    case 9:
                        iconResId = R.drawable.icon_rss_feed9_item;
                        break;
                    case 10:
                        iconResId = R.drawable.icon_rss_feed10_item;
                        break;
                    default:
                        break;
                }

                ConfigNode configNode = moduleInstance
                        .getVersionNode();
                return configNode;
            }
        }

        return null;
    }

    /**
     * Sorts the array in place, ascending only for a "Oldest to Newest" sortType, otherwise with
     * DateTitleComparator.
     */
    public void sortItems(FeedEntry[] items)
    {
        Arrays.sort(items, "Oldest to Newest".equalsIgnoreCase(sortType) ? new AscendingDateTitleComparator() : new DateTitleComparator());
    }

    /**
     * A forced reload empties both shared AppState caches, the adapter and the thumbnail cache so
     * every included feed is fetched again; feedTitles is rebuilt on every call.
     */
    public void reloadFeeds(boolean forceReload)
    {
        if (forceReload)
        {
            AppState.feedEntriesByTitle.clear();
            AppState.feedExtrasCache.clear();

            // Empty out the adapter
            adapter.clear();
            thumbnailLoader.clearCache();
        }
        feedTitles.clear();

        String authPassword = PreferenceStore.getInstance()
                .getString(IntentExtras.authPassword);
        // Counts as logged in when a non-blank auth password is stored; this gates private feeds
        // below.
        boolean loggedIn = !HttpUtil.isBlank(authPassword);

        // The feed module name arrives in the webUrl extra and is matched against module instance
        // names by parseDate.
        feedId = getIntent().getStringExtra(IntentExtras.webUrl);

        // Look up the feed module's config node
        ConfigNode cNode = parseDate(feedId);

        // Each Items child describes one feed through its visible, title, private and url values.
        ConfigNode[] items = cNode.getChildNodes("Items");
        detailsPageFlag = cNode.getValue("displayRSSDetailsPage");
        if (HttpUtil.isBlank(detailsPageFlag))
        {
            detailsPageFlag = "true";
        }
        sortType = cNode.getValue("sortType");

        String rssWindowDays = cNode.getValue("rssWindowDays");
        if (rssWindowDays != null)
        {
            // Integer.parseInt throws NumberFormatException if the value is not a plain integer.
            windowDays = Integer.parseInt(rssWindowDays);
        }

        if (items == null)
        {
            items = new ConfigNode[0];
        }

        // The module entry key is RSS_FEED_LIST plus the digits of feedId. For example,
        // "RSSFeedModule12" appends "12".
        ModuleEntry moduleEntry = AppState.moduleEntries.get(Tracker.RSS_FEED_LIST + feedId.replaceAll("\\D", ""));
        String firstTitle = null;

        // Sets the loading image again now that parseDate may have changed iconResId.
        thumbnailLoader.setLoadingImage(iconResId);
        for (ConfigNode urlNode : items)
        {
            // A feed is skipped unless visible is exactly "true" and the module entry enables its
            // title.
            boolean visible = "true".equals(urlNode.getValue("visible"));
            if (!visible || !moduleEntry.isFeedEnabled(urlNode.getValue("title")))
                continue;

            boolean hiddenFeed = "true".equals(urlNode.getValue("private"));

            // Public feeds are always included; private feeds only when logged in.
            if (!hiddenFeed || (hiddenFeed && loggedIn))
            {
                String title = urlNode.getValue("title");
                feedTitles.add(title);
                firstTitle = HttpUtil.isBlank(firstTitle) ? title
                        : firstTitle;

                FeedEntry[] feedItems = null;
                // A feed already in the shared cache is appended straight to the adapter with no
                // task.
                if ((feedItems = (FeedEntry[]) AppState.feedEntriesByTitle.get(title)) != null)
                {
                    // Feed exists already, just use it
                    adapter.appendItems(feedItems);
                }
                else
                {
                    String rssFeedUrl = urlNode.getValue("url");
                    // Twitter URLs load only after a Twitter login; otherwise a WebAuthTask starts
                    // and this feed is not loaded in this pass.
                    if (isTwitterUrl(rssFeedUrl))
                    {
                        if (isTwitterLoggedIn())
                        {
                            RssFeedLoadTask loadTask = new RssFeedLoadTask(
                                    this, this,
                                    urlNode.getValue("url"), title,
                                    forceReload, hiddenFeed, null);
                            // Kick off the new feed load
                            loadTask.execute();
                        }
                        else
                        {
                            WebAuthTask loginTask = new WebAuthTask(
                                    this);
                            loginTask.execute();
                        }
                    }
                    else
                    {
                        // Other URLs are fetched with the configured window of days.
                        TabletRssFeedFetchTask loadTask = new TabletRssFeedFetchTask(
                                this, this,
                                urlNode.getValue("url"), title,
                                forceReload, hiddenFeed, null,windowDays);
                        // Kick off the new feed load
                        loadTask.execute();
                    }
                }
            }
        }

        // The dropdown appears only with two or more titles, starting on All to match its position
        // 0 in the labels.
        if (feedTitles.size() > 1)
        {
            spinnerView.setText(getString(R.string.all));
            if(accessibilityEnabled)
            {
                // "#" is fixed to 1 because All comes first; with 2 feeds, "?" and "*" become 3.
                String spinDesc = getString(R.string.global_dropdown_selected_content_desc).replace("?",feedTitles != null && feedTitles.size() > 0  ? feedTitles.size() + 1  + "" : 1   +"").replace("#", " 1 ").replace("*", ""+(feedTitles != null && feedTitles.size() > 0 ? feedTitles.size() + 1 : 1));
                spinnerView.setContentDescription(spinDesc + " ?  " + getString(R.string.all)+" ? " + getString(R.string.global_button_double_tap_open_rss_list_title));
            }
            
            spinnerView.setVisibility(View.VISIBLE);
        }
        else
        {
            spinnerView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // In the sidebar layout the header icon points at the sidebar's left button; layoutMode is
        // set on every start.
        if(isSidebarLayout())
        headerIconId = R.id.sidebar_header_button_left_id;
        layoutMode = 4;
    }

    private void showFeedDropdown(View v)
    {
        // A new popup is built on each call and stored in the inherited contentPanel, which
        // onClick dismisses.
        contentPanel = new MenuPopup(this);
        String[] evalData = feedTitles.toArray(new String[feedTitles.size()]);

        // Prepend an "All" option when there is more than one feed
        if (evalData.length > 1)
        {
            dropdownLabels = new String[evalData.length + 1];
            dropdownLabels[0] = getString(R.string.all);
            System.arraycopy(evalData, 0, dropdownLabels, 1, evalData.length);
        }
        else
        {
            dropdownLabels = evalData;
        }
        contentPanel.setItems(dropdownLabels);

        // Calculate the pixel sizes
        final float scale = getResources().getDisplayMetrics().density;

        // Converts -40 and -36 dp to pixels with +0.5 before the int cast; at density 2.0, -80 +
        // 0.5 = -79.5 truncates toward zero to -79.
        int xoff = (int) ((-40 * scale) + 0.5f);
        int yoff = (int) ((-36 * scale) + 0.5f);

        contentPanel.showAsDropDown(v, xoff, yoff);
    }
}
