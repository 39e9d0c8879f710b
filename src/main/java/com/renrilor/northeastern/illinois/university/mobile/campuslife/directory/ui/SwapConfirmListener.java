/*
 * Handles the swap confirmation dialog: only the dialog stored in SwapScreen.currentDialog is
 * acted on; it is dismissed, the positive button starts a SwapEnrollTask for the saved add and
 * drop classes, and the shared reference is cleared.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class SwapConfirmListener implements DialogInterface.OnClickListener {
    final SwapScreen screen;

    SwapConfirmListener(SwapScreen screen) {
        this.screen = screen;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(SwapScreen.currentDialog)) {
            SwapScreen.currentDialog.dismiss();

            switch (which) {
                // BUTTON1 is the older name for the positive button.
                case DialogInterface.BUTTON1:

                    // The dialog passed here is replaced by the task's own progress dialog when
                    // its onPreExecute runs.
                    new SwapEnrollTask(screen, SwapScreen.currentDialog, screen.url, AppState.swapAddClass, false, AppState.swapDropClass, screen.newClass).execute();
                    break;

                default:
            }
            // Cleared after the task starts, so later clicks from this dialog fail the equals
            // check and are ignored.
            SwapScreen.currentDialog = null;
        }
    }
}
