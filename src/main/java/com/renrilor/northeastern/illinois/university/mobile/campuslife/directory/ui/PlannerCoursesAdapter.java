/*
 * Backs the planner list with an array snapshot of the shared plannerCourses, taken each time
 * notifyDataSetChanged is called. Before the first call it reports no rows. Each row shows the
 * subject and title, then a catalog number line or the subject description, then the term short
 * description. The row's item view is tagged with its course, and the screen is the click
 * listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

class PlannerCoursesAdapter extends BaseAdapter {
	final EnrollmentPlannerScreen screen;	
	private com.school.model.PlannerCourse[] courses;
	
	PlannerCoursesAdapter(EnrollmentPlannerScreen screen) {
		super();		
		this.screen = screen;
	}
	
	public int getCount() {
		if(courses == null) return 0;
		return courses.length;
	}

	public Object getItem(int index) {
		if(courses == null) return null;
		else return courses[index];
	}

	public long getItemId(int index) {
		return index;
	}		

	@Override
	public View getView(int position, View view, ViewGroup parent) {    	
		if(view == null) {
			view = screen.getLayoutInflater().inflate(R.layout.widget_list_item_courses, null);
			view.setOnClickListener(screen);
		}
		
		// With an empty snapshot the view is returned unfilled.
		int count = courses.length;
		if(count >= 1) {
			View item = view.findViewById(R.id.courses_list_item_id);
			// Clicks on the row and the item go to the screen. The tag set below carries the
			// PlannerCourse the row shows.
			item.setOnClickListener(screen);
			
			String text1 = courses[position].getSubject() + " - " + courses[position].getCourseTitle();
			String text2 = "";
			String text2a = courses[position].getCatalogNo();

			// Example: catalog number "101" gives the catalogNo label, " : " and "101". A blank
			// catalog number falls back to subjectDescr.
			if(!HttpUtil.isBlank(text2a)) text2 = screen.getString(R.string.catalogNo) + " : " + text2a;
			else text2 = courses[position].getString("subjectDescr");
			
			String text3 = courses[position].getString("termShortDesc");
			
			((TextView)item.findViewById(R.id.courses_list_item_text1_id)).setText(text1);
    		item.findViewById(R.id.courses_list_item_text2_id).setVisibility(View.GONE);
    		item.findViewById(R.id.courses_list_item_text2a_id).setVisibility(View.VISIBLE);
    		item.findViewById(R.id.courses_list_item_text2b_id).setVisibility(View.VISIBLE);
    		item.findViewById(R.id.courses_list_item_text3a_id).setVisibility(View.GONE);
    		item.findViewById(R.id.courses_list_item_text3b_id).setVisibility(View.GONE);
    		// A blank second line is made invisible but keeps its space. If both lines are blank,
    		// both are removed with GONE below.
    		if(!HttpUtil.isBlank(text2)) ((TextView)item.findViewById(R.id.courses_list_item_text2a_id)).setText(text2);
    		else ((TextView)item.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(View.INVISIBLE);
    		((TextView)item.findViewById(R.id.courses_list_item_text2b_id)).setText(text3);
    		
    		if(HttpUtil.isBlank(text2) && HttpUtil.isBlank(text3)) {
    			((TextView)item.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(View.GONE);
    			((TextView)item.findViewById(R.id.courses_list_item_text2b_id)).setVisibility(View.GONE);
    		}
    		
    		// The tag is reset on every bind, so a recycled view carries the course for its
    		// current position.
    		item.setTag(courses[position]);
		}
		
		return view;   
	}
	
	public void notifyDataSetChanged() {
		// Takes a fresh array copy of plannerCourses before notifying, so later changes to the
		// shared list appear only after another call.
		courses = (com.school.model.PlannerCourse[])(com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState.plannerCourses.toArray(new com.school.model.PlannerCourse[0]));
		super.notifyDataSetChanged();
	}
}
