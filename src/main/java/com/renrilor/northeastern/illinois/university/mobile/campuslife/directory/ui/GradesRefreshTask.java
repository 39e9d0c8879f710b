/*
 * Redraws the home screen after the grades load finishes, using the HomeScreen of the parent
 * HomeSectionsLoadTask, and then refreshes its header icons.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.GradesLoadTask;

 class GradesRefreshTask extends GradesLoadTask
   {
      final HomeSectionsLoadTask parent;

      GradesRefreshTask(HomeSectionsLoadTask task, String url, boolean disable, boolean useAuth, String sortOrder) {
         super(url, disable, useAuth, sortOrder);
         this.parent = task;
      }

      @Override
	protected void onPostExecute(Object data)
      {
         // Shares AppState.refreshLock with the assignments and discussions refresh tasks.
         synchronized(AppState.refreshLock) {
         // A null, context-less or finishing screen gets no update.
         if(parent.screen != null && parent.screen.getApplicationContext() != null && !parent.screen.isFinishing()) {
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
