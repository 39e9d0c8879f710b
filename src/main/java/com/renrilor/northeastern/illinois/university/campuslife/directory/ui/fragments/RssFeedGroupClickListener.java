/*
 * Expandable-list group click listener that returns true for each group click; this marks the
 * click handled, so the list's default expand and collapse never runs.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

class RssFeedGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final RssFeedChildFragment fragment;

	RssFeedGroupClickListener(RssFeedChildFragment f) {
		fragment = f;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, final int groupPosition, long id) {
		// consume the click so groups do not collapse
		return true;
	}

}
