/*
 * Dismisses the static modal dialog if one is set, then always calls the screen's
 * finishWithEnrollment.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

class CoReqDismissRunnable implements Runnable
{
	final TabletCoReqClassesScreen screen;
	
	CoReqDismissRunnable(TabletCoReqClassesScreen scrn)
	{
		screen = scrn;
	}

	@Override
	public void run()
	{
		if (TabletCoReqClassesScreen.modalDialog != null)
		{
			TabletCoReqClassesScreen.modalDialog.dismiss();
		}
		
		screen.finishWithEnrollment();
	}
}
