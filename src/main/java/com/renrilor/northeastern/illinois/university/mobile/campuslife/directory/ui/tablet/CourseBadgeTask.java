/*
 * Decides in the background whether a course's badge should show, then makes the badge view
 * VISIBLE when the count is above zero and GONE otherwise. The count is the number of new items
 * for the course key, and it is only looked up for courses in the active term.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.net.http.util.HttpUtil;
import com.school.model.CourseInfo;

class CourseBadgeTask extends TaskBase
{
    private TextView badgeView;
    final TabletCoursesScreen screen;
    private String courseCode;
    private CourseInfo course;
    private Context context;
    
    CourseBadgeTask(final TabletCoursesScreen screen, final TextView badgeView, final CourseInfo course, final Context context) {
        super();
        this.badgeView = null;
        this.courseCode = null;
        this.context = null;
        this.screen = screen;
        this.badgeView = badgeView;
        this.courseCode = (this.course = course).getCourseKey();
        this.context = context;
    }
    
    /**
     * Returns 0 when the active term key or the course's term code is blank, or when they differ
     * ignoring case. Otherwise it returns the CampusLifeBadges count for this course key and
     * context.
     */
    protected Integer computeVisibility(final Void... array) {
        final String term = CampusLifeBadges.findActiveTermKey();
        final String termCode = this.course.getTermCode();
        int visible;
        if (HttpUtil.isBlank(term) || HttpUtil.isBlank(termCode) || !term.equalsIgnoreCase(termCode)) {
            visible = 0;
        }
        else {
            visible = CampusLifeBadges.countNewItems(this.courseCode, this.context);
        }
        return visible;
    }
    
    @Override
    protected Object doInBackground(final Object[] array) {
        // The cast needs a Void[] argument array at run time; its contents are never read.
        return this.computeVisibility((Void[]) array);
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.applyVisibility((Integer)o);
    }
    
    protected void applyVisibility(final Integer n) {
        if (n > 0) {
            this.badgeView.setVisibility(View.VISIBLE);
        }
        else {
            this.badgeView.setVisibility(View.GONE);
        }
    }
}
