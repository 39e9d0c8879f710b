/*
 * Closes the shared ClassesScreen.dialog2 for any button and clears the reference. A click from
 * any other dialog is ignored, because nothing happens unless the source equals the stored dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class ClassesDismissListener implements DialogInterface.OnClickListener
{
	final ClassesScreen screen;
	
	ClassesDismissListener(ClassesScreen screen)
	{
		super();
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		if(dialog.equals(ClassesScreen.dialog2))
		{
			ClassesScreen.dialog2.dismiss();
			ClassesScreen.dialog2 = null;
		}
	}
}
