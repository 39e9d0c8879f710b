/*
 * When the click comes from dialog4, dismisses it, and on the positive button starts a drop of the
 * screen's enrollment with no corequisite. The dialog reference is cleared for either button.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class EnrollmentDropConfirmListener implements DialogInterface.OnClickListener {
	final EnrollmentDetailScreen screen;
	
	EnrollmentDropConfirmListener(EnrollmentDetailScreen screen) {
		super();
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if(dialog.equals(screen.dialog4)) {
			screen.dialog4.dismiss();
			switch(which) {
				// user has confirmed
				case DialogInterface.BUTTON_POSITIVE :
					// dialog4 is still set when it is passed here. The task replaces its copy with
					// its own wait dialog as soon as execute runs onPreExecute.
					DropEnrollmentTask drop = new DropEnrollmentTask(screen, screen.dialog4, screen.url, screen.enrollment, null);
					drop.execute();
					break;
				// user has cancelled	
				case DialogInterface.BUTTON_NEGATIVE :
					break;
			}
			screen.dialog4 = null;
		}	
	}
}
