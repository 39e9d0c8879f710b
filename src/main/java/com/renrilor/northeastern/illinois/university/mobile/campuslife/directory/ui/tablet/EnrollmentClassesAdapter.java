/*
 * Supplies the rows of the tablet enrollment class list from an array of ClassSection items, which
 * clear and addItems replace before notifying the list. getView builds each row from a freshly
 * inflated layout placed inside a reused RelativeLayout. It fills the title and table from the
 * field map loaded in the constructor, checks the radio button of the screen's selected class, and
 * shows the waitlist image when CurrentEnrollmentsTask reports a waitlist seat. The row and its
 * radio button carry the section as their tag and have the screen as click listener.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class EnrollmentClassesAdapter extends BaseAdapter
{
    
    /**
     * Starts as an empty array, not null, so getCount returns 0 before any items are added.
     */
    private ClassSection[] items = new ClassSection[0];
    /**
     * Field map looked up by the name enrollment_classes_list; getView reads each value as an
     * ArrayList of one or two VersionRecord entries, and a null map gives title-only rows.
     */
    private Map classesMap;
    private Context context;
    final TabletEnrollmentScreen screen;
    
    public EnrollmentClassesAdapter(TabletEnrollmentScreen tabletenrollmentscreen, Context context)
    {
        super();
        screen = tabletenrollmentscreen;
        
        if (classesMap == null)
        {
            classesMap = CourseFormatter.getFieldMapByName(tabletenrollmentscreen, "enrollment_classes_list");
        }
        this.context = context;
    }
    
    public void clear()
    {
        items = new ClassSection[0];
        notifyDataSetChanged();
    }
    
    /**
     * Appends by copying into a new array of the summed length, with the old items first. With 3
     * items and 2 new ones the result has 5, and the new ones sit at positions 3 and 4. Duplicates
     * are kept.
     */
    public void addItems(ClassSection newItems[])
    {
        int i;
        int j;
        ClassSection merged[];
        
        i = items.length;
        j = newItems.length;
        merged = new ClassSection[i + j];
        System.arraycopy(items, 0, merged, 0, i);
        System.arraycopy(newItems, 0, merged, i, j);
        items = merged;
        notifyDataSetChanged();
    }
    
    public int getCount()
    {
        return items.length;
    }
    
    public Object getItem(int i)
    {
        return items[i];
    }
    
    public long getItemId(int i)
    {
        return (long) i;
    }
    
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        RelativeLayout outerView=null;
        ArrayList arraylist;
        LinearLayout itemLayout;
        
        outerView = (RelativeLayout) view;
        if (view == null)
        {
            outerView = new RelativeLayout(context);
        }
        
        outerView.setId(R.id.news_container_id);
        // The recycled outer layout is emptied because a new row view is inflated and added on
        // every call.
        outerView.removeAllViews();
        outerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        View flexItem = ((Activity) context).getLayoutInflater().inflate(R.layout.widget_flex_list_item_classes, ((ViewGroup) (null)));
        flexItem.setBackgroundColor(Color.WHITE);
        
        itemLayout = (LinearLayout) flexItem.findViewById(R.id.classes_list_item_id);
        itemLayout.setOnClickListener(screen);
        
        TextView textview = (TextView) itemLayout.findViewById(R.id.courses_list_item_text1_id);
        TableLayout tablelayout = (TableLayout) itemLayout.findViewById(R.id.courses_list_table_id);
        
        // When the inflated row has no table, neither the title nor any table row is filled.
        if (tablelayout != null)
        {
            tablelayout.removeAllViews();
            
            if (classesMap == null)
            {
                // no field layout configured: show only the class title
                textview.setText(items[i].getClassTitle());
                
            }
            else
            {
                Map.Entry entry;
                // For each map entry, a record whose index is 1 supplies the title text and any
                // other record becomes a table row; two records form one paired row. An entry with
                // an empty list adds nothing. If several entries have index 1, the last one
                // iterated sets the title.
                Set entries = classesMap.entrySet();
                for (Iterator iterator = entries.iterator(); iterator.hasNext(); )
                {
                    entry = (java.util.Map.Entry)iterator.next();
                    
                    arraylist = (ArrayList) entry.getValue();
                    // A new ClassSection is built from the item's course data for each entry and
                    // handed to the formatter.
                    ClassSection course = new ClassSection(items[i].getCourseData());
                    String value;
                    String secondValue;
                    if (arraylist.size() > 1)
                    {
                        value = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) arraylist.get(0), true);
                        secondValue = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) arraylist.get(1), true);
                        
                        // Only the first record's index is checked; in the title case only the
                        // first value is shown.
                        if (((VersionRecord) arraylist.get(0)).index == 1)
                        {
                           textview.setText(value);
                        }
                        else
                        {
                            CourseFormatter.addCourseTableRowPair(screen, tablelayout, R.layout.widget_flex_list_class_item, course, value, secondValue, (VersionRecord) arraylist.get(0), (VersionRecord) arraylist.get(1));
                        }
                    }
                    else if (arraylist.size() == 1)
                    {
                        value = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) arraylist.get(0), true);
                        
                        if (((VersionRecord) arraylist.get(0)).index == 1)
                        {
                            textview.setText(value);
                        }
                        else
                        {
                            CourseFormatter.addCourseTableRow(screen, tablelayout, R.layout.widget_flex_list_class_item, course, value, (VersionRecord) arraylist.get(0));
                        }
                    }
                }
            }
        }
        RadioButton radiobutton = (RadioButton) (flexItem).findViewById(R.id.radio_selected_id);
        radiobutton.setOnClickListener(screen);
        radiobutton.setChecked(false);
        // The selected class is matched by class number, ignoring case; with no selected class, no
        // row is checked.
        if (screen.selectedClass != null && screen.selectedClass.getClassNo().equalsIgnoreCase(items[i].getClassNo()))
        {
            radiobutton.setChecked(true);
        }
        // Hidden by default; shown only when CurrentEnrollmentsTask.hasWaitListSeat is true for
        // this section.
        ImageView imageview = (ImageView) (flexItem).findViewById(R.id.waiting_image_id);
        imageview.setVisibility(View.GONE);
        
        if (CurrentEnrollmentsTask.hasWaitListSeat(items[i]))
            imageview.setVisibility(View.VISIBLE);
        
        outerView.addView(flexItem);
        // Both tags hold the section, and the screen listens for clicks on both views.
        itemLayout.setTag(items[i]);
        radiobutton.setTag(items[i]);
        return outerView;
    }
}
