/*
 * Acts on the positive button of the shared modal dialog. When the screen's static
 * waitlistRequired flag is set, it starts a wait-list request for the selected class; otherwise it
 * drops a copy of the candidate course. The negative button only closes the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;

class SaveDialogListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; SaveDialogListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                // The wait-list path takes precedence, so the candidate course is ignored while
                // the flag is set.
                case DialogInterface.BUTTON_POSITIVE: if ( TabletEnrollmentScreen.waitlistRequired ) {
                        AddWaitlistTask task = new AddWaitlistTask(screen,TabletEnrollmentScreen.modalDialog,screen.serviceUrl,
                                screen.selectedClass,TabletEnrollmentScreen.waitlistRequired);
                        task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,(Void)null);
                    } else if ( AppState.candidateCourse != null ) {
                        // The copy is stored in AppState.enrollCourse before the drop task
                        // receives it, with no related section.
                        AppState.enrollCourse = new ClassSection(AppState.candidateCourse.getData());
                        DropCourseTask task = new DropCourseTask(screen,TabletEnrollmentScreen.modalDialog,screen.serviceUrl,
                                AppState.enrollCourse,null);
                        task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,(Void)null);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
