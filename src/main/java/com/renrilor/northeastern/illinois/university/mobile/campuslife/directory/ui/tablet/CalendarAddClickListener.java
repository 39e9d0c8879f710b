package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.school.model.Assignment;

/**
 * Answers the add-to-calendar prompt. The negative button only closes it; the positive one starts
 * AddAssignmentsToCalendarTask with the fragment's first entry.
 */
class CalendarAddClickListener implements DialogInterface.OnClickListener
{
    final TabletCoursesDetailsFragment fragment;

    CalendarAddClickListener(TabletCoursesDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch(which) {

        case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;

        case DialogInterface.BUTTON_POSITIVE:

            // fragment.entries must hold at least one assignment, or building the array throws.
            AddAssignmentsToCalendarTask mAddToCalendarTask = new AddAssignmentsToCalendarTask(fragment);

            // Execute the task to add the event to the device calendar as an all day event.
            Assignment[] tasks = new Assignment[]{fragment.entries[0]};

            mAddToCalendarTask.execute(tasks);
            dialog.dismiss();
            break;
        }
    }
}
