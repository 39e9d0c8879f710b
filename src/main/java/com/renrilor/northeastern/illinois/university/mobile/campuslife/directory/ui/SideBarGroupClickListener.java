package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Keeps the notification and default-track group headers fixed. Returning true consumes the tap,
 * so the list neither expands nor collapses them.
 */
class SideBarGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SideBarActivity activity;
	
	SideBarGroupClickListener(SideBarActivity activity) {
                this.activity = activity;
	}

	/**
	 * Group entries must be Strings; a null group name throws at equals.
	 */
	@Override
	// The parent here is the list view.
	// The groupPosition tells us which group is clicked.
	public boolean onGroupClick(ExpandableListView parent, View groupView,
			int groupPosition, long id) 
	{
		// Get group name for tap handling.
		String group = (String) activity.adapter.getGroup(groupPosition);
		
		// Check for specific groups.
		if(group.equals(SideBarActivity.notificationTitle) || group.equals(SideBarActivity.defaultTrack))
		{
			// Stop further processing ...
			return true;
		}
		
		// Continue drawing the control ...
		return false;
	}
}
