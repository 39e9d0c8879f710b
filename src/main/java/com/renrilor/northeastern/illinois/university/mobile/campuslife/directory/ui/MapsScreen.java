package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ThresholdCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.MapActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MapInfoWindowAdapter;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * main maps screen, which can handle the following user interaction modes:
 *
 * Important Contacts (1): Shows the selected building marker,
 * 						touch opens the contact detail
 * Building List (2):	Shows all building markers for current campus
 * 						with touch for detail action
 * Building Detail (3):	Shows a given specific building marker
 * Phone Directory (4):	Shows a given specific building marker
 *
 */
public class MapsScreen extends MapActivity implements
        DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, ThresholdCallback,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback

        {

    /*
     * app instance data
     */
    String title;
    private String buttonLabel;
    int mapType;
    /**
     * Kept so the map fragment can be re-created with the same state later.
     */
    Bundle savedState;

    /*
     * map state
     */
    GoogleMap map;

    /**
     * Re-fetched when the GPS toggle reloads the map.
     */
    SupportMapFragment mapFragment; /* used to refresh map */

    ProgressDialog progressDialog;
    static Dialog campusDialog;

    /* shared marker cache, and associated reverse-lookup cache */
                Map markerCache = new HashMap();
                /**
                 * Reverse lookup from marker to building, used when an info window is tapped.
                 */
                Map markerBuildings = new HashMap();

    private DialogInterface.OnClickListener dialogClickListener = new CampusPickerDialogListener(this);

    /**
     * This set is static, so every MapsScreen shares it. It is created only by the contact and
     * detail modes. Once created it stays, but searches in building list mode read the campus
     * set instead.
     */
    static TreeSet buildingSet; /* non-campus mode building set */

    private void showOverflowMenu(View anchor) {
        // The overflow menu exists only in building list mode; any other mode ignores the tap.
        if (this.mapType == 2) {
            // A new popup is built on every tap, so the items always reflect the current campus
            // state.
            this.headerWidget = new MenuPopup(this);

            List menuItemNameList = new ArrayList();
            // don't allow campus picking if there is only one campus
            if (AppState.campuses.size() > 1) {
                menuItemNameList.add(getString(R.string.choose_campus));
            }
            // also allow transition to buildings list
            if (AppState.selectedCampus != null) {
                menuItemNameList.add(getString(R.string.building_list));
            }
            // The three map type entries are always offered.
            menuItemNameList.add(getString(R.string.map_overflow_menu_item_string));
            menuItemNameList.add(getString(R.string.satellite_overflow_menu_item_string));
            menuItemNameList.add(getString(R.string.hybrid_overflow_menu_item_string));
            String[] menuItemNames = (String[]) menuItemNameList.toArray(new String[0]);
            this.headerWidget.setItems(menuItemNames);

            this.headerWidget.showAnchored(anchor);
        }
    }

    void showTitleHeader(String title) {
        // when opened via the side bar show the plain header,
        // otherwise show the action header with a home button
        if (isSidebarLayout() &&
                getIntent().getBooleanExtra("routeViaSideBar", false)) {
            showHeader(title, this);
        }
        else {
            showActionHeader(title, getString(R.string.home), this);
        }
        // These header flags match the closed state set in toggleSearchBar.
        setHeaderButtonsVisible(true, false, true, true);
    }

    /*
     * search support
     */
    private void showSearchResults(List searchResults) {

        // Width is read on each search so a rotation is reflected in the next result list.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // Result taps go to BuildingClickListener; this class's onItemClick does nothing.
        BuildingClickListener clickListener = new BuildingClickListener(this);

        BuildingListAdapter results = new BuildingListAdapter(
                this,                // activity
                this,                // context
                R.layout.widget_list_item_6,    // layout
                R.id.list_text_id,    // text view id
                searchResults
        );

        // adjust screen layout (width) to current orientation
        LinearLayout searchResultContainer =
                (LinearLayout) findViewById(R.id.maps_search_results_id);

        // The results panel is half the screen width, for example 540 px on a 1080 px screen. It
        // is pinned to the right edge between the search bar and the footer; -1 is match-parent.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(screenWidth / 2, -1 /*LayoutParams.FILL_PARENT*/);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.maps_search_bar_id);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.maps_footer_id);
        searchResultContainer.setLayoutParams(layoutParams);

        ListView list = (ListView) findViewById(R.id.maps_search_list_id);
        list.setAdapter(results);
        list.setOnItemClickListener(clickListener);

        searchResultContainer.setVisibility(View.VISIBLE);

    }

    /**
     * filters buildings based on search text and list
     */
    private void filterBuildings(String text) {
        // Blank text leaves the current results exactly as they are.
        if (!HttpUtil.isBlank(text)) {
            // Pattern.quote makes the typed text match literally, so "." or "(" stand for
            // themselves. (?i) ignores case, and the leading and trailing .* are needed because
            // String.matches must match the whole title. For example, "lib" matches "Main
            // Library".
            String pattern = "(?i).*" + Pattern.quote(text) + ".*";
            TreeSet buildings;
            // Where the search looks: the shared buildingSet outside building list mode,
            // otherwise the selected campus's buildings. With no campus the search runs over an
            // empty set and shows an empty result list.
            if (this.mapType != 2 && buildingSet != null) {
                buildings = buildingSet;
            } else if (AppState.selectedCampus == null) {
                buildings = new TreeSet();
            } else {
                String campusCode = AppState.selectedCampus.getValue("X-D-LOC");
                buildings = (TreeSet) AppState.buildingsByLocation.get(campusCode);
                if (buildings == null) {
                    buildings = new TreeSet();
                }
            }
            List searchResults = new ArrayList();
            for (Iterator it = buildings.iterator(); it.hasNext();) {
                DiningHall b = (DiningHall) it.next();
                if (b.getTitle().matches(pattern)) {
                    searchResults.add(b);
                }
            }
            showSearchResults(searchResults);
        }
    }

    final void loadSelectedCampus() {
        // The stored string is what selectedCampus.serialize() wrote when a campus was picked. If
        // nothing is stored, the current selection is left as it is.
        String campusId = PreferenceStore.getInstance().getString(IntentExtras.campusId);
        if (campusId != null) {
            AppState.selectedCampus = new DiningHall(PreferenceStore.getInstance().getString(IntentExtras.campusId));
        }
    }

    private void toggleSearchBar() {
        View searchBar = findViewById(R.id.maps_search_bar_id);
        EditText searchText = (EditText) findViewById(R.id.maps_search_text_id);
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            // The text is cleared so the bar opens empty next time.
            searchText.getText().clear();
            hideKeyboard();
            setHeaderButtonsVisible(true, false, true, true);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            // The third header button stays hidden while the search bar is open and is restored
            // when it closes.
            setHeaderButtonsVisible(true, false, false, true);
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // Stale results from an earlier search are hidden when the bar opens.
            hideSearchResults();
        }
    }

    final void hideSearchResults() {
        LinearLayout searchResults = (LinearLayout) findViewById(R.id.maps_search_results_id);
        searchResults.setVisibility(View.GONE);
    }

    /*
     * protected utility methods
     */

    /**
     * determine whether map is ready to use
     *
     * @return true if map is initialized
     */
    final boolean isMapReady() {
        return this.map != null;
    }


    /* ======================== Callbacks ======================== */

    /*
     * ==== ctor/onCreate/menu steps ===
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView. The platform throws if a window feature is
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_maps);

        // hide the footer
        findViewById(R.id.maps_footer_id).setVisibility(View.GONE);

        findViewById(R.id.maps_gps_button_id).setOnClickListener(this);
        findViewById(R.id.maps_map_button_id).setOnClickListener(this);
        findViewById(R.id.maps_satellite_button_id).setOnClickListener(this);

        // make sure gps_button has enabled state
        findViewById(R.id.header_maps_gps_button_id).
                setContentDescription(getString(R.string.map_screen_gps_enable_button_string));

        /*
         * parse required params
         */

        // state init
        this.title = this.getIntent().getStringExtra(IntentExtras.bannerTitle);
        this.title = (this.title == null) ? getString(R.string.maps) : this.title;
        this.buttonLabel = this.getIntent().getStringExtra(IntentExtras.bannerButtonLabel);

        // instance data init, defaults to building list mode
        this.mapType = this.getIntent().getIntExtra(IntentExtras.mapType, 2);

        // clear keyboard state
        hideKeyboard();


        /*
         * handle modes
         */

        if (this.mapType == 2) {

            /*
             * BUILDING LIST mode: make sure state is loaded
             */

            // make sure the selected campus is loaded
            if (AppState.selectedCampus == null) {
                // A campus may be restored from preferences before the campus list itself is
                // loaded.
                loadSelectedCampus();
            }

            // make sure a title shows up in case there is no campus
            showTitleHeader(this.title);

            // An empty campus list means it has not loaded yet. The screen registers itself in
            // pendingScreens to be picked up once the list arrives.
            if (!AppState.campuses.isEmpty()) {
                // campus list is loaded, but no campus selected - ask user
                if ((AppState.selectedCampus == null) && (AppState.campuses.size() > 1)) {
                    showTitleHeader(this.title);

                    String[] campusNames = new String[AppState.campuses.size()];
                    for (int i = 0; i < AppState.campuses.size(); i++) {
                        campusNames[i] = AppState.campuses.get(i).getName();
                    }
                    campusDialog = DialogFactory.createListDialog(
                            this,
                            campusNames,
                            this,
                            null,
                            null);
                    campusDialog.show();
                }
                // cases we need to show the campus title header are campus already set or only one campus
                else {
                    // With exactly one campus it is selected automatically and no dialog is shown.
                    if (AppState.campuses.size() == 1) {
                        AppState.selectedCampus = AppState.campuses.get(0);
                    }
                    if (AppState.selectedCampus != null) {
                        showTitleHeader(AppState.selectedCampus.getTitle());
                    }
                }
            } else {
                // campus list is not loaded yet
                // flag that we're waiting
                AppState.pendingScreens.add(this);
            }

        } else {

            /*
             * contacts/detail modes: make sure the building set exists
             */

            if (MapsScreen.buildingSet == null) {
                // Ordered by NameComparator. It is created only once, then shared by all
                // instances.
                MapsScreen.buildingSet = new TreeSet(new NameComparator());
            }
        }

        /*
         * init search UI
         */
        EditText searchText = ((EditText) findViewById(R.id.maps_search_text_id));
        searchText.setOnEditorActionListener(this);

        // fix image color
        LightingColorFilter colorFilter = new LightingColorFilter(Color.BLACK, 0);
        ImageView clearButton = (ImageView) findViewById(R.id.maps_search_button_id);
        Drawable currentImage = getResources().getDrawable(R.drawable.icon_action_cancel);
        currentImage.setColorFilter(colorFilter);
        clearButton.setImageDrawable(currentImage);
        clearButton.setOnClickListener(this);

        // lastly, request the map be loaded and configured
        this.markerCache.clear();
        this.mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.maps_map_id);
        // cache the proper state
        this.savedState = savedInstanceState;
        // The saved instance state is kept in savedState so the GPS toggle can call onCreate on
        // the fragment again with the same state.
        this.mapFragment.onCreate(savedState);
        // The map is delivered later through onMapReady. Until then map stays null, and every map
        // call is guarded by a null check or isMapReady.
        this.mapFragment.getMapAsync(this);

    }


    /*
     * ==== life cycle methods ===
     */

    @Override
    protected void onPause() {
        super.onPause();

        if (this.mapFragment != null) {
            this.mapFragment.onPause();
        }
    }

    /*
     * resume the map, delayed via a refresh runnable when accessibility is enabled
     */
    @Override
    protected void onResume() {
        super.onResume();

        // With accessibility on, the resume work is deferred. It runs layoutMode seconds later on
        // a new single-thread scheduler, and this branch neither resumes the fragment nor hides
        // the results directly.
        if (accessibilityEnabled)
        {
            MapRefreshRunnable runnable = new MapRefreshRunnable(this);
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(runnable, layoutMode, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
        else
        {
            if (this.mapFragment != null) {
                this.mapFragment.onResume();
            }

            // Results are hidden on every resume so returning from another screen shows the plain
            // map.
            hideSearchResults();
        }
    }

    /*
     * ==== map support methods ===
     */

    /**
     * show a progress dialog and load the map data in the background
     */
    @Override
    public void onThresholdReached() {
        try {

            // kick off the load task
            this.progressDialog = ProgressDialog.show(
                    this,
                    this.getString(R.string.loading),
                    this.getString(R.string.loading),
                    true);

            // The dialog cannot be cancelled by the user and stays until dismissed elsewhere.
            this.progressDialog.setCancelable(false);

            new MapsLoadTask(this, this).execute();

        } catch (RuntimeException rtex) {
            // Errors are printed and swallowed, so a failed start leaves the screen without a
            // load.
            rtex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * load the markers for the given map mode
     */
    public void loadMapMode(Context map, View.OnClickListener clickListener, int mode) {

        TreeSet points;

        switch (mode) {

            /*
             * contacts mode
             *
             */
            case 1: {

                // With no selected building, or a blank title, the header title is an empty
                // string.
                String title = AppState.selectedBuilding == null ? "" : AppState.selectedBuilding.getTitle();
                title = HttpUtil.isBlank(title) ? "" : title;

                // Defaults to "back" when the intent supplied no button label.
                String buttonLabel = (this.buttonLabel == null) ? getString(R.string.back) : this.buttonLabel;
                showActionHeader(title, buttonLabel, this);

                // The shared set is emptied and refilled with only the selected building, so the
                // map shows a single marker. This relies on onCreate having created the set for
                // this mode.
                MapsScreen.buildingSet.clear();
                MapsScreen.buildingSet.add(AppState.selectedBuilding);

                points = MapsScreen.buildingSet;

                // load map overlay in background
                new MapMarkersTask(this).execute(new TreeSet[]{points});

                break;
            }
            /*
             * building list mode
             */
            case 2: {

                // confirm that the proper campus is set
                String campusCode = null;
                // With no campus, or a blank location code, no markers are loaded in this mode.
                if (AppState.selectedCampus != null) {
                    campusCode = AppState.selectedCampus.getValue("X-D-LOC");
                }

                if (!HttpUtil.isBlank(campusCode)) {
                    // set map traffic to only buildings for user-defined campus
                    points = (TreeSet) AppState.buildingsByLocation.get(campusCode);

                    // load map overlay in background
                    new MapMarkersTask(this).execute(new TreeSet[]{points});

                }

                break;
            }

            /*
             * building detail mode
             */
            case 3:

                // fall through: common setup with phone directory

                /*
             * phone directory mode
             */
            case 4: {

                // Modes 3 and 4 share this setup. Both expect selectedBuilding to be set before
                // the screen opens.
                showActionHeader(AppState.selectedBuilding.getTitle(), getString(R.string.back), this);

                MapsScreen.buildingSet.clear();
                MapsScreen.buildingSet.add(AppState.selectedBuilding);

                points = MapsScreen.buildingSet;

                // load map overlay in background
                new MapMarkersTask(this).execute(new TreeSet[]{points});

                break;
            }
        }
    }

    /*
     * ==== google maps listener interface implementation ===
     */

    @Override
    public void onMapReady(GoogleMap map) {
        // the activity may already be finishing when the map arrives;
        // proceed only when not done
        if (this.isFinishing()) {
            // If the activity is already finishing, the map is never stored, so the screen stays
            // "not ready".
            return;

        } else {

            this.map = map;

            /*
             * set options of map
             */

            // setup map listeners for interaction
            map.setInfoWindowAdapter(new MapInfoWindowAdapter(this.getLayoutInflater()));
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnMarkerDragListener(this);

            // map content description
            map.setContentDescription(this.getString(R.string.map));

            // recenter the map the proper place
            map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(38.887563, -77.019929),
                            4));

            // Building list mode loads data only when the campus list exists and a campus is
            // chosen. Otherwise nothing loads here; picking a campus in onClick runs the same
            // steps. Every other mode loads its markers directly.
            if (this.mapType == 2) {

                if (!AppState.campuses.isEmpty()) {
                    if (AppState.selectedCampus != null) {
                        // campus selected, so load its map data
                        new MapsResultTask(this).execute();
                    }
                }

            } else {

                // otherwise, just load map mode, on the view user selects
                loadMapMode(this, this, this.mapType);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // click info windows
        // get building associated with info window via marker

        try {
            // markerBuildings maps each marker back to its building. Markers without an entry do
            // nothing.
            DiningHall b = (DiningHall) this.markerBuildings.get(marker);
            if (b != null) {
                switch (this.mapType) {
                    // Contact mode sets selectedImportantNumber rather than selectedBuilding and tracks
                    // the event before starting the screen.
                    case 1: {
                        // open the contact detail screen with a back button
                        AppState.selectedImportantNumber = b;

                        Intent intent = new Intent(this, ImportantNoDetailScreen.class);
                        intent.putExtra(IntentExtras.bannerButtonLabel, this.getString(R.string.back));
                        intent.putExtra(IntentExtras.bannerTitle, this.getString(R.string.contact_detail));
                        Tracker.getInstance().track(Tracker.IMPORTANT_NUMBERS_DETAIL);
                        this.startActivity(intent);
                        break;
                    }
                    case 2: {
                        // full monty detail support
                        AppState.selectedBuilding = b;

                        Intent intent = new Intent(this, BuildingDetailScreen.class);
                        this.startActivity(intent);
                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);
                        break;
                    }
                    case 3: {
                        // full monty detail support
                        AppState.selectedBuilding = b;

                        Intent intent = new Intent(this, BuildingDetailScreen.class);
                        this.startActivity(intent);
                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);
                        break;
                    }
                    case 4: {
                        // full monty detail support
                        AppState.selectedBuilding = b;

                        Intent intent = new Intent(this, BuildingDetailScreen.class);
                        // Only phone directory mode passes selectorSkipAllOption to the detail
                        // screen.
                        intent.putExtra(IntentExtras.selectorSkipAllOption, true);
                        this.startActivity(intent);
                        Tracker.getInstance().track(Tracker.MAPS_DETAIL);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while opening a detail screen is printed and swallowed, so the tap
            // simply does nothing.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // returning false keeps the default marker click behavior
        return false;
    }

    /*
     * ==== button support methods ===
     */

    /**
     * clear map
     */
    public void onClearMap(View view) {
        if (this.isMapReady()) {
            this.map.clear();
        }
    }

    /**
     * reset map by clearing it and reloading proper traffic in proper mode
     */
    public void onResetMap(View view) {
        if (this.isMapReady()) {
            this.map.clear();
            // The markers are reloaded for the current mode after the map is reset.
            this.loadMapMode(this, this, this.mapType);
        }
    }

    /*
     * ==== on list item selected ===
     */

    @SuppressWarnings("rawtypes")
	@Override
    public void onItemClick(
            AdapterView parent,
            View view,
            int position,
            long id) {
        // no-op
    }

    /*
     * ==== activity completion callback ===
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog that reports its dismissal to this screen also closes the activity.
        this.finish();
    }

    /*
     * ======= click and keypress support =======
     */

    @SuppressWarnings("static-access")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.maps_search_button_id:
                toggleSearchBar();
                break;

            /*
             * header navigation and back buttons close the screen
             */
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;

            case R.id.header_search_view_id:
                // search magnifying glass, only when a campus was chosen
                if ((AppState.selectedCampus != null) && !AppState.selectedCampus.isPlaceholder()) {
                    startActivity(new Intent(this, BuildingsSearchScreen.class));

                } else {
                    // otherwise ask the user to select a campus first

                    Dialog choice = DialogFactory.createDialog(
                            this,
                            "",
                            this.getString(R.string.ok),
                            null,
                            new BuildingPickerDialogListener(this),
                            this.getString(R.string.please_select_campus_string));

                    choice.setCancelable(false);
                    choice.show();
                    ((View) choice.getWindow().findViewById(android.R.id.custom).getParent()).setMinimumHeight(0);
                }
                break;

            case R.id.header_overflow_view_id: {
                showOverflowMenu(view);
                break;
            }
            case R.id.dialog_list_item_id: {

                // campusDialog is static, so it is only dismissed when it is actually showing.
                if (MapsScreen.campusDialog.isShowing()) {
                    MapsScreen.campusDialog.dismiss();
                }

                // The tag holds the campus name. It is matched against the campus names ignoring
                // case, and the first match wins. If nothing matches, the previous selection is
                // kept, and the reload below still runs for that campus.
                String name = (String) view.getTag();
                if (!HttpUtil.isBlank(name)) {
                    for (int i = 0; i < AppState.campuses.size(); i++) {
                        String tName = AppState.campuses.get(i).getName();
                        if (tName.equalsIgnoreCase(name)) {
                            AppState.selectedCampus = AppState.campuses.get(i);
                            break;
                        }
                    }

                    if (AppState.selectedCampus != null) {

                        showTitleHeader(AppState.selectedCampus.getTitle());

                        // force full reload of new campus data
                        AppState.markerCache.clear();
                        AppState.buildingCache.clear();
                        AppState.routeCache.clear();
                        AppState.buildingList.clear();
                        AppState.hallsByBuilding.clear();

                        // set in prefs
                        PreferenceStore.getInstance().putString(
                                IntentExtras.campusId,
                                AppState.selectedCampus.serialize());

                        if (this.mapType == 2) {

                            if (!AppState.campuses.isEmpty()) {
                                if (AppState.selectedCampus != null) {
                                    // campus selected, so load its map data
                                    new MapsResultTask(this).execute();
                                }
                            }

                        } else {

                            // otherwise, just load map mode, on the view user selects
                            this.loadMapMode(this, this, this.mapType);
                        }
                    }
                }
                break;
            }

            case R.id.popup_list_item_id:

                if (headerWidget.isShowing()) {
                    headerWidget.dismiss();
                }

                String tag = (String) view.getTag();

                    // Tags are compared with the same strings that built the menu in
                    // showOverflowMenu.
                    if (getString(R.string.choose_campus).equals(tag)) {
                        String[] campusNames = new String[AppState.campuses.size()];
                        for (int i = 0; i < AppState.campuses.size(); i++) {
                            campusNames[i] = AppState.campuses.get(i).getName();
                        }
                        MapsScreen.campusDialog = DialogFactory.createListDialog(
                                this,
                                campusNames,
                                this,
                                null,
                                AppState.selectedCampus != null ? AppState.selectedCampus.getName() : null);
                        MapsScreen.campusDialog.show();
                    }
                    else if (getString(R.string.building_list).equals(tag)) {
                        startActivity(new Intent(this, BuildingScreenNew.class));
                    }
                    else if (getString(R.string.map_overflow_menu_item_string).equalsIgnoreCase(tag)) {
                        if (this.map != null) {
                            // GoogleMap map types: 1 is normal, 2 is satellite, 4 is hybrid.
                            this.map.setMapType(1);
                        }
                    }
                    else if (getString(R.string.satellite_overflow_menu_item_string).equalsIgnoreCase(tag)) {
                        if (this.map != null) {
                            this.map.setMapType(2);
                        }
                    }
                else if (getString(R.string.hybrid_overflow_menu_item_string).equalsIgnoreCase(tag)) {
                    if (this.map != null) {
                        this.map.setMapType(4);
                    }
                }
                break;

            case R.id.maps_gps_button_id:
                /*
                 * gps buttons toggle the my-location display
                 */
            case R.id.header_maps_gps_button_id:
                // Turning it off also re-fetches the fragment and requests the map again.
                // onMapReady then runs once more: it re-registers the listeners, recenters the
                // camera and reloads the markers for the current mode.
                if (this.map != null) {
                    if (this.map.isMyLocationEnabled()) {
                        // disable
                        this.map.setMyLocationEnabled(false);
                        // The content description always names the action the next tap will
                        // perform.
                        findViewById(R.id.header_maps_gps_button_id).
                                setContentDescription(getString(R.string.map_screen_gps_enable_button_string));
                        this.markerCache.clear();
                        // also reload the map fragment
                        this.mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.maps_map_id);
                        // cache the proper state
                        this.mapFragment.onCreate(this.savedState);
                        this.mapFragment.getMapAsync(this);
                    } else {
                        // enable
                        this.map.setMyLocationEnabled(true);
                        findViewById(R.id.header_maps_gps_button_id).
                                setContentDescription(getString(R.string.map_screen_gps_disable_button_string));
                    }
                }
                break;

            case R.id.maps_map_button_id:
                if (this.map != null) {
                    this.map.setMapType(1);
                }
                break;

            case R.id.maps_satellite_button_id:
                if (this.map != null) {
                    this.map.setMapType(2);
                }

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView keyView, int actionId, KeyEvent event) {
        // The event is null for plain IME actions, hence the check before reading the key code.
        if (actionId == 100 ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            String searchText = ((EditText) findViewById(R.id.maps_search_text_id)).getText().toString();
            filterBuildings(searchText);
            // Non-blank text closes the search bar and hands the query to BuildingsScreen. Blank
            // text returns false so default handling proceeds.
            if (!HttpUtil.isBlank(searchText)) {
                toggleSearchBar();
                Intent intent = new Intent(this, BuildingsScreen.class);
                intent.putExtra(IntentExtras.directorySearchText, searchText);
                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapFragment != null) {
            this.mapFragment.onLowMemory();
        }
    }

}
