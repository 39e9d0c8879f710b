/*
 * Answers the wait-list enrollment dialog of EnrollmentClassesScreen. On the positive button it
 * calls addClass, but only while AppState.selectedSection is set. Every handled click dismisses
 * and then clears the shared static activeDialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class ClassesDialogEnrollListener implements DialogInterface.OnClickListener {
    final EnrollmentClassesScreen screen;

    ClassesDialogEnrollListener(EnrollmentClassesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the dialog currently stored in activeDialog is handled, so stale or repeated clicks
        // fall through.
        if (dialog.equals(EnrollmentClassesScreen.activeDialog)) {
            EnrollmentClassesScreen.activeDialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A yes to joining the wait list adds the class (with the wait-list flag that
                    // confirmEnroll set).
                    if (AppState.selectedSection != null) {
                        screen.addClass();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

            }
            // Clearing after the switch means a second click on the same dialog no longer matches
            // and does nothing.
            EnrollmentClassesScreen.activeDialog = null;
        }
    }
}
