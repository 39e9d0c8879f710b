/*
 * Searches the selected campus's buildings by name and shows the matches in a single list without
 * headers. onCreate loads the building set from AppState and adds the result list to the
 * container; parseDate then rebuilds the list's adapter from a case-insensitive substring match.
 * The search button clears the query and the results. Tapping a result stores the building in
 * AppState and opens the detail screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;
import com.b.a.tracking.Tracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class BuildingsSearchScreen extends AbstractScreen implements View.OnClickListener {
	// buildings variables
	private TreeSet buildings;
	private LayoutInflater inflater;
	private LinearLayout container;
	EditText searchField;
	private View resultContainer;
	private static int accentColor;
	private String query;
	/**
	 * The set that parseDate searches. It is an empty TreeSet when no campus is selected, and
	 * otherwise whatever the location lookup returns, which may be null.
	 */
	TreeSet allBuildings = null;
	ListView resultList;
	TextView emptyView;

	/**
	 * Keeps a building when its lower-cased name contains the lower-cased text, so "lib" matches
	 * "Main Library". Blank text or a null set shows the empty view with the no-data message. No
	 * matches show the empty view with its text unchanged.
	 */
	final void parseDate(final String myText) {
		if (!isBlank(myText) && allBuildings != null) {
			Pattern pattern = Pattern.compile("\\b" + Pattern.quote(myText.toLowerCase()) + "\\b");
			String regExpPattern = "(?i).*" + myText + ".*";

			List<DiningHall> matchingBuildings = new ArrayList();

			for (Iterator b = allBuildings.iterator(); b.hasNext();) {
				final DiningHall building = (DiningHall) b.next();
				String lowerCasedBuildingName = building.getName().toLowerCase();
				if (lowerCasedBuildingName.contains(myText.toLowerCase())) {
					matchingBuildings.add(building);
				}
			}
			if (matchingBuildings != null && matchingBuildings.size() > 0) {
				// The list is made visible again here only when the empty view was showing, which
				// is the state a previous miss leaves behind.
				if (emptyView.getVisibility() == View.VISIBLE) {
					resultList.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				resultList.setAdapter(new BuildingsSearchAdapter(this, matchingBuildings.toArray(new DiningHall[matchingBuildings.size()])));
			} else {
				resultList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.no_building_data_found);
		}
	}

	@Override
	public void onClick(View b) {
		switch (b.getId()) {
		case R.id.header_button_left_id:
			finish();
			break;
		case R.id.action_header_navigation_id:
			finish();
			break;
		case R.id.list_item_id:
			AppState.selectedBuilding = (DiningHall) b.getTag();
			startActivity(new Intent(this, BuildingDetailScreen.class));
			Tracker.getInstance().track(Tracker.MAPS_DETAIL);
			break;
		// Clears the text, drops the adapter and shows the now-empty list, so the empty view stays
		// hidden until the next search.
		case R.id.search_button_id:
			boolean isFilterSet = !isBlank(query);
			searchField.getText().clear();
			query = null;
			resultList.setAdapter(null);
			if (emptyView.getVisibility() == View.VISIBLE)
				emptyView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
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
		if (AppState.selectedCampus != null && !isBlank(AppState.selectedCampus.getValue("X-D-LOC")))
			buildings = (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getValue("X-D-LOC"));
		emptyView = ((TextView) findViewById(R.id.buildings_empty));
		emptyView.setVisibility(buildings == null || buildings.isEmpty() ? View.VISIBLE : View.GONE);

		searchField = ((EditText) findViewById(R.id.search_text_id));
		ImageView searchButton = ((ImageView) findViewById(R.id.search_button_id));
		searchButton.setOnClickListener(this);
		LightingColorFilter colorFilter = new LightingColorFilter(android.graphics.Color.BLACK, 0);
		Drawable icon = getResources().getDrawable(R.drawable.icon_action_cancel);
		icon.setColorFilter(colorFilter);
		searchButton.setImageDrawable(icon);
		searchButton.setContentDescription(getString(R.string.talkback_cancel_search_button_string));

		// Loaded once per instance; the null check keeps any set that is already there.
		if (allBuildings == null)
			allBuildings = AppState.selectedCampus == null ? new TreeSet() : (TreeSet) AppState.buildingsByLocation.get(AppState.selectedCampus.getValue("X-D-LOC"));
		searchField.setOnKeyListener(new SearchKeyListener(this));

		// The result container reuses the expandable list layout with its header hidden, and it is
		// the only child added to the container.
		resultContainer = inflater.inflate(R.layout.widget_list, null);
		resultContainer.findViewById(R.id.list_expander_title_id).setVisibility(View.GONE);
		resultList = (ListView) resultContainer.findViewById(android.R.id.list);
		resultList.setFooterDividersEnabled(true);
		resultList.setPadding(0, 0, 0, 2);
		resultList.setVisibility(View.VISIBLE);
		container.addView(resultContainer);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
