/*
 * Ignores every button click, for dialogs whose buttons need no follow-up work.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

class CoReqNoOpClickListener implements DialogInterface.OnClickListener
{
	final TabletCoReqClassesScreen screen;
	
	CoReqNoOpClickListener(TabletCoReqClassesScreen scrn)
	{
		screen = scrn;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
