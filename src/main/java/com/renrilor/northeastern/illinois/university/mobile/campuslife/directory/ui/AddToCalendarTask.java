/*
 * Turns each course's section meetings into weekly recurring calendar events in the background,
 * then reports the outcome in a dialog. onPreExecute shows a non-cancelable progress dialog,
 * doInBackground hands the course array to addEvents, and onPostExecute passes its Boolean to
 * showResult, which dismisses that dialog before showing the message. addEvents builds one
 * CalendarEventCreator per course, rewrites its times, description and recurrence for each
 * meeting, and adds it once per meeting whose end parses. The screen supplies string resources,
 * including the configured day strings and the switch for single-letter days, and is the context
 * events are added through.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.CalendarEventCreator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusAsyncTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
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

public class AddToCalendarTask extends CampusAsyncTask{
    /**
     * Screen used for string resources, for dialogs, and as the context passed to addToCalendar.
     */
    final CoursesScreen screen;

    /**
     * Created in onPreExecute and dismissed in showResult, so showResult relies on onPreExecute
     * having run first.
     */
    private Dialog progressDialog = null;
    /**
     * Counts courses, not meetings or events: it rises once per course before that course's
     * meetings are read, and showResult picks the plural message when it is above one.
     */
    private int addedCount = 0;

    public AddToCalendarTask(CoursesScreen coursesScreen) {
        this.screen = coursesScreen;
    }

    //-------------------------------------------------------------------
    //  Date Functions
    //-------------------------------------------------------------------
    private long parseDateTime(String dateTime) {
        long millis;

        try {
            // Strict English-locale 12-hour pattern in the device's default time zone; with
            // lenient parsing off, an hour such as 13 or a missing AM/PM marker throws instead of
            // rolling over.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            dateFormat.setLenient(false);
            millis = dateFormat.parse(dateTime).getTime();
        }

        catch (ParseException e) {
            e.printStackTrace();
            // 0 marks a failed parse; addEvents skips the calendar insert when the end parses to
            // 0.
            millis = 0;
        }

        return millis;
    }

    /**
     * Current local date in the yyyy-MM-dd form parseDateTime expects, used when a meeting has no
     * start or end date.
     */
    private String today() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String str = dateFormat.format(calendar.getTime());

        return str;
    }

    private String formatDateTime(long millis) {
        String dateTime;

        try {
            // Formats in UTC with seconds fixed at 00, so an instant of 14:30 UTC becomes
            // yyyyMMddT143000; the caller appends Z to form the UNTIL value of the rule.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'", Locale.ENGLISH);
            dateFormat.setLenient(false);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            dateTime = dateFormat.format(new Date(millis));
        }
        catch (Exception e) {
            e.printStackTrace();
            dateTime = "";
        }

        return dateTime;
    }

    //-------------------------------------------------------------------
    //  Task Functions
    //-------------------------------------------------------------------
    private String firstNonEmpty(String stringValue, String defaultValue) {
        // Falls back to defaultValue whenever HttpUtil.isBlank reports the value blank.
        return !HttpUtil.isBlank(stringValue)? stringValue : defaultValue;
    }

    /**
     * Returns false at the first meeting whose end precedes its start, or on any exception,
     * leaving events already added for earlier meetings and courses in place; otherwise true,
     * including when no course has meetings.
     */
    protected Boolean addEvents(CourseInfo... coursesToAdd) {
        try {
            for (CourseInfo courseInfo : coursesToAdd) {
                CalendarEventCreator event = new CalendarEventCreator();
                event.setCalendarId(1);
                this.addedCount += 1;

                String courseCode = courseInfo.getCourseCode();
                // Title is "code - title" when a course code exists, else the bare title; a code
                // with no title gives "code - ".
                event.setTitle(HttpUtil.isBlank(courseCode)? courseInfo.getTitle() : courseCode + " - " + firstNonEmpty(courseInfo.getTitle(), ""));
                // Description starts as the course id and is replaced below by the id plus
                // location text when a meeting has location details.
                event.setDescription(courseInfo.getId());

                SectionMeetings sectionMeetings = courseInfo.getSectionMeetings();

                if (sectionMeetings != null) {
                    SectionMeeting[] m = sectionMeetings.getMeetings();

                    if (m.length > 0) {
                        int j = m.length;



                        for (int k = 0; (k < j); k++) {
                            SectionMeeting mt = m[k];

                            MeetingLocation location = mt.getLocation();

                            // Each present location part adds its own line: the location name,
                            // then "Building:" with the building name, the building id, then
                            // "Room:" with the room.
                            String locationText = "";

                            if (location != null) {
                                String buildingName = location.getBuildingName();
                                String locationName = location.getLocationName();
                                String room = location.getRoom();
                                String buildingId = location.getBuildingId();

                                if (!HttpUtil.isBlank(locationName)) {
                                    locationText = locationName + "\n";
                                }

                                if (!HttpUtil.isBlank(buildingName)) {
                                    locationText = locationText + "Building:" + buildingName + "\n";
                                }

                                if (!HttpUtil.isBlank(buildingId)) {
                                    locationText = locationText + buildingId + "\n";
                                }

                                if (!HttpUtil.isBlank(room)) {
                                    locationText = locationText + "Room:" + room + "\n";
                                }

                            }

                            if (!HttpUtil.isBlank(locationText)) {
                                event.setDescription(courseInfo.getId() + "\nLocation=" + locationText);
                            }

                            // A missing time becomes midnight, so a meeting with neither time
                            // spans from midnight of its start date to midnight of its end date.
                            String startTime = mt.getStartTime() == null? "12:00 AM" : mt.getStartTime();

                            String startDateTime = mt.getStartDate();

                            // Blank start and end dates fall back to today.
                            if (HttpUtil.isBlank(startDateTime)) {
                                startDateTime = today();
                            }

                            startDateTime = startDateTime + " " + startTime;
                            long startMillis = parseDateTime(startDateTime);
                            event.setStartTime(startMillis);
                            String endTime = mt.getEndTime() == null? "12:00 AM" : mt.getEndTime();

                            String endDateTime = mt.getEndDate();

                            if (HttpUtil.isBlank(endDateTime)) {
                                endDateTime = today();
                            }

                            endDateTime = endDateTime + " " + endTime;
                            long endMillis = parseDateTime(endDateTime);

                            // An end earlier than the start aborts the whole run with false,
                            // including every remaining course.
                            if (endMillis < startMillis)
                                return Boolean.valueOf(false);

                            // With neither time given the event gets a fixed end; otherwise it
                            // gets an ISO-8601 duration from the start time to the end time on the
                            // start date. Example: 09:00 AM to 10:15 AM is 4,500,000 ms, giving
                            // "P4500S"; a zero or negative difference becomes "P3600S".
                            if ((mt.getStartTime() == null) && (mt.getEndTime() == null)) {
                                event.setEndTime(endMillis);
                            } else {
                                long duration = parseDateTime((HttpUtil.isBlank(mt.getStartDate()) ? today() : mt.getStartDate()) + " " + endTime) - startMillis;
                                duration = duration < 1L ? 3600L : duration / 1000L;
                                event.setDuration("P" + duration + "S");
                            }

                            // Single-letter day codes (M, T, W, R, F, S) are only matched when enabled
                            boolean singleLettersOff = HttpUtil.isBlank(screen.getString(R.string.USE_SINGLELETTER_DAYS)) || !screen.getString(R.string.USE_SINGLELETTER_DAYS).equalsIgnoreCase("SL_ENABLE");

                            // Collects RFC 5545 day codes, each followed by a comma, in
                            // Monday-to-Sunday order.
                            StringBuilder byDay = new StringBuilder();

                            String days = mt.getString("Days");

                            // Each day matches on its configured resource string or its two-letter
                            // code, and on a single letter (M, T, W, R, F, S) only when enabled.
                            // Example: with single letters on, "MWF" matches M, W and F, so MO, WE
                            // and FR are added.
                            if (!HttpUtil.isBlank(days)) {
                                if ((days.indexOf(screen.getString(R.string.peoplesoft_mon_string)) > -1) || (days.indexOf("MO") > -1) || ((!singleLettersOff) && (days.indexOf("M") > -1))) {

                                    byDay.append("MO,");
                                }

                                if ((days.indexOf(screen.getString(R.string.peoplesoft_tue_string)) > -1) || (days.indexOf("TU") > -1) || ((!singleLettersOff) && (days.indexOf("T") > -1))) {

                                    byDay.append("TU,");
                                }

                                if ((days.indexOf(screen.getString(R.string.peoplesoft_wed_string)) > -1) || (days.indexOf("WE") > -1) || ((!singleLettersOff) && (days.indexOf("W") > -1))) {

                                    byDay.append("WE,");
                                }

                                if ((days.indexOf(screen.getString(R.string.peoplesoft_thu_string)) > -1) || (days.indexOf("TH") > -1) || ((!singleLettersOff) && (days.indexOf("R") > -1))) {

                                    byDay.append("TH,");
                                }

                                if ((days.indexOf(screen.getString(R.string.peoplesoft_fri_string)) > -1) || (days.indexOf("FR") > -1) || ((!singleLettersOff) && (days.indexOf("F") > -1))) {

                                    byDay.append("FR,");
                                }

                                if ((days.indexOf(screen.getString(R.string.peoplesoft_sat_string)) > -1) || (days.indexOf("SA") > -1) || ((!singleLettersOff) && (days.indexOf("S") > -1))) {

                                    byDay.append("SA,");
                                }

                                // Sunday has no single-letter form, so it matches only on its
                                // resource string or SU.
                                if ((days.indexOf(screen.getString(R.string.peoplesoft_sun_string)) > -1) || (days.indexOf("SU") > -1)) {
                                    byDay.append("SU,");
                                }
                            }

                            // Only an end that parsed to a nonzero time produces a recurrence rule
                            // and a calendar insert; otherwise this meeting is skipped without an
                            // error.
                            if (endMillis > 0L) {
                                // UNTIL is set one day (86,400,000 ms) past the parsed end, which
                                // keeps any occurrence on the end date itself within the rule.
                                String recurrenceRule = "FREQ=WEEKLY;UNTIL=" + formatDateTime(endMillis + 86400000L) + "Z";
                                if (!HttpUtil.isBlank(byDay.toString())) {
                                    // Drops the trailing comma, so "MO,WE," becomes "MO,WE"; with
                                    // no day matched the rule stays plain weekly.
                                    byDay.deleteCharAt(byDay.length() - 1);
                                    recurrenceRule = recurrenceRule + ";BYDAY=" + byDay;
                                }

                                event.setRecurrenceRule(recurrenceRule);

                                // The same event object serves every meeting of the course, so
                                // each insert carries the times and rule just set for that
                                // meeting.
                                event.addToCalendar(this.screen);
                            }

                        }

                    }

                }

            }
        }
        catch (Exception e) {
            return Boolean.valueOf(false);
        }


        return Boolean.valueOf(true);
    }

    /**
     * Dismisses the progress dialog first, then shows one OK dialog whose button closes it through
     * DismissClickListener.
     */
    protected void showResult(Boolean success) {
        String message;

        progressDialog.dismiss();
        if (success.booleanValue())
            message = this.addedCount > 1 ? this.screen.getString(R.string.msg_success_add_to_calendar) : this.screen.getString(R.string.msg_single_success_add_to_calendar);
        else {
            message = this.screen.getString(R.string.msg_error_add_to_calendar);
        }

        Dialog ad = DialogFactory.create(this.screen, message, this.screen.getString(R.string.ok), null, new DismissClickListener(this));
        ad.show();
    }

    //-------------------------------------------------------------------
    //  Task Callbacks
    //-------------------------------------------------------------------
    @Override
    protected Object doInBackground(Object[] arg) {
        // The argument array must be a CourseInfo[]; ConfirmAddListener passes one, and any other
        // array type fails this cast.
        return addEvents((CourseInfo[]) arg);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean)o);
    }

    @Override
    protected void onPreExecute() {
        // Non-cancelable, so the user cannot close it before showResult does.
        progressDialog = DialogFactory.create(this.screen, this.screen.getString(R.string.please_wait), this.screen.getString(R.string.msg_add_to_calendar));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
