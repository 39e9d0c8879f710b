/*
 * Searches the sections of a corequisite subject and catalog number for one term, keeps only those
 * with an open seat or a free wait-list seat, and shows them on a TabletCoReqClassesScreen.
 * onPreExecute clears the shared selectedItems list and shows progress. doInBackground runs
 * fetchSearchPage, which builds the request body from the screen's subject, catalog number and
 * campus, posts it, and filters the sections. onPostExecute passes the filtered list to
 * showSearchResults, which fills the shared campus list in AppState and updates the spinner,
 * filter image, header and empty text, much as CoReqClassesLoader does.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.util.Log;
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
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.Campus;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class CoReqSectionSearchTask extends SearchTask
{
    /**
     * includeWaitlist is also passed to SearchTask, and termNumber goes into every search body
     * built by buildSearchParams.
     */
    private boolean includeWaitlist;
    private String termNumber;

    private Dialog progressDialog;
    private TabletCoReqClassesScreen screen;
    private DataObject searchParams;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public CoReqSectionSearchTask(
            TabletCoReqClassesScreen screen,
            String apiUrl,
            String termNumber,
            boolean includeWaitlist) {

        super(apiUrl, includeWaitlist, 1);

        this.screen=screen;
        this.termNumber=termNumber;
        this.includeWaitlist=includeWaitlist;
    }

    // Generate the search parameters for loading the classes.
    private void buildSearchParams() {

        // The body is a DataObject holding one table under searchparameters. That table has the
        // institution from TabletEnrollmentScreen, the term given to the constructor, and the
        // screen's subject and catalog number.
        Hashtable table = new Hashtable();
        DataObject searchCriteria = new DataObject(new Hashtable());

        searchCriteria.setString("institution", TabletEnrollmentScreen.getInstitution());
        table.put("institution", TabletEnrollmentScreen.getInstitution());
        table.put("termNo", termNumber);

        table.put("subject", screen.subject);
        table.put("catalogNo", screen.catalogNumber);

        // Campus and the fill flag are sent only with a non-blank campus, matching the ?fill=1
        // query that fetchSearchPage adds to the URL.
        if (!HttpUtil.isBlank(screen.campus)) {

            table.put("campus", screen.campus);
            table.put("fill", "1");
        }

        searchParams = new DataObject(new Hashtable());
	    // If setTable throws, the exception is printed and the search still goes ahead with
	    // searchParams lacking the table.
	    try {
		    searchParams.setTable("searchparameters",table);
	    } catch (Throwable exc) {
		    exc.printStackTrace();
	    }

        // The built parameters are logged at error level on every search.
        Log.e(" Search Criteria == ", searchParams.toString());
    }

    //--------------------------------------------------------------------------
    // Loading
    //--------------------------------------------------------------------------

    @Override
    protected List fetchSearchPage(Object ... params)
    {
        // Always returns a list. The list is empty when the request fails, times out or no section
        // passes the seat check, so the caller sees each of these cases as empty results.
        List results = new ArrayList<ClassSection>();

        buildSearchParams();
        if(null!=searchParams) {

            // Add the "fill" flag to the URL when a campus is given.
            String url = baseUrl+ "/search";
            // The fill query flag mirrors the fill entry put in the body for a campus search.
            if(!HttpUtil.isBlank(screen.campus)) {
                url=url+"?fill=1";
            }
            // Make the API call for the network request.
            HttpRequest req = new HttpRequest(url, AuthProvider.getInstance());
            req.setBodyType(1);
            req.setMode(2);
            req.setState(2009);
            req.setBody(searchParams);

            // Waits up to three times the usual network timeout. A null response is treated as a
            // timeout.
            NetworkResponse response = NetworkRequestHelper.sendRequest(req, Constants.NETWORK_TIMEOUT * 3L);

            if (null != response) {
                if (!response.hasError()) {

                    // Get the classes returned for the search.
                    ClassList searchResults = ClassList.from(response.getValue());
                    ClassSection[] records=searchResults.getClasses();
                    // pageCount counts every section returned, before the seat check removes any.
                    pageCount=records.length;

                    // get the enrollment status for each section
                    for (ClassSection currentSection : records) {

                        String enrollTotal=currentSection.getEnrollmentTotal();
                        String enrollmentCap=currentSection.getEnrollmentCap();
                        String waitListTotal=currentSection.getWaitListTotal();
                        String waitListCap=currentSection.getWaitListCap();

                        // Blank counts are read as 0. A section with every count blank fails both
                        // seat tests and is left out.
                        int enrollmentTotal = 0;
                        if ( !HttpUtil.isBlank(enrollTotal) ) {
                            enrollmentTotal = Integer.parseInt(enrollTotal);
                        }

                        int enrollmentCapacity = 0;
                        if ( !HttpUtil.isBlank(enrollmentCap) ) {
                            enrollmentCapacity = Integer.parseInt(enrollmentCap);
                        }

                        int waitListTotalInt = 0;
                        if ( !HttpUtil.isBlank(waitListTotal) ) {
                            waitListTotalInt = Integer.parseInt(waitListTotal);
                        }

                        int waitListCapacity = 0;
                        if( !HttpUtil.isBlank(waitListCap) ) {
                            waitListCapacity = Integer.parseInt(waitListCap);
                        }

                        //if enrollmentCap is greater than enrollmentTotal, enrollment is open
                        //if enrollmentCap <= enrollmentTotal and the wait list has free seats,
                        //enrollment is open for waitlist otherwise no enrollment
                        if ((enrollmentTotal < enrollmentCapacity)
                                || ( (enrollmentTotal >= enrollmentCapacity)
                                && (waitListTotalInt < waitListCapacity))
                                ) {

                            // Reaching here means a regular or wait-list seat is free. The code is
                            // 1 whenever the wait list has room, even if regular seats are open.
                            // Total 30, cap 30, wait list 2 of 5 gives 1. Total 10, cap 30, wait
                            // list 0 of 0 gives 0. Total 30, cap 30, wait list 5 of 5 was already
                            // dropped.
                            if (waitListTotalInt < waitListCapacity) {
                                currentSection.setInt("waitilistCode",1);
                            } else {
                                currentSection.setInt("waitilistCode",0);
                            }

                            results.add(currentSection);
                        }
                    }
                } else {
                    // Server errors and timeouts are only logged with the base URL. The task
                    // returns the empty list and publishes no progress here.
                    Logger.error("Error: " + response.getMessage() + "\nFrom: " + baseUrl);
                }
            } else {
                Logger.error("Timed out waiting for a response from the network.\nFrom: " + baseUrl);
            }
        }
        return results;
    }

    protected void showSearchResults(List classes) {

        // No view is touched once the screen is finishing.
        if (!screen.isFinishing()) {

            // Hide the progress indicators.
            screen.updateProgress(false);

            // Populate the search results adapter with the found classes.
            if (null != classes && classes.size() > 0) {
                // Store the found classes for the screen's list.
                TabletCoReqClassesScreen.selectedItems = new ArrayList(classes);

                // Each section's campus code is matched case-insensitively against
                // AppState.campusMap. A new description is added once to the shared
                // AppState.campusDescriptions, and every match is also kept in returnedDescrs for
                // this result alone.
                ClassSection[] classArray = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);
                List returnedDescrs = new ArrayList();
                for (ClassSection coli : classArray) {

                    // Get the campus description.
                    String campusCode = coli.getString("campus");
                    String campusDescr = null;
                    if (!HttpUtil.isBlank(campusCode)) {
                        Iterator classIterator = AppState.campusMap.values().iterator();
                        while (classIterator.hasNext()) {
                            Campus campus = (Campus) classIterator.next();
                            if (campusCode.equalsIgnoreCase(campus.getCampus())) {
                                campusDescr = campus.getCampusDescr();
                                break;
                            }
                        }
                    }

                    // Add the campus descr. to the list used for filtering.
                    if (!HttpUtil.isBlank(campusDescr)) {
                        if (!AppState.campusDescriptions.contains(campusDescr)) {
                            AppState.campusDescriptions.add(campusDescr);
                        }
                        returnedDescrs.add(campusDescr);
                    }
                }
                // Sort the campuses.
                Collections.sort(AppState.campusDescriptions);

                // Display the campus description in the spinner text used for filtering.
                // Get the campus description.
                String campusCode = screen.sessionData.getString("campus");
                // The session's campus is shown in the spinner only if some returned section is at
                // it. The count after it is the size of the whole shared list; for example, with
                // three stored descriptions it reads North (3).
                String campusDescr = null;
                if (!HttpUtil.isBlank(campusCode)) {
                    Iterator classIterator = AppState.campusMap.values().iterator();
                    while (classIterator.hasNext()) {
                        Campus campus = (Campus) classIterator.next();
                        if (campusCode.equalsIgnoreCase(campus.getCampus())) {
                            campusDescr = campus.getCampusDescr();
                            break;
                        }
                    }
                }
                if (!HttpUtil.isBlank(campusDescr) && returnedDescrs.contains(campusDescr)) {
                    screen.campusSpinnerText.setTag(R.id.searchable_spinner, campusDescr);
                    screen.campusSpinnerText.setText(campusDescr + " (" + AppState.campusDescriptions.size() + ")");
                } else {
                    // A null tag leaves no campus preselected for filtering.
                    screen.campusSpinnerText.setTag(R.id.searchable_spinner, null);
                }

                // Update the total classes for the list adapter.
                screen.listAdapter.notifyDataSetChanged();
            } else {
                // Show the empty results message.
                screen.emptySearchText.setVisibility(View.VISIBLE);
            }

            // Show the search selection button as appropriate.
            if (AppState.campusDescriptions.size() > 1) {

                // Show the optional filter image.
                screen.optionalFilterImage.setVisibility(View.VISIBLE);
                // With two or more campus descriptions, the filter image replaces the spinner text
                // and the header switches to the all-corequisites message. Otherwise both controls
                // are hidden and the header is left as it was.
                screen.campusSpinnerText.setVisibility(View.GONE);
                screen.detailHeaderText.setText(screen.getString(R.string.enroll_low_msg_all_corequisites));
            } else {
                screen.optionalFilterImage.setVisibility(View.GONE);
                screen.campusSpinnerText.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected Object doInBackground(Object[] params)
    {
        return fetchSearchPage(params);
    }

    @Override
    protected void onPostExecute(Object o)
    {
        showSearchResults((List) o);
    }

    /**
     * Opens the unable-to-load dialog only for a null values array, not an empty one, and never
     * while one is already showing. Its dismissal goes to the screen.
     */
    @Override
    protected void onProgressUpdate(Object... values) {

        // Show an error dialog when the search reports a failure.
        if (null==values
                && !screen.isFinishing()
                && (null==progressDialog || !progressDialog.isShowing())) {

            progressDialog = DialogFactory.createMessageDialog(screen,
                    screen.getString(R.string.unable_class_msg),
                    screen.getString(R.string.close),
                    null,
                    null);
            progressDialog.setOnDismissListener(screen);
            progressDialog.show();
        }
    }

    @Override
    protected void onPreExecute() {
        screen.emptySearchText.setVisibility(View.GONE);
        screen.updateProgress(true);
        // The shared static list is emptied before the search. showSearchResults later assigns a
        // new list instead of refilling this one.
        TabletCoReqClassesScreen.selectedItems.clear();
    }

}
