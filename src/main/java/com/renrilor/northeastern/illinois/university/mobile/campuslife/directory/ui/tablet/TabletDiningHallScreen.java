/*
 * Tablet dining screen that shows halls in three tabs (open now in two lists, all halls, and a map
 * of building markers) for a day picked with previous and next buttons. onCreate wires the views
 * and map, selects the starting tab through onClick, reads the menu URL and day count from the
 * module config, then opens CampusScreen or starts a DiningHallSearchTask. Results reach the
 * screen through reloadBuildings and setupToggleButtons, which copy shared AppState collections
 * into the adapters or a MapMarkerTask. The chosen day is the static dayOffset, shared by all
 * instances.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CampusScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;
import com.b.a.tracking.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.net.http.util.HttpUtil;
import com.school.app.module.MapsModule;
import com.school.model.DiningHall;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Tablet dining screen (the sidebar's dining module): the halls open now (unrestricted and
 * restricted), all halls, and a map of the buildings that hold halls, for today or a later day.
 */
public class TabletDiningHallScreen extends MapActivity implements View.OnClickListener,
		GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, DialogInterface.OnDismissListener {
	/**
	 * Labels for the two open-now lists; onCreate overwrites these defaults with localized strings
	 * before any adapter is built.
	 */
	static String primaryHeader = "UnRestricted";
	static String secondaryHeader = "Restricted";
	static List<DiningHall> sharedItems;
	/**
	 * Local midnight of the day onCreate last ran, found by zeroing a Calendar's hour, minute,
	 * second and millisecond; dayOffset does not move it.
	 */
	static long startOfDayMillis;
	/**
	 * Days after today being shown; static and shared, reset to 0 in onCreate, and kept between 0
	 * and menuDays - 1 by showDate's button states.
	 */
	private static int dayOffset = 0;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	TextView headerTitle;
	TextView emptyView;
	String emptyMessage;
	ListView allList;
	TabletDiningHallAdapter unrestrictedAdapter;
	TabletDiningHallAdapter restrictedAdapter;
	ThresholdEditText searchField;
	String pendingSearch;
	Dialog dialog5;
	DiningHall selectedBuilding;

	SupportMapFragment mapFragment;
	GoogleMap googleMap;
	Map pendingMarkers = new HashMap();
	/**
	 * Looked up by onInfoWindowClick to turn a clicked marker back into its building.
	 */
	Map markerToBuilding = new HashMap();

	/**
	 * Parallel arrays in the order open now, all, map: tabButtons[n] and tabContents[n] belong to
	 * the same tab.
	 */
	private View[] tabButtons;
	private View[] tabContents;
	/**
	 * Stays -1 until onCreate reads the config; at 1 or less both date buttons are disabled.
	 */
	private int menuDays = -1;
	private String menuUrl;

	/** The day shown: now plus the chosen number of days. */
	static long currentDateMillis() {
		// Long arithmetic: with dayOffset 2 this is now plus 172,800,000 ms, keeping the time of
		// day.
		return System.currentTimeMillis() + dayOffset * DAY_MILLIS;
	}

	final void setLoading(boolean loading) {
		updateProgress(loading);
	}

	final boolean isLoading() {
		return isProgressShowing();
	}

	/**
	 * False until onMapReady stores the map, so every map action in onClick is skipped before
	 * then.
	 */
	final boolean hasMap() {
		return googleMap != null;
	}

	final boolean isMapUnavailable() {
		return !hasMap();
	}

	/** Shows the loaded halls in the list of the tab whose button has the given id. */
	final void setupToggleButtons(int buttonId) {
		// A fresh array snapshot of AppState.diningHalls; later changes reach the lists only when
		// this runs again.
		DiningHall[] halls = (DiningHall[]) AppState.diningHalls.toArray(new DiningHall[0]);
		if (buttonId == R.id.dining_all_button_id) {
			// The adapter is created once and updated afterwards; the map button id matches
			// neither branch here.
			if (allList.getAdapter() == null)
				allList.setAdapter(new TabletDiningHallAdapter(this, halls));
			else
				((TabletDiningHallAdapter) allList.getAdapter()).updateItems(halls);
		} else if (buttonId == R.id.dining_open_now_button_id) {
			showBuildingLists(halls);
		}
	}

	/** Fills the open-now lists and, on the map tab, places the markers again. */
	final void showBuildingLists(DiningHall[] halls) {
		// Both adapters receive the same full array, each with its own icon drawable.
		unrestrictedAdapter.updateItemsForMeal(halls, R.drawable.icon_open);
		restrictedAdapter.updateItemsForMeal(halls, R.drawable.icon_restricted);
		// Markers are redrawn only when the last chosen tab is the map and the map is ready, using
		// a new TreeSet copied from AppState.buildingList.
		if (headerTitle.getTag() != null && ((View) headerTitle.getTag()).getId() == R.id.dining_map_button_id && hasMap())
			new MapMarkerTask(this).execute(new TreeSet[] { new TreeSet(AppState.buildingList) });
	}

	/** Called once the buildings are joined with the halls: the lists are rebuilt from them. */
	final void reloadBuildings(Context context, DiningHall[] halls, View.OnClickListener listener, int mode) {
		// Only halls is read; a null array falls back to the current AppState.diningHalls.
		showBuildingLists(halls != null ? halls : (DiningHall[]) AppState.diningHalls.toArray(new DiningHall[0]));
	}

	private void selectTab(int tabId) {
		// Exactly the tab whose button id matches becomes selected and visible; an id matching no
		// button hides every tab content.
		for (int n = 0; n < tabButtons.length; n++) {
			boolean selected = tabButtons[n].getId() == tabId;
			tabButtons[n].setSelected(selected);
			tabContents[n].setVisibility(selected ? View.VISIBLE : View.GONE);
		}
	}

	private void showDate() {
		TextView dateTitle = (TextView) findViewById(R.id.dining_date_title_id);
		// The pattern gives the full weekday name, then two-digit month and day, for the chosen
		// day.
		dateTitle.setText(DateFormat.format("EEEE MM/dd", currentDateMillis()));
		dateTitle.setTextColor(ThemeColors.getTextBannerColor(this));
		// With menuDays 3, offsets 0 to 2 are reachable: previous is enabled above 0 and next
		// below 2.
		findViewById(R.id.dining_date_navigator_prev_button_id).setEnabled(menuDays > 1 && dayOffset > 0);
		findViewById(R.id.dining_date_navigator_next_button_id).setEnabled(menuDays > 1 && dayOffset < menuDays - 1);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// A map delivered after finishing began is not stored, so hasMap stays false.
		if (!isFinishing()) {
			googleMap = map;
			googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getLayoutInflater()));
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnInfoWindowClickListener(this);
			googleMap.setOnMarkerDragListener(this);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.887563, -77.019929), 4.0F));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		DiningHall building = (DiningHall) markerToBuilding.get(marker);
		// A marker with no entry in markerToBuilding is ignored.
		if (building == null)
			return;
		// A marker stands for a building; the hall shown is the one named by its extra name.
		TreeSet halls = (TreeSet) AppState.hallsByBuilding.get(building.getProperty("X-D-BLDG-ID"));
		if (halls != null) {
			for (Object o : halls) {
				DiningHall hall = (DiningHall) o;
				if (hall.getName() != null && hall.getName().equals(building.getProperty("X-D-BLDG-EXTRA-NAME"))) {
					showHall(hall);
					return;
				}
			}
		}
		// With no hall set or no name match, the building record itself is opened as the hall.
		showHall(building);
	}

	private void showHall(DiningHall hall) {
		// The hall travels through AppState.selectedDiningHall; the intent carries only day
		// offset, menu day count, back label and title.
		AppState.selectedDiningHall = hall;
		Intent intent = new Intent(this, DiningHallDetailScreen.class);
		intent.putExtra(IntentExtras.index, dayOffset);
		intent.putExtra(IntentExtras.mapType, menuDays);
		intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
		intent.putExtra(IntentExtras.bannerTitle, headerTitle.getText());
		startActivity(intent);
		Tracker.getInstance().track(Tracker.DINING_DETAILS);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dining_map_button_id || id == R.id.dining_open_now_button_id || id == R.id.dining_all_button_id) {
			selectTab(id);
			// The header title's tag holds the last chosen tab button.
			headerTitle.setTag(v);
			boolean map = id == R.id.dining_map_button_id;
			if (hasMap() && mapFragment.getView() != null)
				mapFragment.getView().setVisibility(map ? View.VISIBLE : View.GONE);
			findViewById(R.id.maps_footer_id).setVisibility(map ? View.VISIBLE : View.GONE);
			// While loading, the empty view shows the loading text; otherwise open now uses its
			// own no-halls-open message and other tabs the general one.
			emptyMessage = isLoading() ? getString(R.string.loading) : getString(id == R.id.dining_open_now_button_id ? R.string.no_dining_halls_open : R.string.no_dining_halls);
			emptyView.setText(emptyMessage);
			if (map) {
				emptyView.setVisibility(View.GONE);
				new MapMarkerTask(this).execute(new TreeSet[] { new TreeSet(AppState.buildingList) });
			} else {
				setupToggleButtons(id);
				// Shown only when both open-now adapters are empty; the all list handles this
				// through setEmptyView.
				if (id == R.id.dining_open_now_button_id)
					emptyView.setVisibility(unrestrictedAdapter.getCount() == 0 && restrictedAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		} else if (id == R.id.dining_date_navigator_next_button_id || id == R.id.dining_date_navigator_prev_button_id) {
			// Ignored while loading; after the offset moves, showDate updates the buttons and
			// replaying onClick redraws the stored tab.
			if (!isLoading()) {
				dayOffset += id == R.id.dining_date_navigator_next_button_id ? 1 : -1;
				showDate();
				onClick((View) headerTitle.getTag());
			}
		} else if (id == R.id.maps_map_button_id) {
			// Map types 1 and 2 are GoogleMap.MAP_TYPE_NORMAL and MAP_TYPE_SATELLITE.
			if (hasMap())
				googleMap.setMapType(1);
		} else if (id == R.id.maps_satellite_button_id) {
			if (hasMap())
				googleMap.setMapType(2);
		} else if (id == R.id.maps_gps_button_id) {
			if (hasMap())
				googleMap.setMyLocationEnabled(!googleMap.isMyLocationEnabled());
		} else if (id == R.id.list_item_id) {
			showHall((DiningHall) v.getTag());
		} else if (id == R.id.action_header_navigation_id || id == R.id.header_button_left_id) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		primaryHeader = getString(R.string.unrestricted_string);
		secondaryHeader = getString(R.string.restricted_string);
		setContentView(R.layout.screen_dining_hall);

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		startOfDayMillis = today.getTimeInMillis();
		// Resets the shared offset, so a new screen always starts at today even if an earlier
		// instance moved it.
		dayOffset = 0;

		String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
		headerTitle = (TextView) findViewById(R.id.header_title_id);
		showHeader(title == null ? getString(R.string.dining_hall) : title, this);
		setHeaderButtonsVisible(false, false, false, false);

		emptyView = (TextView) findViewById(R.id.dining_hall_empty);
		emptyView.setVisibility(View.GONE);
		allList = (ListView) findViewById(R.id.dining_all_id);
		// The all list shows emptyView on its own when its adapter is empty.
		allList.setEmptyView(emptyView);

		ListView list = (ListView) findViewById(R.id.dining_unrestricted_list_id);
		list.setOnItemSelectedListener(new DiningHallSpinnerListener(this));
		unrestrictedAdapter = new DiningHallPrimaryAdapter(this, new View[] { list, findViewById(R.id.dining_unrestricted_header_id) });
		list.setAdapter(unrestrictedAdapter);
		ListView list2 = (ListView) findViewById(R.id.dining_restricted_list_id);
		list2.setOnItemSelectedListener(new DiningHallSpinnerListener(this));
		restrictedAdapter = new DiningHallSecondaryAdapter(this, new View[] { list2, findViewById(R.id.dining_restricted_header_id) });
		list2.setAdapter(restrictedAdapter);

		searchField = (ThresholdEditText) findViewById(R.id.dining_search_id);
		searchField.setThresholdMillis(500);
		searchField.setOnThresholdTextChanged(new DiningHallSearchWatcher(this));
		findViewById(R.id.dining_cancel_search_button).setOnClickListener(new ClearSearchClickListener(this));

		int[] buttons = new int[] { R.id.dining_open_now_button_id, R.id.dining_all_button_id, R.id.dining_map_button_id };
		int[] views = new int[] { R.id.dining_open_now_id, R.id.dining_all_id, R.id.dining_map_id };
		tabButtons = new View[buttons.length];
		tabContents = new View[buttons.length];
		for (int n = 0; n < buttons.length; n++) {
			tabButtons[n] = findViewById(buttons[n]);
			tabButtons[n].setOnClickListener(this);
			tabContents[n] = findViewById(views[n]);
		}
		findViewById(R.id.dining_date_navigator_prev_button_id).setOnClickListener(this);
		findViewById(R.id.dining_date_navigator_next_button_id).setOnClickListener(this);
		findViewById(R.id.maps_gps_button_id).setOnClickListener(this);
		findViewById(R.id.maps_map_button_id).setOnClickListener(this);
		findViewById(R.id.maps_satellite_button_id).setOnClickListener(this);

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.dining_mapview_id);
		mapFragment.onCreate(savedInstanceState);
		// The map view stays hidden until the map tab is chosen.
		if (mapFragment.getView() != null)
			mapFragment.getView().setVisibility(View.GONE);
		mapFragment.getMapAsync(this);

		// The index extra is a view id, default the open-now button; this must precede the campus
		// branch, which reads headerTitle's tag.
		onClick(findViewById(getIntent().getIntExtra(IntentExtras.index, R.id.dining_open_now_button_id)));

		menuUrl = ContentLookup.diningHallModule.getConfig().getValue("url");
		// showDate needs menuDays, so it runs only after the config is read.
		menuDays = HttpUtil.parseIntSafe(ContentLookup.diningHallModule.getConfig().getValue("menudays"));
		showDate();
		// As on the phone: with several campuses and none chosen, the campus picker comes first and
		// opens this track again (see CampusScreen.openDining); a single campus is chosen at once.
		if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && AppState.campuses.size() == 1)
			AppState.selectedCampus = AppState.campuses.get(0);
		// At most one branch runs: when the campus picker opens, no search starts here; otherwise
		// a search needs a non-blank URL that DiningHallScreen.isValidUrl accepts.
		if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName) && AppState.selectedCampus == null && AppState.campuses.size() > 1) {
			Intent intent = new Intent(this, CampusScreen.class);
			intent.putExtra(IntentExtras.mapDining, true);
			intent.putExtra(IntentExtras.index, ((View) headerTitle.getTag()).getId());
			intent.putExtra(IntentExtras.bannerTitle, title);
			startActivity(intent);
		} else if (!HttpUtil.isBlank(menuUrl) && DiningHallScreen.isValidUrl(menuUrl))
			new DiningHallSearchTask(this, this, Long.valueOf(currentDateMillis()), menuUrl, true).execute();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing any dialog that reports to this listener finishes the screen.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapFragment != null)
			mapFragment.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapFragment != null)
			mapFragment.onResume();
	}
}
