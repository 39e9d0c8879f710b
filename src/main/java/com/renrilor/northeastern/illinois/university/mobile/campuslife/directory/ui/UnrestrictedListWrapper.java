/*
 * Searches the term for sections matching the screen's subject and catalog number, keeps those
 * with an open seat or an open wait-list seat, and shows them on CoReqClassesScreen. onPreExecute
 * clears CoReqClassesScreen.selectedSections and shows progress. doInBackground calls
 * fetchSearchPage, which runs buildSearchParams and then sends the request. onPostExecute passes
 * the filtered list to showResults, which stores it, maps campus codes to names in
 * AppState.campusNames and sets up the campus filter views. When progress is published with a null
 * value, onProgressUpdate shows a single "unable to load" message dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.Campus;
import com.school.model.ClassList;
import com.school.model.ClassSection;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Search task that looks up the open co-requisite sections for the class shown
 * on the screen.
 */
class UnrestrictedListWrapper extends SearchTask {

    /**
     * The screen as an activity context
     */
    private CoReqClassesScreen screen;

    /**
     * The selected term number
     */
    private String termNo;

    /**
     * Flag to indicate if this term has waitlist data
     */
    private boolean hasWaitlist;

    /**
     * Params used in the search
     */
    private DataObject searchParams;

    /**
     * Dialog shown when the classes could not be loaded
     */
    private Dialog progressDialog;

    /**
     * Constructor
     * 
     * @param screen
     *            the activity context
     * @param url
     *            the base url
     * @param termNo
     *            the term number
     * @param hasWaitlist
     *            the term has waitlist data
     */
    public UnrestrictedListWrapper (CoReqClassesScreen screen, String url, String termNo,
        boolean hasWaitlist) {
        // The parent receives the base url, the wait-list flag and a fixed third argument of 1.
        super (url, hasWaitlist, 1);
        this.screen = screen;
        this.termNo = termNo;
        this.hasWaitlist = hasWaitlist;
    }

    /**
     * Builds the search params used in the search
     */
    private void buildSearchParams () {
        // The table carries institution, termNo, subject and catalogNo, plus campus and fill when
        // the screen has a campus. Both institution values come from EnrollmentScreen.getTermCode.
        Hashtable<String, String> searchParamsTable = new Hashtable<String, String> ();

        // course parameters
        DataObject dummy = new DataObject (new Hashtable ());
        dummy.setString ("institution", EnrollmentScreen.getTermCode ());
        searchParamsTable.put ("institution", EnrollmentScreen.getTermCode ());
        searchParamsTable.put ("termNo", termNo);
        searchParamsTable.put ("subject", screen.subject);
        searchParamsTable.put ("catalogNo", screen.catalogNo);
        // A campus filter adds "fill"=1 here, and fetchSearchPage adds the matching "?fill=1" to
        // the url.
        if (!HttpUtil.isBlank (screen.campus)) {
            searchParamsTable.put ("campus", screen.campus);
            searchParamsTable.put ("fill", "1");
        }

        // searchParams is rebuilt on every call, with the table nested under the
        // "searchparameters" key.
        searchParams = new DataObject (new Hashtable ());
        try {
            searchParams.setTable ("searchparameters", searchParamsTable);
        } catch (Throwable t) {// shouldn't happen
            t.printStackTrace ();
        }

        Log.e (" Search Criteria == ", searchParams.toString ());
    }

    @Override
    protected List fetchSearchPage (Object... params) {
        // The list is returned empty, never null, on a network error or a timeout, and in that
        // case showResults shows the empty-search view.
        List results = new ArrayList ();
        buildSearchParams ();

        if (searchParams != null) {
            String url = baseUrl + "/" + "search";
            if (!HttpUtil.isBlank (screen.campus)) {
                url += "?fill=1";
            }
            // The request uses the shared credentials and carries searchParams as its body. The
            // numeric settings are passed to HttpRequest as they stand.
            HttpRequest request = new HttpRequest (url, AuthProvider.getCredentials ());
            request.setBodyType (1);
            request.setMode (2);
            request.setState (2009);
            request.setBody (searchParams);

            // The wait is three times the standard network timeout.
            NetworkResponse response = NetworkRequestHelper.sendRequest (request, Constants.NETWORK_TIMEOUT * 3L);

            if (response != null) {
                if (!response.hasError ()) {
                    ClassList classList = ClassList.from (response.getValue ());
                    ClassSection[] classes = classList.getClasses ();
                    // pageCount is the number of sections returned, not the number kept. If 8 come
                    // back and 3 are open, pageCount is 8.
                    pageCount = classes.length;
                    int enrolCount = 0;
                    int enrolCap = 0;
                    int wlCount = 0;
                    int wlCap = 0;
                    for (ClassSection sec : classes) {
                        String strenrolCount = sec.getEnrollmentTotal ();
                        String strenrolCap = sec.getEnrollmentCap ();
                        String strwlCount = sec.getWaitListTotal ();
                        String strwlCap = sec.getWaitListCap ();
                        // A blank count or cap is read as 0. A non-numeric value makes parseInt
                        // throw NumberFormatException.
                        enrolCount = (!HttpUtil.isBlank (strenrolCount)) ? Integer
                            .parseInt (strenrolCount) : 0;
                        enrolCap = (!HttpUtil.isBlank (strenrolCap)) ? Integer
                            .parseInt (strenrolCap) : 0;
                        wlCount = (!HttpUtil.isBlank (strwlCount)) ? Integer.parseInt (strwlCount)
                            : 0;
                        wlCap = (!HttpUtil.isBlank (strwlCap)) ? Integer.parseInt (strwlCap) : 0;

                        // A section is kept when it has a free seat or when it is full but its
                        // wait list is not. Enrolled 30 of 30 with 2 of 5 on the wait list is
                        // kept, while 30 of 30 with 5 of 5 is dropped.
                        if (enrolCount < enrolCap || (enrolCount >= enrolCap && wlCount < wlCap)) {
                            // waitilistCode is 1 when a wait-list seat is open and 0 otherwise.
                            // For example, 10 of 30 enrolled with a wait-list cap of 0 gives 0.
                            if (wlCount < wlCap) {
                                sec.setInt ("waitilistCode", 1);
                            } else {
                                sec.setInt ("waitilistCode", 0);
                            }
                            results.add (sec);
                        }
                    }

                } else {

                    Logger.error (
                        "Error: " + response.getMessage () + "\n" + "From: " + baseUrl);
                }
            } else {
                Logger.error (
                    "Timed out waiting for a response from the network." + "\n" + "From: " + baseUrl);
            }
        }
        return results;
    }

