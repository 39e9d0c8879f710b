/*
 * Closes the add-to-calendar result alert when its positive button is pressed; any other button
 * index is ignored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class AddToCalendarDialogListener implements DialogInterface.OnClickListener {
    final AddAssignmentsToCalendarTask task;

    AddToCalendarDialogListener(AddAssignmentsToCalendarTask addAssignmentsToCalendarTask) {
        task = addAssignmentsToCalendarTask;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE, the OK button that showResult
            // sets.
            case -1:
                dialogInterface.dismiss();
                return;

            default:
                return;
        }

    }
}
