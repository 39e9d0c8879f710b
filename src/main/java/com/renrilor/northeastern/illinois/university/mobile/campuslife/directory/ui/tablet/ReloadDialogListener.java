/*
 * Reloads the screen's enrollment data when the shared modal dialog's positive button is pressed,
 * hiding the progress indicator first. The other buttons only close the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen;
    ReloadDialogListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals( TabletEnrollmentScreen.modalDialog) ) {
            // Dismisses the passed dialog directly, which the check above has matched to
            // modalDialog.
            dialog.dismiss();
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: TabletEnrollmentScreen.setProgressVisible(screen,false);
                    screen.reloadEnrollment();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
            }
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
