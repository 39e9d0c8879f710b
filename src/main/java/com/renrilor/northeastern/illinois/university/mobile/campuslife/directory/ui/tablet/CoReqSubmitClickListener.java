/*
 * Handles a submit dialog. A click from the screen's current static modal dialog dismisses and
 * clears it. The positive button starts an enrollment task for the selected section in the current
 * waitlist mode.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CoReqSubmitClickListener implements DialogInterface.OnClickListener
{
	final TabletCoReqClassesScreen screen;
	
	CoReqSubmitClickListener(TabletCoReqClassesScreen scrn)
	{
		screen = scrn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (dialog.equals(TabletCoReqClassesScreen.modalDialog))
		{
			TabletCoReqClassesScreen.modalDialog.dismiss();

			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					new CoReqEnrollTask(screen, TabletCoReqClassesScreen.modalDialog, screen.sourceUrl, screen.sessionData, 
						TabletCoReqClassesScreen.waitlistMode, screen.selectedItem).execute();
					break;
				}
			}
			
			TabletCoReqClassesScreen.modalDialog = null;
		}
	}
}
