/*
 * When the calendar fetch finishes, refreshes the fragment's list for one category from the shared
 * AppState.eventsByCalendar map. A non-empty list is appended to the adapter and shown. An empty
 * or missing list shows the message label only if no events were loaded before. The whole update
 * is skipped once the weakly held fragment or its view is gone.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.school.model.EventItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CalendarTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one category's events. The rows come from AppState.eventsByCalendar, not from the String
 * result.
 */
class EventsLoadTask extends CalendarTask {
	final DashboardEventsFragment fragment;
    private String category;
    private WeakReference fragmentRef;
	private Map pendingItems = new HashMap();

    /**
     * Liveness is checked on fragment2 through a weak reference, but updates go to the strongly
     * held fragment, so passing two different fragments splits these roles.
     */
    public EventsLoadTask(DashboardEventsFragment fragment, DashboardEventsFragment fragment2, String category, boolean paged, boolean preferCache, String urlString) {
		super(urlString, category, paged, preferCache);
		this.fragment = fragment;
		this.category = category;
		this.fragmentRef = new WeakReference(fragment2); 
	}

	protected void updateEvents(String result) {
    	if (fragmentRef.get() != null) {
    		View rootView = ((DashboardEventsFragment) fragmentRef.get()).getView();
    		if (rootView != null) {
  	    	    // Loading ends before the result is inspected, whether or not events arrived.
  	    	    fragment.setLoading(false);
			    ArrayList list = (ArrayList)AppState.eventsByCalendar.get(category);
			    ExpandableListView listView = (ExpandableListView)rootView.findViewById(android.R.id.list);
			    // The label is found in fragment's view, while the list view comes from
			    // fragment2's root view.
			    TextView tv = (TextView)fragment.getView().findViewById(R.id.lblMsg);
			    
				if(list != null && list.size() > 0){

					EventItem[] events = (EventItem[]) list.toArray(new EventItem[0]);
			    	// Appends to events already in the adapter, so repeated loads accumulate
			    	// rather than replace.
			    	fragment.eventsAdapter.addEvents(events);

			    	listView.setVisibility(View.VISIBLE);
				    tv.setVisibility(TextView.GONE);

			    	fragment.onEventsLoaded();
				} else {
					// An empty result keeps earlier rows on screen; the message shows only when
					// the adapter holds none.
					if (fragment.eventsAdapter.getVisibleEventCount(0) < 1) {
						listView.setVisibility(View.GONE);
						tv.setVisibility(TextView.VISIBLE);
					} else {
					    tv.setVisibility(TextView.GONE);
					}
				    // Drops the empty or missing entry for this category from the shared map.
				    AppState.eventsByCalendar.remove(category);
				}
    		}
    	}
	}

	@Override
	protected void onPostExecute(Object result) {
		updateEvents((String)result);
	}

}
