/*
 * Dialog button handler used as the cancel action of the share dialog built by the info share
 * listener; it only dismisses the dialog that was clicked.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class DismissOptionListener implements DialogInterface.OnClickListener {

    final InfoShareClickListener owner;

    DismissOptionListener(InfoShareClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
