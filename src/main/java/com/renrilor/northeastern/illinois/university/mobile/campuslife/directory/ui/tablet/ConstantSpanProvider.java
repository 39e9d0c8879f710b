/*
 * Tab colorizer that returns the color given at construction for every tab position; the stored
 * screen is not read here.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

class ConstantSpanProvider
  implements TabColorizer
{
  final TabletDashboardScreen screen;
  final int value;
  
  ConstantSpanProvider(TabletDashboardScreen dashboardScreen, int color)
  {
    this.screen = dashboardScreen;
    this.value = color;
  }
  
  public int getIndicatorColor(int position)
  {
    return this.value;
  }
}
