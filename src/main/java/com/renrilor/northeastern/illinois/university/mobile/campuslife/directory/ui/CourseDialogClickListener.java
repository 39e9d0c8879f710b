package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.PreferenceKeys;
import com.school.model.DiningHall;
import com.school.core.storage.prefs.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.TreeSet;

/**
 * Handles the building-choice dialog. Tapping an item records its index; Positive stores that
 * building and looks for a bookstore campus that matches it.
 */
class CourseDialogClickListener implements DialogInterface.OnClickListener {
    final CoursesScreen screen;

    CourseDialogClickListener(CoursesScreen paramCoursesScreen) {
        this.screen = paramCoursesScreen;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Item taps pass a list index of 0 or more and buttons pass negative constants, so only
        // item taps reach default.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                AppState.selectedBuilding = (DiningHall) AppState.buildingsByIndex.get(CoursesScreen.selectedIndex);

                // The chosen building's data is saved under selectedBuildingKey.
                PreferenceStore.getInstance().put(PreferenceKeys.selectedBuildingKey, AppState.selectedBuilding.getData());

                if ((this.screen.keyTagView != null) && (!HttpUtil.isBlank((String)this.screen.keyTagView.getTag())) &&
                        (this.screen.pager != null) && (this.screen.tabAdapter != null)) {

                    String tagStr = (String)this.screen.keyTagView.getTag();
                    String localCourses = this.screen.tabAdapter.tabTitles[this.screen.pager.getCurrentItem()];

                    if (AppState.selectedBuilding != null) {
                        String buildingName = AppState.selectedBuilding.getName();

                        for (BookstoreCampus campus: (TreeSet<BookstoreCampus>) AppState.bookstoreCampuses) {
                            // A campus with no course tags and no date range matches on building
                            // name alone. It applies only when a tag key is already selected and
                            // leaves selectedTagKey unchanged.
                            if ((HttpUtil.isBlank(campus.courseTags)) && (campus.startDate == 0L) && (campus.endDate == 0L) &&
                                    (!HttpUtil.isBlank(CoursesScreen.selectedTagKey))) {
                                if ((HttpUtil.isBlank(campus.buildingName)) || (HttpUtil.isBlank(buildingName))) {
                                    continue;
                                }
                                if ((HttpUtil.isBlank(campus.buildingId)) || (!campus.buildingName.equalsIgnoreCase(buildingName))) {
                                    continue;
                                }
                                CoursesScreen.selectedBuildingId = campus.buildingId;
                                if (!HttpUtil.isBlank(campus.sortOrder)) {
                                    CoursesScreen.selectedOverride = campus.sortOrder;
                                }
                                break;
                            }
                            // Any other campus must contain the current tag or tab title in
                            // courseTags as a substring and have the same building name, ignoring
                            // case. The first match wins.
                            if (((!campus.courseTags.contains(tagStr)) && (!campus.courseTags.contains(localCourses))) ||
                                    (HttpUtil.isBlank(campus.buildingName)) || (HttpUtil.isBlank(buildingName)) ||
                                    (HttpUtil.isBlank(campus.buildingId)) || (!campus.buildingName.equalsIgnoreCase(buildingName))) {
                                continue;
                            }
                            CoursesScreen.selectedBuildingId = campus.buildingId;
                            CoursesScreen.selectedTagKey = campus.courseTags;
                            if (!HttpUtil.isBlank(campus.sortOrder)) {
                                CoursesScreen.selectedOverride = campus.sortOrder;
                            }

                            break;
                        }

                        // The selections are static, so values kept from an earlier choice also
                        // satisfy this check and trigger the tab reload.
                        if ((!HttpUtil.isBlank(CoursesScreen.selectedBuildingId)) && (!HttpUtil.isBlank(CoursesScreen.selectedTagKey))) {
                            this.screen.tabAdapter.loadTab(this.screen.pager.getCurrentItem());
                        }
                    }
                }
                break;
            default:
                CoursesScreen.selectedIndex = which;
        }
    }

}
