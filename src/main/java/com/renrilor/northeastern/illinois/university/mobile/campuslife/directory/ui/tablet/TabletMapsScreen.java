/*
 * Drives a tablet map screen that shows building markers on a Google map beside a list of the
 * selected campus's buildings, grouped into collapsible category sections plus one flat section
 * used for search results. onCreate reads the map mode from the intent (default 2), settles the
 * selected campus from shared AppState or the stored preference, builds the list and asks the map
 * fragment for the map asynchronously. onMapReady then either starts a search task (mode 2) or
 * loads markers for the selected building (other modes). onClick dispatches button, list row,
 * popup and dialog taps by view id, and a campus change clears AppState caches, persists the
 * choice and reloads markers. Lifecycle callbacks are forwarded to the map fragment by hand.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ThresholdCallback;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.DiningHall;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for map, dialog, click and editor events, so each
 * setOnClickListener(this) below lands in onClick; the marker click and drag listener types
 * registered in onMapReady are not declared here, so they must come through MapActivity.
 */
public class TabletMapsScreen extends MapActivity implements GoogleMap.OnInfoWindowClickListener, DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ThresholdCallback, OnMapReadyCallback
{

    /**
     * Looked up in onCreate and again when the location layer is turned off; the pause, resume,
     * stop and low-memory callbacks are forwarded to it only while it is non-null.
     */
    SupportMapFragment mapFragment;
    /**
     * Campus picker built in onCreate or from the overflow menu; the dialog_list_item_id branch of
     * onClick dismisses it, so that branch needs it to have been created first.
     */
    Dialog campusDialog;
    /**
     * Taken from the mapType intent extra with 2 as default; 2 loads the whole campus through a
     * search task, while 1 and 3 plot only AppState.selectedBuilding.
     */
    int mapMode;

    /**
     * Set by onThresholdReached and made non-cancelable there, so the back key cannot close it.
     */
    ProgressDialog loadingDialog;
    /**
     * Stays null until onMapReady accepts the map; isMapReady and the null checks in onClick
     * depend on that.
     */
    GoogleMap googleMap;
    String title;

    private String sourceName;
    private EditText searchText;
    /**
     * Holds the trimmed, lower-cased search text, or null after the clear button; a blank value
     * means the category sections are shown instead of the flat result list.
     */
    String searchQuery;
    private LinearLayout buildingsContainer;
    private LayoutInflater inflater;
    /**
     * The building set stored under the campus location key, or null when the campus has no such
     * key or no entry.
     */
    private TreeSet currentBuildings;
    /**
     * Flat list of every grouped building appended last to the container; refreshBuildingList
     * shows it only while a query is active.
     */
    private View allBuildingsSection;

    /**
     * Static and written in onCreate, then used to tint every expander background and title text;
     * it must be set before populateBuildingList runs.
     */
    private static int themeColor;
    /**
     * Static, so it outlives a single screen; created once with NameComparator in modes other than
     * 2 and refilled with just the selected building each time modes 1 or 3 load markers.
     */
    static TreeSet selectedBuildings;

    private boolean campusPending = false;

    /**
     * Passed to the map fragment's onCreate when it is set up again after the location layer is
     * turned off.
     */
    private Bundle savedState;
    /**
     * Cleared in onCreate and whenever the location layer is turned off.
     */
    Map overlays = new HashMap();
    /**
     * Links each Marker on the map to its building; info-window clicks look the building up here
     * and list-row clicks search it to find the matching marker.
     */
    Map markerBuildings = new HashMap();

    /**
     * Builds the overflow popup from labels that depend on shared state: the campus chooser only
     * with more than one campus, the building list only once a campus is selected, and the three
     * map-type labels always, in that order.
     */
    private void showOverflowMenu(View anchor)
    {
        headerWidget = new MenuPopup(this);

        List items = new ArrayList();
        if (AppState.campuses.size() > 1)
            items.add(getString(R.string.choose_campus));
        if (AppState.selectedCampus != null)
            items.add(getString(R.string.building_list));

        items.add(getString(R.string.map_overflow_menu_item_string));
        items.add(getString(R.string.satellite_overflow_menu_item_string));
        items.add(getString(R.string.hybrid_overflow_menu_item_string));
        // The zero-length array only fixes the element type; toArray allocates a String[] of the
        // list's size.
        String[] tmp = (String[]) items.toArray(new String[0]);

        // The same label strings come back as the row's view tag in the popup_list_item_id branch
        // of onClick, which matches them by text.
        headerWidget.setItems(tmp);
        headerWidget.showAnchored(anchor);
    }

