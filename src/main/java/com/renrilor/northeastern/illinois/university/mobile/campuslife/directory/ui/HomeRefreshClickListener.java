package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class HomeRefreshClickListener implements View.OnClickListener {
    final HomeScreen screen;

    HomeRefreshClickListener(HomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Any failure is printed and swallowed so a tap cannot crash the screen.
        try {
            this.screen.logoutOrChangeCampus(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
