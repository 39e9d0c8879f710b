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

/**
 * Writes one weekly recurring calendar event per meeting of each course, then reports the outcome
 * in a dialog.
 */
public class AddToCalendarTask extends CampusAsyncTask{
    final CoursesScreen screen;

    private Dialog progressDialog = null;
    private int addedCount = 0;

    public AddToCalendarTask(CoursesScreen paramCoursesScreen) {
        this.screen = paramCoursesScreen;
    }

    //-------------------------------------------------------------------
    //  Date Functions
    //-------------------------------------------------------------------
    private long parseDateTime(String paramString) {
        long l1;

        try {
            // A 12-hour time with an AM/PM marker, parsed strictly in the English locale so the
            // marker works on any device. A parse failure returns 0, which stops the meeting being
            // written later.
            SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            localSimpleDateFormat.setLenient(false);
            l1 = localSimpleDateFormat.parse(paramString).getTime();
        }

        catch (ParseException e) {
            e.printStackTrace();
            l1 = 0;
        }

        return l1;
    }

    /**
     * Fills in a meeting's missing start or end date, in the device's default time zone.
     */
    private String today() {
        Calendar localCalendar = Calendar.getInstance();

        SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String str = localSimpleDateFormat1.format(localCalendar.getTime());

        return str;
    }

    private String formatDateTime(long paramLong) {
        String dateTime;

        try {
            // This is the compact form used for the UNTIL value, with seconds always 00. A failure
            // returns an empty string.
            SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm'00'", Locale.ENGLISH);
            localSimpleDateFormat.setLenient(false);
            localSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            dateTime = localSimpleDateFormat.format(new Date(paramLong));
        }
        catch (Exception localException) {
            localException.printStackTrace();
            dateTime = "";
        }

        return dateTime;
    }

    //-------------------------------------------------------------------
    //  Task Functions
    //-------------------------------------------------------------------
    private String firstNonEmpty(String stringValue, String defaultValue) {
        return !HttpUtil.isBlank(stringValue)? stringValue : defaultValue;
    }

