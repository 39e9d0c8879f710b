/*
 * Handles a retry dialog. A click from the screen's current static modal dialog dismisses it and
 * clears the reference. Only the positive button in waitlist mode starts a new enrollment task. It
 * passes no section when auto-enroll items exist and the selected section otherwise. Outside
 * waitlist mode, the positive button just closes the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CoReqRetryClickListener implements DialogInterface.OnClickListener
{
	final TabletCoReqClassesScreen screen;
	
	CoReqRetryClickListener(TabletCoReqClassesScreen scrn)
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
					if (TabletCoReqClassesScreen.waitlistMode == true)
					{
						if (screen.autoEnrollItems.isEmpty() == false)
						{
							(new CoReqEnrollTask(screen, TabletCoReqClassesScreen.modalDialog, screen.sourceUrl, screen.sessionData, 
									TabletCoReqClassesScreen.waitlistMode, null)).execute();
						}
						else
						{
							(new CoReqEnrollTask(screen, TabletCoReqClassesScreen.modalDialog, screen.sourceUrl, screen.sessionData, 
									TabletCoReqClassesScreen.waitlistMode, screen.selectedItem)).execute();
						}
					}
					break;
				}
			}
			
			TabletCoReqClassesScreen.modalDialog = null;
		}
	}
}
