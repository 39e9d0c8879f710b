/*
 * Closes the dialog when its positive button is pressed and ignores every other button.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class CoursesDialogClickListener implements DialogInterface.OnClickListener {
    final CoursesFragment fragment;

    CoursesDialogClickListener(CoursesFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
		case DialogInterface.BUTTON_POSITIVE: {
			dialog.dismiss();
			break;
		}
        default:
			break;
		}
    }
}
