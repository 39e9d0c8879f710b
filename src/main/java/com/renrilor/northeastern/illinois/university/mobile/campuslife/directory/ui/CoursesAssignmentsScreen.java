/*
 * Lists the assignments of one term's courses as one titled list per course, and opens a detail
 * screen for a tapped assignment. onCreate maps each course key to a display title in courseNames
 * and starts a FetchAssignmentsTask only when AppState.assignmentsByCourse is empty. onResume,
 * when no load is pending, empties the container and calls populateCourses to build the lists from
 * that shared map. courseViews remembers the views made for each course key, and
 * AppState.assignmentsList collects every assignment shown. pendingLoads, kept by updateProgress,
 * blocks rebuilds and refreshes while a load runs.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.net.http.app.AppContext;
import com.b.a.recurrence.JsonParser;
import com.school.model.Assignment;
import com.school.model.AssignmentList;
import com.school.model.CourseInfo;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DueDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CoursesAssignmentsScreen extends AbstractScreen implements View.OnClickListener {

	/**
	 * Taken from the activity in onCreate; populateCourses needs it to inflate one list per
	 * course.
	 */
	private LayoutInflater inflater;

	/**
	 * The course combinations.
	 */
	private Map courseNames = new TreeMap();

	/**
	 * The course views.
	 */
	private Map courseViews = new HashMap(); //1 to 1 mapping.

	/**
	 * Term number from the intent, or when that is blank, the term of the first course read in
	 * onCreate.
	 */
	String selectedTerm;

	/**
	 * Count of loads started through updateProgress and not yet ended; it is clamped so it never
	 * drops below zero.
	 */
	private int pendingLoads;

	private LinearLayout emptyLayout;
	/**
	 * Placeholder text put back as the container's first child before each rebuild;
	 * populateCourses hides it once any course list is shown.
	 */
	TextView emptyView;

	private static int primaryTextColor;

	LinearLayout coursesContainer;

	/**
	 * Reads from preferences only while the shared map is empty, so an empty stored map is read
	 * again on every call.
	 */
	public static Map getCourseMap(Context ctx)
	{
		if(AppState.notificationMap.isEmpty()) {
			AppState.notificationMap = loadStoredTable(ctx, IntentExtras.mapNotification);
		}

		return AppState.notificationMap;
	}

	/**
	 * A key equal to "filtered", ignoring case, reads the filtered map entry; any other key reads
	 * the plain map entry. A blank value, or JSON that does not parse to a Hashtable, yields a new
	 * empty Hashtable, so the result is never null.
	 */
	private static Hashtable loadStoredTable(Context cx, String key)
	{
		Hashtable storedHash = null;
		JsonParser parser = new JsonParser();
		SharedPreferences pref = cx.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		if(key.equalsIgnoreCase("filtered")) {
			String filter = pref.getString(IntentExtras.filteredMapNotification, null);
			if(isBlank(filter))
				storedHash = null;
			else {
				Object obj = parser.parse(filter); //parse map 
				storedHash = (obj instanceof Hashtable) ? ((Hashtable) obj) : null;
			}
		} else {
			String filter = pref.getString(IntentExtras.mapNotification, null);
			if(isBlank(filter))
				storedHash = null;
			else {
				Object obj = parser.parse(filter); //parse map 
				storedHash = (obj instanceof Hashtable) ? ((Hashtable) obj) : null;
			}
		}
		return (storedHash == null) ? new Hashtable() : storedHash;
	}

	/**
	 * Adjusts the count of pending loads and shows or hides the progress views.
	 */
	void updateProgress(boolean loading){
		Activity atv=this;
		if(!atv.isFinishing()){

			// Visibility follows only this call's argument, not the count: with two loads pending,
			// one ending leaves pendingLoads at 1 but still hides the progress views.
			if(loading){
				pendingLoads += 1;
			}
			else{
				pendingLoads -= 1;

			}
			// negative values are not allowed
			if (pendingLoads < 0) {
				pendingLoads = 0;
			}
			atv.findViewById(R.id.progress).setVisibility(loading?View.VISIBLE:View.GONE);
			atv.findViewById(R.id.lblMsg).setVisibility(loading?View.VISIBLE:View.GONE);
			emptyLayout.setVisibility(loading?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Updates the course to be viewed so that future views do not show a badge.
	 */
	private static void markCourseSeen(String course) {
		// Blank keys are skipped. Otherwise the key is stored as its own value in the badge map,
		// and AppState.notificationMap is saved under the plain map preference.
		if (!isBlank(course)) {
			CampusLifeBadges.getNotificationMap(AppContext.context).put(course, course);//mark as seen
			CampusLifeBadges.saveNotificationMap(AppContext.context,IntentExtras.mapNotification,(Hashtable)AppState.notificationMap);
		}
	}

	/**
	 * Returns defaultValue when value is blank by HttpUtil.isBlank, else value unchanged.
	 */
	private String valueOrDefault(String value, String defaultValue) {
		return (!isBlank(value)) ? value : defaultValue;
	}

	/**
	 * Populates the course lists from the already loaded assignments.
	 */
	final void populateCourses()
	{
		// Stays true unless some course list gets views, and then decides whether emptyView is
		// visible.
		boolean show = true;
		try{
			// courseNames is a TreeMap, so the lists are added in the sort order of the course
			// keys.
			for(Iterator index=courseNames.entrySet().iterator();index.hasNext();){
				Map.Entry current=(Map.Entry)index.next();
				AssignmentList list = (AssignmentList)AppState.assignmentsByCourse.get(current.getKey());
				if(list==null){
					continue;
				}
				Assignment[] assignmentArray = list.getAssignments();
				// Courses with no assignments get no list. show stays true only if no course list
				// is shown.
				if(assignmentArray==null||assignmentArray.length<=0){
					continue;
				}
				// Sorts the array in place with DueDateComparator before it reaches the adapter.
				Arrays.sort(assignmentArray, new DueDateComparator());

				// Views from an earlier call are reused by swapping in a new adapter, so no second
				// list is added for the same course.
				ListItemViews views = (ListItemViews)this.courseViews.get(current.getKey());
				if(views!=null){
					show = false;
					// An error on one course is printed and the loop moves on to the next course.
					try{
						((ListView)views.headerView.findViewById(android.R.id.list)).setAdapter(new CoursesAssignmentsAdapter(this, assignmentArray));
						Collections.addAll(AppState.assignmentsList,assignmentArray);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else{
					try{
						views = new ListItemViews();
						views.headerView = inflater.inflate(R.layout.widget_dashboard_course_list, null);
						views.contentView = views.headerView.findViewById(R.id.course_list_expander_title_id);
						TextView txtTitle = (TextView) views.contentView.findViewById(R.id.course_list_expander_title_text_id);

						txtTitle.setText(current.getValue().toString());
						txtTitle.setOnClickListener(this);
						ListView lv  = (ListView)views.headerView.findViewById(android.R.id.list);
						// The ListView is tagged under list_parent_container_id on both the title
						// row and the title text, so a click on either can find its list.
						views.contentView.setTag(R.id.list_parent_container_id, lv);
						lv.setVisibility(View.VISIBLE);
						txtTitle.setTag(R.id.list_parent_container_id, lv);
						lv.setAdapter(new CoursesAssignmentsAdapter(this, assignmentArray));
						coursesContainer.addView(views.headerView);
						show = false;
						// Keys in courseNames are Strings, so toString leaves them unchanged and
						// the next lookup by key finds this entry.
						courseViews.put(current.getKey().toString(), views);
						Collections.addAll(AppState.assignmentsList,assignmentArray);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isLoading() {		
		// True while any load counted by updateProgress has not ended.
		return pendingLoads!=0;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch(id){
		// Ignored while a load is pending; otherwise the views and assignmentsList are cleared and
		// emptyView is put back before a new fetch starts.
		case R.id.header_refresh_view_id:
			if(!isLoading()){
				courseViews.clear();
				AppState.assignmentsList.clear();
				coursesContainer.removeAllViews();
				coursesContainer.addView(emptyView, 0);
				FetchAssignmentsTask task = new FetchAssignmentsTask(this,this, DashboardScreen.feedUrl,true);
				task.execute();
			}
			break;
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
		// A tap on the modal backdrop closes the screen, just like the back buttons.
		case R.id.tablet_modal_frame:
			finish();
			break;
		case R.id.list_item_fragment_id:
			// The tapped view's parent carries the Assignment as its tag; its key property is then
			// marked seen.
			AppState.selectedAssignment=((Assignment)((View)view.getParent()).getTag());
			String assignmentId = AppState.selectedAssignment.getProperty(IntentExtras.assignmentKey);
			if(!isBlank(assignmentId))
				markCourseSeen(assignmentId);

			// AppState.assignments is replaced with a one-element array holding only the
			// selection, which is why the index extra is 0.
			ArrayList temp = new ArrayList();
			temp.add(AppState.selectedAssignment);
			AppState.assignments = (Assignment[])temp.toArray(new Assignment[0]);
			Intent intent = new Intent(this,
					CoursesAssignmentsDetailScreen.class);
			//Set to 0 because this is the equivalent of only selecting one
			//assignment from the list of assignments.
			intent.putExtra(IntentExtras.index, 0);
			// CLEAR_TOP with SINGLE_TOP reuses a detail screen already on the stack instead of
			// stacking another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_dashboard_courses);

		String b = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
		b = b == null ? getString(R.string.courses) : b;
		// Modal mode starts here on a tablet modal launch, and onDestroy ends it under the same
		// test.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().beginModal();
			setupHeader(getString(R.string.assignments), getString(R.string.close), this);
		} else {
			setupHeader(getString(R.string.assignments), b, this);
		}
		setHeaderButtonsVisible(false, true, false);
	    primaryTextColor = ThemeColors.getPrimaryTextColor(this);
		inflater = getLayoutInflater();
		coursesContainer = (LinearLayout)findViewById(R.id.dashboard_courses_container_id);
		emptyLayout = (LinearLayout) findViewById(R.id.dashboard_courses_empty);
		emptyView = (TextView) findViewById(R.id.dashboard_empty_text);
		emptyView.setText(getString(R.string.msg_no_assignments));

		// Start loading the dynamic view
		courseNames.clear();
		// With no term extra, or no courses for that term, courseNames stays empty and nothing is
		// fetched.
		String t = getIntent().getStringExtra(IntentExtras.courseSectionTerm);
		selectedTerm = getIntent().getStringExtra(IntentExtras.classTermNo);
		if (t != null) {
			TreeSet cs = (TreeSet) AppState.coursesByTerm.get(t);

			if (cs != null) {
				CourseInfo[] courses = (CourseInfo[]) cs.toArray(new CourseInfo[0]);
				for (int i = 0; i < courses.length; i++) {

					String key ;
					String value;

					// For example, short name "BIO 101" with name "Biology" gives "BIO 101 -
					// Biology", and a blank name gives "BIO 101 - ". With no short name, the name
					// alone is used.
					String shortName = courses[i].getShortName();
					if (shortName == null) {
						value = courses[i].getName();
					} else {
						value = shortName+" - "+valueOrDefault(courses[i].getName(), "");
					}

					// Blank keys fall back to the alternate key. Courses with the same key
					// overwrite each other in courseNames, so the last title wins.
					key = courses[i].getKey();
					if(isBlank(key)) {
						key = courses[i].getAltKey();
					}

					if(isBlank(selectedTerm)) {
						selectedTerm = courses[i].getTerm();
					}
					courseNames.put(key, value);
				}

				// Fetches only when no assignments are cached; otherwise onResume builds the lists
				// from the cached map.
				if(AppState.assignmentsByCourse.isEmpty()){
					courseViews.clear();
					AppState.assignmentsList.clear();
					coursesContainer.removeAllViews();
					coursesContainer.addView(emptyView, 0);
					FetchAssignmentsTask task = new FetchAssignmentsTask(this,this, DashboardScreen.feedUrl,true);
					task.execute();
				}
			}
		}

		// Close modal on background click
	    View modalFrame = findViewById(R.id.tablet_modal_frame);
	    View modalContent = findViewById(R.id.tablet_modal_content);
	    // Only the modal layout has both views. The content also gets this listener, so a tap
	    // inside it matches no case and does nothing instead of closing.
	    if (modalFrame != null && modalContent != null) {
	    	modalFrame.setOnClickListener(this);
	    	modalContent.setOnClickListener(this);
	    }
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coursesContainer.removeAllViews();
		AppState.assignmentsList.clear();
		if (DeviceUtils.isTablet(this)
				&& DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().endModal();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Views are removed only when the activity is finishing, not on an ordinary pause.
		if (isFinishing()) {
			coursesContainer.removeAllViews();  
		}
		super.onPause();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// While a load is pending the lists are left as they are; otherwise they are rebuilt from
		// cached data each time the screen returns.
		if(!isLoading()){
			courseViews.clear();
			AppState.assignmentsList.clear();
			coursesContainer.removeAllViews();
			coursesContainer.addView(emptyView, 0);

			populateCourses();
		}
	}
}
