/*
 * Handles the rate dialog's three buttons, setting and tracking AppRater.lastAction for each. No
 * thanks and the store choice both save false for show_rate, and the store choice also opens the
 * store listing.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

import com.b.a.tracking.Tracker;

final class RateDialogListener implements DialogInterface.OnClickListener {
	final Activity activity;

	RateDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				AppRater.lastAction = "Rate-No Thanks";
				Tracker.getInstance().track(AppRater.lastAction);
				AppRater.saveShowRate(false);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				AppRater.lastAction = "Rate-App Store Open";
				Tracker.getInstance().track(AppRater.lastAction);

				AppRater.saveShowRate(false);
				AppRater.openAppStore(activity);
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				AppRater.lastAction = "Rate-Remind Me Later";
				Tracker.getInstance().track(AppRater.lastAction);
				// Remind-later leaves show_rate as it is and restarts the count with an interval
				// of 5. The prompt then returns after five more incrementLaunchCount calls, since
				// 5 % 5 is 0.
				AppRater.resetLaunchCount();
				AppRater.saveLaunchDuration(5);
				dialog.dismiss();
		}
	}
}
