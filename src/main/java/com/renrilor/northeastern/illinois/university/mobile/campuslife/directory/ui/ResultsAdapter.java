/*
 * Lists the selector's items filtered by the text in screen.filterText, and marks the item equal
 * to SearchSelectorScreen.selectedValue with a check image. The filtered array is rebuilt only in
 * notifyDataSetChanged, so the adapter reports zero rows until that first call. getView and
 * getItem both read from that filtered array.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

	class ResultsAdapter extends BaseAdapter {
	private String[] items;
	private String[] filtered; 
	final SearchSelectorScreen screen;
							
		public ResultsAdapter(SearchSelectorScreen searchSelectorScreen,String[]items) {
		super();
		this.screen = searchSelectorScreen;
		this.items = items;
	}

	public int getCount() {
			return filtered==null?0:filtered.length;
		}

		public Object getItem(int position) {
			return filtered==null?null:filtered[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View reused_view, ViewGroup parent) {
			View convertView  = reused_view;
			if(null==convertView )
			{
				convertView = screen.getLayoutInflater().inflate(R.layout.widget_list_item_with_toggle_button, null);
						
			}
			convertView.findViewById(R.id.list_item_toggle_button_id).setVisibility(View.GONE);
			final ImageView imageBtn = (ImageView)convertView.findViewById(R.id.list_item_check_img_id);
			// The check ignores case, so a selected value of "smith" marks the row "Smith".
			if(!HttpUtil.isBlank(SearchSelectorScreen.selectedValue) && SearchSelectorScreen.selectedValue.equalsIgnoreCase(filtered[position]))
			{
				imageBtn.setVisibility(View.VISIBLE);
			}else
			{
				imageBtn.setVisibility(View.INVISIBLE);
			}
			final TextView textView = (TextView)convertView.findViewById(R.id.list_item_text1_id);
			DisplayMetrics dm = convertView.getContext().getResources().getDisplayMetrics();
			int  dw = dm.widthPixels;
			int dpi = dm.densityDpi;
			// Text width is the screen width less a margin of 105 px on high-density screens and
			// 85 px otherwise, so a 480 px wide high-density screen gives 375 px.
			int margin = dpi==DisplayMetrics.DENSITY_HIGH?105:85;
			textView.setWidth(dw-margin);
			textView.setTextSize(15);
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
			textView.setText(filtered[position]);
			convertView.setTag(filtered[position]);
			
			return convertView;
		}

		public void notifyDataSetChanged() {
			// With a null item array, the previous filtered array is kept.
			if(items!=null)
			{
				List itemArray = new ArrayList();
				if(!HttpUtil.isBlank(screen.filterText))
				{
					// Prefix match on the typed text, taken literally
					String pattern = new StringBuilder("(?i)").append(Pattern.quote(screen.filterText.toLowerCase())).append(".*").toString();
					// matches() must cover the whole item, and the trailing .* turns that into a
					// prefix test: "jo" keeps "John Smith" but not "Ajo". Blank items are dropped.
					for(int i=0;i< this.items.length;i++)
					{
						if(!HttpUtil.isBlank(items[i]) && items[i].toLowerCase().matches(pattern))
						{
							itemArray.add(items[i]);
						}
					}
					filtered = (String[]) itemArray.toArray(new String[0]);
				}else
				{
					// The "all" entry is added first, and only when no filter text is set.
					if(screen.showAllOption)
					{
						itemArray.add(screen.getString(R.string.all));
					}
					itemArray.addAll(Arrays.asList(items));
					filtered = (String[]) itemArray.toArray(new String[0]);
				}
			}
			super.notifyDataSetChanged();
		}
		
}
