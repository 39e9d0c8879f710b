/*
 * Closes the screen's current dialog and clears the shared reference to it, ignoring clicks from
 * any other dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class CoReqDismissClickListener implements DialogInterface.OnClickListener
{
	final CoReqClassesScreen screen;

    CoReqDismissClickListener(CoReqClassesScreen coreqclassesscreen)
    {
        super();
        screen = coreqclassesscreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int i)
    {
        if(dialog.equals(CoReqClassesScreen.dialog3))
        {
            CoReqClassesScreen.dialog3.dismiss();
            // Once cleared, later checks against dialog3 no longer match this dialog.
            CoReqClassesScreen.dialog3 = null;
        }
    }
    
}
