package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.CampusAsyncTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.CalendarEventCreator;
import com.net.http.util.HttpUtil;
import com.school.model.Assignment;

/**
 * Adds assignment due dates to the device calendar as all-day events off the main thread, then
 * shows the outcome in a dialog.
 */
public class AddAssignmentsToCalendarTask extends CampusAsyncTask
{

    final TabletCoursesDetailsFragment fragment;

    private Dialog progressDialog=null;
    // Number of assignments processed.
    private int addedCount=0;

    public AddAssignmentsToCalendarTask(TabletCoursesDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * doInBackground casts its array directly, so execute must be given an Assignment[], as
     * CalendarAddClickListener does.
     */
    protected Boolean addAssignmentsToCalendar(Assignment ... tasks) {

        try
        {
            CalendarEventCreator cec;

            // Add each assignment due date to the calendar with a reminder for one day before.
            long[] dueDate=new long[1];
            for(Assignment assignment : tasks)
            {
                // Create a new calendar event for this assignment.
                cec = new CalendarEventCreator();
                cec.setCalendarId(1);
                // Counts every assignment reached, including those skipped for having no due date.
                addedCount++;

                // The title is the assignment due message.
                String title = fragment.getString(R.string.assignment_due_msg);
                cec.setTitle(title);

                // Description of event shows the assignment name.
                String description = assignment.getLabel();
                if (HttpUtil.isBlank(description)) {
                    description = "";
                }
                cec.setDescription(description);

                // A result of 0 or less means no usable due date. The assignment is skipped
                // silently, and the run can still return true.
                dueDate[0]=TabletCoursesDetailsFragment.parseDate(assignment.getString("DueDate"));
                if(dueDate[0]>0) {
                    // Set the start and end times to the same as the entire date will be an event.
                    cec.setStartTime(dueDate[0]);
                    cec.setEndTime(dueDate[0]);
                    cec.setAllDay(1);

                    // Set the reminder for the assignment to 1 day (1440 minutes) before the event start time.
                    cec.setReminderMinutes(24*60);

                    // Add the calendar event.
                    cec.addToCalendar( fragment.getActivity() );
                }
            }

        }
        catch (Exception ex)
        {
            // Any exception stops the loop. Events already added stay in the calendar while
            // failure is reported.
            return false;
        }
        // Also true for an empty array, or when no assignment had a due date.
        return true;

    }

    protected void showCalendarResult(Boolean result)
    {
        // Relies on onPreExecute having created the dialog.
        progressDialog.dismiss();
        String calendarMsg;
        if(result) calendarMsg = fragment.getString(R.string.assignment_confirmation_msg);
        else calendarMsg = fragment.getString(R.string.msg_error_add_to_calendar);

        // Show the calendar status result.
        DialogFactory.createMessageDialog(fragment.getActivity(),
                calendarMsg,
                fragment.getString(R.string.ok),
                null,
                new CalendarDismissClickListener(this)).show();

    }

    //--------------------------------------------------------------------------
    // AsyncTask
    //--------------------------------------------------------------------------

    @Override
    protected Object doInBackground(Object[] tasks)
    {
        // add each assignment to the calendar and return true if all succeed.
        return addAssignmentsToCalendar((Assignment[])tasks);
    }

    @Override
    protected void onPostExecute(Object status)
    {
        // Display the calendar result status.
        showCalendarResult((Boolean)status);
    }

    @Override
    protected void onPreExecute() { progressDialog = DialogFactory.createProgressDialog(fragment.getActivity(), fragment.getString(R.string.please_wait), fragment.getString(R.string.msg_add_to_calendar));
        // Not cancelable, so the dialog stays until showCalendarResult dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
