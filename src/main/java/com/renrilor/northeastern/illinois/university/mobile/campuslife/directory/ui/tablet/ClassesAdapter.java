/*
 * Adapter for the class sections shown on the enrollment screen. Its array stays empty until
 * notifyDataSetChanged runs; that method snapshots screen.items and loads, once, the
 * "enrollment_classes_list" field map. getView fills each row in one of two ways. Without a field
 * map it shows the plain class title. Otherwise, each map entry whose first record has index 1
 * sets the heading, and every other entry adds a one- or two-column table row. The same pass also
 * sets the multi-select checkbox, the wait-list icon, and the grey highlight of the selected class
 * in mode "S".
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

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

class ClassesAdapter extends BaseAdapter {
	private ClassSection[] items;	
	/**
	 * Each value is an ArrayList of VersionRecord. It is loaded at most once and kept for the
	 * adapter's lifetime.
	 */
	private Map courseSections;
	
	final TabletEnrollmentScreen screen;
	
	ClassesAdapter(TabletEnrollmentScreen screen) {
		super();
		this.screen = screen;
	}

	public int getCount() {
		return null == items ? 0 : items.length;
	}

	public Object getItem(int position) {
		return null == items ? null : items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Click listeners go on only when a view is inflated; recycled views keep the ones they
		// already have.
		if (view == null) {
			view = screen.getLayoutInflater()
					.inflate(R.layout.widget_flex_list_item_courses, null);
			view.setOnClickListener(screen);

		}
		
        if (items.length >= 1)
            {

        View courseView = view
				.findViewById(R.id.courses_list_item_id);
        courseView.setOnClickListener(screen);
   
        
        TextView courseText = (TextView) courseView
				.findViewById(R.id.courses_list_item_text1_id);	      
		
		 TableLayout layout =(TableLayout) courseView.findViewById(R.id.courses_list_table_id);		 
		 
		 if(null != layout) {
				// Rows added during an earlier bind are removed here, so a recycled view does not
				// pile up table rows.
				layout.removeAllViews();
				if(null  == courseSections) {
					courseText.setText(items[position].getClassTitle());
				} else {
						
					ClassSection course = null;
					Iterator sectionIterator	 = courseSections.entrySet().iterator();
					 while (sectionIterator.hasNext()) {
						 Map.Entry entry = (Map.Entry) sectionIterator.next();

						 ArrayList values =  (ArrayList)entry.getValue();

						 // A new ClassSection is built from the row's data on each pass through
						 // the field map.
						 course = new ClassSection( items[position].getData() );
						 						 
						// Only the first two records of an entry are used. A record with index 1
						// goes to the heading text instead of the table. An entry with no records
						// adds nothing.
						if( values.size() > 1) {												
							String sectionText1 = CourseFormatter.formatCourseColumnValue(this.screen,  course, (VersionRecord)values.get(0), true);
							String sectionText2 = CourseFormatter.formatCourseColumnValue(this.screen,  course, (VersionRecord)values.get(1), true);
							if(  ((VersionRecord)values.get(0)).index == 1) {
								courseText.setText( sectionText1 );
							}else {
								CourseFormatter.addCourseTableRowPair(this.screen,  layout, R.layout.widget_flex_list_item, course, sectionText1, sectionText2, ((VersionRecord)values.get(0)),  ((VersionRecord)values.get(1)));
							}
							
						}else if (values.size() == 1) {
							String sectionText1 = CourseFormatter.formatCourseColumnValue(this.screen,  course, (VersionRecord)values.get(0), true);
							if(  ((VersionRecord)values.get(0)).index == 1) {
								courseText.setText( sectionText1 );
							}else {
								CourseFormatter.addCourseTableRow(this.screen,  layout, R.layout.widget_flex_list_item, course, sectionText1, ((VersionRecord)values.get(0)));
							}
						} 
					 }
				}
		 }

		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.selected_checkbox_id);
		// The checkbox is reset to unchecked, hidden and without a listener, so a recycled view
		// does not carry the previous row's state. Only in multi-select mode is it shown, made
		// clickable and tagged with its section.
		checkBox.setChecked(false);
		
		checkBox.setVisibility(View.INVISIBLE);
		checkBox.setOnClickListener(null);
		
		if (screen.multiSelectMode) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnClickListener(screen);
			checkBox.setTag(items[position]);
		}
		

		// Wait list
		ImageView imageView = (ImageView)view.findViewById(R.id.waiting_image_id);
        if (null != imageView) {
		// The icon is hidden first and shown only for a section that has a wait-list seat.
		imageView.setVisibility(View.GONE);
			
			if( CurrentEnrollmentsTask.hasWaitListSeat( items[position] )) {
				imageView.setVisibility(View.VISIBLE);	
        	}
        }
        
		// The background goes back to white before the highlight check, because a recycled view
		// may still be grey.
		view.setBackgroundColor(Color.parseColor("#FFFFFF"));
		String classNumber = null;
		if (screen.selectedClass != null) {
			if (screen.selectedClass.getClassNo() != null) {
				classNumber = screen.selectedClass.getClassNo();
			}
		}

		// In mode "S", a row whose class number matches the selected class's number, ignoring
		// case, turns grey. A blank or missing selected number highlights no row.
		if (screen.mode.equalsIgnoreCase("S")) {
			if (items[position].getClassNo() != null) {
				if (!HttpUtil.isBlank(classNumber)
						&& items[position].getClassNo().equalsIgnoreCase(
								classNumber)) {
					view.setBackgroundColor(Color.parseColor("#E6E6E6"));
				}
			}
		}
		// The section is tagged on the row so the screen's click handler can tell which section
		// was tapped.
		view.setTag(items[position]);
	}
		return view;
	}

	
	@Override
	public void notifyDataSetChanged() {
		// The array is a snapshot, so later changes to screen.items do not appear until this
		// method is called again.
		items = (ClassSection[]) this.screen.items.toArray( new ClassSection[0]);
		if(null  == courseSections) {
			courseSections = CourseFormatter.getFieldMapByName(this.screen, "enrollment_classes_list");
		}
		
		super.notifyDataSetChanged();
	}
}
