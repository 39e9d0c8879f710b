/*
 * Click handler that opens a feedback email with the given title, an empty second argument and a
 * body footer describing the app and device.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Build;
import android.view.View;

class InfoFeedbackClickListener implements View.OnClickListener {

    final InfoScreen screen;
    final String title;

    InfoFeedbackClickListener(InfoScreen screen, String title) {
        this.screen = screen;
        this.title = title;
    }

    @Override
    public void onClick(View arg0) {
        // The body starts with blank lines for the user's message, followed by a divider and then
        // the app version, device name and SDK level, e.g. "OS: 28".
        screen.sendEmail(title, "", "\n\n\n\n_________________\n" +
                                    "App Version:" + screen.getVersionName() + "\n" +
                                    "Device: " + Build.DEVICE + "\n" +
                                    "OS: " + Build.VERSION.SDK_INT);
    }

}
