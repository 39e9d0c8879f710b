/*
 * Handles button clicks on a dialog shown by the maps screen. A click with code -1
 * (DialogInterface.BUTTON_POSITIVE) may open a campus picker listing each campus's display name,
 * and then closes the clicked dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

class TabletMapsDialogClickListener
	implements android.content.DialogInterface.OnClickListener
{

	TabletMapsDialogClickListener(TabletMapsScreen tabletmapsscreen)
	{
		screen = tabletmapsscreen;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		switch(i)
		{
		case -1: 
			// The picker opens only when campuses are loaded, none is selected yet and there are
			// at least two to choose from.
			if(!AppState.campuses.isEmpty() && AppState.selectedCampus == null && AppState.campuses.size() > 1)
			{
				String as[] = new String[AppState.campuses.size()];
				for(int j = 0; j < AppState.campuses.size(); j++)
					as[j] = AppState.campuses.get(j).getDisplayName();

				screen.campusDialog = DialogFactory.createListDialog(screen, as, screen, null, null);
				screen.campusDialog.show();
			}
			// Any other button code skips the whole case, so this listener leaves that dialog
			// open.
			dialoginterface.dismiss();
			return;
		}
	}

	final TabletMapsScreen screen;
}
