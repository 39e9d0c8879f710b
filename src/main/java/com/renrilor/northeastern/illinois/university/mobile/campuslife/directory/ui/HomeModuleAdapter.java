package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.net.http.util.HttpUtil;
import com.b.a.a.storage.PreferenceStore;

/**
 * Lists home modules with a check mark on the current default.
 */
class HomeModuleAdapter extends BaseAdapter {
	final DefaultHomeModuleManagementScreen screen;
	private ModuleEntry[] items = null;
	public HomeModuleAdapter(DefaultHomeModuleManagementScreen owner, ModuleEntry[] moduleItems) {
		super();
		screen = owner;
		items = moduleItems;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int pos) {
		return items == null ? null : items[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may have been a category header. Its click listener, background, text
		// visibility and check image are all reset below before the header rules are applied
		// again.
		ModuleEntry item = (ModuleEntry) getItem(position);

		// Create a new view unless an existing one has been supplied.
		if (convertView == null)
			convertView = screen.getLayoutInflater().inflate(
					R.layout.widget_list_item_with_toggle_button, null);

		/*
		 * Listen for clicks on the view so we can work with a module list item
		 * when the user has selected it.
		 */
		convertView.setOnClickListener(screen);

		/* Assign the item to the view instance. */
		convertView.setTag(item);

		((RelativeLayout) convertView
				.findViewById(R.id.list_item_with_compound_btn_id))
				.setBackgroundColor(Color.WHITE);

		/* Hide and show correct views. */
		convertView.findViewById(R.id.list_item_text1_id).setVisibility(
				View.VISIBLE);
		convertView.findViewById(R.id.list_item_text2_id).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.list_item_text3_id).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.list_item_toggle_button_id)
				.setVisibility(View.GONE);

		ImageView iImg = (ImageView) convertView
				.findViewById(R.id.list_item_check_img_id);

		// The user's choice wins whenever it is non-blank; otherwise the plist default is used.
		// This is read again for every row.
		String selectedModule = (HttpUtil.isBlank(PreferenceStore.getInstance()
				.getString(IntentExtras.defaultHomeModuleByUser)) ? PreferenceStore.getInstance()
				.getString(IntentExtras.defaultHomeModuleByPlist)
				: PreferenceStore.getInstance().getString(
						IntentExtras.defaultHomeModuleByUser));
		/*
		 * If there's a selected item in the list, check the selected item.
		 */
		if (!HttpUtil.isBlank(selectedModule)
				&& selectedModule.equalsIgnoreCase(item.getKey()))
			iImg.setVisibility(View.VISIBLE);
		else
			iImg.setVisibility(View.INVISIBLE);

		/*
		 * Show item label.
		 */
		String title = (item == null ? null : item
				.getTitle());
		// A blank title hides the first text line instead of showing empty text.
		if (!HttpUtil.isBlank(title))
			((TextView) convertView.findViewById(R.id.list_item_text1_id))
					.setText(title);
		else
			convertView.findViewById(R.id.list_item_text1_id).setVisibility(
					View.GONE);

		/*
		 * In the sidebar layout, items without a title are shown as category
		 * headers.
		 */
		if (screen.isSidebarLayout()) {
			/*
			 * If the title has no text and there's a category label, show that
			 * instead.
			 */
			String lbl = item.getCategory();

			/*
			 * Show category label instead of unit labels.
			 */
			if (!HttpUtil.isBlank(lbl) && HttpUtil.isBlank(item.getTitle())
					&& item.getPosition() == 0) {
				((TextView) convertView.findViewById(R.id.list_item_text3_id))
						.setText(lbl);
				((TextView) convertView.findViewById(R.id.list_item_text3_id))
						.setTextSize(15f);

				((RelativeLayout) convertView
						.findViewById(R.id.list_item_with_compound_btn_id))
						.setBackgroundColor(Color.parseColor("#E6E6E6"));
				// A header row needs all three: a non-blank category label, a blank title and
				// position 0.
				convertView.findViewById(R.id.list_item_text3_id).setVisibility(
						View.VISIBLE);

				// Headers drop the check image entirely; ordinary rows only make it invisible.
				iImg.setVisibility(View.GONE);

				// Header rows cannot be clicked.
				convertView.setOnClickListener(null);
			}
		}

		return convertView;
	}
}
