/*
 * Supplies the rows for a list of admissions feed entries. Each row is a black RelativeLayout
 * wrapper around a freshly inflated item layout. The entry's "name" value fills the title and its
 * feed title fills the second text. A photo is loaded from the entry's "image" value, or else from
 * an image enclosure. Each wrapper is tagged with its entry so that click handling can recover the
 * entry behind a row.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImageLoadTask;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

public class AdmissionsAdapter extends BaseAdapter{
private FeedEntry[] items;
final TabletAdmissionsScreen screen;
private TabletAdmissionsScreen activity;
private int viewMode;

public AdmissionsAdapter(TabletAdmissionsScreen screen, TabletAdmissionsScreen activity, FeedEntry[] result, int viewMode) {
	this.screen = screen;
	this.activity = activity;
	this.items = result;
	this.viewMode = viewMode;
}

@Override
public int getCount() {
	// A null array counts as empty, so the list shows no rows until an array is supplied.
	return null == items ? 0 : items.length;
}

@Override
public Object getItem(int position) {
	return null == items ? null : items[position];
}
@Override
public long getItemId(int position) {
	return position;
}
@Override
public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view;
		// Recycled rows keep their wrapper, but a new item layout is inflated on every call.
		if (convertView == null) {
			view = new RelativeLayout(this.activity);				
		} else {
			view = (RelativeLayout) convertView;
		}
		
		view.setId(R.id.news_container_id);
		view.setBackgroundColor(Color.BLACK);
		// A recycled wrapper still holds the previous row's item view, so it is emptied first to
		// keep exactly one item inside each wrapper.
		view.removeAllViews();
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		// The item is inflated without a parent, so its layout params are set explicitly on the
		// next lines.
		View rowItem = this.activity.getLayoutInflater()
				.inflate(R.layout.widget_admission_item, null);

		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The one-pixel margin lets a thin edge of the black wrapper show around the item.
		paramsImage.setMargins(1, 1, 1, 1);
		rowItem.setLayoutParams(paramsImage);

		TextView mainTitleText = (TextView) rowItem.findViewById(R.id.news_item_title);
		String itemTitle = items[position].getString("name");
		mainTitleText.setText(itemTitle);
		
		TextView nameText = (TextView) rowItem.findViewById(R.id.phone_directory_item);
		String itemBody = items[position].getTitle(); 
		nameText.setText(itemBody);

		ImageView photoImage = (ImageView) rowItem
				.findViewById(R.id.directory_image_id);

		// The "image" value wins. Without it, the enclosure URL is used only when its type is
		// blank or contains "image": "image/jpeg" loads, "audio/mpeg" does not. When neither
		// applies, no load is started and the ImageView keeps whatever the inflated layout gives
		// it.
		if (!HttpUtil.isBlank(items[position].getString("image"))) { 
			ImageLoadTask task = new ImageLoadTask(this.activity,
					items[position].getString("image"), photoImage, false, true);
			task.load();
		} else {

            if (!HttpUtil.isBlank(items[position].getEnclosureUrl()) && (HttpUtil.isBlank(items[position].getEnclosureType()) || items[position].getEnclosureType().indexOf("image") >= 0)) {

    			ImageLoadTask task = new ImageLoadTask(this.activity,
    					items[position].getEnclosureUrl(), photoImage,
    					false, true);
    			task.load();

    		}
		}
		// The title doubles as the accessibility description of the photo.
		photoImage.setContentDescription(itemTitle);
		view.addView(rowItem);
		// The entry is stored on the wrapper so click handling can read it back from the view.
		view.setTag(items[position]);
		return view;
	}
}
