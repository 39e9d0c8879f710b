/*
 * Loads the home sections. When a non-empty result arrives for a live screen, it starts one
 * refresh task for each dashboard tile titled assignments, grades, discussions or announcements.
 * Each child task gets this task as its parent, and through it reaches the HomeScreen to redraw.
 * userId and flag are forwarded to every child as its url and disable arguments, always with auth
 * on and descending order.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Iterator;
import java.util.Map;

   class HomeSectionsLoadTask extends LoadSectionsTask
   {
      /**
       * Read by the child refresh tasks through their parent reference.
       */
      final HomeScreen screen;
      final String userId;
      /**
       * Passed unchanged as each child's disable argument.
       */
      final boolean flag;
   
      HomeSectionsLoadTask(HomeScreen screen, String url, boolean disable, boolean hideProgress,
    		  String userId, boolean flag)
      {
         super(url, disable, hideProgress);
         this.screen = screen;
         this.userId = userId;
         this.flag = flag;
      }

      @Override
	protected void onPostExecute(Object data)
      {
         handleResult((Map)data);
      }

      protected void handleResult(Map data)
      {
    	  // A null or empty map, or a missing or finishing screen, starts no refreshes.
    	  if(screen != null && screen.getApplicationContext() != null && !screen.isFinishing() && data!= null && data.size() > 0 ) {
    		  Iterator iterator = DashboardScreen.dashboardItems.iterator();
    	         // Walks all of DashboardScreen.dashboardItems; the loop ends only when the
    	         // iterator is exhausted.
    	         do
    	         {
    	            if(!iterator.hasNext())
    	               break;
    	            DashboardItem title = (DashboardItem)iterator.next();
    	            // Titles are compared case-insensitively with localized strings. A tile
    	            // matching none of the four starts nothing, and two tiles with the same title
    	            // start two tasks.
    	            if(title.title.equalsIgnoreCase(screen.getString(R.string.assignments)))
    	            {
    	               (new AssignmentsRefreshTask(this, userId, flag, true, "descending")).execute();
    	            } else
    	            if(title.title.equalsIgnoreCase(screen.getString(R.string.grades)))
    	            {
    	               (new GradesRefreshTask(this, userId, flag, true, "descending")).execute();
    	            } else
    	            if(title.title.equalsIgnoreCase(screen.getString(R.string.discussions)))
    	            {
    	               // The discussions task is chosen from AppState.discussionsV2 at the
    	               // moment this result arrives.
    	               if (AppState.discussionsV2) {		            	   
    	                  (new DiscussionsRefreshTask(this, userId, flag, true, "descending")).execute();
    	               } else {
    	                  (new HomeRefreshTask(this, userId, flag, true, "descending")).execute();
    	               } 
    	            } else
    	            if(title.title.equalsIgnoreCase(screen.getString(R.string.announcements)))
    	            {
    	               (new HomeRefreshFallbackTask(this, userId, flag, true, "descending")).execute();
    	            }
    	         } while(true);
    	  }
      }
   }
