/*
 * Long-click handler owned by an assignments fragment. onLongClick returns true for every view, so
 * Android treats each long click as consumed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

class AssignmentsLongClickListener implements View.OnLongClickListener {

    final AssignmentsFragment fragment;

    AssignmentsLongClickListener(AssignmentsFragment owner) {
        fragment=owner;
    }

    @Override
    public boolean onLongClick(View v) {
        v.getId();
        return true; // consumes the long click

    }


}
