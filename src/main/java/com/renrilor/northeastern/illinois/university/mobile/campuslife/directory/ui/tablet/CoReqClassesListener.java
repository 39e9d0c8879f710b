/*
 * Handles the buttons of the co-requisite prompt that TabletEnrollmentScreen shows. It acts only
 * when the clicked dialog is the one held in the screen's static modalDialog, dismisses it, and
 * clears that field after the switch so a later dialog can take its place. On the positive button
 * it opens the co-requisite screen for the current candidate course.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;
import android.content.Intent;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class CoReqClassesListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen; CoReqClassesListener( TabletEnrollmentScreen screen ) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                // With no candidate course set, the positive button only closes the dialog and
                // clears the shared field.
                case DialogInterface.BUTTON_POSITIVE: if ( AppState.candidateCourse != null ) {
                    Intent intent = new Intent(screen,TabletCoReqClassesScreen.class);
                    intent.putExtra(IntentExtras.classEnroll,"A");
                    intent.putExtra(IntentExtras.bannerTitle,screen.getString(R.string.coreq_enrollment_title));
                    // The term number is added only when it is not blank, so otherwise the
                    // co-requisite screen gets no term extra.
                    if ( !HttpUtil.isBlank(screen.termNo) ) {
                        intent.putExtra(IntentExtras.classTermNo,screen.termNo);
                    }
                    intent.putExtra("track","CoRequisite");
                    // Request code 2013 comes back with the result, marking it as coming from the
                    // co-requisite screen.
                    screen.startActivityForResult(intent,2013);
                    Tracker.getInstance().track("CoRequisite");
                }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
