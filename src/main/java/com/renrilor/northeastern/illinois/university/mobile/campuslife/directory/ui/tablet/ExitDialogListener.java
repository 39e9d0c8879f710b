/*
 * Leaves the enrollment screen when the shared modal dialog's positive button is pressed. In mode
 * SC it opens the shopping cart instead, while in mode E and every other mode it hides the
 * progress indicator and exits. The negative and neutral buttons only close the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; ExitDialogListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: if ( screen.mode.equalsIgnoreCase("E") ) {
                    TabletEnrollmentScreen.setProgressVisible(screen,false);
                    screen.exitScreen();
                } else if ( screen.mode.equalsIgnoreCase("SC") ) {
                    screen.showShoppingCart();
                } else {
                    TabletEnrollmentScreen.setProgressVisible(screen,false);
                    screen.exitScreen();
                }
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
