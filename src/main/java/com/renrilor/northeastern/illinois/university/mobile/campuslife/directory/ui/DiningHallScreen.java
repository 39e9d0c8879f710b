/*
 * Dining hall screen with three tabs: halls open now (split into unrestricted and restricted
 * lists), all halls, and a map of hall buildings. onCreate builds the views and adapters, reads
 * the menu URL and day count from the dining module config, and starts a DiningHallSearchTask that
 * loads halls for the chosen campus and day. The last tab button clicked is kept as the header
 * title's tag; onResume, date navigation and the campus-selector intents all read it back to
 * redraw or reopen that tab. dayOffset shifts the selected day, and the prev/next arrows keep it
 * inside the menuDays range.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.DiningHall;
import com.school.app.module.MapsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiningHallScreen extends MapActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, DialogInterface.OnDismissListener {
	/**
	 * Defaults only; onCreate overwrites both statics with localized strings, so every instance
	 * shares the last loaded values.
	 */
	static String unrestrictedLabel = "UnRestricted";
	static String restrictedLabel = "Restricted";

	/**
	 * Days ahead of the current time that are shown; 0 is today, and the date arrows move it by
	 * one.
	 */
	private int dayOffset = 0;

	/**
	 * 86,400,000 ms in a day; this fits in an int, but products with dayOffset are computed as
	 * long in getSelectedTime.
	 */
	private int dayMillis = 24 * 60 * 60 * 1000;

	ListView allList;
	private DiningHallListAdapter diningAdapter;
	DiningHallListAdapter unrestrictedAdapter;
	DiningHallListAdapter restrictedAdapter;

	private View[] tabButtons;
	private View[] tabContents;
	private ImageView prevButton;
	private ImageView nextButton;

	TextView emptyView;
	ThresholdEditText searchField;
	private String statusMessage;

	long todayMillis;
	private String menuUrl;

	/**
	 * Number of days with menus, taken from the "menudays" config value in onCreate; until then
	 * -1, which leaves both date arrows disabled.
	 */
	private int menuDays = -1;

	private TextView dateTitle;

	static List<DiningHall> halls;

	// The maps fragment
	SupportMapFragment mapFragment;
	GoogleMap googleMap;
	/**
	 * Cleared in onCreate and again when GPS location is switched off.
	 */
	Map markers = new HashMap();
	private View mapsFooter;

	private String campusName;

	/**
	 * Kept so the GPS button handler can re-create the map fragment with the same state it was
	 * first created with.
	 */
	private Bundle savedInstanceState1;

	DiningHall selectedHall;
	String label;

	/**
	 * Maps a map marker to its hall, read by onInfoWindowClick to find which hall a tapped info
	 * window belongs to.
	 */
	Map markerHalls = new HashMap();

	TextView headerTitle;

	/**
	 * One listener instance is shared by both the unrestricted and restricted lists.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new DiningHallSpinnerListener(this);

	private Drawable roundedBackground(int tl, int tr, int br, int bl) {
		// Each radius appears twice, and the pairs run top-left, top-right, bottom-right,
		// bottom-left; for example tl=5, tr=0 rounds only the left corners.
		float[] corners = new float[] {tl, tl, tr, tr, br, br, bl, bl};
			return com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout.CustomButton.createPressedStateDrawable(this, corners, 13);
	}

	/**
	 * Must run after emptyView, headerTitle, mapsFooter and both meal adapters exist, because it
	 * clicks the initial tab, and that click uses all of them.
	 */
	private void setupTabs(int btnId) {
		int[] btns = new int[] {R.id.dining_open_now_button_id, R.id.dining_all_button_id, R.id.dining_map_button_id};
		int[] views = new int[] {R.id.dining_open_now_id, R.id.dining_all_id, R.id.dining_map_id};

		tabButtons = new View[btns.length];
		tabContents = new View[btns.length];

		for (int n = 0; n < btns.length; n++) {
			tabButtons[n] = findViewById(btns[n]);
			tabButtons[n].setOnClickListener(this);
			tabButtons[n].setVisibility(View.VISIBLE);

			tabContents[n] = findViewById(views[n]);

			// Only the outer edges are rounded: with three buttons, n=0 gets 5 on the left, n=1
			// none, and n=2 gets 5 on the right.
			int tl = (n == 0 || btns.length == 1) ? 5 : 0;
			int tr = (n == btns.length-1 || btns.length == 1) ? 5 : 0;
			
			tabButtons[n].setBackgroundDrawable(roundedBackground(tl, tr, tr, tl));
		}

		if (btns.length > 0) {
			// Simulated click sets the header title's tag to this button, which later code depends
			// on; on the map tab it does nothing to the map yet, since hasMap() is still false
			// this early in onCreate.
			onClick(findViewById(btnId));
			findViewById(btnId).requestFocus();
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * offset is the current day index and max the number of menu days. For example, with max=3,
	 * offset 0 disables only prev, offset 2 disables only next, and offset 1 enables both; any max
	 * below 2 disables both.
	 */
	private void updateNavArrows(int offset, int max) {
		if (max < 2) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
		} else if (offset == max-1) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(true);
		} else if (offset == 0) {
			nextButton.setEnabled(true);
			prevButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
		}
	}

	private void showCampusPopup(View v) {

		String moduleName = MapsModule.moduleName;

		String rootVcName = MapsModule.rootVcName;
		// The campus selector is offered only when the maps module is active; otherwise a toast
		// names the missing module by replacing "?" in the message.
		if (ContentLookup.hasModule(moduleName, rootVcName)) {
			headerWidget = new MenuPopup(this);
			String[] items = new String[] {
					getString(R.string.campus_selector)
			};
			headerWidget.setItems(items);
			headerWidget.showAnchored(v);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.talkback_module_isnot_active_string).replace("?", moduleName), Toast.LENGTH_LONG).show();
		}
	}

	private void showDate(TextView dateTitle, Long date, int dayOffset) {
		// Shows the weekday name followed by a two-digit month and day.
		dateTitle.setText(DateFormat.format("EEEE MM/dd", date.longValue()));

		int accentColor = ThemeColors.getTextBannerColor(this);
		dateTitle.setTextColor(accentColor);
	}

	/**
	 * Fills each meal adapter from the same hall array with its own icon. A section's header and
	 * list are hidden together whenever its adapter ends up with no items.
	 */
	final void updateLists(DiningHall[] diningHalls) {
		ListView list = (ListView)findViewById(R.id.dining_unrestricted_list_id);
		DiningHallListAdapter.updateItemsForMeal(unrestrictedAdapter, diningHalls, R.drawable.icon_open);

		View head = findViewById(R.id.dining_unrestricted_header_id);
		if (unrestrictedAdapter.getCount() > 0) {
			head.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		} else {
			head.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}

		ListView list2 = (ListView)findViewById(R.id.dining_restricted_list_id);
		DiningHallListAdapter.updateItemsForMeal(restrictedAdapter, diningHalls, R.drawable.icon_restricted);

		View head2 = findViewById(R.id.dining_restricted_header_id);
		if (restrictedAdapter.getCount() > 0)
		{
			head2.setVisibility(View.VISIBLE);
			list2.setVisibility(View.VISIBLE);
		}
		else {
			head2.setVisibility(View.GONE);
			list2.setVisibility(View.GONE);
		}
	}

	public static boolean hasBuildingsUrl() {
		// A missing module config means no buildings URL, rather than a failure.
		if (ContentLookup.diningHallModule.getConfig() == null) {
			return false;
		}
		String buildingsUrl = ContentLookup.diningHallModule.getConfig().getValue("buildingsUrl");
		return !HttpUtil.isBlank(buildingsUrl) && isValidUrl(buildingsUrl);
	}

	public static boolean isValidUrl(String url) {
		if (HttpUtil.isBlank(url))
			return false;
		// matches() requires the whole string to fit, so the scheme must be http or https in any
		// case. The last character must also come from a smaller set, so a URL ending in a period,
		// comma or question mark is rejected.
		Pattern p = Pattern.compile("\\b(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(url);
		boolean matchFound = m.matches();
		return matchFound;
	}

	/**
	 * Relies on tabButtons and tabContents being parallel arrays filled by setupTabs. Exactly the
	 * content at the clicked button's index is shown.
	 */
	private void selectTab(int tabId) {
		for (int n = 0; n < tabButtons.length; n++) {
			boolean selected = tabButtons[n].getId() == tabId;
			tabButtons[n].setSelected(selected);
			tabContents[n].setVisibility(selected ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the loaded halls in the list of the tab whose button has the given id.
	 */
	static void updateForButton(DiningHallScreen screen, int buttonId) {
		// Takes a snapshot of the shared hall collection. The map button id falls through both
		// branches and changes nothing.
		DiningHall[] diningHalls = (DiningHall[]) AppState.diningHalls.toArray(new DiningHall[]{});
		if (buttonId == R.id.dining_all_button_id)
			screen.updateAllList(diningHalls);
		else if (buttonId == R.id.dining_open_now_button_id)
			screen.updateLists(diningHalls);
	}

	private void updateAllList(DiningHall[] diningHalls) {
		// The adapter is created lazily on the first visit to the all tab and reused after that.
		if (diningAdapter == null) {
			diningAdapter = new DiningHallListAdapter(this, diningHalls);
			allList.setAdapter(diningAdapter);
		} else {
			DiningHallListAdapter.updateItems(diningAdapter, diningHalls);
		}
	}

	final long getSelectedTime() {
		// The cast to long comes before the multiply, so large offsets do not overflow int. For
		// example, offset 2 adds 172,800,000 ms to the current time, so the time of day is kept
		// rather than set to midnight.
		return System.currentTimeMillis() + (long) this.dayOffset * dayMillis;
	}

	private void updateDateLabel() {
		showDate(dateTitle, Long.valueOf(getSelectedTime()), this.dayOffset);
	}

	private void updateNavIcons() {
		// A LightingColorFilter with add 0 multiplies the icon's colors by the given color,
		// tinting it.
		LightingColorFilter activeIconColorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		int[] disabledColors = ThemeColors.getButtonDisabledColors(this);
		LightingColorFilter disabledIconColorFilter;
		// Inactive icon color filter uses highlight color if available
		if(disabledColors != null && disabledColors.length > 2)
			disabledIconColorFilter = new LightingColorFilter(disabledColors[2], 0);
		else
			disabledIconColorFilter = new LightingColorFilter(ThemeColors.getTextButtonDisabledColor(this), 0);

		// Reads the buttons' enabled state, so it must run after updateNavArrows; both icons are
		// reloaded and re-tinted on every call.
		Drawable prevIcon = getResources().getDrawable(R.drawable.icon_action_prev);
		Drawable nextIcon = getResources().getDrawable(R.drawable.icon_action_next);

		if (this.prevButton.isEnabled())
			prevIcon.setColorFilter(activeIconColorFilter);
		else if(disabledIconColorFilter != null)
			prevIcon.setColorFilter(disabledIconColorFilter);

		if (this.nextButton.isEnabled())
			nextIcon.setColorFilter(activeIconColorFilter);
		else if(disabledIconColorFilter != null)
			nextIcon.setColorFilter(disabledIconColorFilter);

		this.prevButton.setImageDrawable(prevIcon);
		this.nextButton.setImageDrawable(nextIcon);
	}

	private long getTodayMillis() {
		Calendar now = Calendar.getInstance();

		// Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so this gives
		// local midnight of the current day.
		now.set(11, 0);
		now.set(12, 0);
		now.set(13, 0);
		now.set(14, 0);

		return now.getTime().getTime();
	}

	final boolean hasMap() {
		return this.googleMap != null;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// A map delivered after the activity began finishing is ignored and never stored. This
		// also runs again after the GPS button re-requests the map, so listeners are registered
		// again and the camera is reset.
		if (!isFinishing()) {
			googleMap = map;
			googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getLayoutInflater()));
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnInfoWindowClickListener(this);
			googleMap.setOnMarkerDragListener(this);
			googleMap.setContentDescription("Map");

			LatLng latlng = new LatLng(38.887563, -77.019929); // general Washington DC location
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 4.0F));
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		try{
			Intent intent;
			// The marker's hall is only a building entry. The real hall is looked up among the
			// halls stored for that building id, by matching its name to the entry's extra-name
			// property. If no name matches, the building entry itself is opened.
			DiningHall selectedBuild = (DiningHall)markerHalls.get(marker);
			if (selectedBuild != null) {
				DiningHall[] buildingDiningHall = (DiningHall[])((TreeSet)AppState.hallsByBuilding.get(selectedBuild.getProperty("X-D-BLDG-ID"))).toArray(new DiningHall[]{});
				for (DiningHall dl : buildingDiningHall) {
					String loc = "";
					if ((loc = dl.getName())!=null 
							&& selectedBuild.getProperty("X-D-BLDG-EXTRA-NAME").equals(loc)) {
						selectedBuild =  dl;
						break;
					}
				}
				if (selectedBuild != null){
					AppState.selectedDiningHall = selectedBuild;	
					intent = new Intent(this, DiningHallDetailScreen.class);
					// The detail screen gets the same day offset and menu-day count, so it shows
					// the day chosen here.
					intent.putExtra(IntentExtras.index, this.dayOffset);
					intent.putExtra(IntentExtras.mapType, menuDays);
					intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
					intent.putExtra(IntentExtras.bannerTitle, headerTitle.getText());
					startActivity(intent);

					// Track the analytics data
					Tracker.getInstance().track(Tracker.DINING_DETAILS);

				}
			}
		}catch(Exception e){
			// Any failure, such as no halls stored for the building, is only printed and no screen
			// opens.
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// In the sidebar layout finish() does nothing, so every finish() call in this class keeps
		// the screen open there; the back key below bypasses this by calling super.finish()
		// directly.
		if (!isSidebarLayout()) {
			super.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int i, long l) {
	}

	@Override
	public void onBackPressed() {
		super.finish();
	}

	public void onClearMap(View v) {
		if (hasMap())
			this.googleMap.clear();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;

		switch (id) {
		case R.id.dining_map_button_id:
			selectTab(R.id.dining_map_button_id);
			// The header title's tag remembers the active tab button for onResume, date changes
			// and the campus screen.
			headerTitle.setTag(v);
			emptyView.setVisibility(View.GONE);

			if ((hasMap()) && (this.mapFragment.getView() != null)) {
				this.mapFragment.getView().setVisibility(View.VISIBLE);
				// Map type 1 is GoogleMap.MAP_TYPE_NORMAL. The map is shown only when it is ready
				// and its fragment has a view.
				this.googleMap.setMapType(1);
			}

			mapsFooter.setVisibility(View.VISIBLE);
			// Builds a new set from the building list before handing it to the background marker
			// task.
			TreeSet<DiningHall> buildingsList  = new TreeSet<DiningHall>(AppState.buildingList);
			new DiningHallMarkerTask(this).execute(new TreeSet[] { buildingsList});
			break;
		case R.id.dining_open_now_button_id:
			selectTab(R.id.dining_open_now_button_id);
			headerTitle.setTag(v);
			if ((hasMap()) && (this.mapFragment.getView() != null)) {
				this.mapFragment.getView().setVisibility(View.GONE);
			}

			mapsFooter.setVisibility(View.GONE);
			// An empty list reads as still loading while progress is shown, and as no open halls
			// otherwise.
			this.statusMessage = (isProgressShowing() ? getString(R.string.loading) : getString(R.string.no_dining_halls_open));
			emptyView.setText(this.statusMessage);
			updateLists((DiningHall[])AppState.diningHalls.toArray(new DiningHall[]{}));
			// Unlike the all tab, whose ListView handles its own empty view, this tab spans two
			// lists, so the empty text is shown only when both adapters are empty.
			emptyView.setVisibility((0 == this.unrestrictedAdapter.getCount()) && (0 == this.restrictedAdapter.getCount()) ? View.VISIBLE : View.GONE);
			break;
		case R.id.dining_all_button_id:
			selectTab(R.id.dining_all_button_id);
			headerTitle.setTag(v);
			if ((hasMap()) && (this.mapFragment.getView() != null)) {
				this.mapFragment.getView().setVisibility(View.GONE);
			}

			mapsFooter.setVisibility(View.GONE);
			this.statusMessage = (isProgressShowing() ? getString(R.string.loading) : getString(R.string.no_dining_halls));
			emptyView.setText(this.statusMessage);
			updateAllList((DiningHall[])AppState.diningHalls.toArray(new DiningHall[]{}));
			break;
		case R.id.maps_gps_button_id:
			if (googleMap != null) {
				if (googleMap.isMyLocationEnabled()) {
					// Turning location off also clears the marker map and re-creates the fragment
					// with the saved state. A fresh map is then requested, so onMapReady resets
					// the camera.
					googleMap.setMyLocationEnabled(false);
					markers.clear();

					mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.dining_mapview_id);
					mapFragment.onCreate(savedInstanceState1);
					mapFragment.getMapAsync(this);
				} else {
					googleMap.setMyLocationEnabled(true);
				}
			}
			break;
		case R.id.maps_map_button_id:
			if (googleMap != null) {
				this.googleMap.setMapType(1);
			}
			break;
		case R.id.maps_satellite_button_id:
			if (googleMap != null) {
				// Map type 2 is GoogleMap.MAP_TYPE_SATELLITE.
				this.googleMap.setMapType(2);
			}
			break;
		case R.id.popup_list_item_id:
			if (headerWidget.isShowing())
				headerWidget.dismiss();
			// Popup rows carry their label text as the tag, and the action is chosen by comparing
			// it to the localized campus-selector string.
			String text = (String) v.getTag();
			if (getString(R.string.campus_selector).equals(text)) {
				intent = new Intent(this, CampusScreen.class);
				intent.putExtra(IntentExtras.mapDining, true);
				intent.putExtra(IntentExtras.mapName, true);
				// Passes the active tab's button id so the campus screen can return to the same
				// tab.
				intent.putExtra(IntentExtras.index, ((View)headerTitle.getTag()).getId());
				intent.putExtra(IntentExtras.bannerTitle,this.campusName);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.dining_date_navigator_next_button_id:
		case R.id.dining_date_navigator_prev_button_id:
			// Day changes are ignored while a load is in progress. After moving the offset, arrows
			// must be updated before icons, since icon tint reads the enabled state.
			if (!isProgressShowing()) {
				this.dayOffset += (id == R.id.dining_date_navigator_next_button_id ? 1 : -1);

				updateNavArrows(this.dayOffset, this.menuDays);
				updateNavIcons();
				updateDateLabel();

				// Re-runs the active tab's click so it redraws for the new day, using the halls
				// currently held in AppState.
				onClick((View)headerTitle.getTag());
			}
			break;
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
			this.finish();
			break;
		case R.id.header_overflow_view_id:
			showCampusPopup(v);
			break;
		case R.id.list_item_id:
			// List rows carry their DiningHall as the view tag.
			AppState.selectedDiningHall = (DiningHall)v.getTag();
			intent = new Intent(this, DiningHallDetailScreen.class);
			intent.putExtra(IntentExtras.index, this.dayOffset);
			intent.putExtra(IntentExtras.mapType, menuDays);
			intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
			intent.putExtra(IntentExtras.bannerTitle, headerTitle.getText());
			// CLEAR_TOP with SINGLE_TOP reuses a detail screen already on top of the stack instead
			// of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);

			Tracker.getInstance().track(Tracker.DINING_DETAILS);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		unrestrictedLabel = getString(R.string.unrestricted_string);
		restrictedLabel =  getString(R.string.restricted_string);;
		this.setContentView(R.layout.screen_dining_hall);

		this.todayMillis = getTodayMillis();
		this.findViewById(R.id.maps_gps_button_id).setOnClickListener(this);
		this.findViewById(R.id.maps_map_button_id).setOnClickListener(this);
		this.findViewById(R.id.maps_satellite_button_id).setOnClickListener(this);
		// Set the content descriptions of the map buttons.
		findViewById(R.id.maps_gps_button_id).setContentDescription(getString(R.string.talkback_gps_button_string));
		findViewById(R.id.maps_map_button_id).setContentDescription(getString(R.string.talkback_map_button_string));
		findViewById(R.id.maps_satellite_button_id).setContentDescription(getString(R.string.talkback_satellite_button_string));
		

		// Title from the launching intent, falling back to the generic dining hall string.
		this.campusName = getIntent().getStringExtra(IntentExtras.bannerTitle);
		if (campusName == null) campusName = getString(R.string.dining_hall);

		this.dateTitle = ((TextView)findViewById(R.id.dining_date_title_id));
		headerTitle = ((TextView)findViewById(R.id.header_title_id));
		if(isSidebarLayout()) {
			showHeader(campusName, this);
		} else {
			showActionHeader(campusName,getString(R.string.home), this);
		}
		
		setHeaderButtonsVisible(true, false, false, false);

		this.emptyView = ((TextView)findViewById(R.id.dining_hall_empty));
		this.statusMessage = getString(R.string.no_dining_halls_open);
		this.emptyView.setText(this.statusMessage);
		this.emptyView.setTextSize(12.0F);

		this.prevButton = ((ImageView)findViewById(R.id.dining_date_navigator_prev_button_id));
		this.prevButton.setOnClickListener(this);
		this.nextButton = ((ImageView)findViewById(R.id.dining_date_navigator_next_button_id));
		this.nextButton.setOnClickListener(this);

		this.mapsFooter = findViewById(R.id.maps_footer_id);

		this.allList = ((ListView)findViewById(R.id.dining_all_id));
		this.allList.setEmptyView(this.emptyView);

		this.emptyView.setVisibility(View.GONE);

		ListView list = (ListView)findViewById(R.id.dining_unrestricted_list_id);
		// With no campus chosen yet, one saved in the preference table is restored.
		if (AppState.selectedCampus == null && (PreferenceStore.getInstance().getTable(IntentExtras.diningHallKey) != null))
			AppState.selectedCampus = new DiningHall(PreferenceStore.getInstance().getTable(IntentExtras.diningHallKey));

		list.setOnItemSelectedListener(this.itemSelectedListener);
		// Each adapter gets its list and section header, the same pair that updateLists shows or
		// hides.
		unrestrictedAdapter = new DiningHallFirstTabAdapter(this, new View[] { list, (View)findViewById(R.id.dining_unrestricted_header_id)});
		list.setAdapter(unrestrictedAdapter);

		ListView list2 = (ListView)findViewById(R.id.dining_restricted_list_id);
		list2.setOnItemSelectedListener(this.itemSelectedListener);
		restrictedAdapter = new DiningHallSecondTabAdapter(this, new View[] { list2, (View)findViewById(R.id.dining_restricted_header_id)});
		list2.setAdapter(restrictedAdapter);

		// The initial tab comes from the intent's index extra, defaulting to open now; this also
		// sets the header title's tag that later code reads.
		setupTabs(getIntent().getIntExtra(IntentExtras.index, R.id.dining_open_now_button_id));

		this.menuUrl = ContentLookup.diningHallModule.getConfig().getValue("url");
		// Parsed before the arrows are set up, so updateNavArrows sees the configured day count
		// rather than -1.
		this.menuDays = HttpUtil.parseIntSafe(ContentLookup.diningHallModule.getConfig().getValue("menudays"));

		showDate(this.dateTitle, Long.valueOf(getSelectedTime()), this.dayOffset);
		updateNavArrows(this.dayOffset, this.menuDays);
		updateNavIcons();

		this.searchField = ((ThresholdEditText)findViewById(R.id.dining_search_id));
		// Search text changes are delivered to the watcher only after the 500 ms threshold.
		this.searchField.setThresholdMillis(500);
		this.searchField.setOnThresholdTextChanged(new DiningHallSearchWatcher(this));

		ImageView searchCancel = (ImageView)findViewById(R.id.dining_cancel_search_button);
		searchCancel.setOnClickListener(new SearchClearListener(this));

		LightingColorFilter colorFilter = new LightingColorFilter(getResources().getColor(android.R.color.black), 0);
		Drawable icon = getResources().getDrawable(R.drawable.icon_action_cancel);
		icon.setColorFilter(colorFilter);
		searchCancel.setImageDrawable(icon);

		// Initialize map related widgets
		hideKeyboard();

		markers.clear();
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.dining_mapview_id);
		savedInstanceState1 = savedInstanceState;

		// The fragment is driven by hand: onCreate here, then onPause, onResume and onLowMemory
		// are forwarded below. It stays hidden until the map tab is picked.
		mapFragment.onCreate(savedInstanceState);
		mapFragment.getView().setVisibility(View.GONE);
		mapFragment.getMapAsync(this);

		if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)) {
			setHeaderButtonsVisible(false, false, false, false);
		}

		// Default selected campus to retrieve open halls
		if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)) {
			if (!AppState.campuses.isEmpty()) {
				// With several campuses and none chosen, the user is sent to pick one and this
				// screen finishes. A single campus is selected automatically, and halls are
				// fetched only once a campus is set and the menu URL is valid.
				if (AppState.selectedCampus == null && AppState.campuses.size() > 1) {
					Intent intent = new Intent(this, CampusScreen.class);
					intent.putExtra(IntentExtras.mapDining, true);
					intent.putExtra(IntentExtras.index, ((View)headerTitle.getTag()).getId());
					intent.putExtra(IntentExtras.bannerTitle,this.campusName);
					startActivity(intent);
					finish();
				} else {
					if (AppState.campuses.size() == 1) {
						AppState.selectedCampus = AppState.campuses.get(0);
					}

					if (AppState.selectedCampus != null && !HttpUtil.isBlank(menuUrl) && isValidUrl(menuUrl)) {
						new DiningHallSearchTask(this, getSelectedTime(), menuUrl, true).execute();
					}
				}
			}
		} else if (!HttpUtil.isBlank(menuUrl) && isValidUrl(menuUrl)) {
			new DiningHallSearchTask(this, getSelectedTime(), menuUrl, true).execute();
		}
		findViewById(R.id.dining_date_header_id).setOnClickListener(null);
		findViewById(R.id.dining_date_navigator_prev_button_id).setContentDescription(getString(R.string.dinning_hall_previous_date_content_desc));
		findViewById(R.id.dining_date_navigator_next_button_id).setContentDescription(getString(R.string.dinning_hall_next_date_content_desc));
		findViewById(R.id.dining_navigator_id).setOnClickListener(null);
		findViewById(R.id.dining_search_container_id).setOnClickListener(null);
		findViewById(R.id.dining_cancel_search_button).setContentDescription(getString(R.string.talkback_cancel_search_button_string));
		findViewById(R.id.dining_indicator_container_id).setOnClickListener(null);
		findViewById(R.id.dining_unrestricted_header_id).setOnClickListener(null);
		
		findViewById(R.id.close_btn).setContentDescription(getString(R.string.dinning_hall_close_icon_content_desc));
		findViewById(R.id.open_btn).setContentDescription(getString(R.string.dinning_hall_open_icon_content_desc));
		findViewById(R.id.restricted_btn).setContentDescription(getString(R.string.dinning_hall_restricted_icon_content_desc));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the campus selector; it is added only when the campus menu is enabled and
		// the maps module is active.
		if( !AppState.campusMenuDisabled ){
			if (ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)) {
				MenuItem searchItem = menu.add(0, 100, 0, getString(R.string.campus_selector));
				searchItem.setIcon(R.drawable.icon_menu_campus);
			}
		}
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing a dialog this screen listens to also closes the screen, subject to the sidebar
		// rule in finish().
		finish();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if( !AppState.campusMenuDisabled) {
			switch ( item.getItemId() ) {
			// Same campus-screen launch as the popup row, carrying the active tab's button id but
			// no banner title.
			case 100:
				Intent intent = new Intent(this, CampusScreen.class);
				intent.putExtra(IntentExtras.mapDining, true);
				intent.putExtra(IntentExtras.mapName, true);
				intent.putExtra(IntentExtras.index,  ((View)headerTitle.getTag()).getId());
				startActivity(intent);
				finish();
			}
		}
		return true;
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The fragment is null-checked before each lifecycle call is forwarded to it.
		if (this.mapFragment != null)
			this.mapFragment.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.mapFragment != null)
			this.mapFragment.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mapFragment != null)
			this.mapFragment.onResume();
		// Re-dispatches the stored tab button so the visible tab refreshes each time the screen
		// returns to the foreground.
		onClick((View)headerTitle.getTag());
	}
}
