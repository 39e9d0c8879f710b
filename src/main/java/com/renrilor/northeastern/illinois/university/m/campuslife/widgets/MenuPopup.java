/*
 * Shows a focusable popup list of strings that closes on outside touches, either below an anchor
 * view or in the top-right corner. A caller builds it with a click listener, passes labels to
 * setItems, can mark one with setSelectedItem, and then calls a show method. MenuPopupAdapter
 * reads the inflater, context, listener and selectedItem fields directly when it builds each row.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class MenuPopup extends PopupWindow {
	
	private MenuPopupAdapter adapter = null;
	Context context;
	LayoutInflater inflater;
	AdapterView.OnItemClickListener itemClickListener;
	private LinearLayout container;
	private ListView listView;
	String selectedItem;
	
	public MenuPopup(Context ctx) {
		super(ctx);
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		container = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);
		setContentView(container);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// This fixed width lasts only until a show method runs, because each one resets the width
		// to wrap content first.
		setWidth(250);
		listView = (ListView)container.findViewById(android.R.id.list);
		setFocusable(true);
		setOutsideTouchable(true);
		// The context itself must implement AdapterView.OnItemClickListener, or this cast throws
		// ClassCastException.
		itemClickListener = (AdapterView.OnItemClickListener) ctx;
	}
	
	public MenuPopup(Context ctx, AdapterView.OnItemClickListener listener) {
		super(ctx);
		context = ctx;
		inflater = LayoutInflater.from(ctx);
		container = (LinearLayout) inflater.inflate(R.layout.popup_menu, null);
		setContentView(container);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(250);
		listView = (ListView)container.findViewById(android.R.id.list);
		setFocusable(true);
		setOutsideTouchable(true);
		itemClickListener = listener;
	}
	public void showAnchored(View src) {
        // Screen density scale factor, used to convert the dp offsets to pixels
        float density = context.getResources().getDisplayMetrics().density;
        float xoffSetInDp = -70;
        float yOffsetInDp = -36;
        // Converts dp to pixels. At density 2.0, -70 becomes -140 + 0.5 = -139.5, which the int
        // cast truncates toward zero to -139, and -36 becomes -71.
        int i_Xoff = (int) ((xoffSetInDp * density) + 0.5f); // 0.5f for rounding
        int i_Yoff = (int) ((yOffsetInDp * density) + 0.5f);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        super.showAsDropDown(src, i_Xoff, i_Yoff);
    }
	
	public void setSelectedItem(String selected) {
		selectedItem = selected;
	}
	
	public void setItems(String[] items) {
		String longest = "";
		for (int i=0; i<items.length; i++) {
			// Only a strictly longer item replaces the current one, so when lengths are equal the
			// earlier item is kept.
			longest = items[i].length() > longest.length() ? items[i] : longest;
		}
		TextView dummyView = (TextView) container.findViewById(R.id.list_text_id);
		if (dummyView != null ) {
			// Fills the list_text_id view, when the popup layout has one, with the longest label
			// plus four extra characters.
			dummyView.setText(longest+"1111");
		}
		adapter = new MenuPopupAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener); 
		adapter.notifyDataSetChanged();
	}

	public void showInCorner(View src) {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positions the popup from the top-right of the window that holds src, 6 px in from the
        // right edge and 50 px down.
        showAtLocation(src, Gravity.TOP|Gravity.RIGHT, 6, 50);
	}
	
	@Override
    public void showAsDropDown(View anchor) {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.showAsDropDown(anchor);
	}
	
	@Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		super.showAsDropDown(anchor,xoff,yoff);
	}
	
}
