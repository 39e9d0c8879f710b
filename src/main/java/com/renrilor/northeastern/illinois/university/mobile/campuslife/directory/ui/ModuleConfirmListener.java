/*
 * Handles the buttons of the shared dialog held in AbstractScreen.dialog. A positive answer sets
 * the directory scope to the given category, raises the open flag and opens the directory module
 * from the bridge's context. After any button, the shared dialog reference is cleared.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class ModuleConfirmListener implements DialogInterface.OnClickListener
{
	//
	//Data members
	//
	
	final WebJsInterface bridge;final String category;
	ModuleConfirmListener(final WebJsInterface bridge, final String category){this.bridge = bridge;this.category=category;}
	
	//
	// OnClickListener interface
	//
	
	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{if(dialog.equals(AbstractScreen.dialog)){AbstractScreen.dialog.dismiss();
		
		// Reached only when the clicked dialog equals AbstractScreen.dialog; clicks from any other
		// dialog do nothing at all.
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
					// Both AppState fields are set before the module is opened.
					AppState.openDirectoryScope = true;
					AppState.directoryScope = category;
					WebScreen.openModule(bridge.context, "DirectoryModule");break;			
			default: break;
		}

		AbstractScreen.dialog = null;
}}
	
}
