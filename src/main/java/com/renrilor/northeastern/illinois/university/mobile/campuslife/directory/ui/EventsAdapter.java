/*
 * Backs a flat event list for EventsScreen. setItems swaps the array without notifying, so the
 * caller must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.school.model.EventItem;

   /**
    * Flat adapter over an array of events. A null array shows no rows. Each row view comes from
    * the screen's populateItemView.
    */
   class EventsAdapter extends BaseAdapter {
      
	  final EventsScreen screen;
      public EventsAdapter(EventsScreen screen2, EventItem[] items) {
	    super();
	    this.screen = screen2;
		this.items = items;
      }

      public void setItems(EventItem[] items)
      {
         this.items = items;
      }

      private EventItem[] items;

      @Override
	public int getCount()
      {
         return items == null ? 0 : items.length;
      }

      @Override
	public Object getItem(int arg0)
      {
         return items == null ? null : items[arg0];
      }

      @Override
	public long getItemId(int arg0)
      {
         // Ids are positions, so they change whenever the array is replaced.
         return arg0;
      }

      @Override
	public View getView(int arg0, View view, ViewGroup arg2)
      {
         // A null array is never indexed here, because the list asks only for positions below
         // getCount, which is 0 then.
         return screen.populateItemView(view, items[arg0]);
      }

   }
