/*
 * On the positive button of the screen's current dialog, starts a co-requisite enrollment task for
 * the main section with the waitlist flag; other buttons only close the dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class CoReqEnrollClickListener implements DialogInterface.OnClickListener
{
	final CoReqClassesScreen screen;

    CoReqEnrollClickListener(CoReqClassesScreen coreqclassesscreen)
    {
        super();
        screen = coreqclassesscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton)
    {
        if (dialog.equals(CoReqClassesScreen.dialog3))
        {
            CoReqClassesScreen.dialog3.dismiss();

            switch(whichButton)
            {
                case -1:
                {

                    // With auto-enroll items present, no chosen section is passed; otherwise
                    // screen.selectedItem goes with the request.
                    if(!screen.autoEnrollItems.isEmpty())
                    {

                        new CoReqEnrollTask(screen, CoReqClassesScreen.dialog3, screen.baseUrl,
                                screen.sectionInfo, CoReqClassesScreen.waitlisted, null).execute();

                    }else
                    {
                        new CoReqEnrollTask(screen, CoReqClassesScreen.dialog3, screen.baseUrl,
                                screen.sectionInfo, CoReqClassesScreen.waitlisted, screen.selectedItem).execute();
                    }
                }

            }

            // Cleared only after the task has received the dialog reference.
            CoReqClassesScreen.dialog3 = null;
        }
    }
       
}
