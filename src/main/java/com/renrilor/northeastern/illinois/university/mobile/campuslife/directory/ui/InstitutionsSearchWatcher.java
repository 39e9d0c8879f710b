package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.text.Editable;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdTextListener;

class InstitutionsSearchWatcher implements ThresholdTextListener {

    final InstitutionsScreen screen;

    InstitutionsSearchWatcher(InstitutionsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTextChanged(Editable changedText) {

        // is this the shortcut for entering a config url?

        String toMatch = changedText.toString();

        // Only exactly "###" opens the config URL dialog. Other text starting with "#", such as
        // "#" or "##", is ignored, so typing the shortcut never filters the list.
        if ("###".equals(toMatch)) {

            // show the config url entry dialog

            screen.modalDialog = DialogFactory.createDialog(screen, screen.getString(R.string.ok), screen.getString(R.string.cancel), screen.associationClickListener);
            screen.modalDialog.show();
        }

        // not a shortcut. Remember the search text and redraw the list

        else if (!toMatch.startsWith("#")) {
            // The search text is stored lowercased before the list is redrawn.
            screen.pendingUrl = changedText.toString().toLowerCase();
            screen.institutionsAdapter.notifyDataSetChanged();
        }
    }

}
