/*
 * Dialog click listener that closes the calendar result dialog when its positive button is
 * pressed; any other button falls through the switch and leaves the dialog open.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CalendarDismissClickListener implements DialogInterface.OnClickListener
{

    final AddAssignmentsToCalendarTask task;

    CalendarDismissClickListener(AddAssignmentsToCalendarTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch(which) {
            // Close the dialog.
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                break;
        }
    }
}
