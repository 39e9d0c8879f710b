/*
 * Consumes every tap on a group header by returning true, so the expandable news list never
 * toggles a group from a header touch.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

class NewsGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final DashboardNewsFragment fragment;

	NewsGroupClickListener(DashboardNewsFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		return true;
	}

}
