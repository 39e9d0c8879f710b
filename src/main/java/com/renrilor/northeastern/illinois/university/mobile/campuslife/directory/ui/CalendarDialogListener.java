/*
 * Handles the buttons of a dialog on CoursesAssignmentsDetailScreen. The positive button starts
 * AddAssignmentsToCalendarTask for the screen's first assignment, and the negative button only
 * dismisses the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.school.model.Assignment;

/**
 * For handling events in this screen.
 */
class CalendarDialogListener implements DialogInterface.OnClickListener {

    final CoursesAssignmentsDetailScreen screen;

    CalendarDialogListener(CoursesAssignmentsDetailScreen context) {
        screen = context;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        // Any other button, such as neutral, is ignored and leaves the dialog open.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                dialog.dismiss ();
            }
                break;
            case DialogInterface.BUTTON_POSITIVE: {                
                AddAssignmentsToCalendarTask calendarTask = new AddAssignmentsToCalendarTask(
                    screen);
                // Only assignments[0] is sent, wrapped in a one-element array, so the screen's
                // array must hold at least one entry.
                calendarTask.execute (new Assignment[]{this.screen.assignments[0]});                
                dialog.dismiss ();
            }
                break;

        }

    }
}