    protected Boolean addEvents(CourseInfo... paramArrayOfCourseInfo) {
        try {
            for (CourseInfo courseInfo : paramArrayOfCourseInfo) {
                CalendarEventCreator localCalendarEventHelper = new CalendarEventCreator();
                localCalendarEventHelper.setCalendarId(1);
                // Counts courses, not meetings, and is counted before any meeting is checked.
                // showResult picks the plural message when it is above 1.
                this.addedCount += 1;

                String str1 = courseInfo.getCourseCode();
                // The title is "CODE - Title", or just the title when there is no code; a blank
                // title leaves "CODE - ".
                localCalendarEventHelper.setTitle(HttpUtil.isBlank(str1)? courseInfo.getTitle() : str1 + " - " + firstNonEmpty(courseInfo.getTitle(), ""));
                localCalendarEventHelper.setDescription(courseInfo.getId());

                SectionMeetings sectionMeetings = courseInfo.getSectionMeetings();

                if (sectionMeetings != null) {
                    SectionMeeting[] m = sectionMeetings.getMeetings();

                    if (m.length > 0) {
                        SectionMeeting[] arrayOfMeeting1 = m;

                        int j = arrayOfMeeting1.length;



                        // One helper serves all of a course's meetings, so any field not set again
                        // here carries over from the previous meeting.
                        for (int k = 0; (k < j); k++) {
                            SectionMeeting mt = arrayOfMeeting1[k];

                            MeetingLocation localLocation = mt.getLocation();

                            String str2 = "";

                            if (localLocation != null) {
                                String str4 = localLocation.getBuildingName();
                                String str5 = localLocation.getLocationName();
                                String str6 = localLocation.getRoom();
                                String str7 = localLocation.getBuildingId();

                                if (!HttpUtil.isBlank(str5)) {
                                    str2 = str5 + "\n";
                                }

                                if (!HttpUtil.isBlank(str4)) {
                                    str2 = str2 + "Building:" + str4 + "\n";
                                }

                                if (!HttpUtil.isBlank(str7)) {
                                    str2 = str2 + str7 + "\n";
                                }

                                if (!HttpUtil.isBlank(str6)) {
                                    str2 = str2 + "Room:" + str6 + "\n";
                                }

                            }

                            if (!HttpUtil.isBlank(str2)) {
                                localCalendarEventHelper.setDescription(courseInfo.getId() + "\nLocation=" + str2);
                            }

                            String str8 = mt.getStartTime() == null? "12:00 AM" : mt.getStartTime();

                            String str9 = mt.getStartDate();

                            if (HttpUtil.isBlank(str9)) {
                                // A blank date falls back to today.
                                str9 = today();
                            }

                            str9 = str9 + " " + str8;
                            long l1 = parseDateTime(str9);
                            localCalendarEventHelper.setStartTime(l1);
                            String str10 = mt.getEndTime() == null? "12:00 AM" : mt.getEndTime();

                            String str11 = mt.getEndDate();

                            if (HttpUtil.isBlank(str11)) {
                                str11 = today();
                            }

                            str11 = str11 + " " + str10;
                            long l2 = parseDateTime(str11);

                            // An end before the start ends the whole task with failure; events
                            // already written stay in the calendar.
                            if (l2 < l1)
                                return Boolean.valueOf(false);

                            // With neither time set, the end is stored directly. Otherwise the
                            // duration is in seconds on the start date: 09:30 to 10:45 is 4500000
                            // ms, giving "P4500S". A gap under 1 ms, including a failed parse,
                            // becomes 3600 seconds.
                            if ((mt.getStartTime() == null) && (mt.getEndTime() == null)) {
                                localCalendarEventHelper.setEndTime(l2);
                            } else {
                                long l3 = parseDateTime((HttpUtil.isBlank(mt.getStartDate()) ? today() : mt.getStartDate()) + " " + str10) - l1;
                                l3 = l3 < 1L ? 3600L : l3 / 1000L;
                                localCalendarEventHelper.setDuration("P" + l3 + "S");
                            }

                            // Single-letter day codes (M, T, W, R, F, S) are only matched when enabled
                            boolean bool = HttpUtil.isBlank(screen.getString(R.string.USE_SINGLELETTER_DAYS)) || !screen.getString(R.string.USE_SINGLELETTER_DAYS).equalsIgnoreCase("SL_ENABLE");

                            StringBuilder localStringBuilder = new StringBuilder();

                            String str12 = mt.getString("Days");

                            // Each weekday matches its resource string or its two-letter code.
                            // When single letters are on it also matches one letter, with R for
                            // Thursday and none for Sunday.
                            if (!HttpUtil.isBlank(str12)) {
                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_mon_string)) > -1) || (str12.indexOf("MO") > -1) || ((!bool) && (str12.indexOf("M") > -1))) {

                                    localStringBuilder.append("MO,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_tue_string)) > -1) || (str12.indexOf("TU") > -1) || ((!bool) && (str12.indexOf("T") > -1))) {

                                    localStringBuilder.append("TU,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_wed_string)) > -1) || (str12.indexOf("WE") > -1) || ((!bool) && (str12.indexOf("W") > -1))) {

                                    localStringBuilder.append("WE,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_thu_string)) > -1) || (str12.indexOf("TH") > -1) || ((!bool) && (str12.indexOf("R") > -1))) {

                                    localStringBuilder.append("TH,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_fri_string)) > -1) || (str12.indexOf("FR") > -1) || ((!bool) && (str12.indexOf("F") > -1))) {

                                    localStringBuilder.append("FR,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_sat_string)) > -1) || (str12.indexOf("SA") > -1) || ((!bool) && (str12.indexOf("S") > -1))) {

                                    localStringBuilder.append("SA,");
                                }

                                if ((str12.indexOf(screen.getString(R.string.peoplesoft_sun_string)) > -1) || (str12.indexOf("SU") > -1)) {
                                    localStringBuilder.append("SU,");
                                }
                            }

                            // Only a positive end time writes the event; a failed parse gives 0
                            // and the meeting is skipped. UNTIL adds 86400000 ms (one day) so the
                            // last meeting day is included.
                            if (l2 > 0L) {
                                String str13 = "FREQ=WEEKLY;UNTIL=" + formatDateTime(l2 + 86400000L) + "Z";
                                if (!HttpUtil.isBlank(localStringBuilder.toString())) {
                                    // Drops the trailing comma: "MO,WE," becomes "MO,WE".
                                    localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
                                    str13 = str13 + ";BYDAY=" + localStringBuilder;
                                }

                                localCalendarEventHelper.setRecurrenceRule(str13);

                                localCalendarEventHelper.addToCalendar(this.screen);
                            }

                        }

                    }

                }

            }
        }
        catch (Exception localException) {
            // Any exception reports failure without saying which course; events added before it
            // remain.
            return Boolean.valueOf(false);
        }


        return Boolean.valueOf(true);
    }

    protected void showResult(Boolean success) {
        String str1;

        // The dialog is created in onPreExecute, so this must run after it.
        progressDialog.dismiss();
        if (success.booleanValue())
            str1 = this.addedCount > 1 ? this.screen.getString(R.string.msg_success_add_to_calendar) : this.screen.getString(R.string.msg_single_success_add_to_calendar);
        else {
            str1 = this.screen.getString(R.string.msg_error_add_to_calendar);
        }

        Dialog ad = DialogFactory.create(this.screen, str1, this.screen.getString(R.string.ok), null, new DismissClickListener(this));
        ad.show();
    }

    //-------------------------------------------------------------------
    //  Task Callbacks
    //-------------------------------------------------------------------
    @Override
    protected Object doInBackground(Object[] arg) {
        return addEvents((CourseInfo[]) arg);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean)o);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.create(this.screen, this.screen.getString(R.string.please_wait), this.screen.getString(R.string.msg_add_to_calendar));
        // Not cancelable, so the user cannot dismiss it while events are being written.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
