/*
 * Runs a class search for a course's corequisites and shows the result on a
 * TabletCoReqClassesScreen. onPreExecute clears the screen's shared selectedItems list and shows
 * progress, and the search itself runs in SearchClassesTask. onPostExecute hands the returned list
 * to showSearchResults, which stores it, adds each section's campus to the shared campus list in
 * AppState, and updates the campus spinner, the filter image and the empty text. A null progress
 * payload opens an error dialog instead.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchClassesTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.net.http.util.HttpUtil;
import com.school.model.Campus;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class CoReqClassesLoader extends SearchClassesTask
{
    ClassSection course;

    private Dialog progressDialog;
    private TabletCoReqClassesScreen screen;


    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------

    public CoReqClassesLoader(TabletCoReqClassesScreen screen,
                              String apiUrl,
                              String keywords,
                              ClassSection course,
                              String subject,
                              String catalogNumber) {
        // Institution and term come from the given course, while subject and catalog number name
        // the corequisite being searched.
        super(apiUrl, course.getInstitution(), course.getTermNo(), subject, catalogNumber);
        this.screen=screen;
        this.course=course;
    }


    //--------------------------------------------------------------------------
    // Loading
    //--------------------------------------------------------------------------

    protected void showSearchResults(List classes) {

        // No view is touched once the screen is finishing, so a late result does not update a
        // closing activity.
        if(!screen.isFinishing()) {

            // Hide the progress indicators.
            screen.updateProgress(false);

            // Populate the search results adapter with the found classes.
            if(null!=classes && classes.size()>0) {
                // Store the found classes for the screen's list.
                TabletCoReqClassesScreen.selectedItems = new ArrayList(classes);

                // Each returned section's campus code is matched case-insensitively against
                // AppState.campusMap by a linear scan. A section with a blank code or no match
                // adds nothing to either list.
                ClassSection[] classArray=(ClassSection[])TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);
                List returnedDescrs = new ArrayList();
                for(ClassSection coli : classArray) {

                    // Get the campus description.
                    String campusCode = coli.getString("campus");
                    String campusDescr = null;
                    if(!HttpUtil.isBlank(campusCode)) {
                        Iterator classIterator = AppState.campusMap.values().iterator();
                        while(classIterator.hasNext()) {
                            Campus campus = (Campus)classIterator.next();
                            if(campusCode.equalsIgnoreCase(campus.getCampus())) {
                                campusDescr = campus.getCampusDescr();
                                break;
                            }
                        }
                    }

                    // Add the campus descr. to the list used for filtering.
                    if(!HttpUtil.isBlank(campusDescr)) {
                        // AppState.campusDescriptions is shared and is added to without being
                        // cleared here, so it can hold descriptions from earlier searches.
                        // returnedDescrs holds only this search's campuses, one entry per matched
                        // section, with duplicates.
                        if(!AppState.campusDescriptions.contains(campusDescr)) {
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
                // The session's own campus is looked up the same way. It is shown in the spinner
                // only when at least one returned section is at that campus.
                String campusDescr = null;
                if(!HttpUtil.isBlank(campusCode)) {
                    Iterator classIterator = AppState.campusMap.values().iterator();
                    while(classIterator.hasNext()) {
                        Campus campus = (Campus)classIterator.next();
                        if(campusCode.equalsIgnoreCase(campus.getCampus())) {
                            campusDescr = campus.getCampusDescr();
                            break;
                        }
                    }
                }
                if(!HttpUtil.isBlank(campusDescr) && returnedDescrs.contains(campusDescr)) {
                    screen.campusSpinnerText.setTag(R.id.searchable_spinner, campusDescr);
                    // The count is the size of the whole shared list, not of this result. For
                    // example, with North and South stored and the session at North, the text
                    // reads North (2).
                    screen.campusSpinnerText.setText( campusDescr + " ("+AppState.campusDescriptions.size()+")" );
                } else {
                    // A null tag means no campus is preselected for filtering.
                    screen.campusSpinnerText.setTag(R.id.searchable_spinner,null);
                }

                // Update the total classes for the list adapter.
                screen.listAdapter.notifyDataSetChanged();
            } else {
                // Show the empty results message.
                screen.emptySearchText.setVisibility(View.VISIBLE);
            }

            // Show the search selection button as appropriate.
            if(AppState.campusDescriptions.size()>1) {

                // Show the optional filter image.
                screen.optionalFilterImage.setVisibility(View.VISIBLE);
                // The spinner text is hidden in both branches. With two or more campus
                // descriptions, only the filter image becomes visible.
                screen.campusSpinnerText.setVisibility(View.GONE);
            } else {
                screen.optionalFilterImage.setVisibility(View.GONE);
                screen.campusSpinnerText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPostExecute(Object o)
    {
        showSearchResults((List) o);
    }

    /**
     * Reacts only when the values array itself is null, not when it is empty. It never opens a
     * second dialog while one is showing, and the dismissal is reported to the screen.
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
        // Empties the shared static list before the search starts. showSearchResults later assigns
        // a new list instead of refilling this one.
        TabletCoReqClassesScreen.selectedItems.clear();
    }

}
