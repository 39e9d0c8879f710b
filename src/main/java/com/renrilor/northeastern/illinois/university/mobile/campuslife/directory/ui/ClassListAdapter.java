/*
 * Supplies list rows for the classes screen from an array snapshot of the static
 * ClassesScreen.classList. notifyDataSetChanged copies that list into the array and loads the
 * field grouping for "enrollment_classes_list" once; getView then renders each row from the array.
 * With no grouping a row shows only the class title. With grouping, each group's version records
 * are formatted into the title line (index 1) or into table rows. getView also sets the selection
 * radio button, waitlist icon and click handling from flags on the screen, which is the click
 * listener for rows and buttons.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ClassListAdapter extends BaseAdapter 
{
	/**
	 * Null until the first notifyDataSetChanged, so getCount reports zero rows until then.
	 */
	private ClassSection[] classes;
	/**
	 * Each value is a list of VersionRecord objects; the map is loaded once and reused afterwards.
	 */
	private Map classGroups;
	final ClassesScreen screen;
	
	ClassListAdapter(ClassesScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public int getCount() 
	{
		return ((classes == null) ?  0: classes.length);
	}

	@Override
	public Object getItem(int position) 
	{
		if(classes != null)
			return classes[position];
		else 
			return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		View  view = convertView;

		if(view == null)
		{
			// A new row is inflated only when no recycled view is given, so the row-level listener
			// is set once per view.
			view = screen.getLayoutInflater().inflate(R.layout.widget_flex_list_item_classes, null);	
			view.setOnClickListener(screen);
		}
		
		if(classes.length < 1)
			return view;
		
		View rl  = view.findViewById(R.id.classes_list_item_id);
		rl.setOnClickListener(screen);
		
		TextView text1 = (TextView) rl.findViewById(R.id.courses_list_item_text1_id);
		TableLayout tableContainer = (TableLayout) rl.findViewById(R.id.courses_list_table_id);
		
		if(tableContainer != null)
		{
			// Cleared because a recycled row may still hold table rows from the class it showed
			// before.
			tableContainer.removeAllViews();
			
			// check to see if we have groups of versions that we need to display
			if(classGroups == null)
			{
				text1.setText(classes[position].getClassTitle());
			}
			else
			{
				Set set = classGroups.entrySet();
				Iterator iter = set.iterator();
				while(iter.hasNext())
				{
					Map.Entry pairs = (Map.Entry) iter.next();		
					ArrayList versions = (ArrayList) pairs.getValue();
					
					ClassSection c = new ClassSection(classes[position].getData());
					
					// Only the first two versions of a group are used. A group whose first version
					// has index 1 fills the title instead of adding a table row, and an empty
					// group adds nothing.
					if(versions.size() > 1)
					{
						String col1 = CourseFormatter.formatCourseColumnValue(screen, c, (VersionRecord)versions.get(0), true);
						String col2 = CourseFormatter.formatCourseColumnValue(screen, c, (VersionRecord)versions.get(1), true);
						
						if( ((VersionRecord)versions.get(0)).index == 1 )
							text1.setText(col1);
						else 
						{
							CourseFormatter.addCourseTableRowPair(screen, tableContainer, R.layout.widget_flex_list_item, c, col1, col2, (VersionRecord)versions.get(0), (VersionRecord)versions.get(1));
						}
					}
					else if(versions.size() == 1)
					{
						String col1 = CourseFormatter.formatCourseColumnValue(screen, c, (VersionRecord)versions.get(0), true);
						
						if( ((VersionRecord)versions.get(0)).index == 1 )
							text1.setText(col1);
						else
							CourseFormatter.addCourseTableRow(screen, tableContainer, R.layout.widget_flex_list_item, c, col1, (VersionRecord)versions.get(0));
					}
				}
			}
		}
		
		String sClassParent = classes[position].getString("isParent");
		RadioButton btn = (RadioButton)view.findViewById(R.id.radio_selected_id);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(screen);	
		// Reset first because recycled rows keep their old state; a row is checked only when its
		// class number matches the selected class, ignoring case.
		btn.setChecked(false);

		if(screen.selectedClass != null && screen.selectedClass.getClassNo().equalsIgnoreCase(classes[position].getClassNo()))
			btn.setChecked(true);		
		
		// In drop mode, a row whose isParent value is "N" hides its radio button; a blank value
		// leaves it visible.
		if(screen.isDropMode && !HttpUtil.isBlank(sClassParent))
		{
			if(sClassParent.equals("N"))
			{
				btn.setVisibility(View.GONE);
				rl.setOnClickListener(screen);	
			}
		}

		String isWaiting = classes[position].getString("enrollmentStatus");
		ImageView imgWaitlist = (ImageView)view.findViewById(R.id.waiting_image_id);
		imgWaitlist.setVisibility(View.GONE);

		// The icon shows when waitilistCode is 1 or the enrollment status is "W" in any case.
		if( (classes[position].getInt("waitilistCode") == 1 ) || (!HttpUtil.isBlank(isWaiting) && isWaiting.equalsIgnoreCase("W")) )
		{
			imgWaitlist.setVisibility(View.VISIBLE);
		}
		
		// During a cart swap, rows lose their highlight and row clicks are turned off, while the
		// radio button keeps its listener.
		if(screen.isSwapShoppingCart)
		{
			rl.setBackgroundColor(Color.TRANSPARENT);  // clear out any highlights
			rl.setOnClickListener(null);
		}

	
		// The tags carry the ClassSection, so the screen's click handler can tell which class was
		// tapped.
		rl.setTag(classes[position]);
		btn.setTag(classes[position]);
	
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{			
	    // Sized from the static list first so that toArray fills this array.
	    classes = new ClassSection[ClassesScreen.classList.size()];
	    classes = (ClassSection[])ClassesScreen.classList.toArray(classes);

	    if(classGroups == null)
	    	classGroups = CourseFormatter.getFieldMapByName(screen, "enrollment_classes_list");
		
		super.notifyDataSetChanged();
	}
}
