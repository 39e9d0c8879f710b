/*
 * Answers every group tap on an ExpandableListView with true, ignoring the view, position and id
 * it receives, so each group keeps its current state; it holds the screen it was built with.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.widget.ExpandableListView;

class TabletCoursesGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final TabletCoursesScreen screen;

    TabletCoursesGroupClickListener(TabletCoursesScreen tabletCoursesScreen) {
        this.screen = tabletCoursesScreen;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        return true; // consume the click so groups are not expanded or collapsed
    }
}
