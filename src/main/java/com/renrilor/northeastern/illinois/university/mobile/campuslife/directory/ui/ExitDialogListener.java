/*
 * Answers the upgrade prompt. The positive button opens this app's store page through a market URI
 * built from Main.packageName; the negative button postpones the reminder. Both buttons then
 * dismiss the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.Main;

class ExitDialogListener implements DialogInterface.OnClickListener
{
    final SideBarActivity activity;
	
	ExitDialogListener(SideBarActivity activity) {
                this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				Intent upgradeIntent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=" +  Main.packageName));							
				
				activity.startActivity(upgradeIntent);
				
				dialog.dismiss();
				
				break;
			case DialogInterface.BUTTON_NEGATIVE:				
				activity.postponeUpgradeReminder();
				
				// User canceled, just get out of here.
				dialog.dismiss();					
				// Any other button, such as neutral, matches no case and leaves the dialog open.
				break;			
		}	
	}
}
