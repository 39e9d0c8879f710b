/*
 * Closes the add-to-calendar result alert when its positive button is pressed; other buttons leave
 * it open.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final AddToCalendarTask task;

    DismissClickListener(final AddToCalendarTask task) {
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        switch (n) {
            // -1 is DialogInterface.BUTTON_POSITIVE.
            case -1: {
                dialogInterface.dismiss();
            }
        }
    }
}
