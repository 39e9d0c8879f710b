/*
 * Runnable that, each time it runs, looks up the dashboard button on the given HomeScreen, sends
 * it an accessibility event and makes it focusable.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ImageView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

   class DashboardFocusRunnable implements Runnable
   {

      final HomeScreen screen;

      DashboardFocusRunnable(HomeScreen screen){
         this.screen = screen;
      }

      @Override
	public void run()
      {
         // The lookup needs the screen's layout with this id already set, or the result is null.
         final ImageView dashboardButton = (ImageView)screen.findViewById(R.id.home_dashboard_button_id);
         dashboardButton.sendAccessibilityEvent(8);
         dashboardButton.setFocusable(true);
      }

   }
