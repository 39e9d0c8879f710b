/*
 * Shows halls by name with their first phone number, filtered by the fragment's searchQuery.
 * notifyDataSetChanged rebuilds filtered from items before it notifies the list, and getCount,
 * getItem and getView read only filtered. So the list stays empty until notifyDataSetChanged has
 * been called once. Each row's clickable view is tagged with its hall and reports clicks to the
 * fragment.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.DiningHall;
import com.school.model.PhoneNumber;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

class ImportantNoAdapter extends BaseAdapter {
	
	private DiningHall[] items;
	/**
	 * Null until the first notifyDataSetChanged, and getCount reports 0 while it is null.
	 */
	private DiningHall[] filtered;

	final ImportantNoFragment fragment;

	public ImportantNoAdapter(ImportantNoFragment fragment, DiningHall[] items) {
		super();
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (filtered == null) ? 0 : filtered.length;
	}

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing.
		return (filtered != null && filtered.length > position) ? filtered[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vw = null;
		if (convertView != null)
			vw = convertView;
		else {
			vw = fragment.getActivity().getLayoutInflater().inflate(
					R.layout.widget_importentno_item, null);

			// The listener is attached only on inflation; a recycled view already has it.
			vw.findViewById(R.id.list_item_id).setOnClickListener(fragment);

		}

		vw.findViewById(R.id.list_item_id).setBackgroundDrawable(fragment.getResources().getDrawable(
				R.drawable.arrow_circle_right));
		
		

		TextView title = (TextView) vw.findViewById(R.id.list_item_text1_id);
		TextView subtitle = (TextView) vw.findViewById(R.id.list_item_text2_id);
		subtitle.setVisibility(View.VISIBLE);
		

		DisplayMetrics metrics = vw.getContext().getResources().getDisplayMetrics();
		// Example: a screen 480 px wide at 240 dpi gives 380 px, while any other density subtracts
		// 80.
		subtitle.setWidth( metrics.widthPixels - (metrics.densityDpi==240?100:80));

		// Only the first number is shown; an empty array or a blank first number hides the
		// subtitle.
		if(filtered[position].getContactInfo() != null)
		{
			PhoneNumber[] phoneNumbers =	filtered[position].getContactInfo().getPhoneNumbers();
			if(phoneNumbers.length > 0 &&  !HttpUtil.isBlank(phoneNumbers[0].getNumber())) {
				subtitle.setText(phoneNumbers[0].getNumber());
				title.setWidth( metrics.widthPixels - (metrics.densityDpi==240?100:80));
			}
			else {
				subtitle.setVisibility(View.GONE);
			}
		}
		else {
			subtitle.setVisibility(View.GONE);
		}
		title.setTextSize(15);
		title.setTypeface(subtitle.getTypeface(), Typeface.BOLD);
		
		String text = filtered[position].getName();
		
		// The name wins, and the title is used only when the name is blank and the title is not.
		// Otherwise text stays as the name, even if blank.
		if(HttpUtil.isBlank(text) && !HttpUtil.isBlank(filtered[position].getTitle())){
			text = filtered[position].getTitle();
		}
		
		// "a;b;c" is shown as "b c a"
		if (text != null && text.contains(";")) {
			String[] arr = text.split(";");
			
			 if(arr.length > 0 && arr[0] != null)
				 text = arr[0];
			 if(arr.length > 1 && arr[1] != null){
				 if(arr.length > 2 && arr[2] != null){
					 text = arr[2] + " " + text;
				 }
				 text = arr[1]+" "+text;
			 }
		}
		
		title.setText(text);



		// The tag lets the fragment's click handler get the hall from the clicked view.
		vw.findViewById(R.id.list_item_id).setTag(filtered[position]);
		return vw;
	}

	@Override
	public void notifyDataSetChanged() {
		// With null items, filtered keeps its previous contents.
		if (items != null) {

			// The match is a substring test against the lowercased title, so the query must
			// already be lowercase. For example, "lib" matches "Main Library".
			if (!HttpUtil.isBlank(fragment.searchQuery)) {

				List matches = new ArrayList();
				for (DiningHall hall : items) {
					String title = hall.getName();
					if(HttpUtil.isBlank(title))
						title = hall.getTitle();
					// A hall whose name and title are both blank never matches a search, but it is
					// listed when the query is blank.
					if(HttpUtil.isBlank(title)) {
						continue;
					}
					String titleLc = title.toLowerCase();
					if (titleLc.indexOf(fragment.searchQuery) >= 0)
						matches.add(hall);
				}

				filtered = (DiningHall[]) matches
						.toArray(new DiningHall[0]);

			} else {
				// A blank query copies every item into a fresh array, so later filtering never
				// touches items.
				filtered = new DiningHall[items.length];
				System.arraycopy(items, 0, filtered,
						0, items.length);
			}
		}

		super.notifyDataSetChanged();
	}


}
