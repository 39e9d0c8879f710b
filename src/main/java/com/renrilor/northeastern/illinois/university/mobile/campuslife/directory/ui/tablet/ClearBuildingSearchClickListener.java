/*
 * Clears the building search: it shows the empty state, empties the search field, and leaves the
 * empty view visible with no text.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class ClearBuildingSearchClickListener implements View.OnClickListener {

    final TabletSearchBuildingListScreen screen;

    ClearBuildingSearchClickListener(TabletSearchBuildingListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.showEmptyState();
        screen.searchField.setText("");
        screen.emptyView.setVisibility(View.VISIBLE);
        screen.emptyView.setText("");
    }
}
