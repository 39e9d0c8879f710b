/*
 * Routes the positive button of the shared modal dialog by screen mode: SC opens the shopping
 * cart, P opens the planner, and E or any other mode hides progress and exits. Other buttons only
 * close the dialog, and clicks from any dialog other than modalDialog are ignored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class ExitOrSaveDialogListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; ExitOrSaveDialogListener( TabletEnrollmentScreen screen ) {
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
                } else if ( screen.mode.equalsIgnoreCase("P") ) {
                    screen.showPlanner();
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
            // Cleared after every handled click so the next modal dialog can be registered.
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
