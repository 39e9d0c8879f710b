/*
 * Handles the buy-books alert buttons. Each press clears BookstoreAlert.alertShown and stores a
 * tracking name in BookstoreAlert.defaultTerm. The positive button tracks the press, records
 * AppState.termId in AppState.memberTerms, saves the map, sets AppState.openRequested and opens
 * the courses screen. The negative button does one of two things, depending on whether the term
 * alert was already shown: it records the term in the same way without tracking, or it tracks the
 * press and re-arms the alert.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import android.app.Activity;
import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;


final class BuyBooksClickListener implements DialogInterface.OnClickListener {
	final Activity activity;

	BuyBooksClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		BookstoreAlert.alertShown = false;
		// Stays null when AppState.termId is blank, and is passed to the tracker as null.
		String customAttr = null;
		if (!HttpUtil.isBlank(AppState.termId)) {
			customAttr = "\",\"TermId\":\"" + AppState.termId;
		}

		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				BookstoreAlert.defaultTerm = "Buy-Books-Alert Later";
				if (BookstoreAlert.isTermAlertShown() && !HttpUtil.isBlank(AppState.termId)) {
					BookstoreAlert.defaultTerm = "Buy-Books-Alert Done";
					// An empty map is first refilled from loadMemberTerms, so the map that gets
					// saved builds on that rather than holding only the current term.
					if (AppState.memberTerms.isEmpty()) {
						AppState.memberTerms = BookstoreAlert.loadMemberTerms(activity);
					}

					// The term id is both key and value, so recording the same term twice leaves a
					// single entry.
					AppState.memberTerms.put(AppState.termId, AppState.termId);
					BookstoreAlert.saveBookstoreMembers(activity, AppState.memberTerms);
				} else {
					Tracker.getInstance().track(BookstoreAlert.defaultTerm, customAttr);
					// Once the term alert is marked shown, the next negative press made while a
					// term id is present takes the recording branch above.
					BookstoreAlert.setTermAlertShown(true);
					BookstoreAlert.resetAlertCount();
					BookstoreAlert.setAlertDuration(5);
				}
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				BookstoreAlert.defaultTerm = "Buy-Books-Alert Open";
				Tracker.getInstance().track(BookstoreAlert.defaultTerm, customAttr);
				dialog.dismiss();

				if (AppState.memberTerms.isEmpty()) {
					AppState.memberTerms = BookstoreAlert.loadMemberTerms(activity);
				}

				AppState.memberTerms.put(AppState.termId, AppState.termId);
				BookstoreAlert.saveBookstoreMembers(activity, AppState.memberTerms);

				AppState.openRequested = true;
				BookstoreAlert.openCoursesScreen(activity);
		}
	}
}
