/*
 * Loads a gradebook in the background, then refills GradesFragment.grades from it and redraws the
 * adapter. Before the load runs, a forced refresh drops the copy cached under key in
 * AppState.contentCache. On completion the fragment must still be added. For a private fragment
 * with no stored password, the listener is asked to sync instead. A missing or empty gradebook
 * shows the list's empty view and reports onSuccess(null, 0), while a filled list calls the
 * listener's onCancelled.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ContentTask;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Grade;
import com.school.model.Gradebook;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;

 /**
  * Loads the gradebook into the fragment's grades list. key is also the contentCache key that a
  * forced refresh removes before loading.
  */
 class GradesFragmentLoadTask extends ContentTask
   {

      final GradesFragment fragment;
      private String key;
      boolean clearCache;
      /**
       * Weak reference to the second fragment argument; handleResult proceeds only while it is
       * uncollected and fragment is added.
       */
      private WeakReference fragmentRef;
      
	  GradesFragmentLoadTask(GradesFragment fragment, GradesFragment gradesFragment, String url, String password, boolean forceRefresh, boolean useAuth) {
		super(url, password, useAuth, forceRefresh);
		this.fragment = fragment;
		// The same string is passed to ContentTask and kept as the cache key.
		this.key = password;
		this.clearCache = forceRefresh;
		this.fragmentRef = new WeakReference(gradesFragment);		
	  }

      @Override
	protected void onPostExecute(Object data)
      {
         handleResult((Gradebook)data);
      }

      protected void handleResult(Gradebook data)
      {
      	   
    	  try {
		    	   
		    	  if(fragment.isAdded() && fragmentRef.get() != null){
		    		  // Shows the list first, so rows or the empty view take the place of the
		    		  // progress indicator.
		    		  fragment.setListShown(true);    			 
				     
		    		  // Cleared up front, so the sync branch leaves it empty and the other branch
		    		  // holds only this result's grades.
		    		  fragment.grades.clear();         
	
		    		  // A private fragment without a stored auth password shows nothing loaded;
		    		  // the listener handles syncing.
		    		  if(fragment.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
		    		  {
		    			  fragment.listener.syncIfNeeded();
		    		  } else
		    		  {
		    			  
		    			  if (data != null) {
		    				  Grade gradesArray[] = data.getGrades();
		    				  
		    				  if(gradesArray != null && gradesArray.length > 0)
		    				  {
		    					  // Copies every grade in array order.
		    					  for(int i = 0; i < gradesArray.length; i++) {
		    						  fragment.grades.add(gradesArray[i]);
		    					  }
		    												
		    					  if(!fragment.grades.isEmpty())
		    						  fragment.listener.onCancelled();
		    				  } 
		    				  else 
		    				  {
		    				  
		    					  // The empty-array case here and the null-gradebook case below
		    					  // both end in the same way.
		    					  fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
		    					  fragment.listener.onSuccess(null, 0);
		    				  }
		    			  }
		    			  else 
		    			  {
		    				  fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
		    				  fragment.listener.onSuccess(null, 0);
		    			  }
				     
		    			  fragment.adapter.notifyDataSetChanged();
				     
		    		  }}
		    	  
    	  		} catch (Exception exc) {
    	  			// Any exception while updating the UI is printed and swallowed, leaving the
    	  			// list as far as it got.
    	  			exc.printStackTrace();
    	  			
    	  		}

      }

      @Override
	protected void onPreExecute() {
    	  
    	  // Clear the cached entry for a fresh load
    	  if(!HttpUtil.isBlank(key) && clearCache) {
    		  // Nothing is removed unless key is non-blank and forceRefresh was set; without
    		  // forceRefresh any cached gradebook stays.
    		  if(AppState.contentCache.containsKey(key))
    			  AppState.contentCache.remove(key);
    	  }
         
      }

   }
