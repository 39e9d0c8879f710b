package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;
import com.school.model.CourseInfo;

class CoursesItemClickListener implements View.OnClickListener {
    final CoursesFragment fragment;

    CoursesItemClickListener(CoursesFragment fragment) {
        this.fragment = fragment;
    }
    /**
	 * <p>
	 * Handle touchscreen selections on course items: opens the course detail screen
	 * when course details are enabled.
	 * </p>
	 * 
	 * @param view the Widget in which the touch occurred.
	 */
	public void onClick(View view) {
		int id = view.getId();

		switch (id) {
		// Only the course row id opens details; other views are ignored.
		case R.id.list_item_id:
			
			if( CoursesScreen.hasVisibleCourseTool() ) {
				// The tag must be a Course, as set by CoursesExpandableAdapter.getChildView; any
				// other tag throws ClassCastException here.
				AppState.currentCourse = (CourseInfo)view.getTag();
				Intent intent = new Intent(fragment.getActivity(), CoursesDetailScreen.class);
				intent.putExtra(IntentExtras.COURSE_EXTRA_KEY, AppState.currentCourse.getShortName());
				// CLEAR_TOP with SINGLE_TOP reuses a detail screen already in the task rather than
				// stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				fragment.startActivity(intent);
				
				Tracker.getInstance().track("Courses Detail");
				
			} 

			break;

		default:
			break;
		}
	}
}