    protected void showResults (List results) {

        // Nothing is touched once the activity is finishing, because its views may already be
        // going away.
        if (!screen.isFinishing ()) {
            screen.showProgress (false);
            if (results != null && results.size () > 0) {

                // cache the found sections
                CoReqClassesScreen.selectedSections = new ArrayList (results);

                // The stored list is copied into an array so each section's campus can be looked
                // up.
                ClassSection[] classSections = (ClassSection[]) CoReqClassesScreen.selectedSections
                    .toArray (new ClassSection[0]);
                // Each campus code is matched against AppState.campusMap ignoring case, and the
                // first match gives the description. A code with no match adds no name.
                for (ClassSection section : classSections) {
                    String campusCode = section.getString ("campus");
                    String campusName = null;
                    if (!HttpUtil.isBlank (campusCode)) {
                        Collection<Campus> campuses = AppState.campusMap.values ();
                        for (Campus campus : campuses) {
                            if (campusCode.equalsIgnoreCase (campus.getCampus ())) {
                                campusName = campus.getCampusDescr ();
                                break;
                            }
                        }
                    }
                    // Names are added only once, and campusNames is never cleared in this task, so
                    // names from earlier searches stay in the list.
                    if (!HttpUtil.isBlank (campusName)
                        && !AppState.campusNames
                        .contains (campusName)) {
                        AppState.campusNames.add (campusName);
                    }
                }
                // The list is sorted alphabetically, as filter choices are listed in that order.
                Collections.sort (AppState.campusNames);
                
                // The campus name of the section on the screen is resolved the same way, so the
                // spinner can preselect it.
                String currentSectionCampusCode = screen.sectionInfo.getString ("campus");
                String currentSectionCampusName = null;
                if (!HttpUtil.isBlank (currentSectionCampusCode)) {
                    Collection<Campus> campuses = AppState.campusMap.values ();
                    for (Campus campus : campuses) {
                        if (currentSectionCampusCode.equalsIgnoreCase (campus.getCampus ())) {
                            currentSectionCampusName = campus.getCampusDescr ();
                            break;
                        }
                    }
                }
                // The spinner is tagged and labelled only when that name is among the collected
                // names. With two names and "North" as the current one, the label reads "North
                // (2)".
                if (!HttpUtil.isBlank (currentSectionCampusName)
                    && AppState.campusNames.contains (currentSectionCampusName)) {
                    screen.campusSpinner.setTag (R.id.searchable_spinner, currentSectionCampusName);
                    screen.campusSpinner.setText (currentSectionCampusName + " ("
                        + AppState.campusNames
                        .size () + ")");
                } else {
                    // clear the tag when the campus name
                    // was not found
                    screen.campusSpinner.setTag (R.id.searchable_spinner, null);
                }
                // notify
                screen.adapter.notifyDataSetChanged ();

            } else {
                // With no results the empty-search view appears, but the campus checks below still
                // run on whatever names have accumulated.
                screen.emptySearch.setVisibility (View.VISIBLE);

            }
            // The filter icon appears only when more than one campus name is known, and then the
            // header switches to the all-co-requisites message. The campus spinner is hidden in
            // both branches.
            if (AppState.campusNames.size () > 1) {
                screen.filterIcon.setVisibility (View.VISIBLE);
                screen.campusSpinner.setVisibility (View.GONE);
                screen.detailHeader.setText (screen.getString (R.string.enroll_low_msg_all_corequisites));
            } else {
                screen.filterIcon.setVisibility (View.GONE);
                screen.campusSpinner.setVisibility (View.GONE);
            }

        }

    }

    @Override
    protected void onProgressUpdate (Object... values) {
        // Only a null progress value triggers the message dialog. Non-null values are ignored.
        if (values == null) {
            if (screen.isFinishing ()) {
               return;
            }
            // A dialog is created only if none is showing, so repeated null updates do not stack
            // dialogs. Dismissing it notifies the screen as its dismiss listener.
            if (progressDialog == null || !progressDialog.isShowing ()) {
                progressDialog = DialogFactory.createMessageDialog (screen, screen
                    .getString (R.string.unable_class_msg),
                    screen.getString (R.string.close), null, null);
                progressDialog.setOnDismissListener (screen);
                progressDialog.show ();
            }
        }       
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute () {
        // The old results are cleared before the search starts, so an adapter refresh during
        // loading shows no stale sections.
        screen.emptySearch.setVisibility (View.GONE);
        screen.showProgress (true);
        CoReqClassesScreen.selectedSections.clear ();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground (Object[] params) {        
        // The background work is the single search page, and the result is returned as the task's
        // Object.
        return fetchSearchPage (params);
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute (Object res) {
        // The background result is always a List, because fetchSearchPage never returns null.
        showResults ((List) res);
    }
}
