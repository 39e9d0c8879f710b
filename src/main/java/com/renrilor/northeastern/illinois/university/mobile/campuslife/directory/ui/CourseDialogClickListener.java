/*
 * Handles the campus-choice dialog: tapping a list item only records its index, and the positive
 * button makes that campus current, saves it, and tries to pick the bookstore member, term and
 * store for it. The choice waits in CoursesScreen's static fields between clicks, so a list tap
 * has to come before the positive button for a new campus to apply. When the bookstore matching
 * ends with both a member id and an active term, the visible pager page is reloaded.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;


class CourseDialogClickListener implements DialogInterface.OnClickListener {
    final CoursesScreen screen;

    CourseDialogClickListener(CoursesScreen coursesScreen) {
        this.screen = coursesScreen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                AppState.currentCampus = AppState.campuses.get(CoursesScreen.selectedCampus);

                // The chosen campus's data is saved under savedCampus, where loadSavedCampus reads it back.
                PreferenceStore.getInstance().put(IntentExtras.savedCampus, AppState.currentCampus.serialize());

                // Bookstore matching needs the header tag, the pager and its adapter; without them
                // the campus is still saved but nothing else changes.
                if ((this.screen.headerTitle != null) && (!HttpUtil.isBlank((String)this.screen.headerTitle.getTag())) &&
                        (this.screen.pager != null) && (this.screen.pagerAdapter != null)) {

                    String tagStr = (String)this.screen.headerTitle.getTag();
                    String tabTitle = this.screen.pagerAdapter.sectionTitles[this.screen.pager.getCurrentItem()];

                    if (AppState.currentCampus != null) {
                        String buildingName = AppState.currentCampus.getName();

                        // The first matching entry wins and ends the scan.
                        for (BookstoreCampus campus: AppState.bookstoreCampuses) {
                            // An entry with no term id and no term dates matches on campus name
                            // alone, and only when an active term is already set; it updates the
                            // member and store ids and keeps that term.
                            if ((HttpUtil.isBlank(campus.termId)) && (campus.termStart == 0L) && (campus.termEnd == 0L) &&
                                    (!HttpUtil.isBlank(CoursesScreen.bookstoreActiveTermId))) {
                                if ((HttpUtil.isBlank(campus.campusName)) || (HttpUtil.isBlank(buildingName))) {
                                    continue;
                                }
                                if ((HttpUtil.isBlank(campus.memberId)) || (!campus.campusName.equalsIgnoreCase(buildingName))) {
                                    continue;
                                }
                                CoursesScreen.bookstoreMemberId = campus.memberId;
                                if (!HttpUtil.isBlank(campus.bookstoreId)) {
                                    CoursesScreen.bookstoreId = campus.bookstoreId;
                                }
                                break;
                            }
                            // Otherwise an entry needs a term id containing the header tag or the
                            // current tab title, a member id, and a campus name equal to the
                            // current campus name ignoring case. Example: tag "T1" matches term id
                            // "T1-MAIN".
                            if ((HttpUtil.isBlank(campus.termId)) || ((!campus.termId.contains(tagStr)) && (!campus.termId.contains(tabTitle))) ||
                                    (HttpUtil.isBlank(campus.campusName)) || (HttpUtil.isBlank(buildingName)) ||
                                    (HttpUtil.isBlank(campus.memberId)) || (!campus.campusName.equalsIgnoreCase(buildingName))) {
                                continue;
                            }
                            CoursesScreen.bookstoreMemberId = campus.memberId;
                            CoursesScreen.bookstoreActiveTermId = campus.termId;
                            if (!HttpUtil.isBlank(campus.bookstoreId)) {
                                CoursesScreen.bookstoreId = campus.bookstoreId;
                            }

                            break;
                        }

                        // Reloads only when both values are known, and either one may remain from
                        // an earlier choice.
                        if ((!HttpUtil.isBlank(CoursesScreen.bookstoreMemberId)) && (!HttpUtil.isBlank(CoursesScreen.bookstoreActiveTermId))) {
                            this.screen.pagerAdapter.reloadPage(this.screen.pager.getCurrentItem());
                        }
                    }
                }
                break;
            default:
                // Any other value is the index of a tapped list item.
                CoursesScreen.selectedCampus = which;
        }
    }

}
