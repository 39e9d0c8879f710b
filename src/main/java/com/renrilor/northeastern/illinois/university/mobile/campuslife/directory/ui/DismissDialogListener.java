/*
 * Dismisses and clears the detail screen's dialog4 when the click comes from that dialog,
 * whichever button was pressed; clicks from other dialogs are ignored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final EnrollmentDetailScreen screen;
	
	DismissDialogListener(EnrollmentDetailScreen screen) {
		super();
		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {
		if(dialog.equals(screen.dialog4)) {
			screen.dialog4.dismiss();
			screen.dialog4 = null;
		}		
	}
}
