/*
 * Handles the buttons of the screen's confirm dialog: on the positive button it starts a
 * restricted-list task in drop mode, or an enrollment task otherwise, each with the selected
 * co-requisite section.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class CoReqConfirmClickListener implements DialogInterface.OnClickListener
{
	final CoReqClassesScreen screen;

    CoReqConfirmClickListener(CoReqClassesScreen coreqclassesscreen)
    {
        super();
        screen = coreqclassesscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        // Only the dialog currently held in CoReqClassesScreen.dialog3 is handled; clicks from any
        // other dialog are ignored.
        if(dialog.equals(CoReqClassesScreen.dialog3))
        {
            CoReqClassesScreen.dialog3.dismiss();
            switch(i)
            {
            // -1 is DialogInterface.BUTTON_POSITIVE; any other button just closes the dialog.
            case -1: 
                if(screen.isDropMode)
                {	
                    AppState.selectedCourse = new ClassSection(screen.sectionInfo.getData());
                    
                    new RestrictedListWrapper(screen,
                        CoReqClassesScreen.dialog3,
                        screen.baseUrl,
                        AppState.selectedCourse, screen.selectedItem).execute(); 
                }else
                {
                	 new CoReqEnrollTask(screen,
                		 CoReqClassesScreen.dialog3,
                         screen.baseUrl,
                         screen.sectionInfo, CoReqClassesScreen.waitlisted, screen.selectedItem).execute();                
                }
                break;
            }

            // Cleared only after the task is built, so the task still receives the dialog
            // reference.
            CoReqClassesScreen.dialog3 = null;
        }
    }
    
}
