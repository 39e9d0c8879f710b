/*
 * Handles the shared modal dialog's buttons by dropping the selected class together with the
 * related section that the screen finds for it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

/**
 * Drops the selected course with its matching related class section. The negative button clears
 * the selection.
 */
class EnrollSubmitListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; EnrollSubmitListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                // The course is a fresh copy built from the selected class's data, and the section
                // comes from findClassSection. Both go to DropCourseTask, unlike the single-course
                // drop, which passes a null section.
                case DialogInterface.BUTTON_POSITIVE: ClassSection course = new ClassSection(screen.selectedClass.getData());
                    ClassSection section = TabletEnrollmentScreen.findClassSection(screen,screen.selectedClass);
                    DropCourseTask task = new DropCourseTask(screen,TabletEnrollmentScreen.modalDialog,screen.serviceUrl,course,section);
                    // Started on TaskBase's thread pool with no arguments, since the task needs
                    // only what its constructor received.
                    task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,(Void)null);
                    break;
                case DialogInterface.BUTTON_NEGATIVE: screen.selectedClass = null;
                    break;
            }
            // Reset after any handled button so later clicks from this dialog no longer match.
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
