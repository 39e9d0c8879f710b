/*
 * Loads the term list for an EnrollmentScreen and fills its term spinner. onPreExecute hides the
 * empty view, empties AppState.termList and shows inline progress or the shared
 * EnrollmentScreen.progressDialog. When terms arrive, a default is picked if none was chosen, and
 * each term goes into termsByName, the spinner adapter and AppState.termList. The spinner then
 * selects termId's entry and owner.loadEnrollmentData continues; when none arrive, the spinner is
 * disabled and the empty section shown. The screen reference supplies termId, the spinner adapter
 * and most strings, and the owner supplies progress, views and the error dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.Term;

import java.util.HashMap;

public class EnrollmentTermTask extends TermListTask {

    private EnrollmentScreen owner;
    private boolean autoEnroll;
    /**
     * Per instance, unlike the static error dialogs of the cart and course tasks, so the
     * one-at-a-time check covers only this task object.
     */
    private Dialog dialog;
    final EnrollmentScreen screen;
    
    public EnrollmentTermTask( EnrollmentScreen enrollmentscreen, EnrollmentScreen enrollmentscreen1, String s,
                               boolean flag, boolean flag1 )
    {
        super(s, flag);
        screen = enrollmentscreen;
        owner = enrollmentscreen1;
        autoEnroll = flag1;
    }
    
    protected void onTermsLoaded( Term aterm[] )
    {
        if( !owner.isFinishing() )
        {
            // On success only the inline progress is hidden here; the shared progressDialog stays
            // up, and TermEnrollmentTask.handleResult is where it gets dismissed.
            if( EnrollmentScreen.showInlineProgress )
                owner.updateProgress( false );
            if( aterm != null && aterm.length > 0 )
            {
                EnrollmentScreen.termsByName = new HashMap();
                // Recorded before the loop, so academic careers go into termCache only when it was
                // empty at the start of this load.
                boolean flag = EnrollmentScreen.termCache.isEmpty();
                // A default term is picked only when the screen has no term id and no term is
                // selected yet.
                if( HttpUtil.isBlank( screen.termId ) && AppState.selectedTerm == null )
                {
                    // pick the term running now, or the first one if none is
                    int termIndex = 0;
                    do
                    {
                        if( termIndex >= aterm.length )
                        {
                            termIndex = 0;
                            break;
                        }
                        Term term = aterm[termIndex];
                        long beginDate = term.getTermBeginDate();
                        long endDate = term.getTermEndDate();
                        long now = (new java.util.Date()).getTime();
                        // The begin date must be before now and the end date may equal it; with
                        // terms [ended, running, future] the index is 1, and with no running term
                        // it falls back to 0.
                        if(beginDate < now && endDate >= now)
                            break;
                        termIndex++;
                    } while( true );
                    AppState.selectedTerm = aterm[termIndex];
                    AppState.currentTerm = AppState.selectedTerm;
                    screen.termId = AppState.selectedTerm.getTermNo();
                }
                // j ends as the spinner position of the first term whose number equals termId, or
                // 0 if none does; the count is read before the add, so with two existing entries
                // and a match on the first term, j is 2.
                int j = 0;
                int k = aterm.length;
                for( int l = 0; l < k; l++ )
                {
                    Term term1 = aterm[l];
                    String s = term1.getTermDescr();
                    String s1 = term1.getAcadCareer();
                    // Duplicate descriptions keep the term number of the last term with that
                    // description.
                    EnrollmentScreen.termsByName.put( s, term1.getTermNo() );
                    if( j == 0 && term1.getTermNo().equals( screen.termId ) )
                    {
                        j = screen.spinnerAdapter.getCount();
                    }
                    screen.spinnerAdapter.add( s );
                    if( flag && !HttpUtil.isBlank(s1))
                        EnrollmentScreen.termCache.put(s1, s1);
                    AppState.termList.add( term1 );
                }

                EnrollmentScreen.termSpinner.setSelection( j );
                owner.loadEnrollmentData();
            } else
            {
                if( EnrollmentScreen.progressDialog != null && EnrollmentScreen.progressDialog.isShowing() )
                    EnrollmentScreen.progressDialog.dismiss();
                EnrollmentScreen.progressDialog = null;
                // Clearing the flag makes later loads use the progress dialog instead of inline
                // progress.
                EnrollmentScreen.showInlineProgress = false;
                EnrollmentScreen.termSpinner.setEnabled( false );
                owner.emptyView.setVisibility( View.GONE );
                if( owner.emptyMessage != null )
                {
                    String s2 = screen.getString( R.string.msg_no_enrollment_term );
                    s2 = screen.getString( R.string.enrollment_no_term_msg );
                    owner.emptyMessage.setText( s2 );
                }
                owner.emptySection.setVisibility( View.VISIBLE );
                if( EnrollmentScreen.requiresLogin && HttpUtil.isBlank( PreferenceStore.getInstance().getString( IntentExtras.authPassword ) ) )
                    owner.returnToPreviousScreen();
            }
        }
    }
    
    protected void onPostExecute( Object obj )
    {
        onTermsLoaded( (Term[]) obj );
    }

    protected void onPreExecute()
    {
        owner.emptyView.setVisibility( View.GONE );
        AppState.termList.clear();
        if( EnrollmentScreen.showInlineProgress )
            owner.updateProgress( true );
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
        if( aobj == null && !owner.isFinishing() )
            if( dialog == null || !dialog.isShowing() )
            {
                dialog = DialogFactory.createMessageDialog( owner, owner.getString( R.string.unable_enrollment_msg ), owner.getString( R.string.close ), null,
                                         null );
                dialog.setOnDismissListener( owner );
                dialog.show();
            }
    }
}
