/*
 * Records a collapse in the shared AppState.expandedGroups map by storing false under the group's
 * adapter title.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final SideBarActivity activity;
	
	GroupCollapseListener(SideBarActivity activity)
	{
                this.activity = activity;
	}

	@Override
	public void onGroupCollapse(int index) {
		// Remember which groups are expanded and collapsed ...
		if(AppState.expandedGroups != null)
			AppState.expandedGroups.put((String) activity.adapter.getGroup(index), false);		
	}
}
