/*
 * Decides off the UI thread whether a course row's new-items badge should show. doInBackground
 * counts new items for the course through CampusLifeBadges, but only when the course's term equals
 * the current term; otherwise the count is zero. onPostExecute then runs on the main thread and
 * shows or hides the badge. The badge, course and context are fixed when the task is built.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.school.model.CourseInfo;
import com.net.http.util.HttpUtil;

class CourseBadgeTask extends TaskBase {
    final CoursesFragment fragment;
    	/**
		 * Optional textview to have it show a number of items badge 
		 */
		private TextView badge = null;
		
		private CourseInfo course;
		
		private String courseCode = null;
		
		private Context context = null;
		
		CourseBadgeTask (CoursesFragment fragment, TextView badge, CourseInfo course, Context context) {
            this.fragment = fragment;
			this.badge = badge;
			this.course = course;
			this.courseCode = course.getCourseId();
			this.context = context;
		}
		
		protected Integer countEnrollments(Void... params) {
			/* 
		   	 * Only count new items for a course in the current term
		   	 */
			String termCode = CoursesScreen.findCurrentTerm();
			String recordTerm = course.getTermCode();

			// The term codes are compared ignoring case, and a blank code on either side gives
			// zero, so a course from another term never shows a badge.
			if (!HttpUtil.isBlank(termCode) && !HttpUtil.isBlank(recordTerm)
					&& termCode.equalsIgnoreCase(recordTerm)
					)
				return CampusLifeBadges.countNewItems(courseCode, context);

			else
				return 0;
		}
		
		protected void updateBadge (Integer newItems) {
			if(newItems > 0){	
				badge.setVisibility(View.VISIBLE);
			}
			else{			
				// GONE, not INVISIBLE, so a hidden badge takes no space in the row.
				badge.setVisibility(View.GONE);
			}	
		}

        @Override
        protected Object doInBackground(Object[] params) {
            return countEnrollments((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            updateBadge((Integer) result);
        }
    }
