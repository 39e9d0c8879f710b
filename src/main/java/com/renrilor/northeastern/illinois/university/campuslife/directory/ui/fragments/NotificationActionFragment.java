/*
 * Shows notification items in an expandable list whose sections are date ranges, and tells the
 * host activity when one is tapped. Pages arrive through AnnouncementsRefreshTask: reload resets
 * the paging fields and asks for page 0, and fetchNextPage asks for more only while the loaded
 * count is below totalResults. The footer view carries a progress bar for those waits. The items
 * and their lookup map live in static AppState fields, so groupByDate, indexOfItem and
 * getCachedItems read state shared with the rest of the app. onAttach must run before onClick,
 * because the click path reports through the listener it sets.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.model.ConfigNode;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.recurrence.JsonParser;
import com.school.app.module.CoursesModule;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ResultCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Contains a list of the notifications.
 */
public class NotificationActionFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Footer row holding a progress bar. It is inflated in onCreateView, so it is null until the
	 * view exists, and setFooterVisible and reload add it to and remove it from the list.
	 */
	LinearLayout footerView; 
	/**
	 * Host activity, cast in onAttach; onClick calls it without a null check.
	 */
	ResultCallback listener = null;  
	/**
	 * Page length used by getPageStart.
	 */
	int pageSize = 30;
    /**
     * Total count the server reports. fetchNextPage requests more only while the loaded count is
     * below it, and reload sets it back to 0.
     */
    int totalResults;
    /**
     * Set back to 0 by reload.
     */
    int pageIndex = 0;
    /**
     * Paging flag, cleared by reload, by onCreateView and by a fetchNextPage that throws.
     */
    boolean loading = false;
    /**
     * Passed on to every refresh task and replaced on each reload.
     */
    String filter = null;
	/**
	 * Starts at 300, but reload overwrites it with DateFormatter.getMaxResultsWhenPaging().
	 */
	int refreshInterval = 5 * 60;
	
    /**
     * Calculates the start index position for a given set of results
     */
    int getPageStart(int totalItemsCount) { 
    	// Returns -1 for no items, 0 when everything fits on one page, and otherwise the start of
    	// the last page, counted in pageSize steps.
    	int pageStart = -1;
    	
    	// A count of exactly pageSize takes the else branch, so 30 items give 0.
    	if(totalItemsCount > pageSize) {
    	
	    	int numPages = totalItemsCount / pageSize;
	    	int remainder = totalItemsCount % pageSize;
	    	                    
	    	if (numPages == 0) {
	    		pageStart = pageSize;
	    	}  
	    	else if (remainder==0) {
	    		// An exact multiple gives the start of the last full page: 60 items are 2 pages,
	    		// so the result is 30.
	    		pageStart = pageSize * (numPages-1);
	    	} 
	    	else {
	    		// A partial last page starts after the full ones: 75 items are 2 pages plus 15, so
	    		// the result is 2 * 30 = 60.
	    		pageStart = pageSize * numPages;
	    	} 
	    }
	    else {
	    	// With 1 to 30 items the single page starts at 0.
	    	if(totalItemsCount == 0) {
	    		pageStart = -1;
	    	}
	    	else
	    		pageStart = 0;
	    }
    	
	    return pageStart;
    }
   
	/**
	 * Does nothing once the fragment is detached. It swaps the progress indicator with the list
	 * and keeps lblMsg visible in both states: the loading text while show is true, otherwise the
	 * empty-list text with an EmptyClickListener attached.
	 */
	void showLoading(boolean show) {
		if(!isDetached()) {
    		getView().findViewById(R.id.progress).setVisibility(show ? View.VISIBLE : View.GONE);
    		getView().findViewById(android.R.id.list).setVisibility(show ? View.GONE : View.VISIBLE);
    		TextView lblMsg = (TextView) getView().findViewById(R.id.lblMsg);
    		lblMsg.setVisibility(View.VISIBLE);
    		if(!show) {
    			lblMsg.setText(getActivity().getString(R.string.no_notifications_text));
    			lblMsg.setOnClickListener(new EmptyClickListener(this));
    		} else {
    			lblMsg.setText(getActivity().getString(R.string.msg_loading_news));
    		}
		}
	}
	
	/**
	 * Static bridge to the private lookup below, for callers in this package that hold a fragment.
	 */
	static int indexOfItem(NotificationActionFragment fragment, String target) {
		return fragment.indexOfItem(target);
	}
	
	/**
	 * Scans a snapshot array of AppState.notificationList and returns the position of the first
	 * item whose unique id matches targetId, ignoring case. Items with blank ids are skipped. When
	 * nothing matches, the result is 0, the same as a match on the first item.
	 */
	private int indexOfItem(String targetId) {
		int size = 0;
		NotificationItem[] anns = (NotificationItem[]) AppState.notificationList.toArray(new NotificationItem[0]);    			    		
		for(int i = 0; i < anns.length; i++) {
			String id = anns[i].getUniqueId();
			if(!HttpUtil.isBlank(id) && id.equalsIgnoreCase(targetId)) {
				size = i;
				break;
			}
		}
		return size;
	}
	
	/**
	 * Reads one of two JSON maps from the push-service SharedPreferences file, opened with
	 * MODE_MULTI_PROCESS. The filtered key selects the filtered map, and any other key reads the
	 * plain map. A missing or blank value, or JSON that doesn't parse to a Hashtable, yields a new
	 * empty Hashtable, so the result is never null.
	 */
	private static Hashtable loadCachedTable(Context context, String pref_key) { 
		Hashtable table = null;				
		JsonParser parser = new JsonParser();							
		SharedPreferences prefs = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		if(pref_key.equalsIgnoreCase(IntentExtras.filteredMapNotification)) {
			String v2 = prefs.getString(IntentExtras.filteredMapNotification, null);
			if(!HttpUtil.isBlank(v2)) {
				Object tmp = parser.parse(v2);
				if(tmp instanceof Hashtable) {
					table = ((Hashtable)tmp);
				}
			}
		} else {
			String v = prefs.getString(IntentExtras.mapNotification, null);
			if(!HttpUtil.isBlank(v)) {
				Object tmp = parser.parse(v);
				if(tmp instanceof Hashtable) {
					table = ((Hashtable)tmp);
				}
			}
		}
							
		if(null == table) {
			table = new Hashtable();
		}
		return table;
	}
	
	/**
	 * Loads preferences into the shared AppState.notificationMap only when that map is empty, then
	 * returns the shared map itself. If the stored value is empty too, each call reads preferences
	 * again.
	 */
	public static Map getCachedItems(Context context) {
		if(AppState.notificationMap.isEmpty()) {		
			AppState.notificationMap = loadCachedTable(context, IntentExtras.mapNotification);
		}
		return AppState.notificationMap;
	}
		
	/**
	 * Sorts items into localized sections: today, yesterday, this week, last week, this month,
	 * last month and more than a month ago. Each item goes to the first range that contains it, in
	 * that order. The result is a HashMap, so sections come back in no set order, and null input
	 * gives an empty map.
	 */
	public static Map groupByDate(NotificationItem[] announcements, Context context) {
		Map<String, ArrayList<NotificationItem>> resultMap = new HashMap<String, ArrayList<NotificationItem>>();
		if(null==announcements) return resultMap;
		
		// Today
		Calendar todayCalendar = Calendar.getInstance();
		// Captured once; it is the upper bound of Today, and the yesterday range is built from it.
		long today = todayCalendar.getTimeInMillis();
		// HOUR 0 with AM and minute 0 gives midnight, so each day starts at 00:00.
		todayCalendar.set(Calendar.HOUR, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		todayCalendar.set(Calendar.AM_PM, Calendar.AM);
		long start_today = todayCalendar.getTimeInMillis();
		
		// Yesterday
		todayCalendar.setTimeInMillis((today - 24 * 60 * 60 * 1000));
		todayCalendar.set(Calendar.HOUR, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		todayCalendar.set(Calendar.AM_PM, Calendar.AM);
		long start_yesteday = todayCalendar.getTimeInMillis();
		
		// Yesterday ends at 23:59:00.
		todayCalendar.set(Calendar.HOUR, 11);
		todayCalendar.set(Calendar.MINUTE, 59);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.set(Calendar.MILLISECOND, 0);
		todayCalendar.set(Calendar.AM_PM, Calendar.PM);
		long end_yesteday = todayCalendar.getTimeInMillis();
		
		// This week
		Calendar week_calendar = Calendar.getInstance();
        long start_pr_week = 0;
        long end_pr_week = 0;
		// On a Monday this block is skipped, so both this-week bounds stay 0.
		if (week_calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            if (week_calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { //sunday
            	// A Sunday is first moved back to Saturday. In locales whose weeks start on
            	// Sunday, setting DAY_OF_WEEK to Monday then lands on the preceding Monday instead
            	// of the next day.
            	week_calendar.add(Calendar.DATE, -1);
            }
                    	
            week_calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            
            week_calendar.set(Calendar.HOUR, 0);
            week_calendar.set(Calendar.MINUTE, 0);
            week_calendar.set(Calendar.SECOND, 0);
            week_calendar.set(Calendar.MILLISECOND, 0);
            week_calendar.set(Calendar.AM_PM, Calendar.AM);
	    	start_pr_week = week_calendar.getTimeInMillis();	    	
	    	// This simplifies to start_yesteday, so "this week" runs from Monday 00:00 up to the
	    	// start of yesterday. On a Monday both bounds stay 0 and no item lands here.
	    	end_pr_week = (today - (today - start_yesteday));
	    } 
	    
	    // Last week
	    long start_last_week = 0;
	    long end_last_week = 0;
	    Calendar lastweek_calendar = Calendar.getInstance();
	    // Where weeks start on Sunday, a Sunday already opens a new calendar week, so two weeks
	    // are stepped back to reach the Monday-to-Sunday week before the current one. For example,
	    // on Sunday the 14th of a month that began on a Monday, this gives Monday the 1st to
	    // Sunday the 7th. The lenient Calendar rolls a week number below 1 into the previous
	    // month.
	    if(lastweek_calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && lastweek_calendar.getFirstDayOfWeek() == Calendar.SUNDAY) {
	    	lastweek_calendar.set(Calendar.WEEK_OF_MONTH , lastweek_calendar.get(Calendar.WEEK_OF_MONTH) - 2); 
	    } else {
	    	lastweek_calendar.set(Calendar.WEEK_OF_MONTH , lastweek_calendar.get(Calendar.WEEK_OF_MONTH) - 1);
	    }
        
        lastweek_calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        lastweek_calendar.set(Calendar.HOUR, 0);
        lastweek_calendar.set(Calendar.MINUTE, 0);
        lastweek_calendar.set(Calendar.SECOND, 0);
        lastweek_calendar.set(Calendar.MILLISECOND, 0);
        lastweek_calendar.set(Calendar.AM_PM, Calendar.AM);
        start_last_week = lastweek_calendar.getTimeInMillis();
        
        lastweek_calendar.add(Calendar.DAY_OF_MONTH, 6); //Last week ends on a Sunday
        // Last week ends at 23:59:00 on that Sunday.
        lastweek_calendar.set(Calendar.HOUR, 11);
        lastweek_calendar.set(Calendar.MINUTE, 59);
        lastweek_calendar.set(Calendar.SECOND, 0);
        lastweek_calendar.set(Calendar.MILLISECOND, 0);
        lastweek_calendar.set(Calendar.AM_PM, Calendar.PM); 
        end_last_week = lastweek_calendar.getTimeInMillis();
	    
	    // This month
        Calendar this_month_calendar = Calendar.getInstance();
        // This simplifies to start_last_week, so "this month" covers the 1st at 00:00 up to the
        // start of last week. Later days fall into the earlier groups, which are checked first.
        long end_this_mth = this_month_calendar.getTimeInMillis() - (this_month_calendar.getTimeInMillis() - start_last_week);
	    // This month starts on the 1st at midnight.
	    this_month_calendar.set(Calendar.DAY_OF_MONTH, 1);
	    this_month_calendar.set(Calendar.HOUR, 0);
	    this_month_calendar.set(Calendar.MINUTE, 0);
	    this_month_calendar.set(Calendar.SECOND, 0);
	    this_month_calendar.set(Calendar.MILLISECOND, 0);
	    this_month_calendar.set(Calendar.AM_PM, Calendar.AM);
	    long start_this_mth = this_month_calendar.getTimeInMillis();
	    
	    // Last Mth
	    Calendar last_month_calendar = Calendar.getInstance();
	    last_month_calendar.set(Calendar.DAY_OF_MONTH, 1);
	    last_month_calendar.add(Calendar.DATE, -1); //subtract a day to get last month
	    // Last month ends on its final day at the current time of day, not at midnight. On the
	    // 15th of March at 10:00, for example, it ends on the last day of February at 10:00.
	    long last_mth_end_value = last_month_calendar.getTimeInMillis();
	    
	    // Back to the 1st at midnight, the first instant of last month.
	    last_month_calendar.set(Calendar.DAY_OF_MONTH, 1);
	    last_month_calendar.set(Calendar.HOUR, 0);
	    last_month_calendar.set(Calendar.MINUTE, 0);
	    last_month_calendar.set(Calendar.SECOND, 0);
	    last_month_calendar.set(Calendar.MILLISECOND, 0);
	    last_month_calendar.set(Calendar.AM_PM, Calendar.AM);
	    long start_last_mth = last_month_calendar.getTimeInMillis();	    
			
		// Group the items by the Date
		for(int i = 0; i < announcements.length; i++) {
			NotificationItem item = announcements[i];
			long date_value = item.getUpdatedDate();
			// A missing date (0) is replaced by the current clock time before the range checks.
			if(date_value == 0) date_value = System.currentTimeMillis();
			String categoryName;
        	if(date_value >= start_today && date_value <= today) {
        		categoryName = context.getString(R.string.atoday);
        	} else if (date_value >= start_yesteday && date_value <= end_yesteday) {
        		categoryName = context.getString(R.string.yesterday);
        	} else if (date_value >= start_pr_week && date_value <= end_pr_week) {        	
        		categoryName = context.getString(R.string.this_week);
        	} else if (date_value >= start_last_week && date_value <= end_last_week) {
        		categoryName = context.getString(R.string.last_week);
        	} else if (date_value >= start_this_mth && date_value <= end_this_mth) { 
        		categoryName = context.getString(R.string.this_month);
        	} else if (date_value >= start_last_mth && date_value <= last_mth_end_value) {
        		categoryName = context.getString(R.string.last_month);
        	} else {
        		// Items since the start of last month that fit no group are skipped
        		if(date_value >= start_last_mth) continue;
        		categoryName = context.getString(R.string.more_than_a_month_ago);
        	}
        	
        	ArrayList<NotificationItem> tmp_list = resultMap.get(categoryName);
        	if(tmp_list != null) {
        		//Store the real position in the item
        		item.setInt("position", i);
        		tmp_list.add(item);
        	} else {
        		// A blank section name creates no list, so that item is left out of the result.
        		if(!HttpUtil.isBlank(categoryName)) {
        			ArrayList<NotificationItem> list = new ArrayList<NotificationItem>();
        			//Store the real position in the item
        			item.setInt("position", i);
            		list.add(item);
        			resultMap.put(categoryName, list);
        		}
        	}
    	}
		
		return resultMap;
	}
	
	/**
	 * Asks for another page only when the notifications module has a non-blank url and totalCount
	 * is still below totalResults, and returns true once the task has started. totalPage goes to
	 * the task as its page argument. Any exception, including one from a missing module or config,
	 * is printed and clears loading. Returning false without an exception leaves loading
	 * unchanged.
	 */
	boolean fetchNextPage(int totalPage, int totalCount) {
		try {
	        ConfigNode agConfigNode = ContentLookup.notificationsModule.getConfig();
			final String serviceUri = agConfigNode.getAttribute("url");
			if(!HttpUtil.isBlank(serviceUri) && totalCount < totalResults) {
				Log.e(" fetchNextPage ", " totalItemCount " + totalCount + " totalResults " + totalResults + " logic " + (totalCount < totalResults) );
				final boolean isPrivate = isPrivate(ContentLookup.notificationsModule.getConfig());
				AnnouncementsRefreshTask task = new AnnouncementsRefreshTask(this, NotificationActionFragment.this, serviceUri, isPrivate, false, filter, totalPage);
				task.execute();
				return true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			loading = false;
		}
		return false;
	}
	
	/**
	 * Treats the module as private unless its "private" attribute is the text false in any case,
	 * so a missing attribute counts as private.
	 */
	private boolean isPrivate(ConfigNode config) {
		boolean isPrivate = true;
		String str = config.getAttribute("private");
		if(str != null && str.equalsIgnoreCase("false")) {
			isPrivate = false;
		}
		return isPrivate;
	}
	
	/**
	 * Expands all the sections
	 */
	final void expandAllGroups() {
		// Relies on the list already holding a NotificationListAdapter and expands every group
		// that adapter reports.
		ExpandableListView listView = (ExpandableListView)getView().findViewById(android.R.id.list);
    	NotificationListAdapter adapter = (NotificationListAdapter)listView.getExpandableListAdapter();
    	int numGroups = adapter.getGroupCount();
    	for(int i = 0; i < numGroups; i++) {
    		listView.expandGroup(i);
    	}
	}
	
	/**
	 * Starts the task that refreshes the notifications
	 */
	final void refreshNotifications(boolean reload) {		
		// Unlike reload, this reads the url from the courses module and the private flag from
		// AppState.cachedConfig. There only the exact string "true" counts, and a missing cached
		// config means not private. The same url and flag are passed twice to
		// ChainedAnnouncementsTask, and nothing starts when the url is blank.
		ConfigNode agConfigNode = ContentLookup.coursesModule.getConfig();
		final String serviceUri = agConfigNode.getAttribute("url");
		boolean isPrivate = false;
		if(AppState.cachedConfig != null) {
			isPrivate = "true".equals(AppState.cachedConfig.getAttribute("private"));
		}
		if(!HttpUtil.isBlank(serviceUri)) {			
			ChainedAnnouncementsTask task = new ChainedAnnouncementsTask(NotificationActionFragment.this, serviceUri, isPrivate, false, serviceUri, isPrivate, reload);
	    	task.execute();
		}
	}
	
	final void setFooterVisible(boolean visible) {
		
		// Does nothing if the layout has no list view.
		ExpandableListView listView = (ExpandableListView)getView().findViewById(android.R.id.list);
    	if(null != listView) {
	    	if(visible) {
	    		listView.addFooterView(footerView);
	    	} else {
	    		listView.removeFooterView(footerView);
	    	}
    	}
    }
	
	/**
     * Returns true if the announcements can be shown
     */
    final boolean canShowAnnouncements() {
    	// True only when the courses module exists with a config, its announcementsvisible
    	// attribute is present and not false, the home layout's moduleList includes that module,
    	// and a non-blank auth password is stored. Any attribute value other than false, such as
    	// yes, counts as visible. Any exception makes the answer false.
    	boolean show = false;
    	try {
    		if(ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName) 
    				&& null != ContentLookup.coursesModule.getConfig()) {
    			boolean is_disc_visible = true;
    			String d_visible = ContentLookup.coursesModule.getConfig().getAttribute("announcementsvisible");
    			if(d_visible == null || d_visible.equalsIgnoreCase("false") ) {
    				is_disc_visible = false;
    			}
    			
    		    if(null != ContentLookup.homeModule) {
    		        ConfigNode layoutConfigNode = ContentLookup.homeModule.getConfig();

    		        if(null != layoutConfigNode) {
    		        	final boolean isEnabled = 
    		        			null != ContentLookup.findModule(
    		        					layoutConfigNode.getChildNodes("moduleList"), CoursesModule.moduleName, CoursesModule.rootVcName)
    		        			&& is_disc_visible
    		        			&& !HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword));

    		        	show = isEnabled;
    		        }
    		    } 
    		}
    	} catch(Exception ex) {}
         
        return show;
    }
    
    /**
     * Restarts paging from scratch. It drops the current adapter, resets the page index, total,
     * filter and loading flag, then requests page 0 with the clear flag. Nothing is requested when
     * the notifications module, its config or its url is missing.
     */
    public void reload(boolean clear, String filter) {
        ExpandableListView listView = (ExpandableListView)getView().findViewById(android.R.id.list);
        if(null != listView) {
            // Clear the adapter
            listView.addFooterView(footerView);
            listView.setAdapter((NotificationListAdapter) null);
            listView.removeFooterView(footerView);
        }
        pageIndex = 0;
		totalResults = 0;
		this.filter = filter;
		loading = false;
		refreshInterval = DateFormatter.getMaxResultsWhenPaging();
		
		if(null != ContentLookup.notificationsModule && null != ContentLookup.notificationsModule.getConfig()) {
	        ConfigNode agConfigNode = ContentLookup.notificationsModule.getConfig();
			final String serviceUri = agConfigNode.getAttribute("url");			
			if(!HttpUtil.isBlank(serviceUri)) {				
				final boolean isPrivate = isPrivate(ContentLookup.notificationsModule.getConfig());
				AnnouncementsRefreshTask task = new AnnouncementsRefreshTask(this, NotificationActionFragment.this, serviceUri, isPrivate, clear, filter, 0);
				task.execute();
			}
		}
    }

    public boolean isNetworkAvailable() {
        // Needs an attached activity to reach the connectivity service.
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that is connected counts.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    // Lifecycle Methods
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		// The host activity must implement ResultCallback, or this cast throws a
		// ClassCastException.
		super.onAttach(activity);
		listener = (ResultCallback) getActivity();
	}

	@Override
	public void onClick(View v) {
		
		
		// Only clicks on the item view are handled; the item and its fallback index come from tags
		// on that view's parent.
		switch(v.getId()) {
			case R.id.notification_item_fragment_id:
				NotificationItem selectedResult = (NotificationItem) ((View)v.getParent()).getTag();
				int index = ((Integer) ((View)v.getParent()).getTag(R.id.INDEX)).intValue();
				if(null != selectedResult) {
					String uniqueId = selectedResult.getUniqueId();

					if(!HttpUtil.isBlank(uniqueId)) {
						// Records the item's id with a timestamp through AppState before the list
						// is redrawn.
						AppState.storeTimestampedValue(getActivity(), uniqueId, uniqueId);						    
					}

					//for Tablets
					if(DeviceUtils.isTablet(getActivity())) {
						// On tablets the adapter is notified here so the rows redraw at once.
						NotificationListAdapter adapter = (NotificationListAdapter)((ExpandableListView) getView().findViewById(android.R.id.list)).getExpandableListAdapter();           
						if(null != adapter) {
							adapter.notifyDataSetChanged();
						}    			        	
					}                

					int pos = index;
					// When the item has an id, its position in AppState.notificationList replaces
					// the tag index; an id that isn't found resolves to 0.
					if(!HttpUtil.isBlank(uniqueId)) {
						pos = indexOfItem(uniqueId);
					}
					// The item is read from the tag again; it is the same object as
					// selectedResult.
					listener.onResultSelected((NotificationItem) ((View)v.getParent()).getTag(), Integer.valueOf(pos) );
				}
				
				break;
		}  
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{        
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent. The empty view gets a FragmentClickListener, and the footer
		// gets no click listener with its progress bar shown from the start.
		View v = inflater.inflate(R.layout.fragment_notifications, null);		    	
		ExpandableListView listView = (ExpandableListView) v.findViewById(android.R.id.list);
    	listView.setEmptyView(v.findViewById(android.R.id.empty));
    	listView.getEmptyView().setOnClickListener(new FragmentClickListener(this));
    	
    	footerView = (LinearLayout) inflater.inflate(R.layout.directory_listview_footer, null);
    	footerView.setOnClickListener(null);
    	footerView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    	loading = false;
    
		// Group clicks and scrolling go to GroupClickConsumer and InfiniteScrollListener, each
		// holding this fragment.
		listView.setOnGroupClickListener(new GroupClickConsumer(this));
		listView.setOnScrollListener(new InfiniteScrollListener(this));
		
		return v;
	}	
	
	@Override
    public void onDetach() {
		super.onDetach();
		// On API 19 and below, clears the support Fragment's private child fragment manager field
		// by reflection after detach, so a later attach doesn't reuse the old one. If the field is
		// absent or can't be set, the error is only printed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
	        try {
	            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	            childFragmentManager.setAccessible(true);
	            childFragmentManager.set(this, null);

	        } catch (NoSuchFieldException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        }
        }
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the existing rows on return without fetching new data; nothing happens when
		// there is no adapter.
		ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
		if(null != listView) {
			NotificationListAdapter listAdapter = (NotificationListAdapter)listView.getExpandableListAdapter();			
			if(null != listAdapter) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
