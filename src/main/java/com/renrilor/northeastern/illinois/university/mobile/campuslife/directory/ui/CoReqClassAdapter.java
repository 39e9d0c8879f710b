/*
 * Backs the co-requisite section list. It holds every section from
 * CoReqClassesScreen.selectedSections plus the subset for the chosen campus, draws each row with a
 * radio button, and may preselect a row. notifyDataSetChanged rebuilds both arrays from the shared
 * list, loads the enrollment field map once, and takes the campus filter from the spinner's tag,
 * or from the main section's campus when no tag is set. filterByCampus applies a campus
 * description chosen later. A section's campus code is matched to a description through
 * AppState.campusMap, ignoring case.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.school.model.Campus;
import com.school.model.ClassSection;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CoReqClassAdapter extends BaseAdapter
{
    /**
     * all class sections
     */
    private ClassSection [] allCourses;

    /**
     * currently visible class sections
     */
    private ClassSection [] visibleCourses;

    /**
     * Field layout loaded by name; each value is a list of VersionRecord entries that decide
     * whether a field goes to the row title or to the table. It stays null until the first
     * notifyDataSetChanged.
     */
    private Map enrollments;

	final CoReqClassesScreen screen;

    /**
     * ctor, takes co-requisite classes screen parent
     * @param coreqclassesscreen parent co-requisite classes screen
     */
    CoReqClassAdapter(CoReqClassesScreen coreqclassesscreen)
    {
        super();
        screen = coreqclassesscreen;
    }

    /**
     * filter sections by campus
     * @param desc campus filter
     */
    public void filterByCampus(String desc)
    {
        // With no data loaded yet, the arrays stay as they are and only the redraw below happens.
        if (allCourses != null)
        {
            List list = new ArrayList();
            
            // A blank description or the localized "all" string shows every section. Otherwise a
            // section stays only when its campus code maps to a campus whose description matches
            // desc, so sections with no campus code are dropped.
            if (HttpUtil.isBlank(desc) || desc.equalsIgnoreCase(screen.getString(R.string.all)))
            {
                visibleCourses = (ClassSection[])CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]);
            }
            else
            {
                for (ClassSection course : allCourses)
                {
                    String campusCode = course.getString("campus");
                                    
                    if (!HttpUtil.isBlank(campusCode))
                    {
                        for (Campus cmp : AppState.campusMap.values())
                        {
                            String code = cmp.getCampus();
                            String descr = cmp.getCampusDescr();
                
                            if (campusCode.equalsIgnoreCase(code) && desc.equalsIgnoreCase(descr))
                            {
                                list.add(course);
                                break;
                            }
                        }
                    }
                }
                
                visibleCourses = (ClassSection [])list.toArray(new ClassSection[0]);
            }
        }

        // Calls the base class directly, because this class's own notifyDataSetChanged would
        // rebuild both arrays from the shared list and reapply the spinner's campus, undoing the
        // filter just set.
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return visibleCourses == null ? 0 : visibleCourses.length;
    }

    @Override
    public Object getItem(int position)
    {
        return visibleCourses == null ? null : visibleCourses[position]; 
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        
        // Rows are recycled, so only a newly inflated row gets the row click listener, while the
        // inner item and the radio button get theirs on every bind.
        if (view == null)
        {
            LayoutInflater adapter = screen.getLayoutInflater();
            view = adapter.inflate(R.layout.widget_flex_list_item_coreq, null);
             
            view.setOnClickListener(screen);
        }
        
        View item = view.findViewById(R.id.classes_list_item_id);
        item.setOnClickListener(screen);
        
        // Nothing is filled in when allCourses is empty, so such a row keeps whatever its recycled
        // view showed before.
        if (allCourses.length >= 1)
        {
            TextView tv = (TextView) item.findViewById(R.id.courses_list_item_text1_id);
            
            TableLayout table = (TableLayout)item.findViewById(R.id.courses_list_table_id);
            
            if (table != null)
            {
                // Cleared first because a recycled row still holds table rows from the section it
                // showed before.
                table.removeAllViews();
                
                // Without a field map, only the class title is shown.
                if (enrollments == null)
                {
                    tv.setText(visibleCourses[position].getClassTitle());
                }
                else
                {
                    Iterator itr = enrollments.entrySet().iterator();
                    
                    while(itr.hasNext())
                    {                    
                        Map.Entry entry = (Map.Entry)itr.next();
                        
                        ArrayList records = (ArrayList)entry.getValue();
                        
                        ClassSection course = new ClassSection(visibleCourses[position].getData());
                        
                        // For each map entry, a first record with index 1 sends its formatted
                        // value to the title; only the first value is used then, even when two
                        // records exist. Otherwise two records add one paired table row and one
                        // record adds a single row, while an empty entry adds nothing. For
                        // example, an entry whose two records start with index 3 adds one row
                        // holding both values.
                        if (records.size() > 1)
                        {
                            String val1 = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) records.get(0), true);
                            String val2 = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) records.get(1), true);
                            
                            if (((VersionRecord)records.get(0)).index == 1)
                            {
                                tv.setText(val1);
                            }
                            else
                            {
                                CourseFormatter.addCourseTableRowPair(screen, table, R.layout.widget_flex_list_item, course, val1, val2, (VersionRecord) records.get(0), (VersionRecord) records.get(1));
                            }
                        }
                        else if (records.size() == 1)
                        {
                            String val = CourseFormatter.formatCourseColumnValue(screen, course, (VersionRecord) records.get(0), true);
                            
                            if (((VersionRecord)records.get(0)).index == 1)
                            {
                                tv.setText(val);
                            }
                            else
                            {
                                CourseFormatter.addCourseTableRow(screen, table, R.layout.widget_flex_list_item, course, val, (VersionRecord) records.get(0));
                            }                        
                        }
                    }
                }
            }
            
            RadioButton rb = (RadioButton)view.findViewById(R.id.radio_selected_id);
            rb.setOnClickListener(screen);
            // Unchecked first so a recycled row never keeps an old check.
            rb.setChecked(false);

            // A lone visible section is checked and made the screen's selection in drop mode, or
            // when any of the screen's four item lists is non-empty. Otherwise the row is checked
            // only if its class number matches the current selection. Binding a row can therefore
            // change screen.selectedItem.
            if(screen.isDropMode && visibleCourses.length == 1)
            {
                rb.setChecked(true);
                screen.selectedItem = visibleCourses[position];
            }else if((!screen.autoEnrollItems.isEmpty() ||
                    !screen.relatedItems.isEmpty() ||
                    !screen.courseItems.isEmpty() ||
                    !screen.classItems.isEmpty()) && visibleCourses.length == 1)
            {
                rb.setChecked(true);
                screen.selectedItem = visibleCourses[position];
            }else if(screen.selectedItem != null)
            {
                if (screen.selectedItem.getClassNo().
                    equalsIgnoreCase(visibleCourses[position].getClassNo()))
                {
                    rb.setChecked(true);
                }
            }

            ImageView img = (ImageView) view.findViewById(R.id.waiting_image_id);
            // Hidden first for recycled rows, then shown when the section's "waitilistCode" field
            // is 1.
            img.setVisibility(View.GONE);
            if(visibleCourses[position].getInt("waitilistCode") == 1)
                img.setVisibility(View.VISIBLE);

            // Both clickable views carry the section in their tag, tying each click to the section
            // drawn in that row.
            item.setTag(visibleCourses[position]);
            rb.setTag(visibleCourses[position]);
        }
        
        return view;
    }
    
    @Override
    public void notifyDataSetChanged() 
    {
        // Both arrays start as full copies of the shared list; visibleCourses is narrowed below.
        allCourses = (ClassSection [])CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]) ;
        visibleCourses = (ClassSection [])CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]) ;

        // The field map is fetched only once and kept for later refreshes.
        if (enrollments == null)
        {
            enrollments = CourseFormatter.getFieldMapByName(screen, "enrollment_coreq_list");
        }

        if (allCourses != null && allCourses.length > 0)
        {
            String selectedCampus = (String)screen.campusSpinner.getTag(R.id.searchable_spinner);
            
            // With no campus in the spinner's tag, the main section's campus description becomes
            // the default. It falls back to the first known description when the derived one is
            // missing from AppState.campusDescriptions. For example, with descriptions ["East",
            // "West"] and a main section whose campus maps to "North", the spinner gets "East
            // (2)".
            if (HttpUtil.isBlank(selectedCampus))
            {
                String campusCode = screen.sectionInfo.getString("campus");
                
                for (Campus cmp : AppState.campusMap.values())
                {
                    String code = cmp.getCampus();
                    
                    if (campusCode.equalsIgnoreCase(code))
                    {
                        selectedCampus = cmp.getCampusDescr();
                        break;
                    }
                }

                if (! AppState.campusDescriptions.isEmpty() && 
                        ! AppState.campusDescriptions.contains(selectedCampus))
                {
                    selectedCampus = AppState.campusDescriptions.get(0);
                }

                screen.campusSpinner.setTag(R.id.searchable_spinner, selectedCampus);
                // The bracketed count is the number of known campus descriptions, not the number
                // of matching sections.
                screen.campusSpinner.setText(selectedCampus + " (" + AppState.campusDescriptions.size() + ")");
            }
        
            List list = new ArrayList();
            
            // Same rule as filterByCampus: a blank value or "all" shows everything, otherwise only
            // sections whose campus maps to the selected description.
            if (HttpUtil.isBlank(selectedCampus) || selectedCampus.equalsIgnoreCase(screen.getString(R.string.all)))
            {
                visibleCourses = (ClassSection[]) CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]);
            }
            else
            {
                for (ClassSection course : allCourses)
                {
                    String campusCode = course.getString("campus");

                    if (!HttpUtil.isBlank(campusCode))
                    {
                        for (Campus cmp : AppState.campusMap.values())
                        {
                            String code = cmp.getCampus();
                            String desc = cmp.getCampusDescr();
                            
                            if (campusCode.equalsIgnoreCase(code) && selectedCampus.equalsIgnoreCase(desc))
                            {
                                list.add(course);
                                break;
                            }
                        }
                    }
                }

                visibleCourses = (ClassSection[]) list.toArray(new ClassSection[0]);
            }
        }
        else
        {
            // With an empty shared list, visibleCourses becomes an empty array and getCount
            // returns 0.
            visibleCourses = (ClassSection[]) CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]);
        }

        super.notifyDataSetChanged();
    }


}
