/*
 * Runs the co-requisite section search for CoReqClassesScreen as an async task. onPreExecute hides
 * the empty-search view, shows progress and clears the shared CoReqClassesScreen.selectedSections.
 * The background step posts the search and keeps only the sections that still accept students.
 * onPostExecute copies those sections into selectedSections, merges their campus descriptions into
 * the shared AppState.campusDescriptions list, and updates the screen's campus spinner, filter
 * icon and header. The screen's subject, catalogNo, campus and sectionInfo must be set before the
 * task runs.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.net.http.util.HttpUtil;
import com.school.model.AuthProvider;
import com.school.model.Campus;
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Searches one term for the sections of the co-requisite course (the screen's subject and
 * catalog number). Only sections that still take students, into open seats or onto the wait
 * list, are listed.
 */
class CoReqSearchTask extends SearchTask
{
    /**
     * Held across progress updates so that a repeated failure does not stack a second error
     * dialog.
     */
    private Dialog dialog;
    private CoReqClassesScreen screen;
    private String termNumber;

    public CoReqSearchTask(CoReqClassesScreen screen, String baseUrl, String termNumber, boolean openOnly)
    {
        // termNumber is stored here rather than read from the screen, so the search uses the term
        // given at construction.
        super(baseUrl, openOnly, 1);
        this.screen = screen;
        this.termNumber = termNumber;
    }

    /**
     * Posts {searchparameters:{institution, termNo, subject, catalogNo[, campus, fill]}} to
     * baseUrl/search; "?fill=1" is added when a campus is set.
     */
    @Override
    protected List fetchSearchPage(Object... params)
    {
        // Stays empty on a timeout or an error response, and showSearchResults treats that the
        // same as no matches.
        List results = new ArrayList();

        Hashtable table = new Hashtable();
        table.put("institution", screen.sectionInfo.getInstitution());
        table.put("termNo", termNumber);
        table.put("subject", screen.subject);
        table.put("catalogNo", screen.catalogNo);

        String url = baseUrl + "/search";
        // A non-blank campus narrows the search in two places: the body gets the campus and fill
        // fields, and the URL gets the fill query parameter.
        if (!HttpUtil.isBlank(screen.campus)) {
            table.put("campus", screen.campus);
            table.put("fill", "1");
            url = url + "?fill=1";
        }

        DataObject searchParams = new DataObject(new Hashtable());
        searchParams.setTable("searchparameters", table);

        HttpRequest req = new HttpRequest(url, AuthProvider.getInstance());
        req.setBodyType(1);
        req.setMode(2);
        req.setState(2009);
        req.setBody(searchParams);

        // Waits up to three times NETWORK_TIMEOUT; a null response means nothing arrived in that
        // time.
        NetworkResponse response = NetworkRequestHelper.sendRequest(req, Constants.NETWORK_TIMEOUT * 3L);
        if (response == null) {
            Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
        } else if (response.hasError()) {
            Logger.error("Error: " + response.getMessage() + "\nFrom: " + baseUrl);
        } else {
            ClassSection[] records = ClassList.from(response.getValue()).getClasses();
            // pageCount counts every returned record, before the open-seat filter drops any.
            pageCount = records.length;

            for (ClassSection section : records) {
                // A blank count reads as 0, so a section that gives neither cap fails both
                // comparisons below and is dropped.
                int enrollmentTotal = parseCount(section.getEnrollmentTotal());
                int enrollmentCap = parseCount(section.getEnrollmentCap());
                int waitListTotal = parseCount(section.getWaitListTotal());
                int waitListCap = parseCount(section.getWaitListCap());

                // Open while there are free seats, or free wait-list places once the seats are
                // taken. Code 1 marks a section whose wait list has room.
                if (enrollmentTotal < enrollmentCap || waitListTotal < waitListCap) {
                    // For example, 30 of 30 seats with 2 of 5 wait-list places is kept with code
                    // 1. 25 of 30 seats with 0 of 0 wait-list places is kept with code 0. 30 of 30
                    // seats with 5 of 5 wait-list places is dropped.
                    section.setInt("waitilistCode", waitListTotal < waitListCap ? 1 : 0);
                    results.add(section);
                }
            }
        }
        return results;
    }

