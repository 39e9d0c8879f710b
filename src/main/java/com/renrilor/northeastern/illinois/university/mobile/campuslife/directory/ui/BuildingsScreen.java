/*
 * Shows the buildings of the selected campus, grouped into collapsible category lists, with a
 * search box that switches to one combined list of every building. onCreate looks up the campus's
 * building set in AppState, then buildCategoryViews groups it and inflates one expandable list per
 * category plus a hidden combined list, all inside the same container. applyFilter reuses those
 * views: a non-blank query hides every category header and shows the combined list, and a blank
 * one restores the headers. The shared query field is set by the editor action, by the launching
 * intent, or cleared by the search button, and each of these then calls applyFilter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NameComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;
import com.b.a.tracking.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BuildingsScreen extends AbstractScreen implements View.OnClickListener, TextView.OnEditorActionListener {
	//buildings variables	
	private TreeSet buildings;
	private LayoutInflater inflater;
	private LinearLayout container;
	private EditText searchField;
	private View allBuildingsView;
	/**
	 * Static, so every instance shares the last theme color set by onCreate; the expander
	 * backgrounds and the title text are tinted with it.
	 */
	private static int accentColor;
	
	/**
	 * Returns a TreeMap, so categories come out in String order. A comma list such as "Dining,
	 * Library" splits on commas with the spaces around them into "Dining" and "Library", and the
	 * building is added to both sets. A blank category name puts the building under the localized
	 * "other" label. Each per-category set orders buildings with NameComparator, so two buildings
	 * that comparator treats as equal keep only the first one.
	 */
	private Map groupByCategory(TreeSet buildings) {
		Map buildingsByCategory = new TreeMap();
		String[] otherCategory = new String[]{getString(R.string.other)};
		for(Iterator b = buildings.iterator(); b.hasNext();) {
			DiningHall building = (DiningHall) b.next();
			String[] tmp;
			if(isBlank(building.getCategoryName()))
				tmp = otherCategory;
			else
				tmp = building.getCategoryName().split("\\s*,\\s*");
			for(String cat : tmp) {
				TreeSet categoryBuildings = (TreeSet) buildingsByCategory.get(cat);
				if(categoryBuildings == null) {
					categoryBuildings = new TreeSet(new NameComparator());
					buildingsByCategory.put(cat, categoryBuildings);
				}			
				categoryBuildings.add(building);
			}			
		}
		return buildingsByCategory;
	}

	/**
	 * Builds the views only when buildings is non-null, so with no data allBuildingsView stays
	 * null.
	 */
	private void buildCategoryViews() {
		if(buildings != null) {				
			final Map buildingsByCategory = groupByCategory(buildings);
			if(buildingsByCategory != null) {				
				final Set categories = buildingsByCategory.keySet();
				for(Iterator i = categories.iterator();i.hasNext();) {
					String cat = (String) i.next();
					final View listParent = inflater.inflate(R.layout.widget_list, null);
					final View titleContainer = listParent.findViewById(R.id.list_expander_title_id);
					final TextView title = (TextView) titleContainer.findViewById(R.id.list_expander_title_text_id);
					// Every category starts collapsed; onClick swaps this background and toggles
					// the list.
					title.setBackgroundResource(R.drawable.expander_closed);
					title.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
					title.setTextColor(accentColor);
					title.setText(cat);
					title.setOnClickListener(this);			
					// onClick reads this tag back to find the list that belongs to the clicked
					// title.
					title.setTag(R.id.list_parent_container_id, listParent);
  				titleContainer.setTag(cat);
					
					final DiningHall[] b = (DiningHall[]) ((TreeSet) buildingsByCategory.get(cat)).toArray(new DiningHall[0]);
					final ListView list = (ListView) listParent.findViewById(android.R.id.list);
					list.setFooterDividersEnabled(true);
					list.setPadding(0, 0, 0, 2);
					list.setAdapter(new BuildingsListAdapter(this, b));
  				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
					container.addView(listParent);
				}	
				
				// The combined list is added to the container last, after every category. Its
				// header is hidden, so it only appears when applyFilter shows its list.
				allBuildingsView = inflater.inflate(R.layout.widget_list, null);
				allBuildingsView.findViewById(R.id.list_expander_title_id).setVisibility(View.GONE);
				
				// Concatenates the categories in map order, so a building listed under two
				// categories appears twice here.
				final List buildingsList = new ArrayList();
				for(Iterator i = categories.iterator();i.hasNext();) {
					String cat = (String) i.next();
					DiningHall[] b = (DiningHall[]) ((TreeSet) buildingsByCategory.get(cat)).toArray(new DiningHall[0]);
					buildingsList.addAll(Arrays.asList(b));
				}					
				final ListView list = (ListView) allBuildingsView.findViewById(android.R.id.list);
				list.setFooterDividersEnabled(true);
				list.setPadding(0, 0, 0, 2);
				list.setAdapter(new BuildingsListAdapter(this, (DiningHall[]) buildingsList.toArray(new DiningHall[buildingsList.size()])));
				((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
				container.addView(allBuildingsView);
			}
		}
	}	
	
  String query;
		
	/**
	 * Works only on views that buildCategoryViews has already built. Any exception, such as a null
	 * allBuildingsView when there was no data, is caught and printed, which leaves the screen
	 * unchanged.
	 */
	void applyFilter() {		
		try {
			// to apply the filter to the data already loaded		 
			if(!isBlank(query)) {
				// The loop also visits allBuildingsView, because it is a child of the container.
				// It collapses that list like any other, and the step below shows it again.
				for(int i = 0; i < container.getChildCount(); i++) {
					View parent = container.getChildAt(i);
					ListView list = ((ListView)parent.findViewById(android.R.id.list));
					TextView title = (TextView)parent.findViewById(R.id.list_expander_title_text_id);
					if(list != null && list.getVisibility() == View.VISIBLE) {
						title.setBackgroundResource(R.drawable.expander_closed);
						title.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
						list.setVisibility(View.GONE);
					}
					
					View titleContainer = parent.findViewById(R.id.list_expander_title_id);
					if(titleContainer != null)
						titleContainer.setVisibility(View.GONE);	
				}
				
				//update the ui like an adapter
	   	  ListView list = (ListView) allBuildingsView.findViewById(android.R.id.list);
	      TextView emptyView = (TextView) findViewById(R.id.buildings_empty);
	    	if(list != null) {
	      	((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
	      	// After the refresh, the adapter's count decides between the combined list and the
	      	// empty-state text.
	      	if(((BaseAdapter) list.getAdapter()).getCount() > 0) {
	      		list.setVisibility(View.VISIBLE);
	      		emptyView.setVisibility(View.GONE);
	      	} else {
	      		list.setVisibility(View.GONE);
	      		emptyView.setVisibility(View.VISIBLE);
	      	}
	      }			
			} else { // to reset the ui back to original as the filter is removed.
				for(int i = 0; i < container.getChildCount(); i++) {
					View parent = container.getChildAt(i);
					ListView list = ((ListView)parent.findViewById(android.R.id.list));
					View title = parent.findViewById(R.id.list_expander_title_id);
					TextView titleText = (TextView)parent.findViewById(R.id.list_expander_title_text_id);
					// Shows headers only when their title text is non-blank, so the header of
					// allBuildingsView, which is never given a title, stays hidden.
					if(title != null && titleText != null && !isBlank(titleText.getText().toString()))
						title.setVisibility(View.VISIBLE);				
				}
				
				//reset allbuildingsview
				ListView list = (ListView) allBuildingsView.findViewById(android.R.id.list);
				if(list != null) {
					((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
					list.setVisibility(View.GONE);
				}
				View title = allBuildingsView.findViewById(R.id.list_expander_title_id);
				if(title != null)
					title.setVisibility(View.GONE);
				((TextView) findViewById(R.id.buildings_empty)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View b) {
		switch(b.getId()) {		
		case R.id.header_button_left_id :
			finish();
			break;
		case R.id.list_expander_title_text_id:
			View listParent = (View) b.getTag(R.id.list_parent_container_id);
			ListView list = (ListView)listParent.findViewById(android.R.id.list);
			if(list.getVisibility() == View.VISIBLE) {
				b.setBackgroundResource(R.drawable.expander_closed);
				b.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
				list.setVisibility(View.GONE);
			} else {
				b.setBackgroundResource(R.drawable.expander_opened);
				b.getBackground().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
				list.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.action_header_navigation_id:	
			finish();
			break;	
		case R.id.list_item_id :
			// The list item's tag holds its DiningHall; the detail screen reads it from
			// AppState.selectedBuilding.
			AppState.selectedBuilding = (DiningHall) b.getTag();
			startActivity(new Intent(this, BuildingDetailScreen.class));
			
   		Tracker
		    .getInstance()
		      .track(Tracker.MAPS_DETAIL);

			break;
		case R.id.search_button_id :
			// Records whether a filter was active before clearing it, so the views are reset only
			// when a filter had been applied.
			boolean isFilterSet = !isBlank(query);
			searchField.getText().clear();
			query = null;		
			if(isFilterSet)
				applyFilter();
			hideKeyboard();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "BuildingsScreen";
		setContentView(R.layout.screen_buildings);
		setupHeader(getString(R.string.buildings), getString(R.string.maps), this);

		accentColor = ThemeColors.getPrimaryTextColor(this);
		container = (LinearLayout) findViewById(R.id.buildings_container_id);
		inflater = getLayoutInflater();				
		
		buildings = null;
		// Chooses the building set using the selected campus's "X-D-LOC" value as the key. The
		// empty text shows when that set is missing or empty.
		if(AppState.selectedCampus != null && !isBlank(AppState.selectedCampus.getValue("X-D-LOC")))
			buildings = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getValue("X-D-LOC"));
		((TextView) findViewById(R.id.buildings_empty)).setVisibility(buildings == null || buildings.isEmpty() ? View.VISIBLE : View.GONE);
		
		searchField = ((EditText)findViewById(R.id.search_text_id));
		searchField.setOnEditorActionListener(this);
		ImageView searchButton = ((ImageView)findViewById(R.id.search_button_id));
		searchButton.setOnClickListener(this);
		// A multiply of BLACK with an add of 0 turns the cancel icon black.
		LightingColorFilter colorFilter = new LightingColorFilter(android.graphics.Color.BLACK, 0);
		Drawable icon = getResources().getDrawable(R.drawable.icon_action_cancel);
		icon.setColorFilter(colorFilter);
		searchButton.setImageDrawable(icon);
		
		// This must come before applyFilter below, because the filter works on the views built
		// here.
		buildCategoryViews();
		
		final String searchQuery = getIntent().getStringExtra(IntentExtras.directorySearchText);
		if (!isBlank(searchQuery)) {
			// A query passed in the intent is trimmed and lower-cased before filtering. The field
			// keeps the text exactly as it was passed.
			query = searchQuery.trim().toLowerCase();
			searchField.setText(searchQuery);
			applyFilter();
		}
		hideKeyboard();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts to the IME search action or to action id 100, and returns true to consume the
		// event; any other action returns false and is left to the default handling.
		if (actionId == 100 || actionId == EditorInfo.IME_ACTION_SEARCH) {
			hideKeyboard();
			query = searchField.getText().toString();
			if (!isBlank(query))
				query = query.trim().toLowerCase();
			applyFilter();
			return true;
		}
		return false;
	}
	
}
