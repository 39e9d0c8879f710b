/*
 * Handles clicks on the shared ClassesScreen.dialog2 and ignores every other dialog. On the
 * positive button it copies the selected course into AppState.courseToDrop and starts a
 * DropCourseTask for it. For any button it dismisses and clears the shared reference.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.ClassSection;

class ClassesConfirmListener implements DialogInterface.OnClickListener
{
	final ClassesScreen screen;
	
	ClassesConfirmListener(ClassesScreen screen)
	{
		super();
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		if(dialog.equals(ClassesScreen.dialog2))
		{
			ClassesScreen.dialog2.dismiss();
			switch(which)
			{
			// -1 is DialogInterface.BUTTON_POSITIVE.
			case -1:
				if(AppState.selectedCourse != null)
				{
					AppState.courseToDrop = new ClassSection(AppState.selectedCourse.getData());
					new DropCourseTask(screen, ClassesScreen.dialog2, screen.serviceUrl, AppState.courseToDrop, null).execute();
				}
				break;
			}
			ClassesScreen.dialog2 = null;
		}
	}
}
