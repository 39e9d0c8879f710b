package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

// Internal class to handle events when the toggle button is clicked.
class ScreenToggleListener implements View.OnClickListener {
    final ToggleButton toggle;
    final ModuleManagementDetailScreen screen;

    ScreenToggleListener(ModuleManagementDetailScreen screen, ToggleButton toggle) {
        this.screen = screen;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view) {
        // ToggleButton flips its checked state before onClick runs, so this stores the new state.
        this.screen.module.setVisible(this.toggle.isChecked());

        // Refreshing rebinds each row, so the sub-feed toggles reread module.isVisible() and
        // become enabled or disabled to match.
        ListView list = (ListView) this.screen.findViewById(R.id.feedlist);
        // If there is no adapter to render the list object, there is no need to refresh.
        if (list.getAdapter() != null)
            ((ModuleListAdapter) list.getAdapter()).notifyDataSetChanged();
    }
}
