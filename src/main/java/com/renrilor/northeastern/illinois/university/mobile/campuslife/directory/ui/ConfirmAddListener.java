/*
 * Handles the confirmation dialog for adding a course section to the calendar: the positive button
 * starts an AddToCalendarTask with every course stored under the header title's tag, and both
 * buttons close the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.CourseInfo;

import java.util.TreeSet;

class ConfirmAddListener implements DialogInterface.OnClickListener {
    final CoursesScreen screen;

    ConfirmAddListener(CoursesScreen coursesScreen) {
        screen = coursesScreen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A tag with no stored section leaves nothing to add, and the dialog still closes.
                TreeSet section = (TreeSet) AppState.courseSections.get((String) screen.headerTitle.getTag());

                if (section != null) {
                    CourseInfo[] courses = new CourseInfo[0];
                    courses = (CourseInfo[]) section.toArray(courses);
                    if (courses != null) {
                        AddToCalendarTask addToCalendarTask = new AddToCalendarTask(screen);
                        addToCalendarTask.execute(courses);
                    }
                }
                // falls through to dismiss the dialog

            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
        }
    }
}
