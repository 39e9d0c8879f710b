/*
 * On a positive click in the submit dialog, builds two ClassSection objects from
 * AppState.selectedSection and starts a DropClassTask with them and the screen's serviceUrl. The
 * matching static activeDialog is dismissed and cleared either way.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class ClassesDialogSubmitListener implements DialogInterface.OnClickListener {
    final EnrollmentClassesScreen screen;

    ClassesDialogSubmitListener(EnrollmentClassesScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(EnrollmentClassesScreen.activeDialog)) {
            EnrollmentClassesScreen.activeDialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // AppState.selectedSection must be set before this click because it is
                    // dereferenced without a check. course wraps its raw data, while section comes
                    // from the screen's own conversion.
                    ClassSection course = new ClassSection(AppState.selectedSection.getData());
                    ClassSection section = screen.toClassSection(AppState.selectedSection);
                    // activeDialog is read here, before it is set to null below, so the task
                    // receives the dismissed dialog rather than null.
                    new DropClassTask(screen, EnrollmentClassesScreen.activeDialog, screen.serviceUrl, course, section).execute();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;

            }
            EnrollmentClassesScreen.activeDialog = null;
        }
    }
}