    /**
     * Group a set of buildings by category.
     *
     * @param buildings The set of buildings to be grouped.
     * @return Returns a Map object.
     */
    private Map groupBuildingsByCategory(TreeSet buildings)
    {
        // A TreeMap keeps the category keys in natural string order, which fixes the order of
        // sections in populateBuildingList; for example "Library" and "Dining" produce the
        // "Dining" section first.
        Map groupsMap = new TreeMap();

        try
        {

            // One array is reused for every building with a blank category, so all of them share
            // the single "other" key.
            String[] othersCategory = new String[] { getString(R.string.other) };
            Iterator buildingIterator = buildings.iterator();
            while (buildingIterator.hasNext())
            {

                DiningHall building = (DiningHall) buildingIterator.next();

                // Buildings with blank categories all go under the single "other" label. The
                // categories are split on commas with surrounding spaces dropped, so "A, B" gives the
                // keys "A" and "B". A building with several categories appears in each of those groups.
                String[] categories = (HttpUtil.isBlank(building.getCategoryName())) ? othersCategory : building.getCategoryName().split("\\s*,\\s*");
                for (String category : categories)
                {

                    // Each category's set is created on first use and ordered by NameComparator,
                    // so rows in a section follow that comparator rather than insertion order.
                    TreeSet groupBuildings = (TreeSet) groupsMap.get(category);
                    if (groupBuildings == null)
                    {

                        groupBuildings = new TreeSet(new NameComparator());
                        groupsMap.put(category, groupBuildings);

                    }

                    // Being a TreeSet, the group drops a building that the comparator reports
                    // equal to one already present.
                    groupBuildings.add(building);

                }

            }

        }
        catch (Exception e)
        {
            // An exception stops grouping and the groups built so far are still returned, so the
            // result is never null.
            e.printStackTrace();
        }

        return groupsMap;

    }

    /**
     * Rebuilds the campus from the serialized string that a campus selection stores under
     * SELECTED_CAMPUS; when nothing is stored the selected campus is left as it was.
     */
    final void restoreSelectedCampus()
    {
        String selectedCampusStr = PreferenceStore.getInstance().getString(IntentExtras.SELECTED_CAMPUS);
        if (selectedCampusStr != null)
            AppState.selectedCampus = new DiningHall(selectedCampusStr);
    }

