/*
 * Lists the buildings of the campus picked on the maps screen. Once the activity exists, it builds
 * a name-sorted set of all those buildings and a sorted map from category name to name-sorted
 * sets. It then wires itself to header widgets that TabletSearchBuildingScreen exposes as static
 * fields. A present search field puts the screen in search mode, where searchBuildings fills the
 * list from a name filter; otherwise a spinner puts it in category mode. Both modes write
 * AppState.selectedBuilding and call refresh on the detail fragment found by id, so that fragment
 * must be in the same layout.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Left pane of TabletSearchBuildingScreen: the buildings of the selected campus, either by
 * category (picked from the header spinner) or by a name search. A tapped row becomes
 * AppState.selectedBuilding and the detail fragment is refreshed.
 */
public class TabletSearchBuildingListScreen extends Fragment {
    EditText searchField;
    ImageView searchButton;
    Spinner categorySpinner;
    TextView categoryLabel;
    ListView resultsList;
    TextView emptyView;
    /**
     * A TreeMap keeps category names in natural string order, and that order becomes the spinner's
     * order.
     */
    Map buildingsByCategory = new TreeMap();
    /**
     * Parallel to the spinner: spinner position i stands for categoryNames[i].
     */
    String[] categoryNames = new String[0];
    /**
     * Kept in NameComparator order; buildings the comparator ranks equal are kept only once.
     */
    private TreeSet allBuildings = new TreeSet(new NameComparator());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_building_search_list, container, false);
        resultsList = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(R.id.buildings_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buildings of the campus chosen on the maps screen, grouped by category name.
        TreeSet buildings = null;
        // The campus property "X-D-LOC" is the key into AppState.buildingsByLocation; with no
        // campus, or a blank key, both collections stay empty.
        if (AppState.selectedCampus != null && !HttpUtil.isBlank(AppState.selectedCampus.getProperty("X-D-LOC")))
            buildings = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getProperty("X-D-LOC"));
        if (buildings != null) {
            for (Iterator it = buildings.iterator(); it.hasNext();) {
                DiningHall building = (DiningHall) it.next();
                allBuildings.add(building);
                String category = building.getCategoryName();
                // Buildings without a category are grouped under the localized "buildings" string.
                if (HttpUtil.isBlank(category))
                    category = getString(R.string.buildings);
                if (!buildingsByCategory.containsKey(category))
                    buildingsByCategory.put(category, new TreeSet(new NameComparator()));
                ((TreeSet) buildingsByCategory.get(category)).add(building);
            }
        }
        // Taken after grouping, so array indices match the map's sorted keys.
        categoryNames = (String[]) buildingsByCategory.keySet().toArray(new String[0]);

        // These static header widgets must already be set by the host screen; a null search field
        // means category mode.
        searchField = TabletSearchBuildingScreen.searchText;
        searchButton = TabletSearchBuildingScreen.cancelButton;
        categorySpinner = TabletSearchBuildingScreen.buildingSpinner;
        categoryLabel = TabletSearchBuildingScreen.titleView;

        if (searchField != null) {
            // Search mode: the list follows the query typed in the header.
            searchField.setOnKeyListener(new SearchKeyListener(this));
            searchButton.setOnClickListener(new ClearBuildingSearchClickListener(this));
            // The no-data text set by showEmptyState is cleared at once, so before anything is
            // typed the pane shows an empty area rather than a message.
            showEmptyState();
            emptyView.setText("");
        } else if (categorySpinner != null) {
            // Category mode: the header label opens the category spinner.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.holo_simple_spinner_item, categoryNames);
            categorySpinner.setAdapter(adapter);
            // The category's first building is shown on each pick, except while the category of a
            // building opened from the map stays picked: that building stays shown.
            final BuildingSelectionListener selection = new BuildingSelectionListener(this);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Captures the selection at the moment the listener is made, before any pick
                // changes it.
                DiningHall opened = AppState.selectedBuilding;

                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    selection.onItemSelected(parent, view, position, id);
                    // Example: a building opened from the map is in "Dining". Picks of "Dining"
                    // keep it shown; the first pick of another category clears opened, so a later
                    // return to "Dining" shows that category's first building.
                    if (opened != null && ((TreeSet) buildingsByCategory.get(categoryNames[position])).contains(opened)) {
                        AppState.selectedBuilding = opened;
                        ((TabletSearchBuildingDetailFragment) getFragmentManager().findFragmentById(R.id.detail_Fragment)).refresh();
                    } else
                        opened = null;
                }

                public void onNothingSelected(AdapterView parent) {
                }
            });
            categoryLabel.setOnClickListener(new SearchButtonClickListener(this));
            // Defaults to the first category; the loop keeps the last category that contains the
            // selected building.
            int index = 0;
            if (AppState.selectedBuilding != null) {
                for (int i = 0; i < categoryNames.length; i++) {
                    if (((TreeSet) buildingsByCategory.get(categoryNames[i])).contains(AppState.selectedBuilding))
                        index = i;
                }
            }
            // With no categories, setSelection is skipped and the no-data message is shown.
            if (categoryNames.length > 0)
                categorySpinner.setSelection(index);
            else
                showEmptyState();
        }
    }

    final void showEmptyState() {
        resultsList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.no_building_data_found);
    }

    final void showResultList() {
        emptyView.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only search mode has a field whose window token can close the keyboard.
        if (searchField != null)
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Lists the buildings whose name contains the text, ignoring case, and shows the first one.
     */
    static void searchBuildings(TabletSearchBuildingListScreen screen, String text) {
        // A blank query shows the no-data message and leaves the current selection unchanged.
        if (HttpUtil.isBlank(text)) {
            screen.showEmptyState();
            return;
        }
        List<DiningHall> matches = new ArrayList<DiningHall>();
        for (Iterator it = screen.allBuildings.iterator(); it.hasNext();) {
            DiningHall building = (DiningHall) it.next();
            // Case-insensitive substring match on the trimmed query: "  lib " matches "Main
            // Library". Buildings with a null name never match.
            if (building.getName() != null && building.getName().toLowerCase().contains(text.trim().toLowerCase()))
                matches.add(building);
        }
        if (matches.isEmpty()) {
            screen.showEmptyState();
            return;
        }
        screen.showResultList();
        // Matches keep the name order of allBuildings.
        screen.resultsList.setAdapter(new BuildingListAdapter(screen, matches.toArray(new DiningHall[0])));
        // The first match is selected before refresh, so the detail pane always follows the top
        // row.
        AppState.selectedBuilding = matches.get(0);
        ((TabletSearchBuildingDetailFragment) screen.getFragmentManager().findFragmentById(R.id.detail_Fragment)).refresh();
    }
}
