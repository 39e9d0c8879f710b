/*
 * Shows planner courses as list rows: subject and title, then a catalog or subject-description
 * line and the term. Each row is tagged with its course and has the screen as click listener. In
 * mode P, the row whose course ID matches the screen's plannerCourse is shaded grey.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.PlannerCourse;
import com.net.http.util.HttpUtil;

/**
 * Adapter over an array of courses that is rebuilt from AppState.plannerCourses each time
 * notifyDataSetChanged runs. Until the first call the array is null and the count is 0.
 */
class PlannerCourseListAdapter extends BaseAdapter
{
    
    private PlannerCourse[] courses;
    final TabletEnrollmentScreen screen;
    
    PlannerCourseListAdapter(TabletEnrollmentScreen tabletenrollmentscreen)
    {
        super();
        screen = tabletenrollmentscreen;
    }
    
    public int getCount()
    {
        return courses != null ? courses.length : 0;
    }
    
    public Object getItem(int i)
    {
        // Returns null before the first notifyDataSetChanged; after that, an index outside the
        // array throws.
        return courses == null ? null : courses[i];
    }
    
    public long getItemId(int i)
    {
        return (long) i;
    }
    
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        
        if (view1 == null)
        {
            view1 = screen.getLayoutInflater().inflate(R.layout.widget_list_item_courses, null);
            // The click listener is set only on newly inflated rows; recycled rows already carry
            // it.
            view1.setOnClickListener(screen);
            
        }
        if (courses.length > 0)
        {
            // The title line joins subject and course title: subject MATH and title Calculus give
            // "MATH - Calculus".
            String s = courses[i].getSubject() + " - " + courses[i].getCourseTitle();
            String detail = courses[i].getCatalogNo();
            // With a catalog number, the detail line is the catalogNo label, " : " and the number.
            // With a blank number it falls back to the subjectDescr field, which may itself be
            // blank.
            detail = !HttpUtil.isBlank(detail) ? new StringBuilder().append(screen.getString(R.string.catalogNo)).append(" : ").append(detail).toString() :
                    courses[i].getString("subjectDescr");
            String term = courses[i].getString("termShortDesc");
            ((TextView) view1.findViewById(R.id.courses_list_item_text1_id)).setTextColor(0xff000000);
            ((TextView) view1.findViewById(R.id.courses_list_item_text1_id)).setText(((CharSequence) (s)));
            // Every visibility is set on each call because a recycled row may still carry the
            // hidden state of the course it showed before.
            view1.findViewById(R.id.courses_list_item_text2_id).setVisibility(android.view.View.GONE);
            ((TextView) view1.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(android.view.View.VISIBLE);
            ((TextView) view1.findViewById(R.id.courses_list_item_text2b_id)).setVisibility(android.view.View.VISIBLE);
            ((TextView) view1.findViewById(R.id.courses_list_item_text3a_id)).setVisibility(android.view.View.GONE);
            ((TextView) view1.findViewById(R.id.courses_list_item_text3b_id)).setVisibility(android.view.View.GONE);
            // A blank detail is made INVISIBLE, which keeps its space in the row.
            if (!HttpUtil.isBlank(detail))
            {
                ((TextView) view1.findViewById(R.id.courses_list_item_text2a_id)).setText(((CharSequence) (detail)));
            }
            else
            {
                ((TextView) view1.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(View.INVISIBLE);
            }
            ((TextView) view1.findViewById(R.id.courses_list_item_text2b_id)).setText(((CharSequence) (term)));
            // When both detail and term are blank, both views are removed from the layout.
            if (HttpUtil.isBlank(detail) && HttpUtil.isBlank(term))
            {
                ((TextView) view1.findViewById(R.id.courses_list_item_text2a_id)).setVisibility(View.GONE);
                ((TextView) view1.findViewById(R.id.courses_list_item_text2b_id)).setVisibility(View.GONE);
            }
            // The waitlist image may be absent from this layout; when present, it is hidden here.
            ImageView imageview = (ImageView) view1.findViewById(R.id.waiting_image_id);
            if(imageview != null){
            	imageview.setVisibility(View.GONE);
            }
            String selectedId = null;
            // The background is reset to white first so a recycled row does not keep the grey of
            // an earlier highlight.
            view1.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if (screen.plannerCourse != null && screen.plannerCourse.getCourseId() != null)
            {
                selectedId = screen.plannerCourse.getCourseId();
            }
            // highlight the selected course in planner mode
            if (screen.mode.equalsIgnoreCase("P") && !HttpUtil.isBlank(selectedId))
            {
                // Course IDs are matched ignoring case; a course without an ID is never
                // highlighted.
                if (courses[i].getCourseId() != null && courses[i].getCourseId().equalsIgnoreCase(selectedId))
                {
                    view1.setBackgroundColor(Color.parseColor("#E6E6E6"));
                }
            }
            // The row's tag is its course, for the screen's click handling.
            view1.setTag(courses[i]);
            
        }
        
        return view1;
        
    }
    
    /**
     * Reloads the array from AppState.plannerCourses before notifying. Changes to that collection do not
     * show until this method runs.
     */
    public void notifyDataSetChanged()
    {
        courses = (PlannerCourse[]) AppState.plannerCourses.toArray(new PlannerCourse[0]);
        super.notifyDataSetChanged();
    }
}
