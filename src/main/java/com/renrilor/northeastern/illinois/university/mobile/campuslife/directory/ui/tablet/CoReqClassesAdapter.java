/*
 * Lists the co-requisite sections chosen on the tablet screen as selectable rows, filtered by
 * campus. notifyDataSetChanged rebuilds both arrays from the screen's static selectedItems, loads
 * the column layout map once and sets a default campus for the spinner. getView fills each row
 * from that map and sets its radio button from the screen's selection state. It may also write a
 * new selectedItem back to the screen. Clicks go to the screen, which finds the section in the
 * view's tag.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.net.http.util.HttpUtil;
import com.school.model.Campus;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CoReqClassesAdapter extends BaseAdapter
{
	/**
	 * Every section in selectedItems as of the last notifyDataSetChanged, and the source that
	 * filtering reads from.
	 */
	private ClassSection[] courses;
	private ClassSection[] filteredCourses;
	
	/**
	 * Layout groups, each a list of VersionRecord, loaded once from the enrollment_coreq_list
	 * field map and then reused.
	 */
	private Map groupedSections;

	final TabletCoReqClassesScreen screen;
	
	CoReqClassesAdapter(TabletCoReqClassesScreen scrn)
	{
		super();
		screen = scrn;
	}
	
	/**
	 * Filters by a campus name as shown in the spinner. It calls the base notifyDataSetChanged
	 * directly, because the override below would rebuild both arrays and reapply the spinner's
	 * stored campus in place of this filter.
	 */
	public void filterByCampus(String fltr)
	{
		if (courses != null)
		{
			List tempList = new ArrayList();

			if (HttpUtil.isBlank(fltr) || fltr.equalsIgnoreCase(screen.getString(R.string.all)))
			{
				// A blank filter or the All label shows every selected section.
				filteredCourses = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);			
			}
			else
			{
				// A section is kept when its campus attribute matches, ignoring case, the code of
				// a campusMap entry whose description matches the filter. For example, campus MAIN
				// with an entry MAIN / Main Campus passes the filter main campus. A blank campus
				// is dropped, and the break adds a section only once.
				for (ClassSection course: courses)
				{
					String campus = course.getAttribute("campus");
					
					if (HttpUtil.isBlank(campus) == false)
					{
						Iterator i = AppState.campusMap.values().iterator();
						
						while (i.hasNext())
						{
							Campus campusItem = (Campus) i.next();
							String code = campusItem.getCampus();
							String name = campusItem.getCampusDescr();
							
							if (campus.equalsIgnoreCase(code) && fltr.equalsIgnoreCase(name))
							{
								tempList.add(course);
								break;
							}
						}
					}
				}
				
				filteredCourses = (ClassSection[]) tempList.toArray(new ClassSection[0]);			
			}
		}

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return (filteredCourses == null ? 0 : filteredCourses.length);
	}

	@Override
	public Object getItem(int index)
	{
		return (filteredCourses == null ? null : filteredCourses[index]);
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		if (view == null)
		{
			LayoutInflater layoutInflater = screen.getLayoutInflater();
			view = layoutInflater.inflate(R.layout.widget_flex_list_item_coreq, null);
			view.setOnClickListener(screen);
		}
		
		View row = view.findViewById(R.id.classes_list_item_id);
		
		row.setOnClickListener(screen);
		
		if (courses.length >= 1)
		{
			TextView textView = (TextView) row.findViewById(R.id.courses_list_item_text1_id);
			TableLayout table = (TableLayout) row.findViewById(R.id.courses_list_table_id);
			
			if (table != null)
			{
				// Cleared first, because a recycled view still holds the rows of the section it
				// last showed.
				table.removeAllViews();
				
				// Without a layout map the row shows only the class title.
				if (groupedSections == null)
				{
					textView.setText(filteredCourses[index].getClassTitle());					
				}
				else
				{
					Iterator iterator = groupedSections.entrySet().iterator();
					
					while (iterator.hasNext())
					{
						Map.Entry pairs = (Map.Entry) iterator.next();
						ArrayList sections = (ArrayList) pairs.getValue();
						ClassSection temp = new ClassSection(filteredCourses[index].getData());

						// A group whose first record has index 1 fills the title line. Other
						// groups add a row pair built from their first two records, or a single
						// row when they have one record. Empty groups add nothing.
						if (sections.size() > 1)
						{
							String text1 = CourseFormatter.formatCourseColumnValue(screen, temp, (VersionRecord)sections.get(0), true);
							String text2 = CourseFormatter.formatCourseColumnValue(screen, temp, (VersionRecord)sections.get(1), true);
														
							if (((VersionRecord)sections.get(0)).index == 1)
							{
								textView.setText(text1);
							}
							else
							{
								CourseFormatter.addCourseTableRowPair(screen, table, R.layout.widget_flex_list_item, temp, text1, text2,
									(VersionRecord)sections.get(0), (VersionRecord)sections.get(1));
							}
						}
						else if (sections.size() == 1)
						{
							String text1 = CourseFormatter.formatCourseColumnValue(screen, temp, (VersionRecord)sections.get(0), true);
							
							if (((VersionRecord)sections.get(0)).index == 1)
							{
								textView.setText(text1);
							}
							else
							{
								CourseFormatter.addCourseTableRow(screen, table, R.layout.widget_flex_list_item,
										temp, text1, (VersionRecord)sections.get(0));
							}
						}
					}
				}
			}
			
			RadioButton selectObj = (RadioButton) view.findViewById(R.id.radio_selected_id);
			selectObj.setOnClickListener(screen);
			// Unchecked first, so a recycled radio button does not keep an old state.
			selectObj.setChecked(false);
			
			// In drop mode with exactly one section shown, that section is checked and becomes
			// selectedItem. If the screen's four item lists are all empty, or the count is not
			// one, a row is checked only when its class number matches selectedItem. Otherwise the
			// single section is selected automatically.
			if (screen.dropMode && filteredCourses.length == 1)
			{
			    selectObj.setChecked(true);
			    screen.selectedItem = filteredCourses[index];
			}
			else if ((screen.autoEnrollItems.isEmpty() &&
				screen.relatedItems.isEmpty() &&
				screen.courseItems.isEmpty() &&
				screen.classItems.isEmpty()) ||
				filteredCourses.length != 1)
			{
				if (screen.selectedItem != null &&
					screen.selectedItem.getClassNo().equalsIgnoreCase(filteredCourses[index].getClassNo()))
				{
					selectObj.setChecked(true);
				}
			}
			else
			{
			    selectObj.setChecked(true);
			    screen.selectedItem = filteredCourses[index];
			}
			
			ImageView imageObj = (ImageView) view.findViewById(R.id.waiting_image_id);
			imageObj.setVisibility(View.GONE);
			// Shown only when the section's waitilistCode value is 1.
			if (filteredCourses[index].getInt("waitilistCode") == 1) imageObj.setVisibility(View.VISIBLE);					
		
			// The tag carries the section, so the screen's click handler knows which row was hit.
			row.setTag(filteredCourses[index]);
			selectObj.setTag(filteredCourses[index]);
		}
			
		return view;	
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Both arrays restart from the full selection before the campus filter is applied again.
		this.courses = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);
		this.filteredCourses = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);

		if (groupedSections == null)
		{
			groupedSections = CourseFormatter.getFieldMapByName(screen, "enrollment_coreq_list");
		}
		
		if (this.courses != null && this.courses.length > 0)
		{
			String campus = (String) screen.campusSpinnerText.getTag(R.id.searchable_spinner);

			// No campus chosen yet: default to the session's campus
			if (HttpUtil.isBlank(campus))
			{
				Iterator i;
				String defCampus = screen.sessionData.getAttribute("campus");
	
				// Maps the session's campus code to its description. If no code matches, campus
				// keeps its blank value.
				i = AppState.campusMap.values().iterator();
				while (i.hasNext())
				{
					Campus campusItem = (Campus) i.next();
					String code = campusItem.getCampus();
					
					if (defCampus != null && defCampus.equalsIgnoreCase(code))
					{
						campus = campusItem.getCampusDescr();
						break;
					}
				}
				
				// Falls back to the first known name when the result is not in campusNames, for
				// example a session code with no map entry.
				if (AppState.campusNames.isEmpty() == false && AppState.campusNames.contains(campus) == false)
				{
					campus = (String) AppState.campusNames.get(0);
				}
	
				screen.campusSpinnerText.setTag(R.id.searchable_spinner, campus);
				// Shows the name with the number of campus names, e.g. Main Campus (3).
				screen.campusSpinnerText.setText(campus + " (" + AppState.campusNames.size() + ")");
			}
			
			List tempList = new ArrayList();
			// Same campus filter as filterByCampus, using the stored or defaulted campus.
			if (HttpUtil.isBlank(campus) || (campus.equalsIgnoreCase(screen.getString(R.string.all))))
			{
				this.filteredCourses = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);			
			}
			else
			{
				for (ClassSection course: courses)
				{
					String value = course.getAttribute("campus");
					
					if (HttpUtil.isBlank(value) == false)
					{
						Iterator i = AppState.campusMap.values().iterator();
						
						while (i.hasNext())
						{
							Campus campusItem = (Campus) i.next();
							String code = campusItem.getCampus();
							String name = campusItem.getCampusDescr();
							
							if (value.equalsIgnoreCase(code) && campus.equalsIgnoreCase(name))
							{
								tempList.add(course);
								break;
							}
						}
					}
				}
				
				this.filteredCourses = (ClassSection[]) tempList.toArray(new ClassSection[0]);			
			}
		}
		else
		{
			this.filteredCourses = (ClassSection[]) TabletCoReqClassesScreen.selectedItems.toArray(new ClassSection[0]);
		}
		
		super.notifyDataSetChanged();
	}
}
