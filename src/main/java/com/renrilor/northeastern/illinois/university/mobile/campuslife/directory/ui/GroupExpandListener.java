/*
 * Records an expansion in the shared AppState.expandedGroups map by storing true under the group's
 * adapter title.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
	final SideBarActivity activity;
	
	GroupExpandListener(SideBarActivity activity)
	{
                this.activity = activity;
	}

	@Override
	public void onGroupExpand(int index) {
		// Remember which groups are expanded and collapsed...
		if(AppState.expandedGroups != null)
			AppState.expandedGroups.put((String) activity.adapter.getGroup(index), true);
	}
}
