/*
 * Refreshes the home screen once the threaded discussions load returns, using the screen held by
 * the parent HomeSectionsLoadTask. The visible pager or list is redrawn and the header icons are
 * updated.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermThreadedDiscussionsTask;

class DiscussionsRefreshTask extends TermThreadedDiscussionsTask
   {
      final HomeSectionsLoadTask parent;

      DiscussionsRefreshTask(HomeSectionsLoadTask task, String url, boolean disable, boolean useAuth, String sortOrder) {
         super(url, disable, useAuth, sortOrder);
         this.parent = task;
      }

      @Override
	protected void onPostExecute(Object data)
      {
         synchronized(AppState.refreshLock) {
         // Skips all work when the screen is null, has no application context or is finishing,
         // because the task can outlive it.
         if(parent.screen != null && parent.screen.getApplicationContext() != null && !parent.screen.isFinishing()) {
        	 // With a pager, the whole pager adapter is notified. Otherwise a ListView container's
        	 // adapter, cast to BaseAdapter, is notified.
        	 if(HomeScreen.pagerAdapter != null) {         
                HomeScreen pager = parent.screen;
                pager.viewPager.getAdapter().notifyDataSetChanged();
            } else if(HomeScreen.contentContainer != null && HomeScreen.pagerAdapter == null && HomeScreen.contentContainer instanceof ListView) { 
                ListAdapter adapter  = ((ListView)HomeScreen.contentContainer).getAdapter();
                BaseAdapter adapter2 = (BaseAdapter)adapter;
                adapter2.notifyDataSetChanged();
            }
            // Runs for both layouts, and also when neither container matched.
            parent.screen.updateHeaderIcons();

         }
         }
      }
   }
