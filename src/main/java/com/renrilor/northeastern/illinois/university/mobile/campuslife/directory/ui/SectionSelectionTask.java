/*
 * Loads institution details for a term id on an EnrollmentScreen before the term list is loaded.
 * onPreExecute shows the shared EnrollmentScreen.progressDialog and creates it if needed. When the
 * result arrives, a login requirement with no stored password sends the owner back. A null
 * institution closes the dialog and disables the term spinner. Otherwise an EnrollmentTermTask
 * starts, and it goes on using the same dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.InstitutionDetailsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.Institution;

public class SectionSelectionTask extends InstitutionDetailsTask {
    
    final EnrollmentScreen screen;
    private String termId;
    private EnrollmentScreen owner;
    private boolean autoEnroll;
    private boolean forceReload;

    public SectionSelectionTask( EnrollmentScreen enrollmentscreen, EnrollmentScreen enrollmentscreen1, String s,
                                  boolean flag, boolean flag1 )
    {
        super(s);
        screen = enrollmentscreen;
        owner = enrollmentscreen1;
        termId = s;
        // The constructor's first flag becomes forceReload and the second becomes autoEnroll, and
        // both are passed to EnrollmentTermTask in that same order.
        autoEnroll = flag1;
        forceReload = flag;
    }
    
    protected void onSectionLoaded( Institution institution )
    {
        // The login check runs before the null check, so it wins even when the institution did
        // load.
        if( EnrollmentScreen.requiresLogin && HttpUtil.isBlank( PreferenceStore.getInstance().getString( IntentExtras.authPassword ) ) )
            owner.returnToPreviousScreen();
        else
        if( institution == null )
        {
            if( EnrollmentScreen.progressDialog != null && EnrollmentScreen.progressDialog.isShowing() )
                EnrollmentScreen.progressDialog.dismiss();
            // Clearing the field makes the next task create a new dialog.
            EnrollmentScreen.progressDialog = null;
            EnrollmentScreen.termSpinner.setEnabled( false );
        } else
        {
            new EnrollmentTermTask( screen, owner, termId, forceReload, autoEnroll ).execute();
        }
    }
    
    protected void onPostExecute( Object obj )
    {
        onSectionLoaded( (Institution)obj );
    }

    protected void onPreExecute()
    {
        if( EnrollmentScreen.progressDialog == null )
            EnrollmentScreen.progressDialog = DialogFactory.createProgressDialog( screen, owner.getString( R.string.please_wait ), owner.getString( R.string.enrollment_loading_msg ) );
        if( !EnrollmentScreen.progressDialog.isShowing() )
            EnrollmentScreen.progressDialog.show();
    }
    
    protected void onProgressUpdate( Object aobj[] )
    {
    }
}
