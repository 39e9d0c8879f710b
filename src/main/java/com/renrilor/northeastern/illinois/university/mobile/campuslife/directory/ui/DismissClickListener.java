/*
 * Closes the result dialog of AddToCalendarTask when its OK button is pressed; any other button
 * does nothing here.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final AddToCalendarTask task;

    DismissClickListener(AddToCalendarTask calendarTask) {
        task = calendarTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                break;
        }
    }
}
