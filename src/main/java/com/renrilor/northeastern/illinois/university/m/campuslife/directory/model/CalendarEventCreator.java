/*
 * Builds an Android calendar event from values set through the setters and inserts it with the
 * activity's ContentResolver. addToCalendar passes the fields to insertEventRecord, which writes
 * the Events row. When an alarm is requested it also writes a reminder row, whose provider prefix
 * comes from resolveCalendarUriPrefix probing two calendar content URIs in turn. After a
 * successful insert the new event's URI is kept in eventUri.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class CalendarEventCreator
{
	/**
	 * Written as the row _ID only when positive; 0 lets the provider assign the id.
	 */
	private long eventId = 0;
	private String title = "";
	private String location ="";
	private String description = "";
	private long startTime= 0;
	private long endTime= 0;
	private int reminderMinutes = 0;
	private int calendarId = 0;
	/**
	 * Holds the URI string of the last successful addToCalendar insert; stays empty while insert
	 * returns null.
	 */
	private String eventUri = "";
	private String recurrenceRule = "";
	private String duration = "";
	private int allDay = 0;
	
	// Returns the content URI prefix of the first calendar provider that answers, or null
	 private String resolveCalendarUriPrefix(Activity activity){
		String contentUriPrefix = null;
		 Uri contentUri = Uri.parse("content://calendar/calendars");
		 Cursor cur = null;
		 try{
			 // managedQuery ties the cursor to the activity's lifecycle; any exception leaves cur
			 // null, so the second URI is tried next.
			 cur = activity.managedQuery(contentUri, null, null, null, null);
		 }catch (Exception e){
			 // provider not available, try the next one
		 }
		 
		 if(cur != null)
		  contentUriPrefix = "content://calendar/"; 
		 else {
		  contentUri = Uri.parse("content://com.android.calendar/calendars");
		  try{
		    cur = activity.managedQuery(contentUri, null, null, null, null);
		   }catch (Exception e){
		    // provider not available
		   }
		     if(cur != null)
		   contentUriPrefix = "content://com.android.calendar/";
		 }
		 
		 return contentUriPrefix;
	 }
	
	public Uri addToCalendar(Activity activity)
	{
		// Passes 1 for booked, so every event added this way gets HAS_ALARM and a reminder row.
		Uri iUri = insertEventRecord(activity,title, description, location, startTime, endTime, allDay, 1, calendarId, reminderMinutes, recurrenceRule, duration, eventId);
		if(iUri != null)
			eventUri = iUri.toString();
		return iUri;
	}
	
	public Uri insertEventRecord(
			Activity activity,
			String eTitle,
			String eDescription,
			String eLoc,
			long startT,        //Epoch in ms – for the start of the event
			long endT,          //Epoch in ms – for the end of the event
			int is_Allday,      //0 for false and 1 for true
			int booked,
	        int cid,
	        int reminderMin,
	        String recurRule,
	        String dur,
            long evtId)
	{
		Uri iUri = null;
		ContentResolver cr = activity.getContentResolver();
		
		ContentValues cv = new ContentValues();
        if(evtId > 0){
            // Stored as an int, so the id must fit in int range.
            cv.put(CalendarContract.Events._ID, new Long(evtId).intValue());
        }
		cv.put(CalendarContract.Events.DTSTART, startT);
        // An end time of 0 or less leaves DTEND out of the row.
        if(endT > 0){
            cv.put(CalendarContract.Events.DTEND, endT);
        }
		
		cv.put(CalendarContract.Events.TITLE, eTitle);
		cv.put(CalendarContract.Events.DESCRIPTION, eDescription);
		cv.put(CalendarContract.Events.CALENDAR_ID, cid);

        // A null rule leaves RRULE out, but an empty string is still written; DURATION is written
        // whatever its value.
        if(recurRule != null){
            cv.put(CalendarContract.Events.RRULE, recurRule);
        }
        cv.put(CalendarContract.Events.DURATION, dur);
		if(is_Allday==1)
			cv.put(CalendarContract.Events.ALL_DAY, true);
		if(booked == 1)
			cv.put(CalendarContract.Events.HAS_ALARM, true);
	
		// All-day events use UTC; others use the device's default time zone at the moment of insertion.
		cv.put(CalendarContract.Events.EVENT_TIMEZONE, is_Allday==1 ? "UTC" : TimeZone.getDefault().getID());

        iUri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
        
		try {

            if(iUri != null){
                // The event id is parsed from the last path segment of the returned URI, e.g.
                // ".../events/42" gives 42. A non-numeric segment throws and is caught below.
                long eid = Long.parseLong(iUri.getLastPathSegment());
                if(booked == 1)
		        {
				 String recurUriPrefix = resolveCalendarUriPrefix(activity);
		         Uri recurUri = Uri.parse(recurUriPrefix+"reminders");

		         ContentValues recurValues = new ContentValues();
		         recurValues.put("event_id", eid);
		         recurValues.put("method", 1);
		         // Minutes fall back to 10 when not positive: 0 or -5 gives 10, while 30 stays 30.
		         if(reminderMin>0)
		        	 recurValues.put("minutes", reminderMin);
		         else
		        	 recurValues.put("minutes", 10);

		         cr.insert(recurUri, recurValues);
		        }
            }
			 
	     }catch (Exception e){
	    	 // Failures in the reminder step are only printed; the event URI is still returned.
	    	 e.printStackTrace();
	      }
		
	
		
		return iUri;
		
	}
	

	public void setReminderMinutes(int mins){
		reminderMinutes = mins;
	}
	
	public void setStartTime(long dStart){
		startTime = dStart;
	}
	
	public void setTitle(String sTitle){
		title = sTitle;
	}
	
	public void setCalendarId(int iCalId){
		calendarId = iCalId;
	}

	public void setEndTime(long dEnd){
		endTime = dEnd;
	}
	
	public void setDescription(String sDesc){
		 description = sDesc;
	}
	
	public void setAllDay(int iAllDay){
		allDay = iAllDay;
	}
	
	public void setRecurrenceRule(String sRule){
		recurrenceRule = sRule;
	}
	
	public void setDuration(String sDuration){
		duration = sDuration;
	}
}
