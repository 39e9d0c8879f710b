/*
 * Confirms a class drop from the class screen's dialog: a positive click calls dropSelectedClass,
 * and every handled click dismisses and then clears the shared static activeDialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class ClassesDialogDropListener implements DialogInterface.OnClickListener {
    final EnrollmentClassesScreen screen;

    ClassesDialogDropListener(EnrollmentClassesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicks from any dialog other than the current activeDialog are ignored, and so are
        // clicks that come after it was cleared.
        if (dialog.equals(EnrollmentClassesScreen.activeDialog)) {
            EnrollmentClassesScreen.activeDialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    screen.dropSelectedClass();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

            }
            EnrollmentClassesScreen.activeDialog = null;
        }
    }
}
