/*
 * Loads terms for EnrollmentSearchScreen and sorts AppState.terms with NumericIdComparator. It
 * records each term's description-to-number pair in EnrollmentSearchScreen.termCodes, then asks
 * the screen to load its options.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NumericIdComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermsTask;
import com.school.model.Term;

import java.util.Collections;
import java.util.List;

public class SortedListTask extends TermsTask
{

   final EnrollmentSearchScreen parentScreen;
   private EnrollmentSearchScreen screen;

   public SortedListTask(EnrollmentSearchScreen parentScreen2, EnrollmentSearchScreen screen2, String campusLifeUrl) {
	super(campusLifeUrl);
	this.parentScreen = parentScreen2;
	this.screen = screen2;
   }

@Override
   protected void onPostExecute(Object data)
   {
      handleResult((List)data);
   }

   protected void handleResult(List<Term> data)
   {
     
	 // Here we just update the UI.
   	  if(!this.screen.isFinishing()) {
   	     screen.showProgress(false);

   	     // This needs both a non-null result and a non-empty shared list. The in-place sort
   	     // reorders AppState.terms for every other reader, and the loop reads that list rather
   	     // than data.
   	     if(data != null && !AppState.terms.isEmpty()) {
   	        
   	    	// Sort the items first
   	        
             Collections.sort(AppState.terms,new NumericIdComparator());
	        	 
             for(Term t:AppState.terms) {
             	String descr = t.getTermDescr();	            	
	        	String value = t.getTermNo();    	        	
	        	// Keyed by description, so terms sharing a description keep only the number that
	        	// comes last in sorted order.
	        	EnrollmentSearchScreen.termCodes.put(descr, value);
	         }
         }
	
	         // Called whether or not any terms were added.
	         screen.loadOptions();
	        
	  }
   }
   

   @Override
protected void onPreExecute() {
       screen.showProgress(true);
   }


}
