/*
 * Button handler for the info screen's logout dialog. Any button dismisses the dialog and clears
 * the screen's reference to it; only the positive button resets the session.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class InfoDialogClickListener implements DialogInterface.OnClickListener {

    final InfoScreen screen;

    InfoDialogClickListener(InfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Clicks coming from any other dialog are ignored.
        if (dialog.equals(screen.logoutDialog)) {

            screen.logoutDialog.dismiss();

            switch (which) {

                case DialogInterface.BUTTON_POSITIVE:

                    screen.resetSession();
                    break;

            }
            screen.logoutDialog = null;
        }
    }
}
