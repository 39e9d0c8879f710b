/*
 * Shows the enrolled classes as rows for an EnrollmentScreen, and CourseFormatter builds each
 * row's title and table rows. courses is filled only in notifyDataSetChanged, so getCount is 0
 * until that is first called. Both the outer row and its inner item view get the screen as click
 * listener, and the inner view carries the course as its tag.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Rows show the courses captured from AppState.enrolledClasses at the last notifyDataSetChanged
 * call. Each row's fields come from the field map loaded from R.raw.enrollment_list.
 */
class CourseListAdapter extends BaseAdapter {
    
    final EnrollmentScreen screen;

    private ClassSection[] courses;
    /**
     * Parsed field map, loaded once; each value is an ArrayList of VersionRecord fields that
     * together make one table row.
     */
    private Map sectionMap;

    CourseListAdapter( EnrollmentScreen screen )
    {
        super();
        this.screen = screen;
    }

    public int getCount()
    {
        return courses == null ? 0 : courses.length;
    }

    public Object getItem( int i )
    {
        return courses == null ? null : courses[i];
    }

    public long getItemId( int i )
    {
        return i;
    }

    public View getView( int i, View view, ViewGroup viewgroup )
    {
        if( view == null )
        {
            view = screen.getLayoutInflater().inflate( R.layout.widget_flex_list_item_courses, null );
            // Only freshly inflated rows get the listener here; recycled rows keep theirs.
            view.setOnClickListener( screen );
        }
        if( courses.length >= 1 )
        {
            View innerView = view.findViewById(R.id.courses_list_item_id);
            innerView.setOnClickListener(screen);
            TextView textView = (TextView) innerView.findViewById(R.id.courses_list_item_text1_id);
            TableLayout tableLayout = (TableLayout) innerView.findViewById(R.id.courses_list_table_id);
            if (tableLayout != null)
            {
                // Rows from a recycled view are removed first, otherwise each rebind would add
                // more table rows.
                tableLayout.removeAllViews();
                // With no field map the title falls back to the course name and the table stays
                // empty.
                if (sectionMap == null)
                    textView.setText(courses[i].getName());
                else
                {
                    for (Iterator iterator = sectionMap.entrySet().iterator(); iterator.hasNext();)
                    {
                        java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                        ArrayList arraylist = (ArrayList)entry.getValue();
                        // A list of two or more becomes one paired row from its first two fields,
                        // and any further fields are not shown; a list of one becomes a single
                        // row; an empty list adds nothing.
                        if (arraylist.size() > 1)
                        {
                            String s = CourseFormatter.formatCourseColumnValue(screen, courses[i], (VersionRecord)arraylist.get(0), true);
                            String s2 = CourseFormatter.formatCourseColumnValue(screen, courses[i], (VersionRecord)arraylist.get(1), true);
                            // the field with index 1 is shown as the item title instead of a table row
                            if (((VersionRecord)arraylist.get(0)).index == 1)
                                textView.setText(s);
                            else
                                CourseFormatter.addCourseTableRowPair(screen, tableLayout, R.layout.widget_flex_list_item, courses[i], s, s2, (VersionRecord)arraylist.get(0), (VersionRecord)arraylist.get(1));
                        } else
                        if (arraylist.size() == 1)
                        {
                            String s1 = CourseFormatter.formatCourseColumnValue(screen, courses[i], (VersionRecord)arraylist.get(0), true);
                            if (((VersionRecord)arraylist.get(0)).index == 1)
                                textView.setText(s1);
                            else
                                CourseFormatter.addCourseTableRow(screen, tableLayout, R.layout.widget_flex_list_item, courses[i], s1, (VersionRecord)arraylist.get(0));
                        }
                    }

                }
            }
            // The wait-list icon is hidden first, because a recycled row may still have it
            // visible.
            ImageView imageView = (ImageView)view.findViewById(R.id.waiting_image_id);
            imageView.setVisibility(View.GONE);
            // The wait-list check runs on a ClassSection built from this course's data, not on the
            // array element itself.
            ClassSection classsection = new ClassSection(courses[i].getData());
            if (CurrentEnrollmentsTask.hasWaitListSeat(classsection))
                imageView.setVisibility(View.VISIBLE);
            innerView.setTag(courses[i]);
        }
        return view;
    }

    public void notifyDataSetChanged()
    {
        // The array is rebuilt on every call. Changes to enrolledClasses show only after the next
        // call.
        courses = AppState.enrolledClasses.toArray(new ClassSection[0]);
        // The field map is parsed only on the first call and reused afterwards.
        if (sectionMap == null)
            sectionMap = CourseFormatter.getFieldMap(screen, R.raw.enrollment_list);
        // The snapshot is replaced before the base call, so the list redraw that follows reads the
        // new array.
        super.notifyDataSetChanged();
    }
}
