/*
 * Shows the buildings where the current course meets as markers on a Google map. onCreate stores a
 * lookup key in the title view's tag and starts the asynchronous map load. onMapReady then wires
 * the listeners, positions the camera and calls refreshMarkers, which filters
 * AppState.buildingsByTerm for that key and hands the result to MarkerUpdateTask. Header buttons
 * close the screen, reload building data, toggle the my-location layer or open a map-type popup
 * whose row taps come back through onClick. Tapping a marker's info window publishes its building
 * in AppState.selectedBuilding and opens BuildingDetailScreen, and lifecycle calls are forwarded
 * to the map fragment.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.school.model.CourseInfo;
import com.school.model.DiningHall;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class CoursesMapScreen extends MapActivity implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {
	private TextView titleView;
	private String title;

	SupportMapFragment mapFragment;
	/**
	 * Null until onMapReady runs; each use in this class either checks for null or goes through
	 * isMapReady.
	 */
	GoogleMap googleMap;//the google maps instance	

	/**
	 * Kept from onCreate so the map fragment can be re-created with the same state when the
	 * my-location layer is turned off.
	 */
	private Bundle savedState;
	private String selectedTag;

	/**
	 * Cleared whenever the map fragment is re-created, both in onCreate and when the my-location
	 * layer is turned off.
	 */
	Map markers = new HashMap();
	/**
	 * Maps a Marker to its DiningHall; onInfoWindowClick looks the tapped marker's building up
	 * here.
	 */
	Map markerBuildings = new HashMap();

	/**
	 * Narrows the buildings to those where the current course meets, or returns the input
	 * unchanged when there is no current course or its term code is blank. For each meeting that
	 * has a building id, every term's set in AppState.buildingsByTerm is scanned for a building
	 * whose "X-D-BLDG-ID" equals that id, and only the first match is kept. Example: meetings in
	 * buildings A and B, with A listed under some term and B under none, give a set holding just
	 * A. A course with no meetings gives an empty set, not the input.
	 */
	private TreeSet filterBuildings(TreeSet buildings) {

		// Sorted by NameComparator, so buildings that it treats as equal appear only once.
		TreeSet filteredBuildings = new TreeSet(new NameComparator());

		if (AppState.currentCourse != null) {
			String tag = AppState.currentCourse.getTermCode();
			if (!HttpUtil.isBlank(tag)) {

				TreeSet courses = (TreeSet) AppState.buildingsByTerm.get(tag);
				SectionMeetings courseMeetings = AppState.currentCourse.getSectionMeetings();
				SectionMeeting[] meetings = null;
				if (courseMeetings != null) {
					meetings = courseMeetings.getSectionMeetings();
				}
				if (meetings != null) {
					for (int i = 0; i < meetings.length; i++) {
						MeetingLocation loc = meetings[i].getLocation();
						if (loc != null) {
							String buildingId = loc.getBuildingId();
							if (buildingId != null) {
								boolean found = false;
								Iterator itr = AppState.buildingsByTerm.keySet().iterator();
								while (itr.hasNext()) {
									TreeSet list = (TreeSet) AppState.buildingsByTerm.get(itr.next());
									if (list != null) {
										DiningHall[] buildingList = (DiningHall[]) list.toArray(new DiningHall[0]);
										for (int j = 0; j < buildingList.length; j++) {
											String id = buildingList[j].getString("X-D-BLDG-ID");
											// Blank ids never match, so a meeting with a blank
											// building id adds nothing.
											if (!HttpUtil.isBlank(id) && id.equals(buildingId)) {
												filteredBuildings.add(buildingList[j]);
												found = true;
												break;
											}
										}
										// Stops scanning other terms once this meeting's building
										// is found, so a building listed in several terms is taken
										// from the first term the key iterator yields.
										if (found) {
											break;
										}
									}
								}
							}
						}
					}
				}
				return filteredBuildings;
			}
		}
		return buildings;
	}

	/**
	 * Builds a popup holding the normal, satellite and hybrid labels, anchored to the tapped view.
	 * onClick's popup_list_item_id case compares the chosen row's tag against these same strings.
	 */
	private void showMapTypeMenu(View v) {
		headerWidget = new MenuPopup(this);

		List menuItems = new ArrayList();
		menuItems.add(this.getString(R.string.courses_map_normal_option));
		menuItems.add(this.getString(R.string.courses_map_satellite_option));
		menuItems.add(this.getString(R.string.courses_map_hibrid_option));

		String[] menu = (String[]) menuItems.toArray(new String[0]);

		headerWidget.setItems(menu);
		headerWidget.showAnchored(v);
	}

	/**
	 * Reads the key stored in the title view's tag, looks up that term's buildings, filters them
	 * to the current course and starts a MarkerUpdateTask with the result. When a map exists, it
	 * also turns the my-location layer off and resets to map type 1, which is
	 * GoogleMap.MAP_TYPE_NORMAL.
	 */
	final void refreshMarkers() {
		String tag = (String) this.titleView.getTag();
		if (tag != null) {
			CourseInfo course = null;
			if (AppState.coursesByTerm.get(tag) != null) { //Use first course with tag  
				course = (CourseInfo) ((TreeSet) AppState.coursesByTerm.get(tag)).first();
			}
			if (course != null && !HttpUtil.isBlank(course.getValue("SectionTermDescription"))) {
			}
			titleView.setText(title);
			titleView.setTag(tag);

			AsyncTask markerTask = new MarkerUpdateTask(this);
			markerTask.execute(new TreeSet[]{filterBuildings((TreeSet) AppState.buildingsByTerm.get(tag))});
		}

		if (googleMap != null) {
			googleMap.setMyLocationEnabled(false);
			googleMap.setMapType(1);
		}
	}

	final boolean isMapReady() {
		return googleMap != null;
	}

	/**
	 * Drops all cached buildings and map overlays before BuildingMatchTask runs on the thread
	 * pool, so buildings from before the reload do not stay on screen.
	 */
	public void reloadCourses() {
		AppState.buildingsByTerm.clear();
		if (googleMap != null) {
			googleMap.clear();
		}
		new BuildingMatchTask(this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Runs when the async map load completes, both after onCreate and after the location toggle
	 * re-creates the fragment. It does nothing if the activity is finishing. Otherwise it stores
	 * the map, attaches the info window adapter and this activity as click and drag listener, and
	 * moves the camera to a fixed point at zoom 4. Only then does it call refreshMarkers, so the
	 * marker task runs with the map already set.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		try {
			if (!isFinishing()) {
				googleMap = map;
				googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this.getLayoutInflater()));
				googleMap.setOnMarkerClickListener(this);
				googleMap.setOnInfoWindowClickListener(this);
				googleMap.setOnMarkerDragListener(this);

				googleMap.setContentDescription("Map");
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.887563, -77.019929), 4.0F));

				refreshMarkers();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Markers without an entry in markerBuildings do nothing. The building is passed through
	 * AppState.selectedBuilding rather than the intent, so it must be set before startActivity.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		try {
			DiningHall building = (DiningHall) markerBuildings.get(marker);
			if (building != null) {
				AppState.selectedBuilding = building;
				Intent intent = new Intent(this, BuildingDetailScreen.class);
				this.startActivity(intent);

				Tracker.getInstance().track(Tracker.MAPS_DETAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Removes everything drawn on the map but leaves the markers and markerBuildings maps as they
	 * are.
	 */
	public void onClearMap(View v) {
		if (isMapReady()) {
			googleMap.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id: {
			this.finish();
			break;
		}
		// Ignored while progress is showing, so a reload cannot start on top of a running one.
		case R.id.header_refresh_view_id: {
			if (!isProgressShowing()) {
				this.reloadCourses();
			}
			break;
		}
		// With the layer on, turning it off also clears markers and re-creates the fragment from
		// savedState, so onMapReady and refreshMarkers run again. With the layer off, only the
		// layer is turned on.
		case R.id.header_optional_view_id: {
			if (googleMap != null) {
				if (googleMap.isMyLocationEnabled()) {//Turning the layer off reattaches the map fragment
					googleMap.setMyLocationEnabled(false);
					this.markers.clear();
					mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.courses_map_id);
					mapFragment.onCreate(this.savedState);
					mapFragment.getMapAsync(this);
				} else {
					googleMap.setMyLocationEnabled(true);
				}
			}
			break;
		}
		case R.id.header_overflow_view_id: {
			showMapTypeMenu(v);
			break;
		}
		// The popup is dismissed and the row's tag is matched case-insensitively. 1, 2 and 4 are
		// GoogleMap's normal, satellite and hybrid map types, and a label matching none of them
		// changes nothing.
		case R.id.popup_list_item_id: {
			if (headerWidget.isShowing()) {
				headerWidget.dismiss();
			}
			this.hideKeyboard();
			String mode = (String) v.getTag();
			if (mode.equalsIgnoreCase(this.getString(R.string.courses_map_normal_option))) {
				if (googleMap != null)
					googleMap.setMapType(1);
			} else if (mode.equalsIgnoreCase(this.getString(R.string.courses_map_satellite_option))) {
				if (googleMap != null)
					googleMap.setMapType(2);
			} else if (mode.equalsIgnoreCase(this.getString(R.string.courses_map_hibrid_option))) {
				if (googleMap != null)
					googleMap.setMapType(4);
			}
			break;
		}
		}
	}

	/**
	 * The title view's tag becomes the key that refreshMarkers uses: the banner title when a class
	 * section id is passed, else the term number if it is not blank, else the banner title again.
	 * The tag is set before title is replaced by the general label, so the tag keeps the intent's
	 * value. The map fragment gets the saved state before getMapAsync, so onMapReady runs later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_courses_map);

		titleView = (TextView) findViewById(R.id.header_title_id);
		title = getIntent().getStringExtra(IntentExtras.bannerTitle);
		String iconLabel = getIntent().getStringExtra(IntentExtras.classTermNo);

		selectedTag = getIntent().getStringExtra(IntentExtras.classSectionId);
		if (!HttpUtil.isBlank(selectedTag)) {
			titleView.setTag(title);
		} else if (!HttpUtil.isBlank(iconLabel)) {
			titleView.setTag(iconLabel);
		} else {
			titleView.setTag(title);
		}

		title = this.getString(R.string.courses_map_label);//Use general title for all classes

		this.showActionHeader(title, "", this);
		this.setHeaderButtonsVisible(true, true, false, false);

		int color = ThemeColors.getSecondaryActionBarOverflowColor(this);
		// LightingColorFilter multiplies each channel by color and adds 0, tinting the locate icon
		// with the theme's overflow color.
		LightingColorFilter filter = new LightingColorFilter(color, 0);
		ImageView refreshView = (ImageView) findViewById(R.id.header_optional_view_id);

		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_action_locate);
		drawable.setColorFilter(filter);
		refreshView.setImageDrawable(drawable);
		refreshView.setVisibility(View.VISIBLE);
		refreshView.setOnClickListener(this);

		markers.clear();
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.courses_map_id);
		savedState = savedInstanceState;
		mapFragment.onCreate(this.savedState);
		mapFragment.getMapAsync(this);
	}
	
	/**
	 * Closes the screen when a dialog is dismissed, except in the sidebar layout.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!this.isSidebarLayout()) {
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		switch (v.getId()) {
		case R.id.list_item_fragment_id:

			break;
		}
	}

	/**
	 * The map fragment receives the low-memory, pause and resume calls from this activity's
	 * matching lifecycle methods.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapFragment != null) {
			mapFragment.onLowMemory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mapFragment != null) {
			mapFragment.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mapFragment != null) {
			mapFragment.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
