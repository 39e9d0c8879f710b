/*
 * Starts a building search with the search field's text when the search or enter key arrives, then
 * hides the keyboard.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {

    final TabletSearchBuildingListScreen screen;

    SearchKeyListener(TabletSearchBuildingListScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean ret = false;

        // Returning true consumes these keys; any other key returns false so the field handles it
        // normally.
        if(KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
            screen.searchButton.setVisibility(View.VISIBLE);
            TabletSearchBuildingListScreen.searchBuildings(screen, screen.searchField.getText().toString());
            screen.hideKeyboard();
            ret = true;
        }

        return ret;
    }
}
