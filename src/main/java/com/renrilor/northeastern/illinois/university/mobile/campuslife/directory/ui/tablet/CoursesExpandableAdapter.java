/*
 * Feeds an expandable list of courses from a map whose keys name the groups and whose values are
 * ArrayLists of CourseInfo. The keys are sorted in reverse order once at construction and serve as
 * the index for all group and child lookups. Each child row is filled from a field layout read
 * from the courses_list raw resource: a field whose first record has index 1 becomes the headline
 * text, and the others become table rows. Binding a child also starts a CourseBadgeTask for that
 * row's badge.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.school.model.CourseInfo;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

class CoursesExpandableAdapter extends BaseExpandableListAdapter {

    private Context context = null;
    private Map groups = null;
    /**
     * Group keys in reverse natural string order, e.g. keys "A" and "B" give {"B","A"}, so group 0
     * is the alphabetically last key.
     */
    private String[] groupNames = null;
    private LayoutInflater inflater = null;
    /**
     * Field layout from CourseFormatter; each entry's value is an ArrayList of VersionRecord, of
     * which getChildView uses the first one or two.
     */
    private Map detailFields;
    final TabletCoursesScreen screen;

    public CoursesExpandableAdapter(final TabletCoursesScreen coursesScreen, Context context, Map courseGroups) {
        this.screen = coursesScreen;
        this.context = context;
        this.groups = courseGroups;

        String[] emptyArray = new String[0];
        this.groupNames = ((String[]) courseGroups.keySet().toArray(emptyArray));
        Arrays.sort(this.groupNames, Collections.reverseOrder());
        this.inflater = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // detailFields is always null at this point, so the layout is read once per adapter. If
        // the lookup returns null, rows show only the plain title.
        if (this.detailFields == null)
            this.detailFields = CourseFormatter.getFieldMapForResource(coursesScreen, R.raw.courses_list);
    }

    private String valueOr(String value, String fallback) {
        if (HttpUtil.isBlank(value)) {
            return fallback;
        } else {
            return value;
        }
    }

    /**
     * The group position picks a key from groupNames and the child position indexes that key's
     * list; positions out of range throw.
     */
    public CourseInfo getCourseAt(int groupPosition, int childPosition) {
        return (CourseInfo) ((ArrayList) this.groups.get(this.groupNames[groupPosition])).get(childPosition);
    }

    public String getGroupName(int groupPosition) {
        return this.groupNames[groupPosition];
    }

    public Object getChild(int groupPosition, int childPosition) {
        return getCourseAt(groupPosition, childPosition);
    }

    /**
     * Every id is 0 and hasStableIds is false, so the list does not track rows by id.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return 0L;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered, so every step below must reset
        // anything a previous course left on the view.
        if (convertView == null) convertView = this.inflater.inflate(R.layout.widget_flex_list_fragment_courses, null);


        CourseInfo courseInfo = getCourseAt(groupPosition, childPosition);
        if (courseInfo != null) {

            // Rows are clickable and show the arrow only when some course tool is visible. The
            // inner fragment area forwards clicks to the screen in either case.
            if (!CoursesScreen.hasVisibleCourseTool()) {
                convertView.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
            } else {
                convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                convertView.setOnClickListener(this.screen);
            }
            convertView.findViewById(R.id.list_item_fragment_id).setOnClickListener(this.screen);

            TextView badgeView = (TextView) convertView.findViewById(R.id.list_read_image_id);
            // The badge is tinted with the theme badge color and hidden here; the CourseBadgeTask
            // started below receives this same view.
            if (badgeView != null) {
                Drawable badgeDrawable = this.screen.getResources().getDrawable(R.drawable.count_shape);
                badgeDrawable.setColorFilter(ThemeColors.getBadgeBackgroundColor(this.screen), PorterDuff.Mode.SRC_IN);
                badgeView.setBackgroundDrawable(badgeDrawable);
                badgeView.setShadowLayer(0.1F, 0.0F, 0.0F, ThemeColors.getModuleIconShadowColor(this.screen));
                badgeView.setVisibility(View.GONE);
            }


            // Title is "code - name", or only the name when the course has no code.
            String title = courseInfo.getCourseCode();
            // A blank name keeps the separator, e.g. code "MATH 1" with no name gives "MATH 1 - ".
            if (title == null) {
                title = courseInfo.getCourseName();
            } else {
                String courseName = valueOr(courseInfo.getCourseName(), "");
                title = title + " - " + courseName;
            }
            TextView text1View = (TextView) convertView.findViewById(R.id.courses_list_item_text1_id);
            TableLayout tableLayout = (TableLayout) convertView.findViewById(R.id.courses_list_table_id);

            if (tableLayout != null) {
                // Clearing the table first stops rows from a recycled view from piling up; without
                // a field map only the computed title is shown.
                tableLayout.removeAllViews();
                if (this.detailFields == null) {
                    text1View.setText(title);

                } else {

                    // For each entry, if its first record has index 1, its formatted value becomes
                    // the headline and no row is added. Otherwise one or two formatted values are
                    // added as a table row. With two records only the first record's index is
                    // checked, and empty lists add nothing.
                    for (Map.Entry entry : (Set<Map.Entry>) this.detailFields.entrySet()) {
                        ArrayList fields = (ArrayList) entry.getValue();

                        if (fields.size() > 1) {

                            String value1 = CourseFormatter.formatEnrollmentField(this.screen, courseInfo, ((VersionRecord) fields.get(0)), true);
                            String value2 = CourseFormatter.formatEnrollmentField(this.screen, courseInfo, ((VersionRecord) fields.get(1)), true);

                            if (((VersionRecord) fields.get(0)).index == 1) {
                                text1View.setText(value1);
                            } else
                                CourseFormatter.addTableRowPair(this.screen, tableLayout, R.layout.widget_flex_list_item, courseInfo, value1, value2, (VersionRecord) fields.get(0), (VersionRecord) fields.get(1));

                        } else if (fields.size() == 1) {
                            String value1 = CourseFormatter.formatEnrollmentField(this.screen, courseInfo, ((VersionRecord) fields.get(0)), true);
                            if (((VersionRecord) fields.get(0)).index == 1) {
                                text1View.setText(value1);

                            } else
                                CourseFormatter.addTableRow(this.screen, tableLayout, R.layout.widget_flex_list_item, courseInfo, value1, (VersionRecord) fields.get(0));
                        }


                    }

                }
            }
            // Stores the row's CourseInfo on the view as its tag.
            convertView.setTag(courseInfo);


            // The waiting marker is hidden first and shown only when EnrollStatus equals "W"
            // ignoring case, e.g. "w" shows it, while blank or "E" leaves it hidden.
            ImageView waitingImage = (ImageView) convertView.findViewById(R.id.waiting_image_id);
            waitingImage.setVisibility(View.GONE);


            String enrollStatus = courseInfo.getProperty("EnrollStatus");
            if (!HttpUtil.isBlank(enrollStatus)) {
                boolean isWaiting = enrollStatus.equalsIgnoreCase("W");
                if (isWaiting) {
                    waitingImage.setVisibility(View.VISIBLE);
                }
            }

            // A new badge task starts each time a row is bound, including when a view is recycled.
            CourseBadgeTask courseBadgeTask = new CourseBadgeTask(this.screen, badgeView, courseInfo, this.screen);

            courseBadgeTask.execute(new Void[0]);
        }
        // When the course at this position is null, the view is returned without any of the resets
        // above.
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((ArrayList) this.groups.get(this.groupNames[groupPosition])).size();
    }

    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    public int getGroupCount() {
        return this.groupNames.length;
    }

    public long getGroupId(int groupPosition) {
        return 0L;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View groupView;
        // A new header view is inflated on every call, and any convertView is not used. With fewer
        // than two groups the widget_vline layout is used. Only a TextView root gets the grey
        // group name.
        if ((this.groupNames != null) && (this.groupNames.length < 2))
            groupView = this.inflater.inflate(R.layout.widget_vline, null);
        else
            groupView = this.inflater.inflate(R.layout.widget_list_item_text_only, null);
        if ((groupView instanceof TextView)) {
            TextView headerView = (TextView) groupView;
            int textColor = Color.parseColor("#939393");
            headerView.setTextColor(textColor);
            String groupName = getGroupName(groupPosition);
            headerView.setText(groupName);
        }
        return groupView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as not selectable, so clicks rely on the listeners set in
        // getChildView.
        return false;
    }
}
