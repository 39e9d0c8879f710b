/*
 * Subclass of the academic careers task that, once the task finishes, flattens the current term's
 * career entries into AppState.academicCareers. onPostExecute hands the result to populateCourses.
 * That method reads the term's set and adds each code, with its description, as a new entry in the
 * same map.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import com.school.model.CodeDescription;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AcademicCareersTask;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * After the careers task finishes, copies the term's code descriptions into
 * AppState.academicCareers.
 */
public class EnrollmentMapTask extends AcademicCareersTask {
    private TabletEnrollmentScreen screen;
    private String term2;
    public EnrollmentMapTask( TabletEnrollmentScreen screen, String department, String program, String term, boolean selectedCourses ) {
        super(department,program,term,selectedCourses);
        this.screen = screen;
        this.term2 = term;
    }

    protected void populateCourses( Map results ) {
        // Does nothing while the shared map is empty.
        if ( !AppState.academicCareers.isEmpty() ) {
            // The screen's own term number wins, and the selected term's number is used only when
            // it is null.
            String term = screen.termNo != null ? screen.termNo : AppState.selectedTerm.getTermNo();

            // The term's entry is cast to a set of CodeDescription, and a missing term leaves the
            // map unchanged.
            TreeSet<CodeDescription> treeSet = (TreeSet<CodeDescription>) AppState.academicCareers.get(term);
            if ( treeSet != null ) {
                for (Iterator<CodeDescription> iterator = treeSet.iterator(); iterator.hasNext(); ) {
                    CodeDescription codeDescription = iterator.next();
                    AppState.academicCareers.put(codeDescription.getCode(), codeDescription.getDescription());
                }
            }
        }
    }
    protected void onPostExecute( Object object ) {
        populateCourses((Map)object);
    }
}
