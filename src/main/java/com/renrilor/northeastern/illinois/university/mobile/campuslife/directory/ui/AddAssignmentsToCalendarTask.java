/*
 * Adds a batch of assignments to the device calendar in the background while a non-cancelable
 * progress dialog is shown. onPreExecute creates the dialog, doInBackground writes one all-day
 * event per assignment that has a parsable due date, and onPostExecute closes the dialog and shows
 * a success or error alert. The dialog field is set in onPreExecute and dismissed in showResult,
 * so the two must run in that order.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.CalendarEventCreator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusAsyncTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.Assignment;
import com.net.http.util.HttpUtil;

public class AddAssignmentsToCalendarTask extends CampusAsyncTask {
    final CoursesAssignmentsDetailScreen screen;

    private Dialog progressDialog = null;
    /**
     * Counts every assignment visited, including those skipped for having no usable due date.
     */
    private int addedCount = 0;

    public AddAssignmentsToCalendarTask(CoursesAssignmentsDetailScreen coursesAssignmentsDetailScreen) {
        screen = coursesAssignmentsDetailScreen;
    }

    /**
     * Any exception stops the loop and returns false, but events already written stay in the
     * calendar. An empty array writes nothing and returns true.
     */
    protected Boolean addEventsToCalendar(Assignment... events) {
        try {
            for (Assignment event : events) {
                // A new creator per assignment, so no field carries over from the previous event.
                CalendarEventCreator calendarEventCreator = new CalendarEventCreator();
                calendarEventCreator.setCalendarId(1);
                addedCount++;
                calendarEventCreator.setTitle(screen.getString(R.string.assignment_due_msg));
                calendarEventCreator.setDescription(HttpUtil.isBlank(event.getLabel()) ? "" : event.getLabel());
                long startTime = AbstractScreen.parseTimestamp(event.getString("DueDate"));
                // A parse result of zero or less skips the event; for example, a missing due date
                // writes nothing for that assignment.
                if (startTime > 0) {
                    calendarEventCreator.setStartTime(startTime);
                    calendarEventCreator.setEndTime(startTime);
                    calendarEventCreator.setAllDay(1);
                    // 1440 minutes is one day, so the reminder fires a day before the due time.
                    calendarEventCreator.setReminderMinutes(1440);
                    calendarEventCreator.addToCalendar(screen);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    protected void showResult(Boolean result) {
        progressDialog.dismiss();

        String msg = (result) ? screen.getString(R.string.assignment_confirmation_msg) : screen.getString(R.string.msg_error_add_to_calendar);
        DialogFactory.createAlertDialog(screen, msg,
                screen.getString(R.string.ok), null,
                new AddToCalendarDialogListener(this)).show();

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast requires the task to be executed with an actual Assignment array, not a plain
        // Object array.
        return addEventsToCalendar((Assignment[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Boolean) o);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogFactory.createProgressDialog(screen,
                screen.getString(R.string.please_wait),
                screen.getString(R.string.msg_add_to_calendar));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
