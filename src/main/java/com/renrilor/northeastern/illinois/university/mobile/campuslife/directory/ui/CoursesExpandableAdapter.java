package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.school.model.CourseInfo;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * An expandable list adapter that shows the user's courses, grouped by the keys of the
 * supplied map. Each course row is laid out according to the column specification read
 * from the courses list resource.
 * </p>
 */

/* package */class CoursesExpandableAdapter extends BaseExpandableListAdapter {
    final CoursesFragment fragment;
	
	/**
	 * A map containing groupings of Course lists. The groups are the key, and value contains a list of
	 * the course records of that group.
	 */
	private Map groups = null;
	/**
	 * Sorted copy of the map keys. A group position is an index into this array, so the map must
	 * not gain or lose keys while the adapter is in use.
	 */
	private String [] groupKeys = null;
	
	/**
	 * Inflates the group and child layouts.
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * The context within which this adapter will be used.
	 */
	private Context context;
	
	/**
	 * The list of columns to be displayed by this adapter.
	 */
	private Map columnSpec;
	
	/**
	 * <p>
	 * Constructs an expandable list adapter instance.
	 * </p>
	 * 
	 * @param context the context running this method
	 * @param groups the courses, grouped by key
	 */
	public CoursesExpandableAdapter(CoursesFragment fragment, Context context, Map groups) {
        this.fragment = fragment;
        this.context = context;
		this.groups = groups;
		
		// The group keys are shown in reverse order.
		groupKeys = (String []) groups.keySet().toArray(new String[0]);
		// Keys "Fall", "Spring" and "Summer" come out as "Summer", "Spring", "Fall".
		Arrays.sort(groupKeys, Collections.reverseOrder());
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
       	// Always null at this point, so the spec is loaded once per adapter. If getFieldMap
       	// yields null, rows fall back to plain text.
       	if (columnSpec == null) {
       		columnSpec = CourseFormatter.getFieldMap(fragment.getActivity(), R.raw.courses_list);	         		     	
       	}
	}

    /**
	 * <p>
	 * Get the first non-empty string of two.
	 * </p>
	 * 
	 * @param s1 the first string
	 * @param s2 the second string
	 * @return s1 if it is not empty, else s2
	 */
	private String firstNonEmpty (String s1, String s2) {
		// A blank s1 returns s2 even when s2 is blank too.
		if (!HttpUtil.isBlank(s1)) {
			return s1;
		}
		else {
			return s2;
		}		
	}
	
	/**
	 * Return the course object given the row and column indices.
	 * 
	 * @param row the row (group) whose course object is to be returned
	 * @param column the index of the course within the group.
	 * @return the course object addressed by row and column.
	 */
	public CourseInfo getCourse(int row, int column) {
		// Each map value must be an ArrayList of Course. An index out of range throws.
		return ((ArrayList<CourseInfo>)groups.get(groupKeys[row])).get(column);
	}
	
	public String getGroupName( int row) {
		return groupKeys[row];
	}
	
	
    // Override the superclass methods for retrieving objects and their id's.
	
    /**
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     * 
     */
    public Object getChild(int groupPosition, int childPosition) {
        return getCourse(groupPosition, childPosition);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    public long getChildId(int groupPosition, int childPosition) {
        // All child and group ids are 0. hasStableIds returns false, so the list does not rely on
        // them.
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    	View view;

    	if( convertView == null) {
    		view = inflater.inflate(R.layout.widget_flex_list_fragment_courses, null);  
    	} 
    	else 
    		view = convertView;

    	// Now put the info in the view
    	CourseInfo course = getCourse(groupPosition, childPosition);
    	
    	if(course != null) {
    		// With details disabled the row gets no click listener; otherwise the fragment handles
    		// the click.
    		if(!CoursesScreen.hasVisibleCourseTool()) {
    			view.findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
    			view.setOnClickListener(null);
    		} 
    		else {
    			view.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
          		view.setOnClickListener(fragment);
    		}
    		
        	TextView newItemsBadge = (TextView)view.findViewById(R.id.list_read_image_id);
            
            if (newItemsBadge != null){

    			Drawable countDrawable = fragment.getResources().
    					getDrawable(R.drawable.count_shape);
    			
    				countDrawable.setColorFilter(
    						ThemeColors.getBadgeBackgroundColor(fragment.getActivity()),
    						PorterDuff.Mode.SRC_IN);
    				
    				newItemsBadge.setBackgroundDrawable(
    					countDrawable);
    			newItemsBadge.setShadowLayer(0.1f, 0, 0, ThemeColors.getModuleIconShadowColor(fragment.getActivity()));

    			// Hidden until CourseBadgeTask reports a count above zero.
    			newItemsBadge.setVisibility(View.GONE);
            }   
            
    		String text1 = course.getShortName();
    		
    		// Short name "BIO101" with title "Biology" gives "BIO101 - Biology", and a blank title
    		// gives "BIO101 - ". A null short name shows the title alone.
    		String text = (text1 == null) ? course.getTitle() 
    				: text1 + " - " + firstNonEmpty(course.getTitle(), "");

    		TextView itemTextView1 = (TextView)view.findViewById(R.id.courses_list_item_text1_id);
    		TableLayout table = (TableLayout)view.findViewById(R.id.courses_list_table_id);

    		if( table != null ) {
    			// Reused views still hold rows from their previous course.
    			table.removeAllViews();  // remove any items from reused views
    			if( columnSpec == null ) {   // normal behavior for simple views (with no content configuration)
    				itemTextView1.setText(text);
    			}
    			
    			else {			// this table view has columns relegated into pairs

    				// Each map value holds one or two field specs; a field with index 1 goes into the title,
    				// the others become table rows.

    				for(Map.Entry field : (Set<Map.Entry>) columnSpec.entrySet()) {

    					// Each spec value holds one or two VersionRecords. An empty list adds
    					// nothing.
    					ArrayList value = (ArrayList) field.getValue();

    					String s1, s2;
    					int n = value.size();
    					if( n > 1) {
    						s1 = CourseFormatter.formatEnrollmentField(fragment.getActivity(), course, (VersionRecord) value.get(0), true);
    						s2 = CourseFormatter.formatEnrollmentField(fragment.getActivity(), course, (VersionRecord) value.get(1), true);

    						// When the first field goes to the title, the second field of the pair
    						// is not shown.
    						if(((VersionRecord) value.get(0)).index == 1)
    							itemTextView1.setText(s1);
    						else
    							CourseFormatter.addTableRowPair(fragment.getActivity(), table, R.layout.widget_flex_list_item, course, s1, s2, (VersionRecord) value.get(0), (VersionRecord) value.get(1));
    					} 
    					else if (n == 1) {
    						s1 = CourseFormatter.formatEnrollmentField(fragment.getActivity(), course, (VersionRecord) value.get(0), true);
    						
    						if(((VersionRecord) value.get(0)).index == 1)
    							itemTextView1.setText(s1);
    						else
    							CourseFormatter.addTableRow(fragment.getActivity(), table, R.layout.widget_flex_list_item, course, s1, (VersionRecord) value.get(0));
    					}

    				} 
    				
    			}
    		} 
    		
            // CoursesItemClickListener reads this Course back from the tag.
            view.setTag(course);
            
            ImageView waitingIcon = (ImageView)view.findViewById(R.id.waiting_image_id);
            
            waitingIcon.setVisibility(View.GONE);
            
            String enroll = course.getProperty("EnrollStatus");
            
            // Waiting status "W" (any case) shows the icon. It is hidden just above so recycled
            // rows reset.
            if (!HttpUtil.isBlank(enroll) && enroll.equalsIgnoreCase("W")) {
            	waitingIcon.setVisibility(View.VISIBLE);
            }
            
            // A new task starts on every bind. The thread pool lets several rows count at once.
            new CourseBadgeTask(fragment, newItemsBadge, course, fragment.getActivity())
    		.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, new Void[]{ (Void) null });        	
            
    	}

   		return view;
       }

    /**
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    public int getChildrenCount(int groupPosition) {
        return ((ArrayList<CourseInfo>)groups.get(groupKeys[groupPosition])).size();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    public int getGroupCount() {
        return groupKeys.length;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, View, ViewGroup)
     */
    
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { 
    	
    	View groupView;
    	
    	int viewId;
    	
    	// With fewer than two groups the vline layout is used. The group name is set only when the
    	// inflated view is a TextView.
    	if( groupKeys != null && groupKeys.length < 2 )
    		viewId = R.layout.widget_vline;
    	else  viewId = R.layout.widget_list_item_text_only;
    	
		// Group views are inflated fresh each time; convertView is not reused.
		groupView = inflater.inflate(viewId, null);
		if (groupView instanceof TextView) {
			TextView groupTextView = (TextView) groupView;
			groupTextView.setTextColor(Color.parseColor("#939393"));
			groupTextView.setText(getGroupName(groupPosition));
		}
		
    	return groupView;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are never selectable. Taps reach the row through the listener set in getChildView.
     */
    public boolean isChildSelectable(int arg0, int arg1) {
        return false;
    }
}
