/*
 * Dialog button listener that dismisses the dialog on any press; the which argument is never read,
 * so positive, negative and neutral buttons all behave alike.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed.
 */
class SupportOptionsDismissListener implements DialogInterface.OnClickListener
{
    final SideBarActivity activity;
	
	SupportOptionsDismissListener(SideBarActivity activity)
	{
                this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Simple dismiss.
		dialog.dismiss();
		
		return;
	}
}
