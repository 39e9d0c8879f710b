/*
 * Opens the category spinner when the search button is tapped, by calling performClick on it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {

    final TabletSearchBuildingListScreen screen;

    SearchButtonClickListener(TabletSearchBuildingListScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.categorySpinner.performClick();
    }
}
