/*
 * Handles taps on side menu rows by reading the SideBarItem stored as the row view's tag. It then
 * picks one of three actions: logging out, opening the settings screen for a result, or clearing
 * the pending track and opening the item's menu entry.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
        final SideBarActivity activity;
	
	ChildClickListener(SideBarActivity activity)
	{
                this.activity = activity;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Attempt to retrieve the tag.
		SideBarItem sideBarItem = (SideBarItem)v.getTag();
		if(sideBarItem != null)
		{
			// Check if to do log out action.
			if(sideBarItem.key.equalsIgnoreCase(Tracker.LOGIN)) {
				activity.logout(true);
			} else if(sideBarItem.targetClass == SettingsScreen.class) {
				// Launch the settings screen.
				Intent in = new Intent(activity, SettingsScreen.class);
				in.putExtra(IntentExtras.bannerButtonLabel, activity.getString(R.string.back));
				// Request code 1 identifies this launch when the settings screen returns its
				// result to the activity.
				activity.startActivityForResult(in, 1);
			} else {
				activity.clearPendingTrack();				
				activity.openMenuItem(sideBarItem);
			}
		}
		
		// Every child click is reported as consumed, including a row whose tag is null and which
		// therefore did nothing.
		return true;
	}
}
