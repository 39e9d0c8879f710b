/*
 * Handles the first rating question. It clears AppRater.rateDialogShowing; No then opens the
 * feedback dialog and Yes the rate dialog, each shown before this one is dismissed.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

final class LoveDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	LoveDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppRater.rateDialogShowing = false;

		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				AppRater.showRateNoDialog(activity);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				AppRater.showRateYesDialog(activity);
				dialog.dismiss();
		}
	}
}
