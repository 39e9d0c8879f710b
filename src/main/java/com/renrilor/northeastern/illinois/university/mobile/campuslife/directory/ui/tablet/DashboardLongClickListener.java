/*
 * Long-click listener for dashboard tiles that only returns true, which consumes the long press so
 * no normal click follows it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

class DashboardLongClickListener
  implements View.OnLongClickListener
{
  final TabletDashboardScreen screen;
  
  DashboardLongClickListener(final TabletDashboardScreen dashboardScreen)
  {
      this.screen = dashboardScreen;
  }

    public boolean onLongClick(View view) {
        boolean handled = true;
        return handled;
    }
}