    private static int parseCount(String value)
    {
        return HttpUtil.isBlank(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * Shows the sections as CoReqClassListLoadTask does: the distinct campus descriptions go to the
     * filter, and the screen section's campus is preselected when a result shares it.
     */
    protected void showSearchResults(List classes)
    {
        if (screen.isFinishing())
            return;

        screen.updateProgress(false);

        if (classes != null && classes.size() > 0) {
            // Replaces the shared list that onPreExecute cleared; the adapter is notified after
            // the campus filter is set up.
            CoReqClassesScreen.selectedSections = new ArrayList(classes);
            List returnedDescrs = new ArrayList();

            for (Object item : classes) {
                String campusDescr = findCampusDescr(((ClassSection) item).getString("campus"));
                // AppState.campusDescriptions outlives this search and only grows here, skipping
                // duplicates and blanks. An unknown code still adds null to returnedDescrs.
                if (!HttpUtil.isBlank(campusDescr) && !AppState.campusDescriptions.contains(campusDescr))
                    AppState.campusDescriptions.add(campusDescr);
                returnedDescrs.add(campusDescr);
            }
            // Sorted in natural string order, so the filter lists campuses alphabetically.
            Collections.sort(AppState.campusDescriptions);

            String campusDescr = findCampusDescr(screen.sectionInfo.getString("campus"));
            // The screen section's campus is preselected only if a returned section shares it. The
            // label shows the count of all known descriptions, for example "Main Campus (3)".
            if (!HttpUtil.isBlank(campusDescr) && returnedDescrs.contains(campusDescr)) {
                screen.campusSpinner.setTag(R.id.searchable_spinner, campusDescr);
                screen.campusSpinner.setText(campusDescr + " (" + AppState.campusDescriptions.size() + ")");
            } else {
                // With the tag cleared, no campus is preselected.
                screen.campusSpinner.setTag(R.id.searchable_spinner, null);
            }

            screen.adapter.notifyDataSetChanged();
        } else {
            screen.emptySearch.setVisibility(View.VISIBLE);
        }

        // The filter icon appears only when more than one campus description is known. The spinner
        // is hidden in every case, including empty results.
        screen.filterIcon.setVisibility(AppState.campusDescriptions.size() > 1 ? View.VISIBLE : View.GONE);
        screen.campusSpinner.setVisibility(View.GONE);
        if (AppState.campusDescriptions.size() > 1)
            screen.detailHeader.setText(screen.getString(R.string.enroll_low_msg_all_corequisites));
    }

    private static String findCampusDescr(String campusCode)
    {
        // Matches the code case-insensitively against each campus in AppState.campusMap and
        // returns the first match in the map's iteration order. A blank or unmatched code gives
        // null.
        if (!HttpUtil.isBlank(campusCode)) {
            for (Campus campus : AppState.campusMap.values()) {
                if (campusCode.equalsIgnoreCase(campus.getCampus()))
                    return campus.getCampusDescr();
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return fetchSearchPage(params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showSearchResults((List) result);
    }

    @Override
    protected void onPreExecute()
    {
        // Because selectedSections is cleared up front, a failed or empty search leaves it empty;
        // showSearchResults replaces it only when there are results.
        screen.emptySearch.setVisibility(View.GONE);
        screen.updateProgress(true);
        CoReqClassesScreen.selectedSections.clear();
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // A null values array marks a failure; one error dialog at a time.
        if (values == null && !screen.isFinishing() && (dialog == null || !dialog.isShowing())) {
            dialog = DialogFactory.createMessageDialog(screen, screen.getString(R.string.unable_class_msg),
                    screen.getString(R.string.close), null, null);
            // The screen handles the dismissal of the error dialog.
            dialog.setOnDismissListener(screen);
            dialog.show();
        }
    }
}
