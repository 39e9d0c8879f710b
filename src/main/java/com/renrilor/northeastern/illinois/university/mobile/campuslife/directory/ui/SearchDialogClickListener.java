/*
 * Dismisses the search screen's messageDialog and clears the field when a click comes from that
 * dialog; clicks from any other dialog are ignored.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

class SearchDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final EnrollmentSearchScreen screen;

    SearchDialogClickListener( EnrollmentSearchScreen enrollmentsearchscreen )
    {
        screen = enrollmentsearchscreen;
    }
    
    public void onClick( DialogInterface dialogInterface, int i )
    {
        if( dialogInterface.equals( screen.messageDialog ) )
        {
            screen.messageDialog.dismiss();
            screen.messageDialog = null;
        }
    }
}
