/*
 * Loads the term list and rebuilds the shared term state in AppState. Academic careers are filled
 * only when that map starts out empty. If neither the screen nor AppState has a term yet, it picks
 * one and then asks the activity to refresh courses for the screen's term. With no terms, it
 * dismisses the shared pending dialog, shows the empty panel and disables the navigation buttons.
 * Progress appears inline when skipAutoLoad is set; otherwise a static pending dialog is used,
 * shared with other code on the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermListTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Term;
import com.net.http.util.HttpUtil;

public class TermsLoadTask extends TermListTask {
	final TabletEnrollmentScreen screen;	
	private boolean showDialog;	
	/**
	 * This instance's error dialog; it is separate from the shared pendingDialog.
	 */
	private Dialog progressDialog;
	
	private TabletEnrollmentScreen activity;
		
	public TermsLoadTask(TabletEnrollmentScreen screen, TabletEnrollmentScreen activity, String baseUrl, boolean showAllTerms, boolean showDialog) {		
		super(baseUrl, showAllTerms);
		this.screen = screen;
		this.activity = activity;
		this.showDialog = showDialog;		
	}
	
	protected void showTerms(Term[] terms) {		
	    	
		if(activity.isFinishing()) return;
		
		if(  TabletEnrollmentScreen.skipAutoLoad ) {
        	activity.showProgress(false);
		} 

		if (terms != null && terms.length > 0) {
			
			// The flag is read once before the loop, so careers are added only when the map
			// started empty. Duplicate careers collapse into one key.
			boolean bCareer = AppState.academicCareers.isEmpty();
			for( Term term:terms) {				
				String termNo = term.getTermNo();
				String acdCareer = term.getAcadCareer();
				// The map keeps the last term for each number, while the list keeps every term
				// received, duplicates included.
				AppState.termMap.put(termNo, term);
				AppState.termList.add(term);
				if( bCareer && !HttpUtil.isBlank(acdCareer)) {
					AppState.academicCareers.put( acdCareer, acdCareer );
				}
			}
			
			// A term is chosen only when the screen has no term number and AppState has no current
			// term. The chosen term is the first one whose begin time is before now and whose end
			// time is at or after now. If none matches, index 0 is used.
			if (  HttpUtil.isBlank(screen.termNo) && null == AppState.currentTerm  ) {
				// Pick the term running today, else the first one
				int found = 0;
				for (int i = 0; i < terms.length; i++) {
					Term term = terms[i];
					long beginDate = term.getTermBeginDate();
					long endDate = term.getTermEndDate();
					long today = System.currentTimeMillis();
			if (beginDate < today && endDate >= today) {
						found = i;
						break;
					}
				}

				// Current and initial term start out as the same object.
				AppState.currentTerm = terms[found]; 
				AppState.initialTerm = AppState.currentTerm;
				screen.termNo = AppState.currentTerm.getTermNo();
			}
			
			
			// Courses are refreshed for the screen's term number whether it was just chosen or was
			// already set.
			this.activity.refreshCourse(screen.termNo);

		} else {
						
			// In this file, only this branch dismisses pendingDialog and resets skipAutoLoad.
			if (null != TabletEnrollmentScreen.pendingDialog && TabletEnrollmentScreen.pendingDialog.isShowing()) {
				TabletEnrollmentScreen.pendingDialog.dismiss();
			}
			TabletEnrollmentScreen.pendingDialog = null;			
			TabletEnrollmentScreen.skipAutoLoad = false;
			
			this.screen.titleText.setText("");
			if (null != this.activity.emptyMessageText) {
				this.activity.emptyMessageText.setText("                   " + this.screen.getString(R.string.enrollment_no_term_msg));
			}
			this.activity.emptyPanel.setVisibility(View.VISIBLE);
			// With no term available, the classes, planner, shopping-cart and overflow controls
			// are disabled.
			this.screen.findViewById(R.id.enrollment_classes_buttom_id).setEnabled( false );
			this.screen.findViewById(R.id.enrollment_planner_buttom_id).setEnabled( false );
			this.screen.findViewById(R.id.enrollment_shoppingcart_buttom_id).setEnabled( false );
			this.screen.findViewById(R.id.header_overflow_view_id).setEnabled( false );	
			if( TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString( IntentExtras.SETUP_KEY )))
				this.screen.requestSetup();
				

		}
	}

    protected void onPostExecute(Object result) {
    	
    	this.showTerms((Term[]) result);
		
    }
    
	@Override
	protected void onPreExecute() {
		this.activity.enrollmentDetailsPanel.setVisibility(View.GONE);		
    	// termMap and termList are cleared so showTerms rebuilds them from this load alone.
    	AppState.termList.clear();
    	AppState.termMap.clear();   	

    	// With skipAutoLoad the screen shows inline progress. Otherwise a shared dialog is created
    	// only when none is showing, so overlapping loads reuse one dialog.
    	if( TabletEnrollmentScreen.skipAutoLoad) {
    		this.activity.showProgress(true);
    	} else {			
			if ( null == TabletEnrollmentScreen.pendingDialog || !TabletEnrollmentScreen.pendingDialog.isShowing()) { 			
			TabletEnrollmentScreen.pendingDialog = DialogFactory.createProgressDialog(  this.screen, this.activity
    					.getString(R.string.please_wait), this.activity
    					.getString(R.string.enrollment_loading_msg));
				if (!TabletEnrollmentScreen.pendingDialog.isShowing()) {
					TabletEnrollmentScreen.pendingDialog.show();
				}
		}
      }

	}

	
	@Override		
	protected void onProgressUpdate(Object... progress) {
		// A null progress array is the error signal. If a dialog is already showing, no second one
		// is opened.
		if (progress == null) {
			
			if (!activity.isFinishing()) {		
				if (null == progressDialog || !progressDialog.isShowing()) {
				progressDialog = DialogFactory
							.createMessageDialog(this.activity, this.activity.getString( R.string.unable_enrollment_msg), this.activity
									.getString(R.string.close), null, null); 
					progressDialog.setOnDismissListener(this.activity);
					progressDialog.show();
				}
			}
		}
	}
}
