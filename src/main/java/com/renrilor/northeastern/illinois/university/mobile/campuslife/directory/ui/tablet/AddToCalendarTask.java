/*
 * Adds courses to the device calendar as weekly repeating events, doing the work in the background
 * while a progress dialog that cannot be cancelled is shown. onPreExecute creates the dialog,
 * doInBackground passes the courses to addCoursesToCalendar, and onPostExecute passes its Boolean
 * to showResult, which dismisses the dialog and shows a success or error alert. Each section
 * meeting of a course can become one event, whose start, duration and recurrence rule come from
 * the meeting's date and time strings and its day codes.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusAsyncTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.CalendarEventCreator;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;
import com.school.model.MeetingLocation;
import com.school.model.SectionMeeting;
import com.school.model.SectionMeetings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AddToCalendarTask extends CampusAsyncTask {
    /**
     * Created in onPreExecute and dismissed in showResult, so showResult must not run before
     * onPreExecute.
     */
    private Dialog progressDialog = null;
    /**
     * Counts the courses processed, including ones whose sections add no event; showResult uses it
     * only to choose between the plural and the single success message.
     */
    private int addedCount = 0;
    /**
     * Parses a "yyyy-MM-dd" date followed by a 12-hour time with an AM/PM marker, such as "...
     * 9:00 AM", in the device's default time zone and returns epoch milliseconds. Non-lenient
     * parsing rejects out-of-range fields, and any parse failure returns 0.
     */
    private long parseDateTime(String sDateTime) {
        long t = 0;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            df.setLenient(false);
            t = df.parse(sDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return t;
    }
    final TabletCoursesScreen screen;
    /**
     * Today's date in the device time zone, in the same "yyyy-MM-dd" form that parseDateTime
     * expects; it is used when a meeting has no start or end date.
     */
    private String getTodayDate()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return df.format(c.getTime());
    }

    /**
     * Formats in UTC, with seconds always written as a literal 00. The caller
     * appends "Z".
     */
    private String formatIcsTime(long lTime)
    {
        String sFormated = "";
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'", Locale.ENGLISH);
            df.setLenient(false);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            sFormated = df.format(new Date(lTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sFormated;
    }

    private String orDefault(String value, String defaultValue) {
        return HttpUtil.isBlank(value) ? defaultValue : value;
    }

    public AddToCalendarTask(TabletCoursesScreen context)
    {
        screen = context;
    }


    /**
     * Returns true unless an exception escapes the loop or a section ends before it starts. In
     * either case processing stops there, and events already added stay in the calendar.
     */
    protected Boolean addCoursesToCalendar(CourseInfo... courses){
        Boolean success = true;
        try {

            for (CourseInfo course : courses) {
                // One creator serves every section of this course, and each section sets its
                // fields again before addToCalendar.
                CalendarEventCreator mCalendarEventCreator = new CalendarEventCreator();
                // Set calendar id to use for calendar events
                mCalendarEventCreator.setCalendarId(1);

                addedCount++;
                String title = course.getShortTitle();
                // With a short title the event title reads "short - title", for example "ABC 1 -
                // Intro", and it ends in " - " when the full title is blank. Without a short
                // title, the full title is used alone.
                if(HttpUtil.isBlank(title))
                    title = course.getTitle();
                else
                    title = title+" - "+orDefault(course.getTitle(),"");
                mCalendarEventCreator.setTitle(title);
                mCalendarEventCreator.setDescription(course.getDescription());
                SectionMeetings meetings = course.getSectionMeetings();
                if (meetings != null) {
                    SectionMeeting[] sections = meetings.getMeetings();
                    if (sections.length > 0) {
                        for (SectionMeeting section : sections) {
                            MeetingLocation loc = section.getLocation();
                            String location = "";
                            if (loc != null) {
                                String buildingName = loc.getBuildingName();
                                String buildingRoom = loc.getLocationName();
                                String buildingNumber = loc.getRoom();
                                String buildingId = loc.getBuildingId();
                                if (!HttpUtil.isBlank(buildingRoom)) {
                                    location += buildingRoom + "\n";
                                }
                                if (!HttpUtil.isBlank(buildingName)) {
                                    location += "Building:" + buildingName + "\n";
                                }
                                if (!HttpUtil.isBlank(buildingId)) {
                                    location += buildingId + "\n";
                                }
                                if (!HttpUtil.isBlank(buildingNumber)) {
                                    location += "Room:" + buildingNumber + "\n";
                                }
                            }
                            // A missing time falls back to "12:00 AM" and a blank date falls back
                            // to today. The strings are logged before parsing.
                            String startTime = section.getStartTime() == null ? "12:00 AM" : section.getStartTime();
                            String date = (HttpUtil.isBlank(section.getStartDate()) ? getTodayDate() : section.getStartDate()) + " " + startTime;
                            System.out.println("CoursesDetailScreen.AddToCalendarTask.doInBackground()" + date);
                            mCalendarEventCreator.setStartTime(parseDateTime(date));
                            String endTime = section.getEndTime() == null ? "12:00 AM" : section.getEndTime();
                            String dateEnd = (HttpUtil.isBlank(section.getEndDate()) ? getTodayDate() : section.getEndDate()) + " " + endTime;
                            System.out.println("CoursesDetailScreen.AddToCalendarTask.doInBackground()" + dateEnd);
                            // The end instant joins the end date with the end time, so for a
                            // section spanning weeks it falls on the last meeting, not the first.
                            long lEndTime = parseDateTime(dateEnd);
                            long lStartTime = parseDateTime(date);
                            // A section that ends before it starts makes the whole run return
                            // false at once, and later sections and courses are not processed.
                            if (lEndTime < lStartTime) {
                                return false;
                            }
                            // When neither time is given, both strings are "12:00 AM", so the
                            // event runs from midnight of the start date to midnight of the end
                            // date.
                            if (section.getStartTime() == null && section.getEndTime() == null) {
                                mCalendarEventCreator.setEndTime(lEndTime);
                            } else {
                                // The duration pairs the end time with the start date, which gives
                                // the length of one meeting: 9:00 AM to 10:15 AM is 4,500,000 ms,
                                // written as "P4500S".
                                long lDiff = parseDateTime((HttpUtil.isBlank(section.getStartDate()) ? getTodayDate() : section.getStartDate()) + " " + endTime) - parseDateTime(date);
                                // An end time at or before the start time on the same day gives a
                                // difference below 1 ms, which is replaced by one hour, "P3600S".
                                if (lDiff < 1) {
                                    lDiff = 1 * 60 * 60 * 1000;
                                }
                                mCalendarEventCreator.setDuration("P" + lDiff / 1000 + "S");
                            }
                            // Single-letter day codes are on only when this string resource equals
                            // "SL_ENABLE", ignoring case.
                            String useSingleLetterDays = screen.getString(R.string.USE_SINGLELETTER_DAYS);
                            boolean bSingleLetterDays = false;
                            if(!HttpUtil.isBlank(useSingleLetterDays) && useSingleLetterDays.equalsIgnoreCase("SL_ENABLE"))
                                bSingleLetterDays = true;
                            StringBuilder sbDays = new StringBuilder();
                            String days = section.getString("Days");
                            if (!HttpUtil.isBlank(days)) {

                                // Each day matches by its resource string, by its two-letter code,
                                // or in single-letter mode by one letter (R for Thursday), so
                                // "MWF" in that mode adds MO, WE and FR. Each match appends its
                                // code and a comma, in Monday-to-Sunday order.
                                if (days.indexOf(screen.getString(R.string.peoplesoft_mon_string)) > -1 || days.indexOf("MO") > -1 || (bSingleLetterDays && days.indexOf("M") > -1))
                                    sbDays.append("MO,");
                                if (days.indexOf(screen.getString(R.string.peoplesoft_tue_string)) > -1 || days.indexOf("TU") > -1 || (bSingleLetterDays && days.indexOf("T") > -1))
                                    sbDays.append("TU,");
                                if (days.indexOf(screen.getString(R.string.peoplesoft_wed_string)) > -1 || days.indexOf("WE") > -1 || (bSingleLetterDays && days.indexOf("W") > -1))
                                    sbDays.append("WE,");
                                if (days.indexOf(screen.getString(R.string.peoplesoft_thu_string)) > -1 || days.indexOf("TH") > -1 || (bSingleLetterDays && days.indexOf("R") > -1))
                                    sbDays.append("TH,");
                                if (days.indexOf(screen.getString(R.string.peoplesoft_fri_string)) > -1 || days.indexOf("FR") > -1 || (bSingleLetterDays && days.indexOf("F") > -1))
                                    sbDays.append("FR,");
                                if (days.indexOf(screen.getString(R.string.peoplesoft_sat_string)) > -1 || days.indexOf("SA") > -1 || (bSingleLetterDays && days.indexOf("S") > -1))
                                    sbDays.append("SA,");
                                // Sunday has no single-letter check.
                                if (days.indexOf(screen.getString(R.string.peoplesoft_sun_string)) > -1 || days.indexOf("SU") > -1)
                                    sbDays.append("SU,");
                            }
                            // parseDateTime returns 0 when the end string failed to parse, and in
                            // that case this section adds no event.
                            if (lEndTime > 0) {
                                // UNTIL is one day past the end instant, formatted in UTC with "Z"
                                // appended here, so the meeting on the end date itself still falls
                                // inside the rule.
                                String repeatRule = "FREQ=WEEKLY;UNTIL=" + formatIcsTime(lEndTime + (1000 * 60 * 60 * 24)) + "Z";
                                if (!HttpUtil.isBlank(sbDays.toString())) {
                                    // Drops the trailing comma before the list goes into BYDAY,
                                    // giving for example ";BYDAY=MO,WE,FR". When no day matched,
                                    // the rule repeats weekly without BYDAY.
                                    sbDays.deleteCharAt(sbDays.length() - 1);
                                    repeatRule = repeatRule + ";BYDAY=" + sbDays;
                                }
                                mCalendarEventCreator.setRecurrenceRule(repeatRule);
                                mCalendarEventCreator.addToCalendar(screen);
                            }
                        }
                    }

                }
            }
        }catch (Exception e){
            // Any exception, including one thrown while adding an event, turns the result into
            // false.
            success = false;
        }
        return success;
    }

    protected void showResult(Boolean result){
        progressDialog.dismiss();
        String message;
        if(result){
            // More than one course gets the plural message, and one course or none gets the single
            // message.
            if(addedCount > 1) {
                message = screen.getString(R.string.msg_success_add_to_calendar);
            } else {
                message = screen.getString(R.string.msg_single_success_add_to_calendar);
            }
        } else {
            message = screen.getString(R.string.msg_error_add_to_calendar);
        }
        Dialog dialog = DialogFactory.createAlertDialog(screen, message, screen.getString(R.string.ok), null, new DismissClickListener(this));
        dialog.show();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast needs the argument array's run-time type to be CourseInfo[], so callers must
        // pass the courses as such an array.
        return addCoursesToCalendar((CourseInfo[])objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean) o);
    }

    @Override
    protected void onPreExecute() {
        // It cannot be cancelled, so the dialog stays up until showResult dismisses it.
        progressDialog = DialogFactory.createProgressDialog(screen, screen.getString(R.string.please_wait), screen.getString(R.string.msg_add_to_calendar));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
