/*
 * Lists the classes offered for a swap, taken from the static SwapClassesScreen.swapClasses list.
 * notifyDataSetChanged copies that list into an array and, on its first call, loads a column map
 * for "enrollment_swap_list"; getView then lays out each class from that map, sending columns with
 * index 1 to the title line and others into table rows. Each row also shows a radio button for
 * parent classes, checked when its class number matches the screen's selectedClass, and a waiting
 * icon for enrollment status W.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class SwapClassesAdapter extends BaseAdapter {
	final SwapClassesScreen      screen;
	/**
	 * Snapshot of swapClasses taken in notifyDataSetChanged; null before that first call, so the
	 * adapter shows no rows until then.
	 */
	private ClassSection[]         courses;
	/**
	 * Loaded once and then kept; each value is treated as a list of one or two VersionRecord
	 * columns.
	 */
	private Map                    groupedEntries;

	SwapClassesAdapter(SwapClassesScreen screen) {
		this.screen = screen;
	}

	public int getCount() {
		return (courses == null ? 0 : courses.length);
	}

	public Object getItem(int position) {
		return (courses == null ? null : courses[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The screen serves as click listener for rows, the inner item view and radio buttons;
			// the tags set at the end tell it which class was hit.
			convertView = screen.getLayoutInflater().inflate(R.layout.widget_flex_list_item_classes, null);
			convertView.setOnClickListener(screen);
		}
		// getCount is 0 for a null or empty array, so any position reaching here indexes a real
		// class.
		if (courses.length >= 1) {
			TextView text1;
			View view = convertView.findViewById(R.id.classes_list_item_id);
			view.setOnClickListener(screen);
			text1 = (TextView) view.findViewById(R.id.courses_list_item_text1_id);
			TableLayout table = (TableLayout) view.findViewById(R.id.courses_list_table_id);
			if (table != null) {
				// Rows left in a recycled view are cleared first so an earlier class's columns do
				// not pile up.
				table.removeAllViews();

				 if( groupedEntries == null ) 
				 {
					 text1.setText(courses[position].getClassTitle());
				 } else {
					Iterator i = groupedEntries.entrySet().iterator();
					while( i.hasNext() ) {
						Map.Entry entry = (Map.Entry)i.next();
						ArrayList columnEntry = (ArrayList)entry.getValue();
						
						// A fresh ClassSection is built from the row's data for each column group.
						ClassSection course = new ClassSection(courses[position].getData());
						
						// For a pair, a first column with index 1 becomes the title and the second
						// value is not shown; otherwise both go into one paired table row. Single
						// columns follow the same rule with a single row, and empty groups add
						// nothing.
						if( columnEntry.size() > 1 ) {
							
							String value1 = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord)columnEntry.get(0), true);
							String value2 = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord)columnEntry.get(1), true);
							
							if( ((VersionRecord)columnEntry.get(0)).index == 1 ) text1.setText(value1);
							
							else CourseFormatter.addCourseTableRowPair(screen, table, R.layout.widget_flex_list_item, course, value1, value2, (VersionRecord)columnEntry.get(0),  (VersionRecord)columnEntry.get(1));
						} else if( columnEntry.size() == 1 ) {
							String value = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord)columnEntry.get(0), true);
							if( ((VersionRecord)columnEntry.get(0)).index == 1 ) text1.setText(value);
							else CourseFormatter.addCourseTableRow(screen, table, R.layout.widget_flex_list_item, course, value, (VersionRecord)columnEntry.get(0));
						}
					}
				}
			}
			
			 String isParent = courses[position].getString("isParent");
			 RadioButton radio = (RadioButton)convertView.findViewById(R.id.radio_selected_id);
			 
			 if( !HttpUtil.isBlank(isParent) && isParent.equalsIgnoreCase("Y") ) {
				 radio.setVisibility(RadioButton.VISIBLE);
				 radio.setOnClickListener(screen);
				 // Unchecked first so a recycled row drops an earlier check; the next step
				 // re-checks the matching class.
				 radio.setChecked(false);
			 } else radio.setVisibility(RadioButton.GONE);
			 
			 // Class numbers are compared ignoring case; a non-parent row can also be checked here
			 // while its radio stays hidden.
			 if( (screen.selectedClass != null) && (screen.selectedClass.getClassNo().equalsIgnoreCase(courses[position].getClassNo())) ) radio.setChecked(true);
			 ImageView image = (ImageView)convertView.findViewById(R.id.waiting_image_id);
			 // Hidden by default so a recycled row loses a previous icon.
			 image.setVisibility(ImageView.GONE);
			 String enrollStatus = courses[position].getString("enrollmentStatus");
			 if( !HttpUtil.isBlank(enrollStatus) && enrollStatus.equalsIgnoreCase("W" )) image.setVisibility(ImageView.VISIBLE);
			 
			 // Both views carry the class so the screen's click handler can read it from whichever
			 // was tapped.
			 view.setTag(courses[position]);
			 radio.setTag(courses[position]);
		}
		return convertView;
	}

	// When data changes, this method is invoked.
	public void notifyDataSetChanged() {
		// Copies the list on each call, so later changes to swapClasses need another call to
		// appear.
		courses = (ClassSection[])SwapClassesScreen.swapClasses.toArray(new ClassSection[0]);
			
		 if( groupedEntries == null ) groupedEntries = CourseFormatter.getFieldMapByName(screen, "enrollment_swap_list");
		// Called last, after the array and map are ready, so rebuilt views read fresh data.
		super.notifyDataSetChanged();
	}
}
