/*
 * Builds the rows of MenuPopup's list from a string array, reusing a recycled row when Android
 * supplies one. Each row shows its label and carries that label as its tag. A grey-tinted check
 * image appears only when the label matches the menu's selectedItem, ignoring case.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

class MenuPopupAdapter extends BaseAdapter {
	private String[] items = null;
	final MenuPopup menu;
	
	public MenuPopupAdapter(MenuPopup menu, String[] items) {
		super();
		this.menu = menu;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null array yields zero rows.
		return (items == null ? 0 : items.length);
	}

	@Override
	public Object getItem(int position) {
		return (items == null ? null : items[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		String current = (String)getItem(position);
		RelativeLayout vi;
		if (view == null)
			vi = (RelativeLayout)menu.inflater.inflate(R.layout.widget_popup_item, null);
		else
			vi = (RelativeLayout)view;
		
		ImageView img = (ImageView)vi.findViewById(R.id.list_image_id);
		ImageView selectImage = (ImageView)vi.findViewById(R.id.list_item_check_img_id);
		// Hidden first on every call, because a recycled row may still show the check left over
		// from another label.
		selectImage.setVisibility(View.GONE);
		
		if (!HttpUtil.isBlank(current)) {
			TextView txt = (TextView) vi.findViewById(R.id.list_item_text_id);
			txt.setText(current);
			if (!HttpUtil.isBlank(menu.selectedItem) && menu.selectedItem.equalsIgnoreCase(current)) {
				LightingColorFilter lcf = new LightingColorFilter(Color.parseColor("#939393"), Color.BLACK);
				Drawable check = menu.context.getResources().getDrawable(R.drawable.img_filter_selected);
				check.setColorFilter(lcf);
				selectImage.setImageDrawable(check);
				selectImage.setVisibility(View.VISIBLE);
			}
		}
		vi.setTag(current);
		// The menu's listener must also implement View.OnClickListener, or this cast throws; the
		// tag set just above gives the clicked row's label through getTag.
		vi.setOnClickListener((View.OnClickListener) menu.itemClickListener);
		return vi;
	}
}
