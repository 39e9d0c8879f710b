/*
 * Writes the toggle's checked state as the enabled flag of one sub-feed on the screen's module.
 * The key is the feed title bound by ModuleListAdapter.getView.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ToggleButton;

// Internal Class to handle events in the nested module sub-feed toggle button
class ModuleToggleListener implements View.OnClickListener {
    final String key;
    final ToggleButton toggle;
    final ModuleListAdapter adapter;

    ModuleToggleListener(ModuleListAdapter adapter, String key, ToggleButton toggle) {
        this.adapter = adapter;
        this.key = key;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view) {
        this.adapter.screen.module.setFeedEnabled(this.key, this.toggle.isChecked());
    }
}
