/*
 * Handles the drop confirmation dialog held in ClassesScreen.dialog2, acting only on clicks from
 * that dialog. The positive button starts a DropCourseTask for a copy of the current class, with
 * its related section if one is found. Every button clears dialog2 afterwards.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

class DropConfirmListener implements DialogInterface.OnClickListener
{
	final ClassesScreen screen;
	
	DropConfirmListener(ClassesScreen screen)
	{
		this.screen = screen;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if (dialog.equals(ClassesScreen.dialog2) ) 
        {
			ClassesScreen.dialog2.dismiss();
			
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					ClassSection c = new ClassSection(AppState.currentClass.getData());
					ClassSection relatedSection = screen.findRelatedClass(AppState.currentClass);
						
					// The dismissed dialog2 is passed as the task's progress dialog, and the
					// task's onPreExecute replaces it.
					DropCourseTask drop = new DropCourseTask(this.screen, ClassesScreen.dialog2, screen.serviceUrl, c, relatedSection);
					drop.execute();
	
					break;
				}
				case DialogInterface.BUTTON_NEGATIVE:
				{
					break;
				}
				case DialogInterface.BUTTON_NEUTRAL:
				{
					break;
				}
			}
			
			ClassesScreen.dialog2 = null;
		}
	}
}
