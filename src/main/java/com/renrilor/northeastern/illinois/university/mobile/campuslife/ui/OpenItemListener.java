/*
 * Receives a request to open an item by title, URL, filter and list position.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

public interface OpenItemListener
{
  void onOpenItem(String title, String url, String filter, int position, boolean newFilter);
}
