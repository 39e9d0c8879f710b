/*
 * Supplies one fixed value to a TabColorizer: getIndicatorColor returns the columnCount given at
 * construction for every position, and the screen reference is only stored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class ColumnCountProvider implements TabColorizer {
    final int columnCount;
    final DirectoryScreen screen;

    ColumnCountProvider (DirectoryScreen screen, int columnCount){
        this.screen = screen;
        this.columnCount = columnCount;
    }

    @Override
    public int getIndicatorColor(int position) {
        return columnCount;
    }
}
