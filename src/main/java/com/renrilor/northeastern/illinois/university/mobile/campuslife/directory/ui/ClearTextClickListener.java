/*
 * Click handler that empties the given threshold edit text by clearing its editable buffer in
 * place, rather than replacing the text object.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;

class ClearTextClickListener implements View.OnClickListener {

    final InstitutionsScreen screen;
    final ThresholdEditText editText;

    ClearTextClickListener(InstitutionsScreen screen, ThresholdEditText editText) {
        this.screen = screen;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.getText().clear();
    }
}
