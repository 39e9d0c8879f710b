/*
 * Downloads an iCalendar feed, parses it with IcsParser, and files its upcoming events into the
 * shared AppState maps keyed by calendar name, day label and month label. loadCalendar sends the
 * request, parses the body and hands the events to processEvents. processEvents sorts, filters and
 * groups the events, then re-sorts every day and month group. Request failures, missing responses
 * and parse failures are logged and reported as "error" through reportProgress.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.text.format.DateFormat;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.EventTimeComparator;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.DataNode;
import com.school.model.EventItem;
import com.school.core.model.EventList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.b.a.recurrence.IcsParser;
import com.net.http.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

public class CalendarTask extends TaskBase
{
  private String url;
  private String calendarName;
  /**
   * When true, the request mode comes from isCached for the request's qualified name; otherwise
   * mode 0 is used.
   */
  private boolean useIfModified;
  private boolean withAuth;

  /**
   * Returns local midnight of the current day in millis by zeroing the hour-of-day, minute, second
   * and millisecond fields.
   */
  private static long startOfToday()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 0);
    return calendar.getTime().getTime();
  }

  /**
   * Formats in the default time zone; processEvents uses it to build the day and month labels that
   * key the AppState maps.
   */
  public static String formatDate(String pattern, long timeMillis)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeMillis);
    return DateFormat.format(pattern, calendar).toString();
  }

  /**
   * Returns the calendar name in every case, including a blank URL, where nothing is requested.
   */
  protected String loadCalendar(Object... params)
  {
    if (!HttpUtil.isBlank(this.url))
    {
      HttpRequest request = new HttpRequest(this.url.trim());
      if (this.withAuth)
        request.setCredentials(AuthProvider.getInstance());
      request.setEnabled(true);
      request.setMode(this.useIfModified ? isCached(request.getQualifiedName()) : 0);
      NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.connectTimeoutMillis * 3L);
      if (response != null)
      {
        if (!response.hasError())
        {
          DataNode dataNode;
          try
          {
            // The body's text is turned into bytes with the platform default charset before
            // parsing.
            InputStream stream = new ByteArrayInputStream(response.getValue().toString().getBytes());
            if (stream != null)
            {
              IcsParser parser = new IcsParser();
              dataNode = parser.parse(stream);
              stream.close();
            }
            else
            {
              dataNode = null;
            }
          }
          catch (Exception exception)
          {
            // A parse failure is printed and reported as "error". dataNode stays null and is still
            // handed to EventList.fromDataNode.
            exception.printStackTrace();
            reportProgress("error");
            dataNode = null;
          }
          // Events are processed only when EventList.fromDataNode returns a list.
          EventList eventList = EventList.fromDataNode(dataNode);
          if (eventList != null)
            processEvents(eventList.getEvents());
        }
        else
        {
          Logger.log("Error: " + response.getMessage() + "\nFrom: " + this.url);
          reportProgress("error");
        }
      }
      else
      {
        Logger.log("Timed out waiting for a response from the network.\nFrom: " + this.url);
        reportProgress("error");
      }
    }
    return this.calendarName;
  }

  // Groups upcoming events by day and by month, then sorts every group
  public void processEvents(EventItem[] events)
  {
    String monthLabel;
      String dayLabel;
        // The calendar's list persists across calls, so events from earlier loads of the same
        // calendar stay in it and count toward the window size below.
        ArrayList calendarEvents = (ArrayList)AppState.eventsByCalendar.get(calendarName);
        if (calendarEvents == null)
        {
          calendarEvents = new ArrayList<EventItem>();
          AppState.eventsByCalendar.put(calendarName, calendarEvents);
        }
        if(events!=null && events.length>0)
            Arrays.sort(events,new EventTimeComparator());
        long now = System.currentTimeMillis();
        int index=0;
        int count=(events!=null)?events.length:0;
        while(index<count)
        {
            EventItem event = events[index];
            long start = event.getStart();
            long end = event.getEnd();
            // An event is kept when it starts at or after today's local midnight and has either no
            // end (0) or an end at or after now. For example, an event that started this morning
            // and ends in an hour is kept, while one that ended an hour ago is not.
            if ((start >= startOfToday()) && ((end == 0L) || (end >= now))) {
              calendarEvents.add(event);
              event.setString("icalname", calendarName);
              if (start != 0L)
                  monthLabel = formatDate("MMMM yyyy", start);
              else{
                  monthLabel = "Other";
                }
              if (start != 0L){
                  dayLabel = formatDate("EEE, MMM dd", start);
              }
              else{
                  dayLabel="Other";
                }
              ArrayList dayEvents = (ArrayList)AppState.eventsByDay.get(dayLabel);
              if (dayEvents == null)
              {
                  dayEvents = new ArrayList<EventItem>();
                  AppState.eventsByDay.put(dayLabel, dayEvents);
                  // labelTimes records the start of the event that first created a label; since
                  // the events were sorted, within one call this is the earliest start for that
                  // label.
                  AppState.labelTimes.put(dayLabel, Long.valueOf(start));
              }
              dayEvents.add(event);
              ArrayList monthEvents = (ArrayList)AppState.eventsByMonth.get(monthLabel);
              if (monthEvents == null)
              {
                  monthEvents = new ArrayList<EventItem>();
                  AppState.eventsByMonth.put(monthLabel, monthEvents);
                  AppState.labelTimes.put(monthLabel, Long.valueOf(start));
              }
              monthEvents.add(event);
            }
            // Loading stops once this calendar's list holds more than Constants.eventsWindowSize
            // events; with a size of 50 the loop ends after the 51st is added. The check also runs
            // after events that were skipped.
            if ((calendarEvents != null) && (calendarEvents.size() > Constants.eventsWindowSize))
              break;
            index+=1;

        }

      // Every month and day group is re-sorted, not only those touched here, because the groups
      // are keyed by label alone and hold events from all calendars.
      Set monthKeys=AppState.eventsByMonth.keySet();
      if(!monthKeys.isEmpty())
      {
        String[] keys=new String[0];
          keys = (String[])monthKeys.toArray(keys);
              for(String key: keys)
              {
                  ArrayList<EventItem> monthEvents=(ArrayList<EventItem>)AppState.eventsByMonth.get(key);
                  Collections.sort(monthEvents,new EventTimeComparator());
              }
      }

      Set dayKeys=AppState.eventsByDay.keySet();
      if(!dayKeys.isEmpty())
      {
          String[] keys=new String[0];
          keys=(String[])dayKeys.toArray(keys);
          for(String key:keys)
          {
              ArrayList<EventItem> dayEvents=(ArrayList<EventItem>)AppState.eventsByDay.get(key);
              Collections.sort(dayEvents,new EventTimeComparator());
          }
      }

  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return loadCalendar(params);
  }

  public CalendarTask(String url, String calendarName, boolean useIfModified, boolean withAuth)
  {
      this.url = url;
      this.calendarName = calendarName;
      this.useIfModified = useIfModified;
      this.withAuth = withAuth;
  }
}
