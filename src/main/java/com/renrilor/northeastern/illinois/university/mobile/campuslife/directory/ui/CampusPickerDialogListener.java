/*
 * Reacts to clicks from the campus list dialog held in MapsScreen.campusDialog, ignoring any other
 * dialog, and clears that static reference once the dialog is dismissed.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class CampusPickerDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final MapsScreen screen; 
	CampusPickerDialogListener(MapsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog.equals(MapsScreen.campusDialog)) {
			MapsScreen.campusDialog.dismiss();
			// A negative which is not a list index, so only list picks reach the campuses lookup.
			if (which>-1)
				Toast.makeText(screen, " got campus " + AppState.campuses.get(which), Toast.LENGTH_SHORT).show();
			
			MapsScreen.campusDialog = null;
		}
		
	}
}
