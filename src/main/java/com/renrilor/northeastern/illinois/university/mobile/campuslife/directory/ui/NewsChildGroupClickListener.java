/*
 * Consumes every group click on the expandable list by returning true, so tapping a header never
 * expands or collapses its group.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

class NewsChildGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final NewsChildFragment fragment;

    NewsChildGroupClickListener(NewsChildFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }
}
