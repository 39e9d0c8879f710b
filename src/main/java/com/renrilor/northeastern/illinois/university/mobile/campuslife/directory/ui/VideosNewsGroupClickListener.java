/*
 * Group click handler for the fragment's expandable list. Returning true for every group marks the
 * click as handled, so the list never opens or closes a group on tap.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Listener for clicks on a group.
 *
 */
class VideosNewsGroupClickListener implements ExpandableListView.OnGroupClickListener {

	final VideosNewsChildFragment fragment;

    VideosNewsGroupClickListener(VideosNewsChildFragment owner) {
		fragment=owner;
    }

	/* (non-Javadoc)
     * @see android.widget.ExpandableListView.OnGroupClickListener#onGroupClick(android.widget.ExpandableListView, android.view.View, int, long)
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }

}
