/*
 * Gives every tab the same indicator value, the one passed at construction, whatever position the
 * tab strip asks about.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class FixedIndexProvider implements TabColorizer {
    final CoursesScreen screen;
    final int position;

    FixedIndexProvider(CoursesScreen coursesScreen, int currentPosition) {
        screen = coursesScreen;
        position = currentPosition;
    }

    @Override
    public int getIndicatorColor(int position) {
        return this.position;
    }
}
