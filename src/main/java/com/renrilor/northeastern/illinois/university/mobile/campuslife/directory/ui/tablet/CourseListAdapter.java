/*
 * Feeds the tablet enrollment list with one row per course section. notifyDataSetChanged copies
 * AppState.courseList into an array and loads the field layout map once from a raw resource.
 * getView then formats each section's fields into the row's title text or extra table rows, and
 * sets its checkbox, wait-list icon and highlight from shared screen and app state. Row views and
 * checkboxes send clicks to the screen and carry their section as a tag, so the screen can tell
 * which course was clicked.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class CourseListAdapter extends BaseAdapter {
    final TabletEnrollmentScreen screen;
    /**
     * Field layout read once from R.raw.enrollment_list, where each value is read as a list of
     * VersionRecord entries. It stays null until the first notifyDataSetChanged.
     */
    private Map courseMap;
    /**
     * Snapshot of AppState.courseList taken at the last notifyDataSetChanged. It is null before
     * that, which getCount reports as zero rows, so getView is not asked for any.
     */
    private ClassSection[] courses;
    CourseListAdapter(TabletEnrollmentScreen screen) {
        super();
        this.screen = screen;
    }
    public int getCount() {
        return courses == null ? 0 : courses.length;
    }
    public Object getItem(int index) {
        return courses == null ? null : courses[index];
    }
    public long getItemId( int index ) {
        return index;
    }
    public View getView( int index, View view, ViewGroup viewGroup ) {
        TableLayout courseTable;
        ImageView imageView;
        // A new row is inflated only when there is no recycled view to reuse. Everything below is
        // set again on each call because a reused row keeps the previous section's state.
        if ( view == null ) {
            view = screen.getLayoutInflater().inflate(R.layout.widget_flex_list_item_courses,null);
            view.setOnClickListener(screen);
        }
        if ( courses.length >= 1 ) {
            View listItemView = view.findViewById(R.id.courses_list_item_id);
            listItemView.setOnClickListener(screen);

            TextView textView = (TextView)listItemView.findViewById(R.id.courses_list_item_text1_id);
            courseTable = (TableLayout)listItemView.findViewById(R.id.courses_list_table_id);
            if ( courseTable != null ) {
                String labelString;
                String labelString2;

                // Clears the table rows added for the section this view showed before, so rows
                // don't pile up when the view is reused.
                courseTable.removeAllViews();

                // Without a field map, the row shows only the section title.
                if (courseMap == null) {
                    labelString = courses[index].getTitle();
                    textView.setText(labelString);
                } else {
                    for (Iterator iterator = courseMap.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        ArrayList list = (ArrayList) entry.getValue();
                        // For each map entry, a list whose first record has index 1 goes into the
                        // title text, and any other list adds table rows, two records making one
                        // paired row. Example: a list of two records whose first has index 2 adds
                        // one pair row, while a single record with index 1 sets the title.
                        if (list.size() > 1) {
                            labelString = CourseFormatter.formatCourseColumnValue(screen, courses[index], (VersionRecord)list.get(0), true);
                            labelString2 = CourseFormatter.formatCourseColumnValue(screen, courses[index], (VersionRecord)list.get(1), true);
                            if ( ((VersionRecord)list.get(0)).index == 1 ) {
                                textView.setText(labelString);
                            } else {
                                CourseFormatter.addCourseTableRowPair(screen, courseTable, R.layout.widget_flex_list_item, courses[index], labelString,
                                        labelString2, (VersionRecord) list.get(0), (VersionRecord) list.get(1));
                            }
                        } else if (list.size() == 1) {
                            labelString = CourseFormatter.formatCourseColumnValue(screen, courses[index], (VersionRecord)list.get(0), true);
                            if ( ((VersionRecord)list.get(0)).index == 1 ) {
                                textView.setText(labelString);
                            } else {
                                CourseFormatter.addCourseTableRow(screen, courseTable, R.layout.widget_flex_list_item, courses[index], labelString, (VersionRecord) list.get(0));
                            }
                        }
                    }
                }

            }
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.selected_checkbox_id);
            // Unchecked and visible by default, because a recycled checkbox keeps its old state.
            // The checks below then apply the selection and the hidden case.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnClickListener(screen);

            String parent = courses[index].getAttribute("isParent");

            // Checked only when the section's id is a key of the screen's static selectedSections
            // map.
            if ( TabletEnrollmentScreen.selectedSections.containsKey(courses[index].getId()) ) {
                checkBox.setChecked(true);
            }
            // In mode E, a section whose isParent attribute is N gets a checkbox that is neither
            // visible nor clickable.
            if ( screen.mode.equalsIgnoreCase("E") && !HttpUtil.isBlank(parent) && parent.equals("N") ) {
                checkBox.setVisibility(View.INVISIBLE);
                checkBox.setOnClickListener(null);
            }

            imageView = (ImageView)view.findViewById(R.id.waiting_image_id);
            imageView.setVisibility(View.GONE);
            // The wait-list icon shows only when CurrentEnrollmentsTask reports a wait-list seat
            // for a copy built from the section's data.
            if ( CurrentEnrollmentsTask.hasWaitListSeat(new ClassSection(courses[index].getData())) ) {
                imageView.setVisibility(View.VISIBLE);
            }
            String enrolledCourse = null;
            // White is set on every call so a reused row loses an earlier grey highlight.
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            if ( AppState.enrollCourse != null && AppState.enrollCourse.getId() != null ) {
                enrolledCourse = AppState.enrollCourse.getId();
            }
            // In mode E, the row whose id matches AppState.enrollCourse's id, ignoring case, is
            // greyed.
            if ( screen.mode.equalsIgnoreCase("E") && !HttpUtil.isBlank(enrolledCourse) ) {
                if (courses[index].getId() != null && courses[index].getId().equalsIgnoreCase(enrolledCourse)) {
                    view.setBackgroundColor(Color.parseColor("#E6E6E6"));
                }
            }
            // Both tags carry the section so the screen's click handler can get the course from
            // whichever view was clicked.
            view.setTag(courses[index]);
            checkBox.setTag(courses[index]);
        }
        return view;
    }
    public void notifyDataSetChanged() {
        // Must run before rows are drawn, because it fills the array that getView indexes.
        courses = AppState.courseList.toArray(new ClassSection[0]);
        if ( courseMap == null ) {
            courseMap = CourseFormatter.getFieldMapForResource(screen,R.raw.enrollment_list);
        }
        super.notifyDataSetChanged();
    }
}
