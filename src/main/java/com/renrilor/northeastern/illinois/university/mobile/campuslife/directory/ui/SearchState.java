/*
 * Holds the state of one search field on EnrollmentSearchScreen: its key and value, title, option
 * entries with their adapter, defaults and selected index. It starts visible and collapsed, and
 * the other fields keep Java defaults until set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.ArrayAdapter;

  class SearchState {

      final EnrollmentSearchScreen screen;

      SearchState(EnrollmentSearchScreen parentScreen) {
         screen = parentScreen;
         visible = true;
         expanded = false;
      }

      public String[] entries;

      public ArrayAdapter adapter;

      public String key;

      public String value;

      public String title;

      public String defaultValue;

      public String defaultSelection;

      public boolean required;

      public boolean hasDefault;

      public int selectedIndex;

      public boolean visible;

      public boolean expanded;
   }
