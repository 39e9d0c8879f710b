/*
 * Adapter for the shopping-cart sections. notifyDataSetChanged snapshots
 * AppState.shoppingCartSections and loads, once, the "enrollment_sc_list" field map. Rows are
 * built the same way as in the class list: a heading and table rows come from the field map. Here
 * the checkbox is always visible, and it is checked when TabletEnrollmentScreen.selectedSections
 * holds the row's class number. The selected class is highlighted in mode "SC".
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

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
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

class ShoppingCartAdapter extends BaseAdapter {
	private ClassSection[] items;
	/**
	 * Each value is an ArrayList of VersionRecord. It is loaded at most once and kept for the
	 * adapter's lifetime.
	 */
	private Map courseSections;
	final TabletEnrollmentScreen screen;
	
	ShoppingCartAdapter(TabletEnrollmentScreen screen) {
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
				// Rows from an earlier bind are removed so a recycled view does not pile up table
				// rows.
				layout.removeAllViews();
				if(null  == courseSections) {
					courseText.setText(items[position].getClassTitle());
				} else {

					ClassSection course = null;
					Iterator sectionIterator	 = courseSections.entrySet().iterator();
					 while (sectionIterator.hasNext()) {
						 Map.Entry entry = (Map.Entry) sectionIterator.next();

						 ArrayList values =  (ArrayList)entry.getValue();

						 course = new ClassSection( items[position].getData() );
						
						 // Only the first two records of an entry are used. A record with index 1
						 // sets the heading text and adds no table row.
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
			


			items[position].getString("isParent");

			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.selected_checkbox_id);
			// The checked state is rebuilt on every bind from selectedSections, keyed by class
			// number. Because of this, a recycled view never shows another row's tick.
			checkBox.setChecked(false);

			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnClickListener(screen);

			if( TabletEnrollmentScreen.selectedSections.containsKey(items[position].getClassNo())) {
				checkBox.setChecked(true);
			}

			// Wait list
			ImageView imageView = (ImageView)view.findViewById(R.id.waiting_image_id);
	        if (null != imageView) {
			// The icon is hidden by default and shown only for a section with a wait-list seat.
			imageView.setVisibility(View.GONE);			
				if( CurrentEnrollmentsTask.hasWaitListSeat( items[position] )) {
					imageView.setVisibility(View.VISIBLE);	
	        	}
	        }
			// The background goes back to white first, because a recycled view may still carry the
			// grey highlight.
			view.setBackgroundColor(Color.parseColor("#FFFFFF"));
			String classNumber = null;
			if (screen.selectedClass != null) {
				if (screen.selectedClass.getClassNo() != null) {
					classNumber = screen.selectedClass.getClassNo();
				}
			}

			// Only in mode "SC", and only with a non-blank selected class number, is the matching
			// row shaded grey. The class numbers are compared ignoring case.
			if (screen.mode.equalsIgnoreCase("SC")
						&& !HttpUtil.isBlank(classNumber)) {
				if (items[position].getClassNo() != null) {
					if (items[position].getClassNo().equalsIgnoreCase(
							classNumber)) {
						view.setBackgroundColor(Color.parseColor("#E6E6E6"));
					}
				}
			}

			view.setTag(items[position]);
			// Both the row and its checkbox carry the section, so either click can identify the
			// row.
			checkBox.setTag(items[position]);
		}
		return view;
	}

	
	@Override
	public void notifyDataSetChanged() {
		// The array is a snapshot, so later changes to the shared cart list stay hidden until this
		// method is called again.
		items = (ClassSection[]) AppState.shoppingCartSections.toArray(new ClassSection[0]);				
		if(null  == courseSections) {
			courseSections = CourseFormatter.getFieldMapByName(this.screen, "enrollment_sc_list");
		}
		super.notifyDataSetChanged();
	}
	
}
