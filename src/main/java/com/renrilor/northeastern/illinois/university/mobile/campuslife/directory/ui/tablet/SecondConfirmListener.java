/*
 * Enrolls the course through the screen when the shared modal dialog's positive button is clicked,
 * while negative and neutral only close it. Clicks from a dialog other than modalDialog are
 * ignored, and that field is reset to null after each handled click.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class SecondConfirmListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; SecondConfirmListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals( TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: screen.enrollCourse();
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
