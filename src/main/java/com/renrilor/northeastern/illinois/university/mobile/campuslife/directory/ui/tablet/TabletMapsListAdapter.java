/*
 * Adapts the maps screen's dining-hall array to a list, showing a filtered copy that only
 * notifyDataSetChanged rebuilds from the screen's search query. Each row carries its DiningHall as
 * the view tag and sends clicks to the screen, so the screen can read the tapped item from that
 * tag.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

class TabletMapsListAdapter extends BaseAdapter
{

	public TabletMapsListAdapter(TabletMapsScreen tabletmapsscreen, DiningHall adininghall[])
	{
		screen = tabletmapsscreen;
		filteredItems = null;
		items = adininghall;
	}

	@Override
	public int getCount()
	{
		// Before the first notifyDataSetChanged the filtered array is null, so the list shows no
		// rows even when items exist.
		return filteredItems != null ? filteredItems.length : 0;
	}

	@Override
	public Object getItem(int i)
	{
		return filteredItems != null ? filteredItems[i] : null;
	}

	@Override
	public long getItemId(int i)
	{
		return (long)i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup)
	{
		if(view == null)
		{
			view = screen.getLayoutInflater().inflate(R.layout.widget_list_item, null);
			view.setOnClickListener(screen);
			// It is set only on inflate; recycled views keep it.
			view.findViewById(R.id.list_item_text1_id).setVisibility(View.GONE);
		}
		TextView textview = (TextView)view.findViewById(R.id.list_item_text2_id);
		// Every &amp; entity in the name becomes a plain ampersand; for example "Food &amp; Co" is
		// shown as "Food & Co".
		String s = filteredItems[i].getName();
		textview.setText(s != null && s.length() > 0 && s.contains("&amp;") ? s.replace("&amp;", "&") : s);
		view.setTag(filteredItems[i]);
		return view;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// With a null items array the filtered array is left as it was.
		if(items != null)
			if(!HttpUtil.isBlank(screen.searchQuery))
			{
				List list = new ArrayList();
				DiningHall adininghall[] = items;
				int i = adininghall.length;
				// A blank name falls back to the display name. The lowercased text is searched for
				// the query exactly as stored, so the query is expected in lowercase; for example,
				// query "caf" matches "Cafe".
				for(int j = 0; j < i; j++)
				{
					DiningHall dininghall = adininghall[j];
					String s = dininghall.getName();
					if(HttpUtil.isBlank(s))
						s = dininghall.getDisplayName();
					if(!HttpUtil.isBlank(s) && s.toLowerCase().indexOf(screen.searchQuery) >= 0)
						list.add(dininghall);
				}

				filteredItems = (DiningHall[])list.toArray(new DiningHall[0]);
			} else
			{
				// A blank query shows a full copy of items.
				filteredItems = new DiningHall[items.length];
				System.arraycopy(items, 0, filteredItems, 0, items.length);
			}
		super.notifyDataSetChanged();
	}

	final TabletMapsScreen screen;
	private DiningHall items[];
	private DiningHall filteredItems[];
}
