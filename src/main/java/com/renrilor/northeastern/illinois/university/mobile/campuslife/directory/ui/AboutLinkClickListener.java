/*
 * Click handler that reads a URL from the app's string resources at click time and asks the info
 * screen to open it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class AboutLinkClickListener implements View.OnClickListener {

    final InfoScreen screen;

    AboutLinkClickListener(InfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openUrl(screen.getResources().getString(R.string.dub_labs_url));
    }
}
