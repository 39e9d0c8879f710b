/*
 * Shows course buildings as markers on a Google map inside a tablet modal dialog. onCreate builds
 * a name-sorted set of buildings, either from one serialized building in the intent or by
 * filtering the shared term cache in AppState, sets up the header, and asks the map fragment for
 * its map asynchronously. When the map arrives, onMapReady wires listeners, centres the camera and
 * hands the set to a background marker task. Clicking a marker's info window looks the building up
 * in buildingsByMarker and opens its detail screen. Because the fragment is found by id rather
 * than added, each lifecycle callback forwards to it by hand.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.DataObject;
import com.school.model.DiningHall;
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

public class TabletCourseMapDialog extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Cleared in onCreate before the map is requested; package-private, like the fields below, so
     * other classes in this package can reach it.
     */
    Map pendingMarkers;
    /**
     * Maps each marker to the building it represents; read by onInfoWindowClick to resolve a
     * clicked marker.
     */
    Map buildingsByMarker;
    /**
     * Null until onMapReady runs, so every map call below checks it or goes through hasMap.
     */
    GoogleMap map;
    SupportMapFragment mapFragment;
    /**
     * Set of buildings to plot, ordered and deduplicated by NameComparator rather than by equals.
     */
    private TreeSet buildings;

    public TabletCourseMapDialog() {
        this.pendingMarkers  = new HashMap();
        this.buildingsByMarker =  new HashMap();
    }

    /**
     * The labels added here are the same strings onClick compares against the tapped item's tag,
     * so renaming or reordering one side alone breaks map-type switching.
     */
    private void showMapTypeMenu(View view)  {
        headerWidget = new MenuPopup(this);
        List menuItems = new ArrayList();
        menuItems.add(getString(R.string.courses_map_normal_option));
        menuItems.add(getString(R.string.courses_map_satellite_option));
        menuItems.add(getString(R.string.courses_map_hibrid_option));
        String[] items = (String[]) menuItems.toArray(new String[0]);
        headerWidget.setItems(items);
        headerWidget.showAnchored(view);
    }

    final void loadCourseMarkers() {
        // Starts the marker task on this set, then turns the my-location layer off and sets the
        // normal map type (1) if the map exists.
        new CourseMapMarkersTask(this).execute(new TreeSet[] { this.buildings });
        if(this.map != null) {
            this.map.setMyLocationEnabled(false);
            this.map.setMapType(1);
        }
    }

    final boolean hasMap() {
        return this.map != null;
    }

    public void reloadCourses() {
        // Empties the shared term cache that onCreate reads from, so the load task must fetch
        // fresh data rather than reuse stale entries.
        AppState.buildingsByTerm.clear();
        if(map != null) {
            map.clear();
        }

        // Uses the thread pool so this load runs alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new CourseMapLoadTask(this, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map callback can arrive after the activity has begun finishing; skipping it then
        // avoids wiring listeners and starting a marker task for a closing screen.
        if(!this.isFinishing()) {
            this.map = googleMap;
            this.map.setInfoWindowAdapter(new MapInfoWindowAdapter(this.getLayoutInflater()));
            this.map.setOnMarkerClickListener(this);
            this.map.setOnInfoWindowClickListener(this);
            this.map.setOnMarkerDragListener(this);
            this.map.setContentDescription("Map");
            // Starts at a fixed centre and zoom level 4 before any markers are placed.
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.887563D, -77.019929D), 4.0F));
            this.loadCourseMarkers();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            // Markers with no entry map to null and are ignored; any failure while opening the
            // detail screen is printed instead of crashing the dialog.
            DiningHall building = (DiningHall)this.buildingsByMarker.get(marker);
            if(building != null) {
                // The detail screen reads the chosen building from this shared AppState field, so
                // it must be set before startActivity.
                AppState.selectedBuilding = building;
                Intent intent = new Intent(this, BuildingDetailScreen.class);
                intent.putExtra(IntentExtras.classWideScreenMode, true);
                this.startActivity(intent);
                Tracker.getInstance().track(Tracker.MAPS_DETAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker click handling.
        return false;
    }

    public void onClearMap(View view) {
        if(this.hasMap()) {
            this.map.clear();
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // Tapping the dim frame around the modal, the navigation item or the left header
            // button all close the dialog.
            case R.id.tablet_modal_frame:
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                this.finish();
                break;
            case R.id.header_refresh_view_id:
                // Ignored while progress is showing, so repeated taps cannot stack reload tasks
                // that clear the cache and map under each other.
                if(!this.isProgressShowing()) {
                    this.reloadCourses();
                }
                break;
            case R.id.header_optional_view_id:
                if(this.map != null) {
                    // Toggles the my-location layer on each tap.
                    if(this.map.isMyLocationEnabled()) {
                        this.map.setMyLocationEnabled(false);
                    } else {
                        this.map.setMyLocationEnabled(true);
                    }
                }
                break;
            case R.id.header_overflow_view_id:
                this.showMapTypeMenu(view);
                break;
            case R.id.popup_list_item_id:
                if(this.headerWidget.isShowing()) {
                    this.headerWidget.dismiss();
                }

                this.hideKeyboard();
                // Each popup item carries its label as its tag; a tag of the satellite label, for
                // example, matches the second branch and sets map type 2, while hybrid uses type
                // 4.
                String tag = (String)view.getTag();
                if(tag.equalsIgnoreCase(this.getString(R.string.courses_map_normal_option))) {
                    if(this.map != null) {
                        this.map.setMapType(1);
                    }
                } else if(tag.equalsIgnoreCase(this.getString(R.string.courses_map_satellite_option))) {
                    if(this.map != null) {
                        this.map.setMapType(2);
                    }
                } else if(tag.equalsIgnoreCase(this.getString(R.string.courses_map_hibrid_option)) && this.map != null) {
                    this.map.setMapType(4);
                }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_courses_map);
        String title = this.getIntent().getStringExtra("title");
        // Rebuilt on each onCreate, so it holds only what this launch selects.
        this.buildings = new TreeSet(new NameComparator());
        String buildingName = null;
        String classObject = this.getIntent().getStringExtra(IntentExtras.classObject);
        String headerTitle;
        // A non-blank serialized building bypasses the term cache; if it fails to parse, the set
        // stays empty and the header still uses the title.
        if(!HttpUtil.isBlank(classObject)) {
            // A single building was passed in directly
            try {
                DiningHall building = new DiningHall(new DataObject(classObject).getData());
                if(building != null) {
                    this.buildings.add(building);
                }

                headerTitle = title;
            } catch (Exception e) {
                e.printStackTrace();
                headerTitle = title;
            }
        } else {
            // Only the first meeting's location is used to pick a building.
            if(AppState.currentCourse != null && AppState.currentCourse.getSectionMeetings().getMeetings().length > 0) {
                buildingName = AppState.currentCourse.getSectionMeetings().getMeetings()[0].getLocation().getBuildingName();
            }

            // Falls back to the title when the course gives no building name; the header shows
            // "Map" alone only if both are blank.
            if(HttpUtil.isBlank(buildingName)) {
                buildingName = title;
            }

            headerTitle = this.getString(R.string.map);
            if(!HttpUtil.isBlank(buildingName)) {
                headerTitle = this.getString(R.string.map) + ": " + buildingName;
            }

            // The term cache is keyed by the title extra; with no entry for it the set stays
            // empty.
            TreeSet courseSet = (TreeSet)AppState.buildingsByTerm.get(title);
            if(courseSet != null) {
                for(DiningHall building : (TreeSet<DiningHall>) courseSet) {
                    // Matching is by substring, so a name of "Hall" keeps every building whose
                    // name contains it.
                    if(building.getName().contains(buildingName)) {
                        this.buildings.add(building);
                    }
                }

                // No building matched by name: match on the building id instead
                if(this.buildings.isEmpty() && AppState.currentCourse != null
                        && AppState.currentCourse.getSectionMeetings().getMeetings().length > 0) {
                    // Runs only when no name matched; compares the meeting's building id against
                    // each building's "X-D-BLDG-ID" property, ignoring case and skipping buildings
                    // without one.
                    Iterator iterator = courseSet.iterator();
                    String buildingId = AppState.currentCourse.getSectionMeetings().getMeetings()[0].getLocation().getBuildingId();

                    while(iterator.hasNext()) {
                        DiningHall building = (DiningHall)iterator.next();
                        String candidateId = building.getProperty("X-D-BLDG-ID");
                        if(!HttpUtil.isBlank(candidateId) && candidateId.equalsIgnoreCase(buildingId)) {
                            this.buildings.add(building);
                        }
                    }
                }
            }
        }

        this.showActionHeader(headerTitle, this.getString(R.string.close), this);
        // Started only for tablets whose intent requests it; onDestroy calls stop unconditionally.
        if(DeviceUtils.isTablet(this) && DeviceUtils.isRequested(this.getIntent())) {
            DeviceUtils.getInstance().start();
        }

        this.setHeaderButtonsVisible(true, true, false, false);
        // Any classObject extra, even a blank one, overrides the earlier call and turns the second
        // visibility flag off.
        if(classObject != null) {
            this.setHeaderButtonsVisible(true, false, false, false);
        }

        View modalFrame = this.findViewById(R.id.tablet_modal_frame);
        View modalContent = this.findViewById(R.id.tablet_modal_content);
        if(modalFrame != null && modalContent != null) {
            // Both frame and content get this listener; only the frame's id has a case in onClick,
            // so taps on the content do nothing.
            modalFrame.setOnClickListener(this);
            modalContent.setOnClickListener(this);
        }

        int iconColor = ThemeColors.getSecondaryActionBarOverflowColor(this);
        // Multiplies each channel of the icon by the theme colour and adds nothing, so a white
        // icon becomes exactly that colour.
        LightingColorFilter colorFilter = new LightingColorFilter(iconColor, 0);
        ImageView locateButton = (ImageView)this.findViewById(R.id.header_optional_view_id);
        Drawable locateIcon = this.getResources().getDrawable(R.drawable.ic_action_locate);
        locateIcon.setColorFilter(colorFilter);
        locateButton.setImageDrawable(locateIcon);
        locateButton.setVisibility(View.VISIBLE);
        locateButton.setOnClickListener(this);
        this.pendingMarkers.clear();
        this.mapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.courses_map_id);
        // The fragment is driven by hand, so it receives the saved state here and the lifecycle
        // calls forwarded below.
        this.mapFragment.onCreate(savedInstanceState);
        // The map arrives later through onMapReady; until then map stays null.
        this.mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceUtils.getInstance().stop();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch(view.getId()) {
            default:
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(this.mapFragment != null) {
            // Forwarded so the map fragment can release memory along with the activity.
            this.mapFragment.onLowMemory();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.mapFragment != null) {
            // Forwarded so the embedded map pauses with the activity; onResume and onStop below do
            // the same for their events.
            this.mapFragment.onPause();
        }

    }

    public void onResetMap(View view) {
        if(this.hasMap()) {
            // Removes all markers and shapes from the map; buildings stays as it is.
            this.map.clear();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.mapFragment != null) {
            this.mapFragment.onResume();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.mapFragment != null) {
            this.mapFragment.onStop();
        }

    }

}
