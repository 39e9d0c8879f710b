/*
 * Click handler that ignores every click; attaching it gives a view a listener that takes no
 * action.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class InfoNoOpClickListener implements View.OnClickListener {

    final InfoScreen screen;

    InfoNoOpClickListener(InfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // no op
    }
}
