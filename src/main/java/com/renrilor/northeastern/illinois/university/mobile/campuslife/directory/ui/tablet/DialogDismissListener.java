/*
 * Dialog button handler that closes the dialog when the positive button is pressed and does
 * nothing for any other button.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final TabletCoursesScreen screen;
	
	DialogDismissListener(TabletCoursesScreen screen) {
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			dialog.dismiss();
			break;
		}
	}
}
