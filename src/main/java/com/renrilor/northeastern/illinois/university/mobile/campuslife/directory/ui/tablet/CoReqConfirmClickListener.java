/*
 * Handles the confirm dialog's buttons, acting only when the click comes from the screen's current
 * static modal dialog, which it dismisses and then clears. The positive button starts an
 * enrollment task. It passes no section when auto-enroll items exist and the selected section
 * otherwise.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CoReqConfirmClickListener implements DialogInterface.OnClickListener
{
	final TabletCoReqClassesScreen screen;
	
	CoReqConfirmClickListener(TabletCoReqClassesScreen scrn)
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
					if (screen.autoEnrollItems.isEmpty() == false)
					{
						new CoReqEnrollTask(screen, TabletCoReqClassesScreen.modalDialog, screen.sourceUrl, screen.sessionData, 
							TabletCoReqClassesScreen.waitlistMode, null).execute();					
					}
					else
					{
						new CoReqEnrollTask(screen, TabletCoReqClassesScreen.modalDialog, screen.sourceUrl, screen.sessionData, 
							TabletCoReqClassesScreen.waitlistMode, screen.selectedItem).execute();
					}
					break;
				}
			}
			TabletCoReqClassesScreen.modalDialog = null;
		}
	}
}
