/*
 * Shows a time picker that starts at the current time and writes the chosen end time onto the
 * search screen's end-time button as 12-hour text, such as "01:05 PM". onTimeSet gets the hour,
 * minute and AM/PM from a Calendar and pads both numbers to two digits. The button is found
 * through the screen given to the constructor. When the framework recreates the fragment with the
 * no-argument constructor, it is found through the hosting activity instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TimePicker;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Calendar;

/**
 * TimePicker dialog fragment, present the Endtime.
 * 
 */
public class EnrollmentSearchScreen$TimeEndPickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/**
	 * Null when the no-argument constructor was used; onTimeSet then searches the hosting
	 * activity.
	 */
	final EnrollmentSearchScreen mOuter;

	public EnrollmentSearchScreen$TimeEndPickerFragment() {
		mOuter = null;
	}

	public EnrollmentSearchScreen$TimeEndPickerFragment(EnrollmentSearchScreen outer) {
		mOuter = outer;
	}

	/**
	 * Pads values below ten with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	private String getTwoDigitFormat(int digit) {

		String twoDigitFormat = "";
		if (digit >= 10) {
			twoDigitFormat = String.valueOf(digit);
		} else {
			twoDigitFormat = "0" + String.valueOf(digit);
		}

		return twoDigitFormat;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		view.setCurrentHour(hour);
		view.setCurrentMinute(minute);

		// Only the hour and minute are set, so the Calendar can derive the AM_PM and 12-hour HOUR
		// fields read below.
		Calendar datetime = Calendar.getInstance();
		datetime.set(Calendar.HOUR_OF_DAY, hour);
		datetime.set(Calendar.MINUTE, minute);

		String am_pm = "";

		if (datetime.get(Calendar.AM_PM) == Calendar.AM)
			am_pm = "AM";
		else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
			am_pm = "PM";

		// HOUR is 0 at noon and midnight, so those show as 12. Hour 0 gives "12:mm AM", and hour
		// 13 gives HOUR 1 and "01:mm PM".
		String strHrsToShow = (datetime.get(Calendar.HOUR) == 0) ? "12"
				: datetime.get(Calendar.HOUR) + "";

		Button endTime = (Button) (mOuter != null ? mOuter.findViewById(R.id.endtime_search)
				: getActivity().findViewById(R.id.endtime_search));
		// Nothing is written when the current layout has no end-time button.
		if (endTime != null)
			endTime.setText(getTwoDigitFormat(Integer
					.parseInt(strHrsToShow))
					+ ":"
					+ getTwoDigitFormat(datetime.get(Calendar.MINUTE))
					+ " " + am_pm);
	}
	}
