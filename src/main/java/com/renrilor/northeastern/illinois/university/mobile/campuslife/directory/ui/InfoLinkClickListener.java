package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class InfoLinkClickListener implements View.OnClickListener {

    final InfoScreen screen;
    final String url;

    InfoLinkClickListener(InfoScreen screen, String url) {
        this.screen = screen;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // The stored URL is passed to openUrl on each click.
        screen.openUrl(url);
    }
}
