/*
 * Shows one course announcement at a time from a list held in shared `AppState`, with
 * previous/next controls that move through that list. `onStart` picks the list (notification
 * entries or selected entries) and shows the entry at the index kept in
 * `AppState.announcementIndex`; `onClick` moves that index and shows the new entry.
 * `showAnnouncement` adds each entry's unique key to the shared notification map and saves that
 * map as JSON in preferences. It then refreshes the link footer and either renders the title,
 * icon, date and description or loads the entry's link in the `WebView`. On tablets with a modal
 * intent, `onCreate` raises a shared active count that `onDestroy` lowers, so the two must stay
 * paired.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.school.model.FeedEntry;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

public class CourseAnnouncementDetailScreen extends AbstractScreen implements View.OnClickListener
{
	/**
	 * Position in `announcements`. It is seeded from `AppState.announcementIndex` and written back
	 * on every move, so a recreated screen resumes at the same entry.
	 */
	private int currentIndex = 0;
	/**
	 * Cleared in `onCreate` only when the date label is not defaulted to today and the courses
	 * config does not enable the announcements button; when false the link footer stays hidden.
	 */
	private boolean allowLinkAction = true;
	/**
	 * Link of the current entry, as chosen by `extractLink`. It is reused by the footer tap, the
	 * overflow `WebScreen` launch and the title-less `WebView` load.
	 */
	private String linkUrl;
	private TextView titleView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	/**
	 * Snapshot of the shared list, rebuilt on every `onStart`.
	 */
	private FeedEntry[] announcements;
	private ImageView prevViewButton;
	private ImageView nextViewButton;
	/**
	 * Icon resource from the intent; -1 means no icon is shown and no image is loaded.
	 */
	private int iconResId;

	/**
     * Formats the given date as "Today", "Yesterday" or a full date.
     */
    private String formatDate(long date)
    {
        // `Calendar.HOUR` is the 12-hour field, so each reset below also sets `AM_PM`. Hour 0 with
        // AM gives midnight, and hour 11 with PM gives 23:xx.
        Calendar cal = Calendar.getInstance();
        // get current time
        long current = cal.getTimeInMillis();

        // go to today's start, which means today 00:00 am.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);
        long todayStart = cal.getTimeInMillis();

        // go to yesterday
        cal.setTimeInMillis(current - 24 * 60 * 60 * 1000);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.AM);
        long yesterdayStart = cal.getTimeInMillis();

        // go to yesterday ending time, which is 23:59:59 pm.
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, Calendar.PM);
        long yesterdayEnd = cal.getTimeInMillis();

        // Example: at 3:00 PM, an entry from 9:00 AM today reads "Today" and one from 8:00 PM the
        // previous day reads "Yesterday". A time later than now, or older than yesterday, falls
        // through to the full date pattern.
        String s;
        if (date >= todayStart && date <= current)
        {
            s = "Today";
        }
        else if (date >= yesterdayStart && date <= yesterdayEnd)
        {
            s = "Yesterday";
        }
        else
        {
            s = DateFormatter.format("M/d/yy hh:mm aa zz", date);
        }
        return s;
    }
    
    /**
     * Extract the valid link if associated feed entry has this information.
     */
    @SuppressWarnings("rawtypes")
	private String extractLink(FeedEntry feedEntry)
    {
        // The plain link is the fallback when the entry carries no "links" list.
        String alt = feedEntry.getLink();
        // check links first
        ObjectList links = (ObjectList) feedEntry.getValue("links");
        if (links != null)
        {
            Object[] items = links.toArray();
            for (int i = 0; i < items.length; i++)
            {
                Hashtable link = (Hashtable) items[i];
                Object type = link.get("type");

                // The first item always replaces the fallback, and every later item typed
                // text/html replaces it again. Items typed image, text/html, text/html give the
                // third; an item with no "link" value yields null.
                if (i == 0 || (type != null && type.toString().equals("text/html")))
                {
                    Object rel = link.get("link");
                    alt = rel == null ? null : rel.toString();
                }
            }
        }
        return alt;
    }
    
    /**
     * Viewed announcements are cached in memory and shared among activities; the cache is loaded from the
     * preferences when it is empty.
     */
    @SuppressWarnings("rawtypes")
	private Map getAnnouncementCache(Context context)
    {
        // The map is reloaded only when empty, and the loaded map replaces the static field, so
        // every screen reading `AppState.notificationMap` sees it.
        if (AppState.notificationMap.isEmpty())
        {
            AppState.notificationMap = loadStoredTable(context, IntentExtras.mapNotification);
        }
        return AppState.notificationMap;
    }
    
    /**
     * Save the map as JSON into the preferences.
     */
    @SuppressWarnings("rawtypes")
	private void saveTable(Context context, String tag, Hashtable map)
    {
        JsonWriter jsonWriter = new JsonWriter();
        // A null JSON result is stored as an empty string, which `loadStoredTable` treats as blank
        // and turns into an empty map.
        String text = jsonWriter.toJson(map);
        if (text == null)
        {
            text = "";
        }
        // `MODE_MULTI_PROCESS` matches `loadStoredTable`, so both read and write the same
        // preference file.
        SharedPreferences settings = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor;
        // Only the tag "filtered" (any case) selects the filtered key; every other tag, including
        // the one `showAnnouncement` passes, writes the main notification key.
        if (tag.equalsIgnoreCase("filtered"))
        {
            editor = settings.edit();
            editor.putString(IntentExtras.filteredMapNotification, text);
            editor.commit();
        }
        else
        {
            editor = settings.edit();
            editor.putString(IntentExtras.mapNotification, text);
            editor.commit();
        }
    }
    
    /**
     * Load map object from the stored space.
     */
    @SuppressWarnings("rawtypes")
	private Hashtable loadStoredTable(Context context, String tag)
    {
        // The result is never null: a missing or blank string, or JSON that does not parse to a
        // `Hashtable`, leaves this null and an empty table is returned instead.
        Hashtable map = null;
        JsonParser jsonParser = new JsonParser();
        SharedPreferences settings = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        String text;
        Object node;
        if (tag.equalsIgnoreCase("filtered"))
        {
            text = settings.getString(IntentExtras.filteredMapNotification, null);
            if (!HttpUtil.isBlank(text))
            {
                node = jsonParser.parse(text);
                if (node instanceof Hashtable)
                {
                    map = (Hashtable) node;
                }
            }
        }
        else
        {
            text = settings.getString(IntentExtras.mapNotification, null);
            if (!HttpUtil.isBlank(text))
            {
                node = jsonParser.parse(text);
                if (node instanceof Hashtable)
                {
                    map = (Hashtable) node;
                }
            }
        }
        if (map == null)
        {
            map = new Hashtable();
        }
        return map;
    }
    
    /**
     * Show the details information in the screen
     */
    private void showDetails(FeedEntry data)
    {
        // Entries without a unique key are shown but not recorded as viewed.
        String key = data.getString(IntentExtras.uniqueKey);
        if (!HttpUtil.isBlank(key))
        {
            AppState.storeTimestampedValue(this, key, key);
        }

        String title = data.getTitle();
        ((TextView) findViewById(R.id.news_detail_title_id)).setText(Html.fromHtml(title));
        if (iconResId != -1)
        {
            ImageView view = (ImageView) findViewById(R.id.news_detail_icon_id);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The default icon shows at once and stays if no image URL exists or the load does not
            // replace it.
            view.setImageResource(iconResId); // set default icon first.
            view.setVisibility(View.VISIBLE);
            
            // A direct "image" field wins over an enclosure, and an enclosure is used only when
            // its type contains "image".
            if (!HttpUtil.isBlank(data.getString("image")))
            {
            	ImageLoadTask t = new ImageLoadTask(this, data.getString("image"), view, false, false);
            	t.start();
            }
            else if (!HttpUtil.isBlank(data.getEnclosureUrl()) && !HttpUtil.isBlank(data.getEnclosureType()) && data.getEnclosureType().indexOf("image") >= 0)
            {
                ImageLoadTask t = new ImageLoadTask(this, data.getEnclosureUrl(), view, false, false);
                t.start();
            }
        }

        long createDate = data.getPublishedDate();
        // A published date of 0 means none was set, so the "pubDate" string is parsed instead; 0
        // after that still means no date.
        if (createDate == 0)
        {
            createDate = parseTimestamp(data.getString("pubDate"));
        }
        
        String label = "";
        // With the default (true), an undated entry is stamped with the current time and so reads
        // "Today"; with false, an undated entry gets an empty label.
        boolean isDefaultTodayLabel = getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true);
        if (isDefaultTodayLabel)
        {
            if (createDate == 0)
            {
                createDate = System.currentTimeMillis();
            }
            label = formatDate(createDate);
        }
        else
        {
            if (createDate != 0)
            {
                label = formatDate(createDate);
            }
        }
        TextView dateLabel = (TextView) findViewById(R.id.news_detail_date_id);
        dateLabel.setText(label);

        String description = data.getDescription();
        if (!HttpUtil.isBlank(description))
        {
        	findViewById(R.id.news_detail_description_id).setVisibility(View.VISIBLE);
	        
        	// Decoding turns %xx escapes and '+' into characters. If it throws, the raw
        	// description is kept.
        	try
            {
                description = URLDecoder.decode(description);
            }
            catch (Exception e)
            {
                // do nothing
            }
	        // The gray font wrapper is applied to the whole decoded description before it is
	        // loaded as HTML.
	        String styledDescription = "<font color=\"#939393\">" + description + "</font>";
            WebView wv = (WebView) findViewById(R.id.news_detail_description_id);
        	wv.removeAllViews();
        	String base = null;
            // A base URL is supplied only when the description contains an image tag; otherwise
            // the base is null.
            if(styledDescription.contains("<img"))
            {
            	base = "http://google.com";
            }
        	wv.getSettings().setJavaScriptEnabled(true);
        	wv.loadDataWithBaseURL(base, 
        			styledDescription, "text/html", "UTF-8", null);
        }
        else
        {
        	// Hiding the `WebView` also clears space left by a previous entry's description.
        	findViewById(R.id.news_detail_description_id).setVisibility(View.GONE);
        }
    }
    
    /**
     * Show selected feed entry
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void showAnnouncement(FeedEntry feedEntry)
    {
        if (feedEntry != null)
        {
            String key = feedEntry.getString(IntentExtras.uniqueKey);
            if (!HttpUtil.isBlank(key))
            {
                // only when the id is valid
                Map cache = getAnnouncementCache(this);
                // The key maps to itself; the map serves as a set of viewed announcements.
                cache.put(key, key);
                // save to the storage
                saveTable(this, IntentExtras.mapNotification, (Hashtable) AppState.notificationMap);
            }
        }
        // Runs before `showDetails` or `loadLinkInWebView` because it sets `linkUrl`, which the
        // title-less path loads.
        updateLinkVisibility();
        // An entry without a title is shown only as its link page, and `showDetails` is skipped,
        // so the date and icon are not updated.
        if (!HttpUtil.isBlank(feedEntry.getTitle()))
        {
            // the entry has a title, show its details.
            showDetails(feedEntry);
        }
        else
        {
            // otherwise load its link in the web view.
            loadLinkInWebView();
        }
        titleView.setText(getString(R.string.detail));
		onContentShown();
    }

    private void onContentShown()
    {
    }
    
    /**
     * Make Link visible if found in FeedEntry
     */
    private void updateLinkVisibility()
    {
        // Reads the entry at `currentIndex`, which every caller shown passes to
        // `showAnnouncement`.
        linkUrl = extractLink(announcements[currentIndex]);
        // The footer hides when there is no link, link actions are disabled, or the link does not
        // match Android's web URL pattern.
        if (HttpUtil.isBlank(linkUrl) || !allowLinkAction || !Patterns.WEB_URL.matcher(linkUrl).matches())
        {
            LinearLayout feedLinkLayout = (LinearLayout) findViewById(R.id.news_detail_footer_id);
            feedLinkLayout.setVisibility(View.GONE);
        }
        else
        {
            final LinearLayout feedLinkLayout = (LinearLayout) findViewById(R.id.news_link_container_id);
	        feedLinkLayout.setOnClickListener(this);
	        TextView linkActionTextView = (TextView) findViewById(R.id.link_action_text_id);
	        linkActionTextView.setTextColor(ThemeColors.getSecondaryActionBarOverflowColor(this));
	        feedLinkLayout.setVisibility(View.VISIBLE);
	        findViewById(R.id.news_detail_footer_id).setVisibility(View.VISIBLE);
        }
    }
    
    private void loadLinkInWebView()
    {
        // A blank link leaves the `WebView` showing whatever it held before.
        String s = linkUrl;
        if (!HttpUtil.isBlank(s))
        {
	        // load the url in the webview
	        WebView wv = (WebView) findViewById(R.id.news_detail_description_id);
	        wv.getSettings().setBuiltInZoomControls(true);
	        wv.getSettings().setJavaScriptEnabled(true);
	        wv.getSettings().setDomStorageEnabled(true);
	        // Starts the page at 60 percent scale; built-in zoom lets the user change it.
	        wv.setInitialScale(60);
	        wv.loadUrl(s);
        }
    }
    
    /**
     * Number of announcements available.
     */
    public int getItemCount()
    {
        // Returns 0 before `onStart` has built the list.
        return announcements == null ? 0 : announcements.length;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Each move updates the index and the shared index together, re-enables the opposite
            // button, and disables this one at the list edge. Example: with 3 entries at index 1,
            // "next" moves to 2, which equals count minus 1, so next is disabled.
            case R.id.header_navigator_prev_button_id:
                if (currentIndex > 0)
                {
                    --currentIndex;
                    AppState.announcementIndex = currentIndex;
                    if (!nextButton.isEnabled())
                    {
                        nextButton.setEnabled(true);
                    }
                    if (currentIndex == 0)
                    {
                        prevButton.setEnabled(false);
                    }
                    showAnnouncement(announcements[currentIndex]);
                }
                break;
            case R.id.header_navigator_next_button_id:
                if (currentIndex < getItemCount() - 1)
                {
                    ++currentIndex;
                    AppState.announcementIndex = currentIndex;
                    if (!prevButton.isEnabled())
                    {
                        prevButton.setEnabled(true);
                    }
                    if (currentIndex == getItemCount() - 1)
                    {
                        nextButton.setEnabled(false);
                    }
                    showAnnouncement(announcements[currentIndex]);
                }
                break;
            // Same stepping as the navigator buttons, applied to the second pair of controls.
            case R.id.header_prev_view_id:
                if (currentIndex > 0)
                {
                    --currentIndex;
                    AppState.announcementIndex = currentIndex;
                    if (!nextViewButton.isEnabled())
                    {
                        nextViewButton.setEnabled(true);
                    }
                    if (currentIndex == 0)
                    {
                        prevViewButton.setEnabled(false);
                    }
                    showAnnouncement(announcements[currentIndex]);
                }
                break;
            case R.id.header_next_view_id:
                if (currentIndex < getItemCount() - 1)
                {
                    ++currentIndex;
                    AppState.announcementIndex = currentIndex;
                    if (!prevViewButton.isEnabled())
                    {
                        prevViewButton.setEnabled(true);
                    }
                    if (currentIndex == getItemCount() - 1)
                    {
                        nextViewButton.setEnabled(false);
                    }
                    showAnnouncement(announcements[currentIndex]);
                }
                break;
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            // `CLEAR_TOP` with `SINGLE_TOP` reuses a `WebScreen` already in the task instead of
            // stacking another.
            case R.id.header_button_right_id:
                Intent overflowIntent = new Intent(this, WebScreen.class);
                //Build the button label
                overflowIntent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                overflowIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));

                //Build our url that will be displayed in a regular web view.
                overflowIntent.putExtra(IntentExtras.webUrl, linkUrl);
                
                //Bring the Web Activity to the foreground
                overflowIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(overflowIntent);
                break;
            case R.id.news_link_container_id:
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(linkUrl));
                // Without an app for the link, a toast is shown; the tracking call below still
                // runs in either case.
                try
                {
                    super.startActivity(newIntent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
                }
                Tracker.getInstance().track("View Announcement Link");
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	this.title = "Courses Announcements Details";

        setContentView(R.layout.screen_news_detail);

        // The index comes from shared state, so a detail screen opened from a list starts at the
        // entry that list recorded.
        currentIndex = AppState.announcementIndex;
        iconResId = getIntent().getIntExtra(IntentExtras.iconId, -1);
        String closeBtnText = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
		// On a tablet modal, the button reads Back when another modal is already active and Close
		// otherwise. The count raised here is lowered in `onDestroy` under the same condition.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent()))
        {
			if(DeviceUtils.getInstance().isActive())
			{
				closeBtnText = getString(R.string.back);
			}
			else
			{
				closeBtnText = getString(R.string.close);
			}
			DeviceUtils.getInstance().increaseActiveCount();
        }
        String titleText = getIntent().getStringExtra(IntentExtras.bannerTitle);
        // A missing title falls back to the detail string, and a blank button label falls back to
        // Back.
        setupHeader(titleText == null ? getString(R.string.detail) : titleText, HttpUtil.isBlank(closeBtnText) ? getString(R.string.back) : closeBtnText, this);

        boolean isDefaultToday = getIntent().getBooleanExtra(IntentExtras.isDefaultToday, true);
        
        // `parseFlag` uses false when the config value is absent or unreadable, so links are
        // hidden by default when `isDefaultToday` is false.
        if (!isDefaultToday && !parseFlag(ContentLookup.coursesModule.getConfig().getValue("announcementsbuttonvisible"), false))
        {
            allowLinkAction = false;
        }

        titleView = (TextView) findViewById(R.id.header_title_id);
        prevButton = (ImageButton) findViewById(R.id.header_navigator_prev_button_id);
        prevButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.header_navigator_next_button_id);
        nextButton.setOnClickListener(this);
        
        // Only one header style is made visible: the overflow container or the prev/next
        // navigator.
        if (AppState.showHeaderOverflow)
        {
            LinearLayout overflowContainer = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflowContainer.setVisibility(View.VISIBLE);
        }
        else
        {
	        View navigatorView = findViewById(R.id.header_navigator_id);
            navigatorView.setVisibility(View.VISIBLE);
        }
        
        //If the detail frame is detected, register the on click listener
        //on the frame and its content.
        View mainFrame = findViewById(R.id.tablet_modal_frame);
        View modalFrame = findViewById(R.id.tablet_modal_content);
        // Clicks on the modal frame and its content reach `onClick`, where their ids fall to the
        // default branch and nothing happens.
        if (mainFrame != null && modalFrame != null)
        {
        	mainFrame.setOnClickListener(this);
        	modalFrame.setOnClickListener(this);           
        }
        
        if (accessibilityEnabled)
        {
            prevButton.setContentDescription(getString(R.string.talkback_previous_button_string));
            nextButton.setContentDescription(getString(R.string.talkback_next_button_button_string));
        }
	    
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        boolean isTabletMode = DeviceUtils.isTablet(this);
        if(isTabletMode)
        {
        	// Mirrors the check in `onCreate` so the shared active count returns to its earlier
        	// value.
        	boolean isModalIntent = DeviceUtils.isModal(getIntent());
        	if(isModalIntent)
        	{
		        DeviceUtils.getInstance().decreaseActiveCount();
		    }
        }
	}

    @SuppressWarnings({"rawtypes", "unchecked"})
	@Override
    protected void onStart()
    {
        super.onStart();
        // "Notification" (any case) selects the notification list; any other value or no extra
        // selects the user's selected announcements.
        String from = getIntent().getStringExtra("viaScreen");
        if (!HttpUtil.isBlank(from) && from.equalsIgnoreCase("Notification"))
        {
            announcements = (FeedEntry[]) AppState.notificationAnnouncements.toArray(new FeedEntry[0]);
        }
        else
        {
            announcements = (FeedEntry[]) AppState.selectedAnnouncements.toArray(new FeedEntry[0]);
        }
	    // An index beyond the rebuilt list shows nothing, and the views keep their layout
	    // defaults.
	    if (currentIndex < announcements.length)
	    {
	        showAnnouncement(announcements[currentIndex]);
	    }
    }
}
