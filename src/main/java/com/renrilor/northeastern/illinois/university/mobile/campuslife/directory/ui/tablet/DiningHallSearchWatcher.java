/*
 * Reacts to search text changes on the dining screen by storing the normalized query and
 * refreshing whatever the current mode shows. The mode is read from the view stored as the header
 * title's tag: the all list, the open-now pair of lists with its empty view, or the map.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.text.Editable;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdTextListener;
import com.school.model.DiningHall;

import java.util.TreeSet;

class DiningHallSearchWatcher implements ThresholdTextListener {
	
	final TabletDiningHallScreen screen;

	DiningHallSearchWatcher(final TabletDiningHallScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onTextChanged(final Editable s) {
		final String str = s.toString();
		if (str != null) {
			// Trimmed and lowercased before it is stored, e.g. "  Pizza " becomes "pizza".
			this.screen.pendingSearch = str.trim().toLowerCase();
			// The header title's tag must be a View. Its id picks the mode, and any other id
			// stores the query without refreshing anything.
			if (((View) this.screen.headerTitle.getTag()).getId() == R.id.dining_all_button_id) {
				if (this.screen.allList.getAdapter() != null) {
					((TabletDiningHallAdapter) this.screen.allList.getAdapter())
							.notifyDataSetChanged();
				}
			} else if (((View) this.screen.headerTitle.getTag()).getId() == R.id.dining_open_now_button_id) {
				if (this.screen.unrestrictedAdapter != null) {
					this.screen.unrestrictedAdapter.notifyDataSetChanged();
				}
				if (this.screen.restrictedAdapter != null) {
					this.screen.restrictedAdapter.notifyDataSetChanged();
				}
				// The empty view is shown only when both lists are empty after the refresh.
				this.screen.emptyView.setVisibility(
						this.screen.unrestrictedAdapter.getCount() == 0 && this.screen.restrictedAdapter.getCount() == 0 ?
								View.VISIBLE: View.GONE);
				this.screen.showBuildingLists((DiningHall[])AppState.diningHalls.toArray(new DiningHall[] {}));
			} else if (((View) this.screen.headerTitle.getTag()).getId() == R.id.dining_map_button_id) {
				// When the map is unavailable nothing is redrawn, though the query is still
				// stored.
				if (!this.screen.isMapUnavailable()) {
					final TreeSet oldColl = AppState.buildings;
					this.screen.showBuildingLists((DiningHall[])AppState.diningHalls.toArray(new DiningHall[] {}));
				}
			}
		}
	}
}
