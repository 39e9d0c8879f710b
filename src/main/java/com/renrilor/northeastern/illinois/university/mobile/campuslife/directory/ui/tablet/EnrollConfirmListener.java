/*
 * Starts a drop request for the screen's selected class from the shared confirmation dialog,
 * acting only on clicks from the dialog held in modalDialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

/**
 * Confirms the drop of screen.selectedClass. The negative button discards the selection.
 */
class EnrollConfirmListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; EnrollConfirmListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                // With no selected class, the positive button does nothing beyond closing the
                // dialog.
                case DialogInterface.BUTTON_POSITIVE: if ( screen.selectedClass != null ) {
                    // The copy is stored in AppState.enrollCourse and then handed to the task with
                    // a null related section.
                    AppState.enrollCourse = new ClassSection(screen.selectedClass.getData());
                    // modalDialog still holds this dialog at this point, because the field is
                    // cleared only after the switch.
                    DropCourseTask task = new DropCourseTask(screen,TabletEnrollmentScreen.modalDialog,screen.serviceUrl,AppState.enrollCourse,null);
                    // Started on TaskBase's thread pool executor with no arguments.
                    task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,(Void)null);
                }
                    break;
                case DialogInterface.BUTTON_NEGATIVE: screen.selectedClass = null;
                    break;
            }
            // Cleared for every handled click, so later clicks from this dialog no longer match.
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
