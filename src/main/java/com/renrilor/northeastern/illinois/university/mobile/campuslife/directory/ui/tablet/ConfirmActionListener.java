/*
 * Runs the screen's multiple drop when the shared modal dialog's positive button is clicked, while
 * the negative and neutral buttons only close it. Clicks from any dialog other than the one in
 * modalDialog are ignored, and modalDialog is reset to null after each handled click.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen;
    ConfirmActionListener(TabletEnrollmentScreen screen) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: screen.dropMultiple();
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
