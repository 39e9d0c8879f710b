package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class DropSelectedListener implements DialogInterface.OnClickListener {
	final EnrollmentDetailScreen screen;

	DropSelectedListener(EnrollmentDetailScreen screen) {
		super();
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if(dialog.equals(screen.dialog4)) {
			screen.dialog4.dismiss();
			switch(which) {
				// user has confirmed
				case DialogInterface.BUTTON_POSITIVE :
					// Drops a fresh Course built from the screen's enrollment data, together with the
					// screen's corequisite section. When that section is null, no class number is
					// sent.
					com.school.model.ClassSection dropCourse = new com.school.model.ClassSection(screen.enrollment.getData());
					DropEnrollmentTask drop = new DropEnrollmentTask(screen, screen.dialog4, screen.url, dropCourse, screen.coreqRecord);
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