    /**
     * Rebuilds the building list from scratch each time: old section views are removed, then one
     * collapsible section per category is added, followed by the flat all-buildings section.
     */
    final void populateBuildingList()
    {
        buildingsContainer = (LinearLayout) findViewById(R.id.buildings_container_id);
        buildingsContainer.removeAllViews();
        inflater = getLayoutInflater();

        currentBuildings = null;
        // The campus's X-D-LOC property is the key into AppState.buildingsByLocation; without a
        // selected campus or with a blank key the list stays empty and the empty label shows.
        if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC")))
        {
            currentBuildings = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));

        }

        ((TextView) findViewById(R.id.buildings_empty)).setVisibility((currentBuildings == null || currentBuildings.isEmpty()) ? View.VISIBLE : View.GONE);

        if (currentBuildings != null)
        {

            // When currentBuildings is null, no sections are built and allBuildingsSection keeps
            // whatever value it had before.
            Map groupsMap = groupBuildingsByCategory(currentBuildings);
            if (groupsMap != null)
            {

                Set categoriesSet = groupsMap.keySet();
                Iterator categoryIterator = categoriesSet.iterator();
                while (categoryIterator.hasNext())
                {

                    String category = (String) categoryIterator.next();

                    View section = inflater.inflate(R.layout.widget_list, null);
                    View title = section.findViewById(R.id.list_expander_title_id);
                    TextView titleText = (TextView) title.findViewById(R.id.list_expander_title_text_id);

                    // Sections start with the closed expander drawable; the MULTIPLY filter tints
                    // it with the theme color.
                    titleText.setBackgroundResource(R.drawable.expander_closed);
                    titleText.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
                    titleText.setTextColor(themeColor);
                    titleText.setText(category);
                    titleText.setOnClickListener(this);
                    // Tagging the title text with its section lets the expander branch of onClick
                    // find that section's list when the title is tapped.
                    titleText.setTag(R.id.list_parent_container_id, section);

                    title.setTag(category);

                    // Each section gets its own adapter over just that category's buildings, in
                    // the comparator's order.
                    DiningHall[] items = (DiningHall[]) ((TreeSet) groupsMap.get(category)).toArray(new DiningHall[0]);

                    ListView sectionList = (ListView) section.findViewById(android.R.id.list);
                    sectionList.setFooterDividersEnabled(true);
                    sectionList.setPadding(0, 0, 0, 2);
                    sectionList.setAdapter(new TabletMapsListAdapter(this, items));
                    ((BaseAdapter) sectionList.getAdapter()).notifyDataSetChanged();

                    buildingsContainer.addView(section);

                }

                // The flat section concatenates the groups in category order, so a building whose
                // category is "A, B" appears twice here, once from A and once from B.
                allBuildingsSection = inflater.inflate(R.layout.widget_list, null);
                // This section has no header because refreshBuildingList toggles its list directly
                // rather than through an expander.
                allBuildingsSection.findViewById(R.id.list_expander_title_id).setVisibility(View.GONE);

                List sectionItems = new ArrayList();
                categoryIterator = categoriesSet.iterator();
                while (categoryIterator.hasNext())
                {
                    String category = (String) categoryIterator.next();
                    sectionItems.addAll(Arrays.asList((DiningHall[]) ((TreeSet) groupsMap.get(category)).toArray(new DiningHall[0])));
                }

                ListView sectionList = (ListView) allBuildingsSection.findViewById(android.R.id.list);
                sectionList.setFooterDividersEnabled(true);
                sectionList.setPadding(0, 0, 0, 2);
                sectionList.setAdapter(new TabletMapsListAdapter(this, (DiningHall[]) sectionItems.toArray(new DiningHall[sectionItems.size()])));
                ((BaseAdapter) sectionList.getAdapter()).notifyDataSetChanged();

                buildingsContainer.addView(allBuildingsSection);

            }

        }

    }

    final boolean isMapReady()
    {
        // The map counts as ready only after onMapReady has stored it; onClearMap, onResetMap and
        // the map-type menu items check this first.
        return (googleMap != null);
    }

    /**
     * Shows a loading dialog and starts the background load task.
     */
    @Override
    public void onThresholdReached()
    {
        // Skipping a finishing activity keeps a dialog from being attached to a window that is
        // being torn down.
        if (!isFinishing())
        {
            loadingDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading), true);
            loadingDialog.setCancelable(false);

            new TabletMapsLoadTask(this, this).execute();

        }
    }

    /**
     * Only mapMode decides what is plotted; modes 1 and 3 both send a set holding just
     * AppState.selectedBuilding to the marker task, mode 2 sends the selected campus's whole
     * location set, and any other value loads nothing.
     */
    public void loadBuildingsForMode(Context context, View.OnClickListener listener, int mode)
    {
        switch (mode)
        {
            case 1:
            {
                // The static set is cleared first so markers from an earlier selection are not
                // sent again.
                selectedBuildings.clear();
                selectedBuildings.add(AppState.selectedBuilding);
                TreeSet buildings = selectedBuildings;
                new TabletMapsMarkersTask(this).execute(buildings);
            }
            break;
            case 2:
            {
                // As in populateBuildingList, nothing is loaded without a selected campus or with
                // a blank location key.
                if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC")))
                {
                    TreeSet buildings = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
                    new TabletMapsMarkersTask(this).execute(buildings);
                }
            }
            break;
            case 3:
            {
                selectedBuildings.clear();
                selectedBuildings.add(AppState.selectedBuilding);
                TreeSet buildings = selectedBuildings;
                new TabletMapsMarkersTask(this).execute(buildings);
            }
            break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // A map delivered after the activity started finishing is ignored, so googleMap stays null
        // and no listeners are registered.
        if (!isFinishing())
        {
            this.googleMap = googleMap;

            // Info windows are drawn by MapInfoWindowAdapter instead of the map's default bubble.
            this.googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getLayoutInflater()));

            this.googleMap.setOnMarkerClickListener(this);
            this.googleMap.setOnInfoWindowClickListener(this);
            this.googleMap.setOnMarkerDragListener(this);

            this.googleMap.setContentDescription("Map");
            // The camera is placed at a fixed point and zoom level before any markers are loaded.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.887563, -77.019929), 4.0F));

            // This method also runs again after the location layer is turned off, so listeners,
            // camera and markers are set up afresh each time.
            if (mapMode == 2)
            {
                // Mode 2 waits for loaded campuses and a selection; without them no markers are
                // requested until a campus is picked.
                if (!AppState.campuses.isEmpty() && AppState.selectedCampus != null)
                {
                    TabletMapsSearchTask task = new TabletMapsSearchTask(this);
                    task.execute();
                }
            }
            else
            {
                loadBuildingsForMode(this, this, mapMode);
            }
        }
    }

    /**
     * Only mode 2 reacts to an info-window tap; a marker with no entry in markerBuildings is
     * ignored.
     */
    @Override
    public void onInfoWindowClick(Marker marker)
    {
        try
        {
        	DiningHall building = (DiningHall) markerBuildings.get(marker);
            if (building != null)
            {
                switch (mapMode)
                {
                    case 2:
                    {
                        // The tapped building becomes the shared selection, then the search screen
                        // opens with the search-text extra set to false.
                        AppState.selectedBuilding = building;

                        Intent intent = new Intent(this, TabletSearchBuildingScreen.class);
                        intent.putExtra(IntentExtras.tabletBuildingSearchText, false);
                        startActivity(intent);

                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);

                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Switches the list between search mode and browse mode based on searchQuery; any exception,
     * such as allBuildingsSection not yet being built, is caught and printed.
     */
    void refreshBuildingList()
    {
        try
        {
            if (!HttpUtil.isBlank(searchQuery))
            {
                // The loop also visits the flat section, since it is a child of the same
                // container.
                for (int x = 0; x < buildingsContainer.getChildCount(); x++)
                {

                    View section = buildingsContainer.getChildAt(x);
                    ListView sectionList = (ListView) section.findViewById(android.R.id.list);
                    TextView titleText = (TextView) section.findViewById(R.id.list_expander_title_text_id);
                    // Open category lists are collapsed and their expander reset, so after
                    // clearing a search every category starts closed.
                    if (sectionList != null && sectionList.getVisibility() == View.VISIBLE)
                    {
                        titleText.setBackgroundResource(R.drawable.expander_closed);
                        titleText.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

                        sectionList.setVisibility(View.GONE);
                    }

                    View title = section.findViewById(R.id.list_expander_title_id);
                    if (title != null)
                    {
                        title.setVisibility(View.GONE);
                    }

                }

                ListView sectionList = (ListView) allBuildingsSection.findViewById(android.R.id.list);
                TextView noFilteredItems = (TextView) findViewById(R.id.buildings_empty);
                if (sectionList != null)
                {
                    ((BaseAdapter) sectionList.getAdapter()).notifyDataSetChanged();

                    if (((BaseAdapter) sectionList.getAdapter()).getCount() > 0)
                    {
                        sectionList.setVisibility(View.VISIBLE);
                        noFilteredItems.setVisibility(View.GONE);
                    }
                    else
                    {
                        sectionList.setVisibility(View.GONE);
                        noFilteredItems.setVisibility(View.VISIBLE);
                    }
                }

            }
            else
            {
                // In browse mode only headers with non-blank title text return; the flat section's
                // header text is never set, so it stays hidden.
                for (int x = 0; x < buildingsContainer.getChildCount(); x++)
                {

                    View section = buildingsContainer.getChildAt(x);
                    ListView sectionList = (ListView) section.findViewById(android.R.id.list);

                    View title = section.findViewById(R.id.list_expander_title_id);
                    TextView titleText = (TextView) section.findViewById(R.id.list_expander_title_text_id);
                    if (title != null && titleText != null)
                    {
                        if (!HttpUtil.isBlank(titleText.getText().toString()))
                        {
                            title.setVisibility(View.VISIBLE);
                        }
                    }

                }

                ListView sectionList = (ListView) allBuildingsSection.findViewById(android.R.id.list);
                if (sectionList != null)
                {
                    ((BaseAdapter) sectionList.getAdapter()).notifyDataSetChanged();
                    // The flat result list is hidden and the empty label turned off while no query
                    // is active.
                    sectionList.setVisibility(View.GONE);
                }

                View title = allBuildingsSection.findViewById(R.id.list_expander_title_id);
                if (title != null)
                {
                    title.setVisibility(View.GONE);
                }

                ((TextView) findViewById(R.id.buildings_empty)).setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Returning false lets the map apply its default marker behaviour of centring on the
        // marker and opening its info window.
        return false;
    }

    public void onClearMap(View view)
    {
        if (isMapReady())
        {
            // Clearing removes drawn markers only; markerBuildings still holds its old entries.
            googleMap.clear();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The search field's button works as a clear button: it remembers whether a query was
            // active and refreshes the list only in that case, so clearing an empty field does no
            // list work.
            case R.id.search_button_id:
            {
                boolean queryUpdated = !HttpUtil.isBlank(searchQuery);

                searchText.getText().clear();
                searchQuery = null;

                if (queryUpdated)
                {
                    refreshBuildingList();
                }

                hideKeyboard();

            }
            break;
            case R.id.header_button_left_id:
            {
                finish();

            }
            break;
            case R.id.header_imagebutton_add_id:
            case R.id.header_overflow_view_id:
            {
                showOverflowMenu(view);

            }
            break;
            case R.id.header_search_view_id:
            {
                // The select-campus prompt appears when no campus is chosen or it is a placeholder
                // (as on the phone). Otherwise the search screen opens with building selection cleared.
                if (AppState.selectedCampus == null || AppState.selectedCampus.isPlaceholder())
                {
                    // The alert has an OK button handled by TabletMapsDialogClickListener and
                    // cannot be dismissed by the back key.
                    Dialog dialog = DialogFactory.createAlertDialog(TabletMapsScreen.this, "", TabletMapsScreen.this.getString(R.string.ok), null, new TabletMapsDialogClickListener(this), TabletMapsScreen.this.getString(R.string.please_select_campus_string));
                    dialog.setCancelable(false);
                    dialog.show();

                    // The custom panel's parent has its minimum height set to zero so the dialog
                    // can shrink to its short message.
                    View customField = dialog.getWindow().findViewById(android.R.id.custom);
                    View customParent = (View) customField.getParent();
                    customParent.setMinimumHeight(0);
                }
                else
                {
                    // The selection is cleared so the search screen opens with no building chosen
                    // and the search-text extra set to true.
                    AppState.selectedBuilding = null;

                    Intent intent = new Intent(this, TabletSearchBuildingScreen.class);
                    intent.putExtra(IntentExtras.tabletBuildingSearchText, true);
                    startActivity(intent);
                }

            }
            break;
            case R.id.list_expander_title_text_id:
            {
                // The tag set in populateBuildingList holds the section; the list's current
                // visibility decides whether this tap opens or closes it.
                ListView list = (ListView) ((View) view.getTag(R.id.list_parent_container_id)).findViewById(android.R.id.list);
                if (list.getVisibility() == View.VISIBLE)
                {
                    view.setBackgroundResource(R.drawable.expander_closed);
                    // setBackgroundResource installs a new drawable, so the theme tint must be
                    // applied again after each swap.
                    view.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

                    list.setVisibility(View.GONE);
                }
                else
                {
                    view.setBackgroundResource(R.drawable.expander_opened);
                    view.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

                    list.setVisibility(View.VISIBLE);
                }

            }
            break;
            case R.id.dialog_list_item_id:
            {
                // Picking a row closes the campus dialog before the selection is applied.
                if (campusDialog.isShowing())
                    campusDialog.dismiss();

                // The row tag holds the campus name and the first case-insensitive match wins, so
                // "north" selects a campus named "North"; with no match the previous selection
                // stays and the steps below still run for it.
                String campusName = (String) view.getTag();
                if (!HttpUtil.isBlank(campusName))
                {

                    for (int x = 0; x < AppState.campuses.size(); x++)
                    {
                        if (AppState.campuses.get(x).getName().equalsIgnoreCase(campusName))
                        {
                            AppState.selectedCampus = AppState.campuses.get(x);
                            break;
                        }
                    }

                    if (AppState.selectedCampus != null)
                    {

                        showHeader(AppState.selectedCampus.getName(), this);

                        // Marker, overlay and icon caches and the building lists are emptied so
                        // data from the previous campus is not reused for the new one.
                        AppState.markerCache.clear();
                        AppState.overlayCache.clear();
                        AppState.iconCache.clear();
                        AppState.buildingList.clear();
                        AppState.hallsByBuilding.clear();

                        // Persisting the serialized campus lets restoreSelectedCampus bring it
                        // back on a later launch.
                        PreferenceStore.getInstance().putString(IntentExtras.SELECTED_CAMPUS, AppState.selectedCampus.getSerialized());

                        // Markers reload the same way as in onMapReady: a search task in mode 2,
                        // otherwise the building set for the current mode.
                        if (mapMode == 2)
                        {
                            if (!AppState.campuses.isEmpty() && AppState.selectedCampus != null)
                            {
                                TabletMapsSearchTask task = new TabletMapsSearchTask(this);
                                task.execute();
                            }
                        }
                        else
                        {
                            loadBuildingsForMode(this, this, mapMode);
                        }

                    }
                }

            }
            break;
            case R.id.list_item_id:
            {
                // The row's tag is its building, which becomes the shared selection.
                AppState.selectedBuilding = (DiningHall) view.getTag();

                Marker marker = null;
                Iterator markerIterator = markerBuildings.entrySet().iterator();
                while (markerIterator.hasNext())
                {

                    Map.Entry entry = (Map.Entry) markerIterator.next();
                    marker = (Marker) entry.getKey();
                    DiningHall building = (DiningHall) entry.getValue();

                    // Buildings are matched by their toString text, ignoring case; marker is reset
                    // to null for each non-matching entry, so after the loop it is non-null only
                    // on a match.
                    if (building.toString().equalsIgnoreCase(AppState.selectedBuilding.toString()))
                        break;

                    marker = null;

                }

                if (marker != null)
                {
                    marker.showInfoWindow();
                    // The camera pans to the matched marker over 250 milliseconds while its info
                    // window opens.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 250, null);
                }

            }
            break;
            case R.id.header_maps_gps_button_id:
            case R.id.maps_gps_button_id:
            {
                // Nothing happens until the map is ready; the content description is switched so
                // accessibility services announce the action the next tap will perform.
                if (googleMap != null)
                {
                    if (googleMap.isMyLocationEnabled())
                    {
                        googleMap.setMyLocationEnabled(false);

                        findViewById(R.id.header_maps_gps_button_id).setContentDescription(getString(R.string.map_screen_gps_enable_button_string));

                        // Turning the location layer off clears overlays and requests the map
                        // again, which runs onMapReady again and so resets the camera and reloads
                        // markers.
                        overlays.clear();

                        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps_map_id);
                        mapFragment.onCreate(savedState);
                        mapFragment.getMapAsync(this);

                    }
                    else
                    {
                        googleMap.setMyLocationEnabled(true);

                        findViewById(R.id.header_maps_gps_button_id).setContentDescription(getString(R.string.map_screen_gps_disable_button_string));
                    }
                }

            }
            break;
            case R.id.maps_map_button_id:
            {
                // Map type 1 is the library's normal map and 2 its satellite map.
                if (googleMap != null)
                    googleMap.setMapType(1);

            }
            break;
            case R.id.maps_satellite_button_id:
            {
                if (googleMap != null)
                    googleMap.setMapType(2);

            }
            break;
            case R.id.popup_list_item_id:
            {
                // The tapped popup row's tag is the label that showOverflowMenu added, so it is
                // compared with the same string resources.
                if (headerWidget.isShowing())
                    headerWidget.dismiss();

                String label = (String) view.getTag();
                if (getString(R.string.choose_campus).equals(label))
                {
                    campusPending = false;

                    String[] items = new String[AppState.campuses.size()];
                    for (int x = 0; x < AppState.campuses.size(); x++)
                    {
                        items[x] = AppState.campuses.get(x).getName();
                    }

                    String defaultCampus = (AppState.selectedCampus != null) ? AppState.selectedCampus.getName() : null;
                    // The campus list preselects the current campus name when one is selected.
                    campusDialog = DialogFactory.createListDialog(this, items, getLayoutInflater(), this, null, defaultCampus);
                    campusDialog.show();

                }
                else if (getString(R.string.building_list).equals(label))
                {
                    AppState.selectedBuilding = null;

                    Intent intent = new Intent(this, TabletSearchBuildingScreen.class);
                    intent.putExtra(IntentExtras.tabletBuildingSearchText, false);
                    startActivity(intent);
                }
                else if (getString(R.string.map_overflow_menu_item_string).equalsIgnoreCase(label) || getString(R.string.satellite_overflow_menu_item_string).equalsIgnoreCase(label) || getString(R.string.hybrid_overflow_menu_item_string).equalsIgnoreCase(label))
                {
                    // Map-type choices are dropped while the map is not ready; a label other than
                    // map or satellite falls through to type 4, the library's hybrid map.
                    if (isMapReady())
                    {
                        if (getString(R.string.map_overflow_menu_item_string).equals(label))
                        {
                            googleMap.setMapType(1);
                        }
                        else if (getString(R.string.satellite_overflow_menu_item_string).equals(label))
                        {
                            googleMap.setMapType(2);
                        }
                        else
                        {
                            googleMap.setMapType(4);
                        }
                    }
                }

            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must be done
                                                       // before
                                                       // setContentView()
        setContentView(R.layout.screen_maps);

        // The buildings header section starts hidden on this screen.
        findViewById(R.id.buildings_header_id).setVisibility(View.GONE);

        title = getIntent().getStringExtra(IntentExtras.bannerTitle);
        title = (title == null) ? getString(R.string.maps) : title;

        sourceName = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
        // A missing mapType extra yields mode 2, the campus-wide view.
        mapMode = getIntent().getIntExtra(IntentExtras.mapType, 2);

        // The theme color is read before populateBuildingList below, which tints section headers
        // with it.
        themeColor = ThemeColors.getPrimaryTextColor(this);

        findViewById(R.id.header_maps_gps_button_id).setContentDescription(getString(R.string.map_screen_gps_enable_button_string));

        hideKeyboard();

        if (mapMode == 2)
        {
            // A campus already held in AppState takes priority; the stored preference is read only
            // when none is set.
            if (AppState.selectedCampus == null)
            {
                restoreSelectedCampus();
            }

            if (!AppState.campuses.isEmpty())
            {
                // With several campuses and none selected, the picker opens and the building list
                // is not built here; taps on its rows reach the dialog_list_item_id branch of
                // onClick.
                if (AppState.selectedCampus == null && AppState.campuses.size() > 1)
                {
                    showHeader(title, this);

                    String[] items = new String[AppState.campuses.size()];
                    for (int x = 0; x < AppState.campuses.size(); x++)
                    {
                        items[x] = AppState.campuses.get(x).getName();
                    }

                    campusDialog = DialogFactory.createListDialog(this, items, this, null, null);
                    campusDialog.show();
                }
                else
                {
                    // A single campus is selected automatically, so no picker is shown.
                    if (AppState.campuses.size() == 1)
                        AppState.selectedCampus = AppState.campuses.get(0);

                    if (AppState.selectedCampus != null)
                        showHeader(AppState.selectedCampus.getName(), this);

                    populateBuildingList();
                }
            }
            else
            {
                // While campuses are not loaded yet, the activity adds itself to
                // AppState.pendingActivities and shows only the banner title.
                AppState.pendingActivities.add(this);

                showHeader(title, this);
            }
        }
        else
        {
            // Modes other than 2 do not build the building list; they only settle the campus for
            // the header.
            if (AppState.campuses.size() == 1)
                AppState.selectedCampus = AppState.campuses.get(0);

            if (AppState.selectedCampus != null)
                showHeader(AppState.selectedCampus.getName(), this);

            // The static selection set is created only once and then reused by later screens.
            if (selectedBuildings == null)
            {
                selectedBuildings = new TreeSet(new NameComparator());
            }
        }

        searchText = (EditText) findViewById(R.id.search_text_id);
        searchText.setOnEditorActionListener(this);

        setHeaderButtonsVisible(true, false, true, true);

        ImageView searchButton = (ImageView) findViewById(R.id.search_button_id);
        searchButton.setOnClickListener(this);

        // A LightingColorFilter with multiplier black and addition 0 sets every color channel to
        // zero while keeping alpha, so the cancel icon is drawn solid black.
        ColorFilter filter = new LightingColorFilter(Color.BLACK, 0);
        Drawable icon = getResources().getDrawable(R.drawable.icon_action_cancel);
        icon.setColorFilter(filter);

        searchButton.setImageDrawable(icon);

        // Overlays are cleared on each creation, since the map is requested anew.
        overlays.clear();

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps_map_id);
        // The fragment's lifecycle is forwarded by hand; getMapAsync later calls onMapReady with
        // the map.
        mapFragment.onCreate(savedInstanceState);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // A dialog that reports its dismissal to this activity closes the screen, except when the
        // sidebar layout is in use.
        if (!isSidebarLayout())
            finish();
    }

    @Override
    public boolean onEditorAction(TextView editView, int actionId, KeyEvent event)
    {
        boolean queryUpdated = false;

        // Both the IME search action and action id 100 run a search; returning true consumes the
        // editor event.
        if (actionId == 100 || actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            queryUpdated = true;

            hideKeyboard();

            searchQuery = searchText.getText().toString();
            if (!HttpUtil.isBlank(searchQuery))
            {
                // The query is trimmed and lower-cased, so "  Library " becomes "library"; a blank
                // entry is kept unchanged and refreshBuildingList treats it as no query.
                searchQuery = searchQuery.trim().toLowerCase();
            }

            refreshBuildingList();

        }

        return queryUpdated;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // No list item click is handled; every id reaches the empty default branch.
        switch (view.getId())
        {
            default:
            {
                // do nothing
            }
            break;
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        // Low-memory and pause callbacks are passed on only once the fragment has been looked up.
        if (mapFragment != null)
            mapFragment.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (mapFragment != null)
            mapFragment.onPause();
    }

    /**
     * Clears the map and reloads markers through loadBuildingsForMode for the current mode; in
     * mode 2 this uses the location set rather than the search task that onMapReady starts.
     */
    public void onResetMap(View view)
    {
        if (isMapReady())
        {
            googleMap.clear();

            loadBuildingsForMode(this, this, mapMode);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // With accessibility enabled, TabletMapsFocusRunnable is scheduled on a one-thread
        // executor after layoutMode seconds, and the fragment's onResume is not forwarded from
        // this branch.
        if (accessibilityEnabled)
        {
            TabletMapsFocusRunnable runnable = new TabletMapsFocusRunnable(this);
            ScheduledExecutorService mgr = Executors.newSingleThreadScheduledExecutor();
            mgr.schedule(runnable, layoutMode, TimeUnit.SECONDS);
            // shutdown stops new tasks, but by default the already scheduled delayed task still
            // runs, after which the executor's thread ends.
            mgr.shutdown();
        }
        else
        {
            if (mapFragment != null)
                mapFragment.onResume();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Stop is forwarded like the other lifecycle callbacks, only while the fragment has been
        // found.
        if (mapFragment != null)
            mapFragment.onStop();
    }

}
