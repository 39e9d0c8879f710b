/*
 * Shows the shared AppState.campuses list, one row per campus with its name. The count, items and
 * row text are all read from that list when each method is called. Calling notifyDataSetChanged
 * after the list changes is therefore what redraws the rows.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class CampusListAdapter extends BaseAdapter
{
	final CampusScreen screen;
	
	CampusListAdapter(CampusScreen screen)
	{
		super();
		this.screen = screen;
	}
	
	public int getCount()
	{
		return AppState.campuses.size();
	}

	public Object getItem(int i)
	{
		return AppState.campuses.get(i);
	}

	public long getItemId(int i)
	{
		// The position itself serves as the row ID.
		return i;
	}

	public View getView(int i, View old, ViewGroup viewgroup)
	{
		View lv = null;
		// A recycled row keeps the padding it was given when first inflated, and only its text is
		// replaced.
		if(old == null)
		{
			lv = LayoutInflater.from(screen).inflate(R.layout.widget_list_item_6, null);
			lv.setPadding(10, 20, 30, 20);
		} else
		{
			lv = old;
		}
		((TextView)lv.findViewById(R.id.list_text_id)).setText(AppState.campuses.get(i).getName());
		return lv;
	}
}
