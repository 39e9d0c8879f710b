/*
 * Tab colorizer that returns one indicator color, fixed at construction, for every tab, so all
 * tabs share the same indicator.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

/**
 * Returns the same fixed value for every tab position.
 *
 */
class VideosNewsTabColorizer implements TabColorizer{
  final int indicatorColor;

    final VideosNewsScreenParentFragment fragment;

    VideosNewsTabColorizer(VideosNewsScreenParentFragment owner, int color){
        fragment=owner;
        indicatorColor=color;

    }
  @Override
  public int getIndicatorColor(int position) {
    // The position argument is ignored.
    return indicatorColor;
  }
}
