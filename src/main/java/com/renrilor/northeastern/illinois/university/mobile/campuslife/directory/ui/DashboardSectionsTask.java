/*
 * After the sections load completes, starts one content load for each dashboard tile whose title
 * matches a known string resource: assignments, grades, discussions or announcements. Each started
 * task receives the section name and order given at construction, a true flag and "descending". A
 * null or empty result starts nothing, and tiles with any other title are skipped.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.AnnouncementsLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AssignmentsLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TermThreadedDiscussionsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionsLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.GradesLoadTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Map;
import java.util.TreeSet;

class DashboardSectionsTask extends LoadSectionsTask
{
        final SideBarActivity activity;
        final String sectionName;
        final boolean reverseOrder;

	DashboardSectionsTask(SideBarActivity activity, String authToken, boolean forceRefresh, boolean refreshNow, String whichSection, boolean reverseOrder)
	{
		// authToken, forceRefresh and refreshNow only go to the base loader; this class keeps just
		// the section name and order for the follow-up tasks.
		super(authToken, forceRefresh, refreshNow);
		
		this.activity = activity;
		this.sectionName = whichSection;
		this.reverseOrder = reverseOrder;
	}
	
	/**
	 * Titles are compared ignoring case against the activity's strings, so a tile whose title
	 * differs from every one of them starts no task.
	 */
	protected void runSectionTasks(Map sectionList)
	{
		if(sectionList != null && sectionList.size() > 0)
		{			
	        // Walks the shared static dashboardItems collection cast to a TreeSet, so tasks start
	        // in that set's sort order; the cast throws if the collection is of another type.
	        for(DashboardItem item : (TreeSet<DashboardItem>) DashboardScreen.dashboardItems) {
	        	if(item.title.equalsIgnoreCase(activity.getString(R.string.assignments))) {
	        		new AssignmentsLoadTask(sectionName, reverseOrder, true, "descending").execute();
	        	} else if(item.title.equalsIgnoreCase(activity.getString(R.string.grades))) {
	        		new GradesLoadTask(sectionName, reverseOrder, true, "descending").execute();
	        	} else if(item.title.equalsIgnoreCase(activity.getString(R.string.discussions))) {
	        		// AppState.discussionsV2 picks which discussion loader runs.
	        		if (AppState.discussionsV2)
	        			new TermThreadedDiscussionsTask(sectionName, reverseOrder, true, "descending").execute();
	        		else
	        			new DiscussionsLoadTask(sectionName, reverseOrder, true, "descending").execute();
	        	} else if(item.title.equalsIgnoreCase(activity.getString(R.string.announcements))) {
	        		new AnnouncementsLoadTask(sectionName, reverseOrder, true, "descending").execute();
	        	}
			}
		}
	}
	
	@Override
	protected void onPostExecute(Object sectionList)
	{
		runSectionTasks((Map)sectionList);
	}
}
