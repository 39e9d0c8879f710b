/*
 * Both buttons of the shared modal dialog record the selected class and its related section as
 * pending in AppState and mark the screen as returning from another activity. The positive button
 * then opens the shopping cart and the negative one opens the enrollment search screen. Each of
 * these steps runs only when an institution is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;
import android.content.Intent;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentSearchScreen;

class SearchPromptListener implements DialogInterface.OnClickListener {
    final TabletEnrollmentScreen screen;
    SearchPromptListener(TabletEnrollmentScreen screen) {
        this.screen = screen;
    }
    public void onClick( DialogInterface dialog, int which ) {
        if ( dialog.equals(TabletEnrollmentScreen.modalDialog) ) {
            TabletEnrollmentScreen.modalDialog.dismiss();
            switch ( which ) {
                case DialogInterface.BUTTON_POSITIVE: AppState.pendingCourse = screen.selectedClass;
                    AppState.pendingSection = TabletEnrollmentScreen.findClassSection(screen,screen.selectedClass);
                    // Set in both branches, before any navigation.
                    TabletEnrollmentScreen.returnedFromActivity = true;
                    // Without an institution, the pending course and section are still stored, but
                    // no screen opens.
                    if ( AppState.institution != null ) {
                        screen.showShoppingCart();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE: TabletEnrollmentScreen.returnedFromActivity = true;
                    AppState.pendingCourse = screen.selectedClass;
                    AppState.pendingSection = TabletEnrollmentScreen.findClassSection(screen,screen.selectedClass);
                    if ( AppState.institution != null ) {
                        // Request code 2003 marks this search's result when it comes back, and
                        // cleartop false is passed to the search screen as an extra.
                        Intent intent = new Intent(screen,EnrollmentSearchScreen.class);
                        intent.putExtra(IntentExtras.bannerTitle,screen.getString(R.string.enrollment_search_title));
                        intent.putExtra("track","Enrollment Search");
                        intent.putExtra("cleartop",false);
                        screen.startActivityForResult(intent, 2003);
                    }
                    break;
            }
            TabletEnrollmentScreen.modalDialog = null;
        }
    }
}
