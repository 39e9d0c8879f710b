/*
 * Backs an expandable events list whose one group header is a divider layout. Each call to
 * addEvents appends a page to the events already held, re-sorts the combined array and notifies
 * the list. getChildView fills a row with the title, either "All-day" or the start time, and a
 * date line. The row uses the fragment as its click listener and the event as its tag, so the
 * fragment can recover which event was tapped.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.school.model.EventItem;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.EventTimeComparator;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CalendarTask;

import java.util.Arrays;

/**
 * A single "All" group whose children are all loaded events, sorted with EventTimeComparator and capped
 * at maxItems.
 */
class EventsExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * After each addEvents call this refers to the same array as allEvents; the group argument of
	 * the accessors is ignored.
	 */
	private EventItem[] visibleEvents;
	private EventItem[] allEvents;
	private String[] groupNames = null;
	private LayoutInflater inflater = null;
	private Context context;
	final DashboardEventsFragment fragment;
	private int listMode;

	public EventsExpandableAdapter(DashboardEventsFragment fragment, Context c, int mode) {
		super();
		this.fragment = fragment;
		this.context = c;
		listMode = mode;
		this.allEvents = new EventItem[0];
		this.visibleEvents = new EventItem[0];
		groupNames = new String[]{"All"};
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getVisibleEventCount(int group) {
    	return visibleEvents.length;
	}
    /**
     * No bounds check: position must be below getVisibleEventCount, which getChildrenCount keeps
     * true for the rows the list requests.
     */
    public EventItem getEventAt(int group, int position){
    	return visibleEvents[position];
    }
    public void addEvents(EventItem[] newEvents) {
    	// Builds a new array of old plus new events; duplicates across pages are kept, and an
    	// empty newEvents still triggers a sort and notify.
    	EventItem[] extended = new EventItem[allEvents.length + newEvents.length];
    	System.arraycopy(allEvents, 0, extended, 0, allEvents.length);
    	System.arraycopy(newEvents, 0, extended, allEvents.length, newEvents.length);
    	this.allEvents = extended;
    	// Sorting allEvents in place also reorders visibleEvents, because both names refer to the
    	// same array.
    	visibleEvents = this.allEvents;
    	if (allEvents != null) {
			Arrays.sort(allEvents, new EventTimeComparator());
	    	notifyDataSetChanged();
    	}
    }

	public String getGroupName(int groupPosition) {
		// Positions past the end give an empty string rather than an exception.
		return groupNames != null && groupNames.length > groupPosition ? groupNames[groupPosition] : "";
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getEventAt(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.widget_list_item, null);
	  }
	  EventItem event = getEventAt(groupPosition, childPosition);
	  // The fragment handles taps and can read the event back from the tag set at the end of this
	  // method.
	  convertView.setOnClickListener(fragment);
	  convertView.setBackgroundColor(Color.WHITE);
	  
	  TextView tv = (TextView)convertView.findViewById(R.id.list_item_text1_id);
	  String title = event.getTitle();
	  tv.setText(title);

	  long startTime = event.getStartTime();
	  TextView tv2 = (TextView)convertView.findViewById(R.id.list_item_text_id);
	  tv2.setVisibility(TextView.VISIBLE);
	  // For example, a duration of 86,100,000 ms is within 600,000 ms of 86,400,000 and shows
	  // "All-day", while a two-hour event shows its start time such as "3:00 PM".
	  long duration = event.getEndTime() - event.getStartTime();
	  // a duration within ten minutes of a full day is shown as all-day
	  if(duration >= (24*60*60*1000-10*60*1000) && duration <= (24*60*60*1000+10*60*1000)){
		  tv2.setText("All-day");
	  	}
	  else{
	  // A start time of 0 is formatted from AbstractScreen.launchTime instead.
	  tv2.setText(CalendarTask.formatDate("h:mm aa", startTime == 0 ? AbstractScreen.launchTime : startTime));
	  	}
	  tv2 = (TextView)convertView.findViewById(R.id.list_item_text2_id);
	  // The date line is hidden when formatDate returns a blank string.
	  String month = CalendarTask.formatDate("MMM dd, yyyy", startTime == 0 ? AbstractScreen.launchTime : startTime);
	  if (!HttpUtil.isBlank(month)) {
	    tv2.setText(month);
	    tv2.setVisibility(TextView.VISIBLE);
	  } else {
		  tv2.setVisibility(TextView.GONE);
	  }

	  convertView.setTag(event);
	  return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
	    	int count = visibleEvents.length;
			// For example, 40 events with maxItems 0 show DEFAULT_MAX_ITEMS rows; with maxItems 15
			// they show 15, and 8 events show 8 either way.
			int limit = DashboardEventsFragment.DEFAULT_MAX_ITEMS;
			if (fragment.maxItems > 0) {
				limit = fragment.maxItems;
			}
	    	return count >= limit ? limit : count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View result = null;
		// With the single group the divider layout is used; text is set only if the inflated root
		// is a TextView.
		if (groupNames != null && groupNames.length < 2) {
			result = inflater.inflate(R.layout.widget_vline, null);
		} else {
			result = inflater.inflate(R.layout.widget_list_item_text_only, null);
		}
	  if(result instanceof TextView){
		  TextView tv = (TextView)result;
		  tv.setTextColor(Color.parseColor("#939393"));
		  tv.setText(getGroupName(groupPosition));
	  }
		return result;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps reach the fragment only through the click listener set on
		// each row view.
		return false;
	}
}
