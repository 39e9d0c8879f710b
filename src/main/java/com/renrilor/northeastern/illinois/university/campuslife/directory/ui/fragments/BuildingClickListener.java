/*
 * Each list row gets its own listener that holds its hall. On click it stores the hall in the
 * static AppState.selectedBuilding field and then starts BuildingDetailScreen with an intent that
 * carries no extras.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BuildingDetailScreen;
import com.school.model.DiningHall;

class BuildingClickListener implements View.OnClickListener {

	final DiningHall building;
	final BuildingAdapter owner;
	
	BuildingClickListener(BuildingAdapter owner, DiningHall building) {
		this.owner = owner;
		this.building = building;
	}
	
	@Override
	public void onClick(View v) {
		// This must run before startActivity, because the hall travels only through this shared
		// field.
		AppState.selectedBuilding = building;
		Intent intent = new Intent(owner.fragment.getActivity(), BuildingDetailScreen.class);
		owner.fragment.getActivity().startActivity(intent);
	}

}
