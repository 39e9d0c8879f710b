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
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Lists a snapshot of EnrollmentClassesScreen.classList. The snapshot is taken only in notifyDataSetChanged, so
 * the list is empty until the first call.
 */
class EnrollmentClassesAdapter extends BaseAdapter {

	private ClassSection[] courses;
	final EnrollmentClassesScreen screen;
	private Map groupedCourses;

	EnrollmentClassesAdapter(EnrollmentClassesScreen screen) {
		super();
		this.screen = screen;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The array stays null until the first notifyDataSetChanged, so the count is 0 before
		// then.
		return courses == null ? 0 : courses.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return courses == null ? null : courses[position];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly inflated rows get the screen as click listener; recycled rows already have
		// it.
		if (convertView == null) {
			convertView = screen.getLayoutInflater().inflate (
					R.layout.widget_flex_list_item_classes, null);
			convertView.setOnClickListener(screen);
		}
		if (courses.length >= 1) {
			View view = convertView.findViewById(R.id.classes_list_item_id);

			view.setOnClickListener(screen);

			TextView text = (TextView) view
					.findViewById(R.id.courses_list_item_text1_id);
			TableLayout table = (TableLayout) view
					.findViewById(R.id.courses_list_table_id);

			if (table != null) {
				// A recycled row may still hold table rows from another position, so they are
				// removed first.
				table.removeAllViews();
				if (groupedCourses == null) {
					text.setText(courses[position].getClassTitle());
				} else {
					// Every field-map entry adds to this row. If an entry's first option has index
					// 1, it goes to the title text instead of a table row. With two or more
					// options, only the first two are used, as a pair. An empty list adds nothing.
					Iterator i = groupedCourses.entrySet().iterator();
					while (i.hasNext()) {
						Entry info = (Entry) i.next();
						ArrayList<VersionRecord> studyOptions = (ArrayList<VersionRecord>) info.getValue();
						ClassSection c = new ClassSection(courses[position].getData());
						if (studyOptions.size() > 1) {
							String courseLine = CourseFormatter.formatCourseColumnValue(screen, c, studyOptions.get(0), true);
							String courseLine1 = CourseFormatter.formatCourseColumnValue(screen, c, studyOptions.get(1), true);
							if (studyOptions.get(0).index == 1) {
								text.setText(courseLine);
							} else {
								CourseFormatter.addCourseTableRowPair(screen, table, R.layout.widget_flex_list_item, c, courseLine, courseLine1, studyOptions.get(0), studyOptions.get(1));
							}
						} else if (studyOptions.size() == 1) {
							String courseLine = CourseFormatter.formatCourseColumnValue(screen, c, studyOptions.get(0), true);
							if (studyOptions.get(0).index == 1) {
								text.setText(courseLine);
							} else {
								CourseFormatter.addCourseTableRow(screen, table, R.layout.widget_flex_list_item, c, courseLine, studyOptions.get(0));
							}
						}
					}
				}
			}
			String isParent =  courses[position].getString("isParent");
			RadioButton radiobutton = (RadioButton)convertView.findViewById(R.id.radio_selected_id);
			radiobutton.setVisibility(View.VISIBLE);
			radiobutton.setOnClickListener(screen);
			// Reset first because the row may be recycled. It is checked only when the class
			// number is a key in selectedClasses.
			radiobutton.setChecked(false);
			if (screen.selectedClasses.containsKey (courses[position].getClassNo ()))
				radiobutton.setChecked(true);
			// In drop mode the radio is hidden only when isParent is exactly "N". A blank
			// value or any other value keeps it visible.
			if (screen.isDropMode && !HttpUtil.isBlank (isParent) && isParent.equals ("N") ) {
				radiobutton.setVisibility (View.GONE);
				view.setOnClickListener(screen);
			}
			ImageView imageView = (ImageView) convertView.findViewById (R.id.waiting_image_id);
			// Hidden first so a recycled row does not keep the icon from another class.
			imageView.setVisibility(View.GONE);
			//class has waitlist seat	then this image should be visible.
			if (CurrentEnrollmentsTask.hasWaitListSeat (courses[position]))
				imageView.setVisibility(View.VISIBLE);
			//classes item on the list view
			view.setTag(courses[position]);
			// Both the row and the radio carry the section, so a click on either can read it.
			radiobutton.setTag(courses[position]);
		}

		return convertView;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// The adapter keeps its own array, so later changes to classList show only after the
		// next call. The field map is loaded on the first call only.
		courses = (ClassSection[]) EnrollmentClassesScreen.classList.toArray (new ClassSection[0]);
		if ( groupedCourses == null )
			groupedCourses = CourseFormatter.getFieldMapByName(
					screen, "enrollment_sc_list");
		super.notifyDataSetChanged();
	}
}
