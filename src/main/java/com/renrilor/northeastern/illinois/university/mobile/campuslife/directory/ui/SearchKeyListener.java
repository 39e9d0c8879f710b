/*
 * Key listener for the search field that, on the search or enter key, passes the field's text to
 * screen.parseDate, hides the keyboard and consumes the key. Any other key returns false, so
 * typing goes on as normal.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {

    final BuildingsSearchScreen screen;

    SearchKeyListener(BuildingsSearchScreen buildingsSearchScreen) {
        screen = buildingsSearchScreen;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
            screen.parseDate(screen.searchField.getText().toString());
            screen.hideKeyboard();
            // true stops the key from reaching the field, so enter adds no newline.
            flag = true;
        }
        return flag;
    }

}
