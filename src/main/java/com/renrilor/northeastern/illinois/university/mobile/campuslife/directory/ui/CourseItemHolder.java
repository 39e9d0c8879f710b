/*
 * Keeps a primary and a secondary view together in one holder.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

public class CourseItemHolder 
{
  View primaryView;
  View secondaryView;
  
  public CourseItemHolder()
  {
  }
}
