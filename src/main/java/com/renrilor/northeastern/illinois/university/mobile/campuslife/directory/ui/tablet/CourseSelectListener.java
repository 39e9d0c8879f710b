/*
 * Handles clicks in a campus-choice dialog. A list item click only records the chosen index in a
 * static field on TabletCoursesScreen. The positive button then makes that campus active, saves
 * its id in preferences and searches AppState.bookstoreCampuses for an entry whose campus name
 * matches. A match copies its bookstore id, and its member id when present, onto the screen, and
 * the bookstore opens once both a bookstore id and a term id are known. The negative button does
 * nothing here.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.DialogInterface;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;


class CourseSelectListener implements DialogInterface.OnClickListener {

	final TabletCoursesScreen screen;

	CourseSelectListener(TabletCoursesScreen screen) {

		this.screen = screen;
	}

	public void onClick(DialogInterface dialog, int which) {

		switch (which) {

		case DialogInterface.BUTTON_NEGATIVE:
			break;

		case DialogInterface.BUTTON_POSITIVE:
			
			// Uses whatever index the most recent item click stored in the default branch.
			AppState.activeCampus = AppState.campuses.get(TabletCoursesScreen.selectedCampusIndex);
			PreferenceStore.getInstance()
				.put(IntentExtras.selectedCampus, AppState.activeCampus.getId());

			
			// find the bookstore entry matching the chosen campus
			String campusVew = (String) screen.titleView.getTag(R.id.header_title_id);
			// Both header tags must be non-empty for the search to run, and each is matched as a
			// substring of an entry's term id.
			String bookstoreLoc = (String) screen.titleView.getTag(R.id.bookstore_label_id);
			if (AppState.activeCampus != null && !HttpUtil.isEmpty(campusVew) &&
					!HttpUtil.isEmpty(bookstoreLoc)) {
				String eventCampus = AppState.activeCampus.getName();
				for (BookstoreCampus bc : AppState.bookstoreCampuses) {
					// Entries with no term id and zero term dates are generic ones, usable only
					// when a term id is already stored; a match on them keeps that stored term id.
					if (HttpUtil.isEmpty(bc.termId) && bc.termStart == 0 && 
							bc.termEnd == 0 && !HttpUtil.isEmpty(TabletCoursesScreen.bookstoreTermId)) {
						if (!HttpUtil.isEmpty(bc.campusName)
								&& !HttpUtil.isEmpty(eventCampus)
								&& !HttpUtil.isEmpty(bc.bookstoreId)
								&& bc.campusName.equalsIgnoreCase(eventCampus)) {
							screen.bookstoreId = bc.bookstoreId;
							if (!HttpUtil.isEmpty(bc.memberId)) {
								screen.bookstoreMemberId = bc.memberId;
							}
							// The first match ends the loop, so list order decides between several
							// entries for the same campus.
							break;
						}
					} else if (!HttpUtil.isEmpty(bc.termId) && (bc.termId.contains(campusVew) 
						|| bc.termId.contains(bookstoreLoc))) {					
						
						if (!HttpUtil.isEmpty(bc.campusName)
								&& !HttpUtil.isEmpty(eventCampus)
								&& !HttpUtil.isEmpty(bc.bookstoreId)
								&& bc.campusName.equalsIgnoreCase(eventCampus)) {
							screen.bookstoreId = bc.bookstoreId;
							TabletCoursesScreen.bookstoreTermId = bc.termId;
							if (!HttpUtil.isEmpty(bc.memberId)) {
								screen.bookstoreMemberId = bc.memberId;
							}
							break;
						}
					}
				}
				
				// If nothing matched, bookstoreId keeps any value it held before, so the bookstore
				// can still open with earlier settings.
				if (!HttpUtil.isEmpty(screen.bookstoreId) && !HttpUtil.isEmpty(TabletCoursesScreen.bookstoreTermId)) {
					screen.openBookstore();
				}
			}
			
			break;

		default:	// remember the chosen item
			TabletCoursesScreen.selectedCampusIndex = which;
		}
	}
}
