/*
 * Refreshes the home screen after the assignments load completes: it redraws the active content
 * view and then updates the header icons. The HomeScreen comes from the parent
 * HomeSectionsLoadTask.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AssignmentsLoadTask;

  class AssignmentsRefreshTask extends AssignmentsLoadTask
   {
      /**
       * Parent whose screen is checked and redrawn on completion.
       */
      final HomeSectionsLoadTask parent;
      AssignmentsRefreshTask(HomeSectionsLoadTask task, String url, boolean disable, boolean useAuth, String sortOrder)
      {
         super(url, disable, useAuth, sortOrder);
         this.parent = task;
      }

      @Override
	protected void onPostExecute(Object data)
      {
         // The grades and discussions refresh tasks lock the same AppState.refreshLock, so their
         // redraws do not overlap.
         synchronized(AppState.refreshLock) {
         if(parent.screen != null && parent.screen.getApplicationContext() != null && !parent.screen.isFinishing()) {
        	 // A pager adapter wins. Only without one is a ListView container redrawn, and its
        	 // adapter must be a BaseAdapter for the cast.
        	 if(HomeScreen.pagerAdapter != null) {         
                HomeScreen pager = parent.screen;
                pager.viewPager.getAdapter().notifyDataSetChanged();
            } else if(HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && HomeScreen.contentContainer instanceof ListView) { 
                ListAdapter adapter  = ((ListView)HomeScreen.contentContainer).getAdapter();
                BaseAdapter adapter2 = (BaseAdapter)adapter;
                adapter2.notifyDataSetChanged();
            }
            parent.screen.updateHeaderIcons();

         }
         }
      }
   }
