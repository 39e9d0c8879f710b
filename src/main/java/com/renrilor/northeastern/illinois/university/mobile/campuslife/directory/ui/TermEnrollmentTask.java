/*
 * Loads the current enrollments for the selected term on an EnrollmentScreen. onPreExecute empties
 * AppState.enrolledClasses, hides both empty views and shows progress. handleResult ends the
 * progress, then either refreshes owner.listAdapter or shows a no-classes message, and then picks
 * the next step. That step returns to the previous screen, opens a class detail or calls
 * owner.loadPlannerOrCart.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;

import java.util.List;

class TermEnrollmentTask extends CurrentEnrollmentsTask {

    final EnrollmentScreen screen;
    private boolean refresh;
    private EnrollmentScreen owner;
    /**
     * Per instance, so the one-dialog check covers only this task object.
     */
    private Dialog dialog;

    public TermEnrollmentTask(EnrollmentScreen enrollmentscreen, EnrollmentScreen enrollmentscreen1, String s,
                               String s1, boolean flag)
    {
        super(s, s1, flag);
        screen = enrollmentscreen;
        owner = enrollmentscreen1;
        refresh = flag;
    }
    
    protected void handleResult( List list )
    {
        // Nothing is touched once the owner is finishing, including the shared progress state.
        if( owner.isFinishing() )
            return;
        if( EnrollmentScreen.showInlineProgress )
            owner.showProgress( false );
        else
        if( EnrollmentScreen.progressDialog != null && EnrollmentScreen.progressDialog.isShowing() )
            EnrollmentScreen.progressDialog.dismiss();
        // The shared dialog and the inline flag are reset in every case, so the next load creates
        // a fresh dialog and shows progress through it instead of inline.
        EnrollmentScreen.progressDialog = null;
        EnrollmentScreen.showInlineProgress = false;
        screen.updateLayoutWeights();
        if( list != null && list.size() > 0 )
            owner.listAdapter.notifyDataSetChanged();
        else
        {
            owner.emptyView.setVisibility( View.GONE );
            if( owner.emptyMessage != null )
            {
                // A generic string is the fallback when no term is selected; otherwise the message
                // is the no-classes text, a space and the term description.
                String s = screen.getString( R.string.msg_no_enrollment_term );
                if( AppState.selectedTerm != null )
                    s = AppState.selectedTerm.getTermDescr();
                owner.emptyMessage.setText( screen.getString( R.string.msg_no_enrollment_classes ) + " " + s );
            }
            owner.emptySection.setVisibility( View.VISIBLE );
        }
        // The login check comes first, so it takes precedence over any class-detail hints; with
        // both hints blank the planner or cart load runs, and if either hint is set
        // openClassDetail receives both.
        if( EnrollmentScreen.requiresLogin && HttpUtil.isBlank( PreferenceStore.getInstance().getString( IntentExtras.authPassword ) ) )
            owner.returnToPreviousScreen();
        else
        if( HttpUtil.isBlank( screen.trackHint ) && HttpUtil.isBlank( screen.detailHint ) )
            owner.loadPlannerOrCart();
        else
            screen.openClassDetail( screen.trackHint, screen.detailHint );
    }

    protected void onPostExecute( Object obj )
    {
        handleResult( (List)obj );
    }

    protected void onPreExecute()
    {
        // Enrolled classes are cleared before the load, so the adapter cannot show the previous
        // term's rows.
        AppState.enrolledClasses.clear();
        owner.emptyView.setVisibility( View.GONE );
        owner.emptySection.setVisibility( View.GONE );
        if( EnrollmentScreen.showInlineProgress )
            owner.showProgress( true );
        else
        if( EnrollmentScreen.progressDialog == null || !EnrollmentScreen.progressDialog.isShowing() )
        {
            if( EnrollmentScreen.progressDialog == null )
                EnrollmentScreen.progressDialog = DialogFactory.createProgressDialog( screen, owner.getString( R.string.please_wait ), owner.getString( R.string.enrollment_loading_msg ) );
            if( !EnrollmentScreen.progressDialog.isShowing() )
                EnrollmentScreen.progressDialog.show();
        }
    }
    
    protected void onProgressUpdate( Object aobj[] )
    {
        // A null progress array is the failure signal.
        if( aobj == null && !owner.isFinishing() && (dialog == null || !dialog.isShowing()) )
        {
            dialog = DialogFactory.createMessageDialog( owner, owner.getString( R.string.unable_course_msg ), owner.getString( R.string.close ), null, null );
            dialog.setOnDismissListener( owner );
            dialog.show();
        }
    }
}
