/*
 * Runs one page of a class search and merges the results into screen.items. Page 1 shows a modal
 * progress dialog, replaces the list and selects the first result. Later pages show the list
 * footer, append results up to the paging cap, and select the item at the screen's page offset.
 * The selected item's details are shown. On page 1, a warning is shown when there are 50 or more
 * results in total. A null or empty result opens a no-results dialog. A missing setup key, when
 * authentication is required, sends the user to setup instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CourseSearchTask extends SearchTask {

/**
 * The dialog field is static, so all instances share it. A page-1 search therefore dismisses
 * whatever an earlier search left showing, including the too-many-results message.
 */
private static Dialog progressDialog = null;
private boolean showProgress;
private TabletEnrollmentScreen screen;
private int pageNumber3 = 1;

public CourseSearchTask( TabletEnrollmentScreen screen, String baseUrl, String term, boolean show, int pNumber) {	
	super(baseUrl, show, pNumber);
	this.screen= screen; this.showProgress = show;
	this.pageNumber3 = pNumber;
}

protected void showResults(List results) { 
	
	// Nothing happens once the activity is finishing, and loadingMore is then left unchanged.
	if(screen.isFinishing()) return;
	
	//dismiss progress.
	if( this.pageNumber3 > 1 ) {
		this.screen.setFooterVisible(false);
	} else {
		if(null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}	
		progressDialog = null;
		
	}
	
	if( TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString( IntentExtras.SETUP_KEY )))
	{
		screen.requestSetup();
	} else if ((results != null) && (results.size()>0)) {

		int maxSearchClass = DateFormatter.getMaxResultsWhenPaging();
		if( this.pageNumber3 == 1) {
			// The total is taken from the first page only; later pages do not change it.
			this.screen.totalCount = this.totalResults;
		}

		if( this.pageNumber3 > 1 ) {
			
			for(Iterator i = results.iterator(); i.hasNext();) {
				ClassSection section =  (ClassSection) i.next();				
				// Appending stops at the cap. For example, with a cap of 100, 90 items already
				// present and 20 fetched, only 10 are added.
				if( screen.items.size() >= maxSearchClass) {
					break;
				}  
				screen.items.add( section);				
			}			
		} else {
			screen.items = new ArrayList(results);
		}
		this.screen.searchAdapter.notifyDataSetChanged();
		
		int initialPos = 0;
		
		//Maintain ListView position 
		if( this.pageNumber3 > 1 ) {
			
			// A result of -1 means there is no position to restore, so the selection stays at
			// index 0.
			int scroll_pos = this.screen.pageOffset( this.screen.items.size() );

			if( -1 != scroll_pos && null != this.screen.searchList) {   	 
				initialPos = scroll_pos;
				this.screen.searchList.setSelection(initialPos);
			}

		}	
		
		
		// The first result on page 1, or the restored position on a later page, becomes both the
		// selected class and the one whose details are shown.
		this.screen.selectedClass =   (ClassSection)this.screen.items.get(initialPos);				
		this.screen.showClassDetails( (ClassSection)this.screen.items.get(initialPos) );
		
		
		if( this.totalResults >= 50 && this.pageNumber3 == 1) {
			progressDialog = DialogFactory.createMessageDialog(this.screen, this.screen.getString( R.string.msg_too_many_search_result),  this.screen.getString(R.string.close), null, null);
			progressDialog.show();
		}

	} else {
		TabletEnrollmentScreen.modalDialog = DialogFactory.createMessageDialog(this.screen,
				this.screen.getString(R.string.msg_enrollment_course_no_results), this.screen
						.getString(R.string.close), null,this.screen.okListener);
		TabletEnrollmentScreen.modalDialog.show();			

	}
	// Clearing loadingMore allows the next page to be requested.
	this.screen.loadingMore = false;
}

@Override
protected void onPostExecute(Object result) {
	this.showResults((List) result);	
}

@Override
protected void onPreExecute() {
	if( this.pageNumber3 > 1 ) {
		this.screen.setFooterVisible(true);
	} else {
		progressDialog = DialogFactory.createProgressDialog(this.screen, 
				this.screen.getString(R.string.please_wait), 
				this.screen.getString(R.string.msg_enrollment_course_search));
		progressDialog.show();
		progressDialog.setCancelable(false);
		// For a new search the old results are cleared and the list is refreshed before the fetch,
		// so stale rows do not stay on screen.
		this.screen.items.clear();
		this.screen.searchAdapter.notifyDataSetChanged();
	}
}

@Override
protected void onProgressUpdate(Object... progress) {
	
	// A null progress array is the error signal. If a dialog is already showing, no second one is
	// opened.
	if (progress == null) {
		if (!this.screen.isFinishing()) {		
			if (null == progressDialog || !progressDialog.isShowing()) {
                progressDialog = DialogFactory.createMessageDialog(this.screen,  this.screen.getString( R.string.unable_class_msg),  this.screen.getString(R.string.close), null, null);
				progressDialog.setOnDismissListener(this.screen);
				progressDialog.show();
			}
		}
	}
}


}
