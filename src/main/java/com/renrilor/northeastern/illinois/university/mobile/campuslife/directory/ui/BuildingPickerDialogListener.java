/*
 * Handles the buttons of the building picker dialog. On the positive button it may open a second
 * dialog asking for a campus, then dismisses the first dialog; other buttons do nothing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

class BuildingPickerDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final MapsScreen screen;
	BuildingPickerDialogListener(MapsScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if(!AppState.campuses.isEmpty()) {
				
				// The campus list appears only when no campus is chosen yet and there is more than
				// one; with a single campus nothing is asked here. The new dialog is kept in the
				// static MapsScreen.campusDialog, which CampusPickerDialogListener matches
				// against.
				if (AppState.selectedCampus==null && AppState.campuses.size()>1) { //ask for campus, if none selected
					String [] campusTitles = new String [AppState.campuses.size()];
					for (int i=0; i<AppState.campuses.size(); i++) 
						campusTitles[i] = AppState.campuses.get(i).getName();
					MapsScreen.campusDialog = DialogFactory.createListDialog(
							screen, 
							campusTitles, 
							screen, 
							null, 
							null);
					MapsScreen.campusDialog.show();
				}
			}
			dialog.dismiss();
			break;
		default:
			break;
		}

	}
}
