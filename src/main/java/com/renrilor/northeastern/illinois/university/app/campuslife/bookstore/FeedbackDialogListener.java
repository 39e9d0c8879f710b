/*
 * Handles the feedback dialog. Both buttons set and track AppRater.lastAction and save false for
 * show_rate, which shouldShowRate reads back. The positive button also opens the email chooser,
 * and other button codes do nothing.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

import com.b.a.tracking.Tracker;

final class FeedbackDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	FeedbackDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				AppRater.lastAction = "Feedback-No Thanks";
				Tracker.getInstance().track(AppRater.lastAction);
				AppRater.saveShowRate(false);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				AppRater.lastAction = "Feedback";
				Tracker.getInstance().track(AppRater.lastAction);

				AppRater.saveShowRate(false);
				AppRater.sendFeedbackEmail(activity);
				dialog.dismiss();
		}
	}
}
