/*
 * Shows campus events from configured calendar feeds in four views: today, a day-grouped list, a
 * month-grouped list and a per-feed list. onCreate starts one EventLoadTask per visible feed that
 * has no cached list, and the feed's title keys an empty placeholder in AppState.eventsByCalendar.
 * The static AppState maps eventsByCalendar, eventsByDay and eventsByMonth hold the events across
 * activity restarts. The tab buttons call setSelectedButton and then a show method, which fills
 * either the flat ListView (today) or the ExpandableListView (the other three). reloadScreen
 * empties the maps and relaunches the same intent with refresh set, so the new onCreate keeps the
 * current tab and loads every feed again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsarix.loader.Constants;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.EventItem;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.LongValueComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.TitleComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CalendarTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class EventsScreen extends AbstractScreen implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Backs the flat today view; the other three views use expandableAdapter.
	 */
	private EventsAdapter eventsAdapter;
	private ExpandableEventsAdapter expandableAdapter;
	private LinearLayout overflowLayout;
	private ImageView overflowView;
	private ImageView refreshView;
	private String headerTitle;

	/**
	 * Shared empty view for both lists, and a holder for the TOTAL_HEADERS, COUNTER and
	 * TOTAL_ITEMS counters stored as view tags.
	 */
	TextView emptyView;
	/**
	 * Static so that it outlives the activity; a refresh relaunch reads it to reopen the same tab,
	 * and -1 means no tab was chosen yet.
	 */
	static int selectedButton = -1;
	static int primaryTextColor;
	/**
	 * Set in onCreate and passed to each EventLoadTask; getInstance returns null before the first
	 * onCreate.
	 */
	private static EventsScreen instance = null;

	private View todayButton;
	private View listButton;
	private View monthButton;

	/**
	 * Reuses v when the list recycles one; a new view gets this activity as its click listener,
	 * and onClick reads the event back from the tag.
	 */
	View populateItemView(View v, final EventItem event) {
		TextView text1, text2, text3, text;
		long millis;
		String str;
		long diff;
		if (v == null) {
			v = getLayoutInflater().inflate(R.layout.widget_list_item, null);
			v.setOnClickListener(this);
		}
		text1 = (TextView) v.findViewById(R.id.list_item_text1_id);
		text1.setText(event.getTitle());
		if (!DeviceUtils.isTablet(this))
			text1.setTextSize(13.0F);
		millis = event.getStartTime();
		text = (TextView) v.findViewById(R.id.list_item_text_id);
		text.setVisibility(View.VISIBLE);
		text2 = (TextView) v.findViewById(R.id.list_item_text2_id);
		text3 = (TextView) v.findViewById(R.id.list_item_text3_id);
		diff = event.getEndTime() - event.getStartTime();
		// a duration of roughly 24 hours is shown as an all-day event
		if (diff >= 85800000L
				&& diff <= 87000000L) {
			text.setText("All-day");
		} else {
			// A start time of 0 is formatted from launchTime instead.
			text.setText(CalendarTask.formatDate("h:mm aa",
					millis == 0 ? launchTime : millis));
		}

		// Only the month and feed views get a date line, such as "Tue, Mar 04"; the today and list
		// views pass null to isBlank.
		str = ((selectedButton == R.id.events_month_button_id || selectedButton == R.id.events_feed_button_id) ? CalendarTask
				.formatDate("EEE, MMM dd",
						millis == 0 ? launchTime : millis) : null);
		if (HttpUtil.isBlank(str)) {
			text2.setVisibility(View.GONE);
		} else {
			text2.setText(str);
			text2.setVisibility(View.VISIBLE);
		}

		// Feed view groups are already keyed by feed title, so the icalname line is shown only in
		// the other views.
		if (selectedButton == R.id.events_feed_button_id) {
			text3.setVisibility(View.GONE);
		} else {
			text3.setText(event.getField("icalname"));
			text3.setTypeface(Typeface.DEFAULT);
			text3.setVisibility(View.VISIBLE);
		}
		v.setTag(event);
		return v;
	}

	/**
	 * Clears the selection on the three tab views and hides both lists, so the show method that
	 * follows must make its own list visible.
	 */
	private void setSelectedButton(int id) {
		todayButton.setSelected(false);
		todayButton.clearFocus();
		todayButton.refreshDrawableState();

		listButton.setSelected(false);
		listButton.clearFocus();
		listButton.refreshDrawableState();

		monthButton.setSelected(false);
		monthButton.clearFocus();
		monthButton.refreshDrawableState();

		findViewById(R.id.events_expandable_list).setVisibility(View.GONE);
		findViewById(R.id.events_list_id).setVisibility(View.GONE);

		todayButton.setFocusable(true);
		listButton.setFocusable(true);
		monthButton.setFocusable(true);

		todayButton.setClickable(true);
		listButton.setClickable(true);
		monthButton.setClickable(true);

		todayButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		findViewById(R.id.events_feed_button_id).setOnClickListener(this);

		// The chosen tab loses its click listener, so tapping the active tab again does nothing
		// until another tab is chosen.
		findViewById(id).setSelected(true);
		findViewById(id).setFocusable(false);
		findViewById(id).setOnClickListener(null);
		selectedButton = id;
	}

	/**
	 * Switches the view without touching button state; onCreate calls it after setSelectedButton.
	 * Only the today case sets its own empty text here.
	 */
	final void showCategory(int id, boolean anim) {
		switch (id) {
		case R.id.events_today_button_id:
			emptyView.setText(getString(R.string.no_events_today_msg));
			showTodayList(anim);
			break;
		case R.id.events_list_button_id:
			showListCategory(anim);
			break;
		case R.id.events_feed_button_id:
			showFeedCategory(anim);
			break;
		case R.id.events_month_button_id:
			showMonthCategory(anim);
			break;
		}
	}

	/**
	 * groups must not be null. When anim is true, every group is expanded; otherwise groups keep
	 * the expansion state the list already has.
	 */
	private void showGroups(String[] groups, Map items, boolean anim) {
		findViewById(R.id.events_expandable_list).setVisibility(View.VISIBLE);
		expandableAdapter.setData(groups, items);
		if (groups.length == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (anim) {
			ExpandableListView lv = (ExpandableListView) findViewById(R.id.events_expandable_list);
			for (int i = 0; i < groups.length; i++)
				lv.expandGroup(i);
		}
		return;
	}

	private void showListCategory(boolean anim) {
		// Both grouped views sort keys with LongValueComparator, the same order that showTodayList
		// relies on.
		String[] groups = (String[]) AppState.eventsByDay.keySet().toArray(new String[0]);
		Arrays.sort(groups, new LongValueComparator());
		showGroups(groups, AppState.eventsByDay, anim);
	}

	private void showMonthCategory(boolean anim) {
		String[] groups = (String[]) AppState.eventsByMonth.keySet().toArray(new String[0]);
		Arrays.sort(groups, new LongValueComparator());
		showGroups(groups, AppState.eventsByMonth, anim);
	}

	/**
	 * Walks the groups in LongValueComparator order and stops at the first one whose end time is
	 * after today. Later groups are skipped, so this depends on that order. Every group key needs
	 * an AppState.labelTimes entry, or unboxing throws.
	 */
	private void showTodayList(boolean anim) {
		ListView lv;
		EventItem[] results;
		Set keys;
		String[] arr;
		ArrayList<EventItem> list = null;
		long endOfDay;
		// With no cached days, list stays null and the adapter gets an empty array, so emptyView
		// shows the today message.
		keys = AppState.eventsByDay.keySet();
		if (!keys.isEmpty()) {
			arr = (String[]) keys.toArray(new String[0]);
			if (arr != null && arr.length > 0) {
				list = new ArrayList<EventItem>();
				Arrays.sort(arr, new LongValueComparator());
				endOfDay = endOfToday();
				for (String group: arr) {
					// Groups whose label time is at or before 23:59:59 today are added, including
					// earlier days, until the first later group ends the loop.
					if ((Long) AppState.labelTimes.get(group) > endOfDay)
						break;
					list.addAll((ArrayList<EventItem>) AppState.eventsByDay.get(group));
				}
			}
		}
		results = (list != null ? list.toArray(new EventItem[0])
				: new EventItem[0]);
		lv = (ListView) findViewById(R.id.events_list_id);
		lv.setVisibility(View.VISIBLE);
		lv.setEmptyView(emptyView);
		eventsAdapter.setItems(results);
		eventsAdapter.notifyDataSetChanged();
	}

	/**
	 * Keys are not sorted, so group order follows the iteration order of eventsByCalendar.
	 */
	private void showFeedCategory(boolean anim) {
		Object[] oa;
		oa = AppState.eventsByCalendar.keySet().toArray(new String[0]);
		showGroups((String[]) oa, AppState.eventsByCalendar, anim);
	}

	/**
	 * Calendar.HOUR is the 12-hour field, so HOUR 11 with AM_PM set to PM gives 23:59:59.000 local
	 * time. At 2:15 PM this returns 11:59:59.000 PM the same day.
	 */
	public static long endOfToday() {
		Calendar cal;
		cal = Calendar.getInstance();
		cal.set(Calendar.HOUR, 11);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.AM_PM, Calendar.PM);
		return (cal.getTime()).getTime();
	}

	public static EventsScreen getInstance() {
		return instance;
	}

	@Override
	public void finish() {
		// In the sidebar layout this does nothing; onBackPressed calls super.finish to close the
		// screen anyway.
		if (!isSidebarLayout()) {
			super.finish();
		}
	}

	@SuppressWarnings("rawtypes")
	public void reloadScreen() {
		AppState.eventsByCalendar.clear();
		AppState.eventsByDay.clear();
		AppState.eventsByMonth.clear();
		expandableAdapter.setData(null, null);
		Intent intent = this.getIntent();
		// With refresh set, the next onCreate keeps selectedButton and skips its own cache
		// clearing.
		intent.putExtra(IntentExtras.refresh, true);
		intent.putExtra("track", Tracker.EVENTS);
		// Transitions are suppressed on both sides of finish, and through the intent flag, so the
		// relaunch looks like an in-place redraw.
		this.overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		this.overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		EventItem event;
		Intent intent;
		switch (v.getId()) {
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			finish();
			break;
		case R.id.header_refresh_view_id:
			// Ignored while loading, so a second relaunch cannot start duplicate loads.
			if (!isLoading()) {
				reloadScreen();
			}
			break;
		case R.id.list_item_id:
			event = (EventItem) v.getTag();
			// The detail screen gets the event through the shared AppState.selectedEvent, not
			// through an intent extra.
			AppState.selectedEvent = event;
			intent = new Intent(this, EventDetailScreen.class);
			intent.putExtra(
					IntentExtras.bannerTitle,
					getString(R.string.detail));
			intent.putExtra(IntentExtras.bannerButtonLabel,
					this.headerTitle);
			intent.putExtra(
					IntentExtras.iconId,
					getIntent().getIntExtra(
							IntentExtras.iconId,
							-1));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Calls super.startActivity to skip this class's override, so the detail screen starts
			// as an activity even in the sidebar layout.
			super.startActivity(intent);
			Tracker.getInstance().track(Tracker.EVENTS_DETAILS);
			break;
		case R.id.events_today_button_id:
			// The empty text is set before the list is shown, so an empty result shows the message
			// for this view.
			emptyView.setText(getString(R.string.no_events_today_msg));
			setSelectedButton(R.id.events_today_button_id);
			showTodayList(true);
			break;
		case R.id.events_list_button_id:
			emptyView.setText(getString(R.string.no_events_msg));
			setSelectedButton(R.id.events_list_button_id);
			showListCategory(true);
			break;
		case R.id.events_feed_button_id:
			emptyView.setText(getString(R.string.no_events_msg));
			setSelectedButton(R.id.events_feed_button_id);
			showFeedCategory(true);
			break;
		case R.id.events_month_button_id:
			emptyView.setText(getString(R.string.no_events_msg));
			setSelectedButton(R.id.events_month_button_id);
			showMonthCategory(true);
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		Intent intent;
		boolean refresh;
		ListView lv;
		ModuleEntry mod;
		super.onCreate(savedInstanceState);
		this.title = Tracker.EVENTS;
		setContentView(R.layout.screen_events);

		// Falls back to the events string when the launching intent gives no title.
		headerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
		headerTitle = (headerTitle == null ? getString(R.string.events)
				: headerTitle);

		if (isSidebarLayout()) {
			this.setHeader(this.headerTitle, this);
		} else {
			this.setupHeader(headerTitle, getString(R.string.home), this);
		}

		setHeaderButtonsVisible(false, true, false);
		
		// Only tablets get the tinted header refresh button; phones get a menu item with id 100
		// instead.
		if (DeviceUtils.isTablet(this)) {
			overflowLayout = (LinearLayout) findViewById(R.id.header_overflow_id);
			overflowLayout.setVisibility(View.VISIBLE);

			overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);

			Drawable drawable = this.getResources().getDrawable(R.drawable.icon_action_overflow);
			LightingColorFilter filter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);

			drawable.setColorFilter(filter);
			overflowView.setImageDrawable(drawable);
			overflowView.setVisibility(View.GONE);

			refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);

			drawable = this.getResources().getDrawable(R.drawable.icon_action_refresh);
			drawable.setColorFilter(filter);

			refreshView.setImageDrawable(drawable);
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setOnClickListener(this);
		}

		intent = getIntent();
		refresh = intent.getBooleanExtra(IntentExtras.refresh, false);
		// A fresh launch always opens the list view. A refresh keeps the previous tab, for example
		// the month tab, or falls back to the list view when selectedButton is still -1.
		selectedButton = (refresh ? (selectedButton < 0 ? R.id.events_list_button_id
				: selectedButton)
				: R.id.events_list_button_id);
		primaryTextColor = ThemeColors.getPrimaryTextColor(this);

		((ExpandableListView) findViewById(R.id.events_expandable_list))
				.setGroupIndicator(getResources().getDrawable(
						android.R.color.transparent));
		((ExpandableListView) findViewById(R.id.events_expandable_list))
				.setAdapter(this.expandableAdapter = new ExpandableEventsAdapter(
						this));

		todayButton = findViewById(R.id.events_today_button_id);
		todayButton.setOnClickListener(this);

		listButton = findViewById(R.id.events_list_button_id);
		listButton.setOnClickListener(this);

		monthButton = findViewById(R.id.events_month_button_id);
		monthButton.setOnClickListener(this);

		// A fresh launch drops cached events; a refresh relies on reloadScreen having already
		// cleared them.
		if (!refresh) {
			AppState.eventsByCalendar.clear();
			AppState.eventsByDay.clear();
			AppState.eventsByMonth.clear();
			this.expandableAdapter.setData(null, null);
		}

		ConfigNode settings = ContentLookup.eventsModule.getSettings();
		String eventsWindowDays = settings.getValue("eventsWindowDays");
		// Server settings override the load window in Constants; a non-numeric value makes
		// parseInt throw here.
		if(eventsWindowDays != null){
		    Constants.eventsWindowDays = Integer.parseInt(eventsWindowDays);
		}
		String eventsWindowSize = settings.getValue("eventsWindowSize");
		if(eventsWindowSize != null){
		    Constants.eventsWindowSize = Integer.parseInt(eventsWindowSize);
		}

		// A non-blank stored password counts as logged in, and it decides whether private feeds
		// load.
		boolean isLoggedIn = (!HttpUtil.isBlank(PreferenceStore
				.getInstance().getString(IntentExtras.authPassword)));
		ConfigNode[] children = settings.getChildren("Items");
		if (children == null)
			children = new ConfigNode[0];
		
		//sort the children
		Arrays.sort(children, new TitleComparator());

		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText(getString(R.string.no_events_msg));
		// The counters start at 0 on every create. TOTAL_HEADERS counts loads started here,
		// TOTAL_ITEMS adds cached item counts, and COUNTER is left at 0 here.
		emptyView.setTag(R.id.TOTAL_HEADERS, 0);
		emptyView.setTag(R.id.COUNTER, 0);
		emptyView.setTag(R.id.TOTAL_ITEMS, 0);
		// Set before the loop because each EventLoadTask gets this instance.
		instance = this;

		mod = AppState.moduleEntries.get(Tracker.EVENTS_LIST);
		//check if the module has changed
		if(mod.hasChanged()){
			mod.setChanged(false);
			//clear the cached events
			AppState.eventsByCalendar.clear();
			AppState.eventsByDay.clear();
			AppState.eventsByMonth.clear();
		}
		for (ConfigNode child : children) {

			// A feed is skipped unless its visible value is exactly "true" and the module enables
			// its title.
			if (!"true".equals(child.getValue("visible")) || !mod.isFeedEnabled(child.getValue("title"))) {
				continue;
			}

			boolean isPrivate = "true".equals(child
					.getValue("private"));
			if (isPrivate && !isLoggedIn) {
				continue;
			}
			String name = child.getValue("title");
			ArrayList<EventItem> items = (ArrayList<EventItem>) AppState.eventsByCalendar
					.get(name);
			// The empty list is stored under the title, so a second child with the same title
			// finds it, adds 0 to TOTAL_ITEMS and starts no second load.
			if (items == null) {
				items = new ArrayList<EventItem>();
				emptyView.setTag(R.id.TOTAL_HEADERS, ((Integer) emptyView
						.getTag(R.id.TOTAL_HEADERS) + 1));
				new EventLoadTask(
						instance, child.getValue("url"),
						name, refresh, isPrivate).execute();
				AppState.eventsByCalendar.put(name, items);
			} else {
				emptyView
						.setTag(
								R.id.TOTAL_ITEMS,
								((Integer) emptyView
										.getTag(R.id.TOTAL_ITEMS) + items
										.size()));
			}
		}

		lv = (ListView) findViewById(R.id.events_list_id);
		lv.setEmptyView(emptyView);
		// Starts empty; showTodayList fills it.
		lv.setAdapter(this.eventsAdapter = new EventsAdapter(this,
				new EventItem[0]));
		setSelectedButton(selectedButton);
		findViewById(selectedButton).requestFocus();
		// Shows a view now only when events are already cached; otherwise the lists stay hidden.
		if (AppState.eventsByDay.size() > 0) {
			showCategory(selectedButton, true);
		}
		
		findViewById(R.id.header_button_left_id).requestFocus();

		// Android's setOnClickListener makes the footer clickable even with a null listener, so
		// taps on it are consumed with no action.
		findViewById(R.id.events_footer_id).setOnClickListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!AppState.menuHidden) {
			// Added on phones only, matching the id 100 case in onMenuItemSelected.
			if (!DeviceUtils.isTablet(this))
				menu.add(Menu.NONE, 100, Menu.NONE, R.string.refresh).setIcon(android.R.drawable.ic_popup_sync);
		}

		return true;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onDismiss(DialogInterface dlg) {
		finish();
	}

	/**
	 * Returns true for every item, whether handled or not.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (!AppState.menuHidden) {
			if (!DeviceUtils.isTablet(this)) {
				switch (item.getItemId()) {
				case 100:
					if (!isLoading()) {
						reloadScreen();
					}
					break;
				}
			}
		}

		return (true);
	}

	protected void onResume() {
		super.onResume();
	}
	
	protected void onStart() {
		super.onStart();
		// Restores the progress indicator when the static load task is still running, for example
		// when the screen comes back during a load.
		if (null != EventLoadTask.instance
			&& AsyncTask.Status.RUNNING == EventLoadTask.instance
				.getStatus()
			&& !isLoading()){
			showProgress(true);
		}
	}

	public void startActivity(Intent intent) { 
		// In the sidebar layout, intents go to AppState.sideBarActivity instead of starting an
		// activity.
		if (this.isSidebarLayout() && AppState.sideBarActivity != null) {
			AppState.sideBarActivity.openTrack(intent);
		} else { 
			super.startActivity(intent);
		}
	} 
}
