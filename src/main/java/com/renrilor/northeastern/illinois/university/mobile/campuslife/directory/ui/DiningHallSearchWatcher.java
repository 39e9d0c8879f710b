/*
 * Reacts to each change in the dining hall search text. It stores the normalized query on the
 * screen and rebuilds the lists from AppState.diningHalls. It then refreshes only what the active
 * tab needs. The active tab is found from the id of the View held as headerTitle's tag.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.text.Editable;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdTextListener;
import com.school.model.DiningHall;

import java.util.TreeSet;

class DiningHallSearchWatcher implements ThresholdTextListener {
	final DiningHallScreen screen;
	DiningHallSearchWatcher(DiningHallScreen owner) {
		screen = owner;
	}
	@Override
	public void onTextChanged(Editable s) {
		String txt = s.toString();
		
		if (txt != null) {
			// Trimmed and lower-cased before storing, so "  Cafe " becomes "cafe".
			screen.label = txt.trim().toLowerCase();
			

			screen.updateLists((DiningHall[]) AppState.diningHalls
					.toArray(new DiningHall[] {}));

			// The tag on headerTitle must be a View, or this cast throws; its id picks one of
			// three branches, and other ids do nothing beyond the rebuild above.
			if ((((View) screen.headerTitle
			.getTag()).getId() == R.id.dining_all_button_id)) {

				if (screen.allList.getAdapter() != null)
					((DiningHallListAdapter)screen.allList
					.getAdapter()).notifyDataSetChanged();
			} else if ((((View) screen.headerTitle
			.getTag()).getId() == R.id.dining_open_now_button_id)) {
				if (screen.unrestrictedAdapter != null)
					screen.unrestrictedAdapter
					.notifyDataSetChanged();
				
				
				if (screen.restrictedAdapter != null)
					screen.restrictedAdapter.notifyDataSetChanged();

				// The empty view is shown only when both adapters report zero rows; counts of 0
				// and 2 hide it.
				screen.emptyView.setVisibility(screen.unrestrictedAdapter
						.getCount() == 0
						&& screen.restrictedAdapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);

				screen.updateLists((DiningHall[]) AppState.diningHalls
						.toArray(new DiningHall[] {}));

			} // When map is selected.
			else
				if ((((View) screen.headerTitle
						.getTag()).getId() == R.id.dining_map_button_id)) {
					// On the map tab, markers and lists are rebuilt only while the screen has a
					// map; the marker task gets the dining buildings.
					if (screen.hasMap()) {
						// Update the map.
						TreeSet markers = new TreeSet(AppState.buildingList);

						// The TreeSet copy sorts AppState.buildingList by natural order, so its
						// elements must be Comparable, and it is passed as the task's single
						// parameter.
						new DiningHallMarkerTask(screen).execute(new TreeSet[] { markers });

						// Update the lists.
						screen
								.updateLists((DiningHall[]) AppState.diningHalls
										.toArray(new DiningHall[] {}));
					}
				}
		}// Search Not null
	}

}
