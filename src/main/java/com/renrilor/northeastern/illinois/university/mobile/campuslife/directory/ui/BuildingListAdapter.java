/*
 * Renders each building in a MapsScreen list as one row whose single text view shows the item's
 * title; items must be DiningHall objects, since getView casts them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;

import java.util.List;

class BuildingListAdapter extends ArrayAdapter {
	final MapsScreen screen;
	BuildingListAdapter(MapsScreen screen,
			Context context,
			int resource,
			int textViewId,
			List objects) {
		super(context, resource, textViewId, objects);
		this.screen = screen;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DiningHall hall = (DiningHall) getItem(position);
		String title = hall.getTitle();
		
		// A recycled row is reused as is, so every row must come from widget_list_item_6 for the
		// text view lookup below to succeed.
		View row = convertView!=null ? convertView : screen.getLayoutInflater().inflate(R.layout.widget_list_item_6, null);
        TextView label=(TextView)row.findViewById(R.id.list_text_id);
        label.setText(title);
		return row;
	}
	

}
