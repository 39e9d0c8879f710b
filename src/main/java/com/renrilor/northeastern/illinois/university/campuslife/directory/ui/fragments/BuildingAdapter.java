/*
 * Feeds a list view with one row per DiningHall from the owning BuildingChildFragment's buildings
 * list, which it reads on every call rather than copying. Rows are built once with a view holder
 * and then recycled. Each bind sets the hall's name, an accessibility description and a
 * BuildingClickListener for that hall.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

class BuildingAdapter extends BaseAdapter {

	final BuildingChildFragment fragment;
	LayoutInflater inflater;

	public BuildingAdapter(BuildingChildFragment buildingFragment, LayoutInflater inflater2) {
		this.fragment = buildingFragment;
		this.inflater = inflater2;
		}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until the fragment fills it.
		if (fragment.buildings == null)
			return 0;

		return fragment.buildings.size();
	}

	@Override
	public Object getItem(int position) {
		if (fragment.buildings == null)
			return null;

		return (DiningHall) fragment.buildings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportsItemHolder holder;
		// Inflation, styling and the holder lookup happen only for a new row; recycled rows get
		// the holder back from their tag.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.widget_list_item_9, null);

			holder = new SportsItemHolder();

			holder.row = convertView.findViewById(R.id.line_view);

			holder.title = (TextView) convertView
					.findViewById(R.id.list_text_id);

			holder.title.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1));
			holder.title.setPadding(10, 10, 10, 10);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			holder.row.setVisibility(View.VISIBLE);
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.arrow_circle_right, 0);

			convertView.setTag(holder);
		} else {
			holder = (SportsItemHolder) convertView
					.getTag();
		}

		// Text and listener are reset on every call because a recycled row still carries the
		// previous hall.
		DiningHall hall = (DiningHall) fragment.buildings.get(position);
		holder.title.setText(hall.getName());
		holder.title.setContentDescription(hall.getName() + " ? " + this.fragment
				.getString(R.string.double_tap_to_open_content_desc));

		convertView.setOnClickListener(new BuildingClickListener(this,hall));

		return convertView;

	}

}
