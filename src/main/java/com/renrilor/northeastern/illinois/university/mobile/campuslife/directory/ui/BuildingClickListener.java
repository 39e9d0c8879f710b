/*
 * Opens the building detail screen for a tapped list row. The row's item, cast to DiningHall, is
 * put in the shared AppState.selectedBuilding before the detail activity starts, so that screen
 * can read it. The visit is then tracked.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.DiningHall;
import com.b.a.tracking.Tracker;

class BuildingClickListener implements AdapterView.OnItemClickListener {
	final MapsScreen screen;
	BuildingClickListener(MapsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AppState.selectedBuilding = (DiningHall) parent.getItemAtPosition(position);
		screen.startActivity(new Intent(screen, BuildingDetailScreen.class));
		Tracker.getInstance().track(Tracker.MAPS_DETAIL);
		
	}
}
