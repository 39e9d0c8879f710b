/*
 * Click handler that records a share tracking event and then shows a share dialog offering email
 * or text, plus a cancel button. The item choice goes to ShareOptionListener and cancel goes to
 * DismissOptionListener. Both receive this listener so they can reach the info screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.AlertDialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;

class InfoShareClickListener implements View.OnClickListener {

    final InfoScreen screen;

    InfoShareClickListener(InfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {

        Tracker.getInstance().track(Tracker.SHARE);
        new AlertDialog.Builder(screen)
                .setTitle(screen.getString(R.string.share_app_model_title))
                .setNegativeButton(screen.getString(R.string.cancel), new DismissOptionListener(this))
                .setItems(new String[]{screen.getString(R.string.email), screen.getString(R.string.text_string)}, new ShareOptionListener(this))
                .create().show();
    }
}
