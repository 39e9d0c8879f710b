/*
 * Loads the shopping cart and shows it in the way that fits the screen mode captured at
 * construction. Before the fetch it clears AppState.shoppingCartSections, and in mode "SC" it
 * hides the empty and planner panels and shows progress. With a result, it replaces the cart list
 * only if the result is non-empty and then refreshes the cart adapter. Mode "E" then shows
 * enrollments. Mode "SC" starts a RefreshClassListTask on the thread pool and shows the cart. A
 * missing setup key, when authentication is required, leads to requestSetup instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ShoppingCartTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

class ShoppingCartLoadTask extends ShoppingCartTask {

	/**
	 * The dialog field is static, so at most one error dialog is tracked across all instances.
	 */
	private static Dialog progressDialog = null;
	
	private boolean includeAll;
	private String listType = "";
	private TabletEnrollmentScreen screen;
	
	public ShoppingCartLoadTask(TabletEnrollmentScreen screen,  String baseUrl, String term,  boolean includeAll) {		
		super(baseUrl, term, includeAll );
		this.screen= screen;
		this.includeAll = includeAll;
		// The mode is captured here, so changing the screen's mode during the fetch does not
		// change how this result is shown.
		this.listType = this.screen.mode;
	}

    protected void showClasses(List schedule) {
    
    	if (!this.screen.isFinishing()) {
    		
    		if( this.listType.equalsIgnoreCase("SC") ) {
    			this.screen.showProgress( false );
    		}
 
    	  if( TabletEnrollmentScreen.requiresAuthentication && HttpUtil.isBlank(PreferenceStore.getInstance().getString( IntentExtras.SETUP_KEY )))
	  	  {
	  		screen.requestSetup();
	  	  } else {	    
    	  
    	  
			// A null or empty result leaves the list that onPreExecute cleared, so the adapter
			// then shows an empty cart.
			if (  (schedule != null) 
					&& (schedule.size() > 0)) {
				if (schedule.size() > 0) {
					AppState.shoppingCartSections = new ArrayList(schedule);					
				} 
				
			}
			
			this.screen.cartAdapter.notifyDataSetChanged();

			if (this.listType.equalsIgnoreCase("E")) {				
				this.screen.showEnrollments();
			} else if ( this.listType.equalsIgnoreCase("SC") ) {
		  	 	// The refresh task goes to the thread pool, so it runs alongside other tasks
		  	 	// instead of waiting behind them.
		  	 	new RefreshClassListTask( this.screen, this.screen.serviceUrl, this.screen.termNo, true)
             .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
		  
				this.screen.showShoppingCart();
			} 
	  	  }
    	}
  	  
    }



	@Override
	protected void onPostExecute( Object result) {
		 showClasses((List)result);		
	}

	@Override
	protected void onPreExecute() {
		// The shared list is cleared before the fetch. The adapter is not notified here, so it
		// keeps its old array until showClasses refreshes it.
		AppState.shoppingCartSections.clear();
		if( this.listType.equalsIgnoreCase("SC") ) {
			this.screen.emptyPanel.setVisibility(View.GONE);
			this.screen.plannerDetailsPanel.setVisibility(View.GONE);
			this.screen.showProgress(true) ;
		}
	}
	
	@Override
	protected void onProgressUpdate( Object... progress) {
		// A null progress array is the error signal. If a dialog is already showing, no second one
		// is opened.
		if (progress == null) {
			if (!screen.isFinishing()) {
				
				if (null == progressDialog || !progressDialog.isShowing()) {
					progressDialog = DialogFactory
							.createMessageDialog(screen, screen
									.getString(R.string.unable_class_msg),
									screen.getString(R.string.close), null, null);
					progressDialog.setOnDismissListener(this.screen);
					progressDialog.show();
				}
			}
		}
	}
}
