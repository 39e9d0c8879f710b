/*
 * Loads one calendar in the background and, on completion, merges its events into the events
 * screen's running totals. Several such results for one screen share counters kept as tags on the
 * screen's emptyView: COUNTER counts handled results, TOTAL_HEADERS is the count that marks the
 * last one, and TOTAL_ITEMS sums the events found. The empty view is shown only when the last
 * result arrives with a zero total. A progress update with null arguments raises one shared error
 * dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CalendarTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.ArrayList;

   class EventLoadTask extends CalendarTask
   {

      private EventsScreen screen;
      /**
       * Set to the most recently constructed task; each constructor overwrites it.
       */
      static EventLoadTask instance = null;
      /**
       * Static, so every task shares one dialog, and a null update while it is showing adds no
       * second one.
       */
      private static Dialog dialog;

      /**
       * Loads one calendar; its events are read afterwards from the shared
       * events map, keyed by the returned calendar key.
       */
      public EventLoadTask(EventsScreen screen2, String calendarUrl, String id, boolean skipCache, boolean isRefresh)
      {
         super(calendarUrl, id, skipCache, isRefresh);
         this.screen = screen2;
         instance = this;
      }

      @Override
	protected void onPostExecute(Object data)
      {
         handleResult((String)data);
      }

      protected void handleResult(String data)
      {
         // Re-read from EventsScreen.getInstance() rather than kept from the constructor.
         screen = EventsScreen.getInstance();
         screen.showProgress(false);

      	   // data is the calendar key. A calendar whose list is missing or empty has its entry
      	   // removed from the shared map.
      	   ArrayList items = (ArrayList) AppState.eventsByCalendar.get(data);
               if(items != null && items.size() > 0) {
                  TextView header = screen.emptyView;
                  // Adds to the running total: a tag of 3 plus 5 new events stores 8.
                  int currentTotal = (Integer)header.getTag(R.id.TOTAL_ITEMS);
                  header.setTag(R.id.TOTAL_ITEMS, currentTotal+items.size());
                  screen.showCategory(EventsScreen.selectedButton, true);
               } else {
            	   AppState.eventsByCalendar.remove(data);
               }
          
          // Example with TOTAL_HEADERS 3 and COUNTER starting at 0: the first two results raise
          // COUNTER to 2. The third sees 3 == 2 + 1 and, if TOTAL_ITEMS is still 0, shows the
          // empty view. COUNTER is not advanced on that last result.
          int id = (Integer)screen.emptyView.getTag(R.id.COUNTER);
           if((Integer)screen.emptyView.getTag(R.id.TOTAL_HEADERS) == id + 1) {
        	   int numItems = (Integer)screen.emptyView.getTag(R.id.TOTAL_ITEMS);
        	   if(numItems == 0)
        		   screen.emptyView.setVisibility(View.VISIBLE);
           } else {
        	   screen.emptyView.setTag(R.id.COUNTER, id + 1);
           }
      }

      @Override
	protected void onPreExecute()
      {
         screen.showProgress(true);
      }

      @Override
	protected void onProgressUpdate(Object... args)
      {
         // Only a null argument array triggers the dialog; other progress updates are ignored.
         if(args == null)
         {
            if(dialog == null || !dialog.isShowing())
            {
               // No dialog is attached to an activity that is already closing.
               if(!screen.isFinishing())
               {
                  dialog = DialogFactory.createDialog(screen,
                        screen.getString(R.string.unable_event_msg),
                        screen.getString(R.string.close),
                        null, null);

                  // The screen itself is told when the dialog is dismissed.
                  dialog.setOnDismissListener(screen);
                  dialog.show();
               }
            }
         }
      }
   }
