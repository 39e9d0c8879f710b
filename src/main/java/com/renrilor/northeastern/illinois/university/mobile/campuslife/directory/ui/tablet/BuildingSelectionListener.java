/*
 * Reacts to a category choice in the spinner. The category name at the chosen position keys
 * buildingsByCategory, and that TreeSet of buildings becomes the result list. A non-empty set also
 * selects its first building and refreshes the detail fragment, so the detail pane follows the
 * category.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.AdapterView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

import java.util.TreeSet;

class BuildingSelectionListener implements AdapterView.OnItemSelectedListener {

    final TabletSearchBuildingListScreen screen;

    BuildingSelectionListener(TabletSearchBuildingListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemSelected(AdapterView arg0, View arg1, int position, long arg3)
    {
        TreeSet buildings = (TreeSet) screen.buildingsByCategory.get(screen.categoryNames[position]);

        // The set's own ordering decides the list order and which building becomes list[0].
        DiningHall[] list = (DiningHall[]) buildings.toArray(new DiningHall[0]);

        // An empty set shows the empty state and leaves the current selection and list adapter as
        // they were.
        if(null == list || list.length <= 0)
            screen.showEmptyState();
        else {
            screen.showResultList();
            screen.resultsList.setAdapter(new BuildingListAdapter(screen, list));
            screen.categoryLabel.setText(screen.categoryNames[position]);

            AppState.selectedBuilding = list[0];
            ((TabletSearchBuildingDetailFragment)screen.getFragmentManager().findFragmentById(R.id.detail_Fragment)).refresh();
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0)
    {
        // Do nothing
    }
}
