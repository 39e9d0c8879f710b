/*
 * Closes the screen's current dialog, if one is set, then opens the enrollment screen; the shared
 * dialog reference itself stays set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class CoReqDismissRunnable implements Runnable
{
	final CoReqClassesScreen screen;

    CoReqDismissRunnable(CoReqClassesScreen coreqclassesscreen)
    {
        super();
        screen = coreqclassesscreen;
    }

    @Override
    public void run()
    {
        if(CoReqClassesScreen.dialog3 != null)
            CoReqClassesScreen.dialog3.dismiss();
        
        screen.openEnrollmentScreen();        
    }
    
}
