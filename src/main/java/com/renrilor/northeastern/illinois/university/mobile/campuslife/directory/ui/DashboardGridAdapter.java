/*
 * Backs the dashboard grid with a fixed array of DashboardItem copied from the given TreeSet in
 * its iteration order. getView inflates or reuses a cell and fills in its icon and title. For
 * dashboard items it styles the count badge once and starts a BadgeCountTask that fills in the
 * number later. Clicks on newly inflated cells go to the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.TreeSet;

public class DashboardGridAdapter extends BaseAdapter
{

	private DashboardScreen screen;
	private int idFactor;
	
	private DashboardItem[] items;
	
	public DashboardGridAdapter (DashboardScreen screen, TreeSet items) {
		this.screen = screen;
		// The array is taken once, so later changes to the set are not seen until a new adapter is
		// built.
		this.items = (DashboardItem[])items.toArray(new DashboardItem[0]);
		this.idFactor = 1;
	}
	
	private static int spanCount = 4;
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (position < items.length);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end get a placeholder with the transparent drawable instead of
		// an out-of-bounds error.
		return position < items.length ? items[position] : 
			new DashboardItem(null, null, R.drawable.transparent, position, false, null, null, null, null, null);
	}

	@Override
	public long getItemId(int position) {
		// idFactor is 1, so center equals position and the id is the position in either branch;
		// for example, position 2 of 5 items gives 2.
		long center = position * idFactor;
		return center >= items.length ? position : center;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DashboardItem item = (DashboardItem)getItem(position);
		
		View view = null;
		
		if (convertView == null) {
			// Only newly inflated cells get the screen as click listener; recycled ones keep the
			// listener they were given when inflated.
			view = screen.getLayoutInflater().inflate(R.layout.widget_dashboard_gridview_item, null);
			view.setOnClickListener(this.screen);
		}
		else {
			view = convertView;
		}
		
		int itemId = R.id.grid_item_view_id;
		
		ImageView icon = (ImageView)view.findViewById(itemId);
		icon.setImageResource(item.drawableId);
		
		TextView text = (TextView)view.findViewById(R.id.grid_item_label_id);
		text.setText(item.title);
		
		TextView count = (TextView)view.findViewById(R.id.grid_item_count);
		
		if(screen.accessibilityEnabled == true){
			view.setContentDescription(item.title + " ? " + screen.getString(R.string.talkback_global_open_string));
		}
		
		if (item.isDashboardItem) {
			// Style the badge only once; the tag is set after a count has been shown.
			Integer tag = (Integer)count.getTag(R.string.show_label);
			if (tag == null) {
				count.setTextColor(ThemeColors.getBadgeTextColor(screen));
				Drawable d = parent.getResources().getDrawable(R.drawable.count_shape);
				d.setColorFilter(ThemeColors.getBadgeColor(parent.getContext()), PorterDuff.Mode.SRC_IN);
				count.setBackgroundDrawable(d);
				count.setShadowLayer(0.1f, 0, 0, ThemeColors.getBadgeShadowColor(screen));
			}
			// A badge task starts on every bind, recycled cells included. With accessibility on it
			// also gets the title, so its description names the item.
			if(screen.accessibilityEnabled == true){
				new BadgeCountTask(view, count, item.key, screen, item.title).execute(new Void[0]);
			}
			else {
				new BadgeCountTask(view, count, item.key, screen).execute(new Void[0]);
			}
		}
		view.setTag(item);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	
	
}
