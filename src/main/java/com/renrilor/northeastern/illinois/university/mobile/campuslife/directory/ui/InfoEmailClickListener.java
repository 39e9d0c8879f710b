/*
 * Click handler that passes its stored address string to the info screen's dialPhone method each
 * time the view is clicked.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class InfoEmailClickListener implements View.OnClickListener {

    final InfoScreen screen;
    final String address;

    InfoEmailClickListener(InfoScreen screen, String address) {
        this.screen = screen;
        this.address = address;

    }

    @Override
    public void onClick(View view) {
        screen.dialPhone(address);
    }
}
