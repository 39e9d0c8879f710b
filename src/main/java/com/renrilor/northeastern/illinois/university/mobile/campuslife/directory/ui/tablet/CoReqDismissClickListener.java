/*
 * Dismisses the screen's static modal dialog and clears the reference, but only when the clicked
 * dialog is that same dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CoReqDismissClickListener implements DialogInterface.OnClickListener
{
	final TabletCoReqClassesScreen screen;
	
	CoReqDismissClickListener(TabletCoReqClassesScreen scrn)
	{
		screen = scrn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (dialog.equals(TabletCoReqClassesScreen.modalDialog))
		{
			TabletCoReqClassesScreen.modalDialog.dismiss();
			TabletCoReqClassesScreen.modalDialog = null;
		}
	}
}
