/*
 * Confirmation handler for adding courses to the calendar. The positive button looks up the course
 * set stored under the title view's tag and hands it to an AddToCalendarTask as an array, and both
 * buttons dismiss the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.school.model.CourseInfo;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

import java.util.TreeSet;

class SyncDialogListener implements DialogInterface.OnClickListener {

	final TabletCoursesScreen screen;
	
	SyncDialogListener(TabletCoursesScreen screen) {
		this.screen = screen;
	}
	
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		
		case DialogInterface.BUTTON_POSITIVE:
			
			// A tag with no stored course set gives null, which skips the task while the dialog is
			// still closed.
			TreeSet<CourseInfo> events = AppState.coursesByTerm.get((String) screen.titleView.getTag());
	        
	        if (events != null) {
	            
	        	CourseInfo[] cis = events.toArray(new CourseInfo[0]);
	        	if (cis != null) {
	                
	        		new AddToCalendarTask(screen).execute(cis);
	            }
	        }
	        
	        dialog.dismiss();
	        break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}

}
