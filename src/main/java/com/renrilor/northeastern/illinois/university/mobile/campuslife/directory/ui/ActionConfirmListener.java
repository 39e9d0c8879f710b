/*
 * Handles clicks on the detail screen's confirmation dialog held in dialog4. A positive click
 * starts enrollment, and either button dismisses the dialog and clears the reference.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class ActionConfirmListener implements DialogInterface.OnClickListener {
	final EnrollmentDetailScreen screen;
	
	ActionConfirmListener(EnrollmentDetailScreen screen) {
		super();
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Clicks from any dialog other than dialog4 are ignored.
		if(dialog.equals(screen.dialog4)) {
			screen.dialog4.dismiss();
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE :
					screen.startEnrollment();
					break;
				case DialogInterface.BUTTON_NEGATIVE :
					break;
			}
			screen.dialog4 = null;
		}		
	}
}
