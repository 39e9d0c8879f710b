/*
 * Handles a tap on a building row. The DiningHall stored as the row's tag becomes
 * AppState.selectedBuilding, and then the fragment with id detail_Fragment is refreshed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

class BuildingItemClickListener implements View.OnClickListener {

    final BuildingListAdapter adapter;

    BuildingItemClickListener(BuildingListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The tag is rewritten by BuildingListAdapter.getView on every bind, so recycled rows
        // report their current building.
        AppState.selectedBuilding = (DiningHall)view.getTag();
        ((TabletSearchBuildingDetailFragment)adapter.screen.getFragmentManager().findFragmentById(R.id.detail_Fragment)).refresh();
    }
}
