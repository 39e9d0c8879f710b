package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class ConsumingLongClickListener implements View.OnLongClickListener {
    final HomeScreen screen;

    ConsumingLongClickListener(HomeScreen screen) {
        this.screen = screen;
    }

    /**
     * Returning true consumes the long press, so no click or context menu follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
