package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.TabColorizer;

/**
 * Returns the same fixed value for every tab position.
 *
 */
class PageWidthProvider2 implements TabColorizer{
  final int pageWidth;

    final VideosNewsScreenParentFragment fragment;

    PageWidthProvider2(VideosNewsScreenParentFragment owner, int width){
        fragment=owner;
        pageWidth=width;

    }
  @Override
  public int getIndicatorColor(int position) {
    return pageWidth;
  }
}
