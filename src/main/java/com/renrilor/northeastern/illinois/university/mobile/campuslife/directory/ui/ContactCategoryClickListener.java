/*
 * Answers the shared AbstractScreen.dialog that WebAppBridge.addContactDetails attaches to the
 * header along with the saved contact's category. On the positive button it stores that category
 * as the selected scope, flags the directory to open on it, and opens the directory module. For
 * any button it dismisses and clears the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class ContactCategoryClickListener implements DialogInterface.OnClickListener
{
	final WebAppBridge bridge;
	final String category;
	
	ContactCategoryClickListener(WebAppBridge bridge, String category)
	{
		super();
		this.bridge = bridge;
		this.category = category;
	}
	
	public void onClick(DialogInterface dialog2, int which1)
	{
		if(dialog2.equals(AbstractScreen.dialog))
		{
			AbstractScreen.dialog.dismiss();
			switch(which1)
			{
			case -1:
				AppState.openDirectoryCategory = true;
				AppState.selectedScope = category;
				WebScreen.openModule(bridge.context, "DirectoryModule");
				break;
			}
			AbstractScreen.dialog = null;
		}
	}
}
