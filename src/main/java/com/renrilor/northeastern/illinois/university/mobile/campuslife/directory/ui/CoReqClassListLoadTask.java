/*
 * Searches the sections of one subject and catalog number, for the term and institution of a given
 * course, and loads the results into the co-requisite screen. onPreExecute hides the empty
 * message, shows progress and clears the shared CoReqClassesScreen.selectedSections, and
 * onPostExecute passes the result to populateCourses. That method stores the sections in the
 * shared list, adds their campus descriptions to AppState.campusDescriptions, picks a default
 * campus for the spinner and asks the adapter to rebuild. A null progress update shows an error
 * dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.school.model.Campus;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchClassesTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * asyncTask for Classes 
 */

class CoReqClassListLoadTask extends SearchClassesTask 
{

    private Dialog dialog;
    private CoReqClassesScreen screen;
    ClassSection course;

    /**
     * task to refresh classes listing
     * @param coReqClassesScreen instance of the classes activity
     * @param baseUrl base url to perform load ops against
     * @param snum student number to perform load ops for
     * @param course instance of course to search 
     * @param subj subject to search
     * @param cat catalog to search
     */
    public CoReqClassListLoadTask(CoReqClassesScreen coReqClassesScreen, String baseUrl, String snum, ClassSection course, String subj, String cat)
    {
        // The institution and term come from the given course, so course must not be null.
        super(baseUrl, course.getInstitution(), course.getTermNo(), subj, cat);
        
        screen = coReqClassesScreen;
        this.course = course;
    }
    
    /**
     * populate the course list
     */
    protected void populateCourses(List courses)
    {
        // Does nothing once the screen is closing; otherwise the progress indicator is turned off
        // before any result handling.
        if(!screen.isFinishing())
        {
            screen.updateProgress(false);
            
            if (courses != null && courses.size() > 0)
            {
                // The shared list is replaced by a new copy of the result, which the adapter reads
                // on its next rebuild.
                CoReqClassesScreen.selectedSections = new ArrayList(courses);          
                
                ClassSection [] all   = (ClassSection [])CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]) ;
                List returnedDescrs = new ArrayList();
                
                // Collects each section's campus description. New ones are added once to the
                // shared list, and every one found, repeats included, goes into returnedDescrs. A
                // blank campus code, or one with no entry in AppState.campusMap, adds nothing.
                for (ClassSection course : all)
                {
                    String campusDescr = null;                    
                    String campusCode = course.getString("campus");

                    if (!HttpUtil.isBlank(campusCode))
                    {
                        for (Campus cmp : AppState.campusMap.values())
                        {
                            String code = cmp.getCampus();

                            if (campusCode.equalsIgnoreCase(code))
                            {
                                campusDescr = cmp.getCampusDescr();
                                break;
                            }
                        }
                    }

                    if(!HttpUtil.isBlank(campusDescr) && 
                            !AppState.campusDescriptions.contains(campusDescr))
                        AppState.campusDescriptions.add(campusDescr); 
                    if(!HttpUtil.isBlank(campusDescr))
                        returnedDescrs.add(campusDescr);
                }
                
                // Sorted so the descriptions keep a stable order; the adapter uses the first entry
                // as its fallback campus.
                Collections.sort(AppState.campusDescriptions);
                
                String campusDescr = null;
                
                // The main section's campus is preselected only if at least one returned section
                // is on that campus.
                String campusCode = screen.sectionInfo.getString("campus");

                if (!HttpUtil.isBlank(campusCode))
                {
                    for (Campus cmp : AppState.campusMap.values())
                    {
                        String code = cmp.getCampus();

                        if (campusCode.equalsIgnoreCase(code))
                        {
                            campusDescr = cmp.getCampusDescr();
                            break;
                        }
                    }
                }
                
                if(!HttpUtil.isBlank(campusDescr) && 
                        returnedDescrs.contains(campusDescr))
                {
                    screen.campusSpinner.setTag(R.id.searchable_spinner, campusDescr);
                    screen.campusSpinner.setText(campusDescr + " (" + AppState.campusDescriptions.size() + ")");
                    
                }else
                {
                    // A null tag makes the adapter's notifyDataSetChanged work out the campus
                    // itself, from the main section's campus or the first known description.
                    screen.campusSpinner.setTag(R.id.searchable_spinner, null);
                }
                
                screen.adapter.notifyDataSetChanged();
            }
            else
            {
                // An empty or null result shows the empty message and leaves the adapter
                // untouched.
                screen.emptySearch.setVisibility(View.VISIBLE);
            }
            
            // The filter icon appears only when more than one campus is known; the spinner is
            // hidden in both branches.
            if(AppState.campusDescriptions.size() > 1)
            {
                screen.filterIcon.setVisibility(View.VISIBLE);
                screen.campusSpinner.setVisibility(View.GONE);
                
            }else
            {
                screen.filterIcon.setVisibility(View.GONE);
                screen.campusSpinner.setVisibility(View.GONE);                
            }
        }  
    }

    @Override
    protected void onPostExecute(Object res)
    {
        populateCourses((List) res);
    }
    
    @Override
    protected void onPreExecute()
    {
        screen.emptySearch.setVisibility(View.GONE);
        
        screen.updateProgress(true);
        // Empties the shared list before the search runs, so no earlier sections remain.
        CoReqClassesScreen.selectedSections.clear();
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // A null values array signals failure; at most one error dialog shows at a time, and its
        // dismissal goes to the screen.
        if (values == null && !screen.isFinishing())
        {
            if (dialog == null || !dialog.isShowing())
            {
                dialog = DialogFactory.create(screen, 
                        screen.getString(R.string.unable_class_msg), 
                        screen.getString(R.string.close), 
                        null, null);

                dialog.setOnDismissListener(screen);
                dialog.show();
            }
        }
    }
}
