/*
 * After academic careers load, copies the CodeDescription entries stored in AppState.termCodeSets
 * under this task's term key into the set of each term in AppState.termsForSearch. A missing set
 * is created as a TreeSet ordered by ItemNameComparator. With no searchable terms nothing is
 * copied.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.AcademicCareersTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ItemNameComparator;
import com.school.model.CodeDescription;
import com.school.model.Term;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class SearchResultTask extends AcademicCareersTask {

    private LinearLayout container;
    private EnrollmentSearchScreen screen;
    private String termKey;
    
    public SearchResultTask( EnrollmentSearchScreen enrollmentsearchscreen, LinearLayout linearlayout, String s,
                              String s1, String s2, boolean flag )
    {
        super(s, s1, s2, flag);
        screen = enrollmentsearchscreen;
        container = linearlayout;
        termKey = s2;
    }
    
    protected void onSearchResults( Map map )
    {
        if( !AppState.termsForSearch.isEmpty() )
        {
            // copy the codes loaded for termKey into every searchable term's set
            TreeSet treeset = (TreeSet)AppState.termCodeSets.get( termKey );
            Term term;
            TreeSet treeset1;
            for( Iterator iterator = AppState.termsForSearch.iterator(); iterator.hasNext(); )
            {
                term = (Term)iterator.next();
                treeset1 = (TreeSet)AppState.termCodeSets.get( term.getTermNo() );
                // A TreeSet drops an entry that its comparator ranks equal to one already present,
                // so repeated loads do not add duplicates.
                if( treeset1 == null )
                    AppState.termCodeSets.put( term.getTermNo(), new TreeSet( new ItemNameComparator() ) );
                // Read again after the put, so treeset1 is never null in the copy loop.
                treeset1 = (TreeSet)AppState.termCodeSets.get( term.getTermNo() );
                CodeDescription codedescription;
                // When termKey is itself one of the searchable terms, its set is added to itself
                // and stays unchanged.
                for( Iterator iterator1 = treeset.iterator(); iterator1.hasNext(); treeset1.add( codedescription ) )
                    codedescription = (CodeDescription)iterator1.next();

            }
        }
    }
    
    protected void onPostExecute( Object obj )
    {
        onSearchResults( (Map) obj );
    }
}
