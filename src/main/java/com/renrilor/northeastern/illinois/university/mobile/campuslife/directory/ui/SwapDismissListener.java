/*
 * Closes the swap dialog on any button: if the clicked dialog is the one in
 * SwapScreen.currentDialog, it is dismissed and the shared reference set to null; otherwise
 * nothing happens.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class SwapDismissListener implements DialogInterface.OnClickListener {
    final SwapScreen screen;


    SwapDismissListener(SwapScreen screen) {
        this.screen = screen;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(SwapScreen.currentDialog)) {
            SwapScreen.currentDialog.dismiss();
            SwapScreen.currentDialog = null;
        }
    }
}
