/*
 * Lets the user edit the app's color table and switch custom styling and a debug flag. The table
 * lives in the static colorMap, which getColors fills from the preference table
 * com.dub.app.styles, or on first run from color resources that are then saved. Tapping a row
 * opens a color picker for that row's key, and the picked color returns through onColorSelected.
 * Saving, from the right header button or the Apply entry, writes colorMap back, sets
 * com.dub.app.use to "t" and finishes with a restart hint.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ListActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ColorPickerDialog;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ColorPickerListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The Class ColorChooser.
 */
public class ColorChooser extends ListActivity
		implements
			DialogInterface.OnDismissListener,View.OnClickListener,
			AdapterView.OnItemClickListener,
			ColorPickerListener {

	/** The color map. */
	static Hashtable colorMap;
	
	/** The dialog. */
	Dialog dialog;
	
	/** The adapter. */
	private BuildingItemSelectedListener adapter = null;
	
	/** The dialog listener. */
	private DialogInterface.OnClickListener dialogListener = new CancelSearchClickListener(
			this);

	/**
	 * Gets the colors.
	 *
	 * @param context the context
	 * @return the colors
	 */
	public static Hashtable getColors(Context context) {

		// Stored values are cast to String and parsed, so a value that is not a decimal string
		// makes this throw. The static map is only added to here, so keys absent from the stored
		// table keep any earlier value.
		Hashtable prefs = PreferenceStore.getInstance().getTable(
				"com.dub.app.styles");

		if (colorMap == null) {
			colorMap = new Hashtable(100);
		}

		// With no stored table, the map is filled from resources and persisted at once, so later
		// calls take the other branch.
		if (prefs == null) {
			fillColors(context, colorMap);

			PreferenceStore.getInstance().putTable("com.dub.app.styles",
					colorMap);
		}
		else {
			for (Enumeration e = prefs.keys(); e.hasMoreElements();) {
				String k = (String) e.nextElement();
				colorMap.put(k, Integer.parseInt((String) prefs.get(k)));
			}
		}

		return colorMap;
	}

	/**
	 * Fills the map with the app's color resources.
	 *
	 * @param ctx the context
	 * @param map the map to fill
	 */
	private static void fillColors(Context ctx, Hashtable map) {
		Resources res = ctx.getResources();
		String pkg = ctx.getPackageName();

		// getIdentifier returns 0 when no color resource has that name, and Integer.MAX_VALUE
		// marks "no color". A name without a resource therefore leaves its map entry untouched.
		for (String colorKey : IntentExtras.drawableNames) {
			int id = res.getIdentifier(colorKey, "color", pkg);
			int color = Integer.MAX_VALUE;

			if (id > 0) {
				try {
					color = res.getColor(id);
				}
				catch (Resources.NotFoundException nfe) {}
			}

			if (color != Integer.MAX_VALUE) {
				map.put(colorKey, color);
			}
		}
	}

	/**
	 * Shows the overflow menu.
	 *
	 * @param view the view
	 */
	private void showOverflowMenu(View view) {
		// Three entries; the middle label reflects the current debug flag, and onClick matches the
		// chosen entry by its tag text.
		headerWidget = new MenuPopup(this);
		List<String> itemList = new ArrayList<String>();

		itemList.add(getString(R.string.advanced));
		itemList.add(Constants.isRunning ? getString(R.string.debug_off) : getString(R.string.debug_on));
		itemList.add("Apply");

		String[] itemArray = itemList.toArray(new String[0]);
		headerWidget.setItems(itemArray);
		headerWidget.showAnchored(view);
	}
	
	/**
	 * Show toast.
	 *
	 * @param msg the msg
	 */
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Save styles.
	 */
	private void saveStyles() {
		PreferenceStore.getInstance().putTable("com.dub.app.styles",
				colorMap);
	}
	
	/**
	 * Reset styles.
	 */
	private void resetStyles() {
		// Overwrites entries that have a color resource, then saves at once.
		fillColors(this, colorMap);
		saveStyles();
	}

	@Override
	public void onColorSelected(Object tag, int color) {
		// The tag is the row's color key given to the picker in onItemClick; only the in-memory
		// map changes until a save.
		colorMap.put(tag.toString(), color);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())  {
			case R.id.header_overflow_view_id:
				showOverflowMenu(view);
				break;
			case R.id.popup_list_item_id:
				// The tag text picks the action. Any entry that is neither Advanced nor Apply
				// toggles Constants.isRunning, and this is how the debug entry works.
				if (headerWidget.isShowing()) {
					headerWidget.dismiss();
				}
				
				String option = (String)view.getTag();
				
				if (getString(R.string.advanced).equals(option)) {
					dialog = DialogFactory.create(this, getString(R.string.ok),
							getString(R.string.cancel), dialogListener);
					dialog.show();
				}
				else if ("Apply".equals(option)) {
					saveStyles();
					PreferenceStore.getInstance().putValue(
							"com.dub.app.use",
							"t");

					finish();

					showToast("Please restart the app to reflect changes.");
				}
				else {
					Constants.isRunning = !Constants.isRunning;
				}

				break;
			case R.id.header_button_left_id:
			case R.id.action_header_navigation_id:
				finish();
				break;
			case R.id.header_button_right_id:
				saveStyles();
				PreferenceStore.getInstance().putValue(
						"com.dub.app.use",
						"t");
				
				finish();
				
				showToast("Please restart the app to reflect changes.");
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_color_chooser);

		showActionHeader(getString(R.string.internal_settings),
				getString(R.string.set_), this);
		
		setHeaderButtonsVisible(true, false, false);

		// getColors assigns the same static field and returns it, so this keeps the same object.
		colorMap = ColorChooser.getColors(this);

		this.adapter = new BuildingItemSelectedListener(this);
		getListView().setOnItemClickListener(this);
		getListView().setAdapter(this.adapter);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int groupId = 1;

		String use = PreferenceStore.getInstance().getValue(
				"com.dub.app.use");

		String useTitle = "Use Custom";

		// Custom styles count as on unless the value is missing or starts with "f", and the title
		// offers the opposite state. Ids 2 to 5 are the cases handled in onOptionsItemSelected.
		if (use != null && !use.startsWith("f")) {
			useTitle = "Use default";
		}

		MenuItem item = menu.add(groupId, 2, 2, useTitle);
		item.setIcon(android.R.drawable.ic_menu_upload);

		item = menu.add(groupId, 3, 3, "Reset");
		item.setIcon(android.R.drawable.ic_menu_delete);

		String debugTitle = "Debug on";

		if (Constants.isRunning) {
			debugTitle = "Debug off";
		}

		item = menu.add(groupId, 4, 4, debugTitle);
		item.setIcon(android.R.drawable.ic_menu_info_details);

		item = menu.add(groupId, 5, 5, "Advanced");
		item.setIcon(android.R.drawable.ic_menu_manage);

		return true;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dialog reporting to this listener closes the whole screen.
		finish();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The row's tag is the key into colorMap; it is handed to the picker as its tag so
		// onColorSelected updates the same entry.
		new ColorPickerDialog(this, (Integer)colorMap.get(view.getTag()), this,
				view.getTag()).show();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2: {
            	String use = PreferenceStore.getInstance().getValue(
    					"com.dub.app.use");
            	
            	// Same test as in onCreateOptionsMenu: a missing or "f"-prefixed value turns
            	// custom styles on, and anything else turns them off. The title is flipped to
            	// match.
            	if (use == null || use.startsWith("f")) {
            		PreferenceStore.getInstance().putValue(
        					"com.dub.app.use",
        					"t");
            		
            		item.setTitle("Use default");
            	}
            	else {
            		PreferenceStore.getInstance().putValue(
        					"com.dub.app.use",
        					"f");
            		
            		item.setTitle("Use Custom");
            	}
            	            	
            	showToast("Please restart the app to reflect changes.");
            	
                break;
            }
            case 3: {
               	resetStyles();
               	// resetStyles has already saved, so only the list needs refreshing.
               	adapter.notifyDataSetChanged();
                break;
            }
            case 4: {
            	Constants.isRunning = !Constants.isRunning;
            	String debugTitle = "Debug on";
            	
            	if (Constants.isRunning) {
        			debugTitle = "Debug off";
        		}
            	
            	item.setTitle(debugTitle);
            	
            	break;
            }
            case 5:
            	dialog = DialogFactory.create(this, getString(R.string.ok),
						getString(R.string.cancel), dialogListener);
				dialog.show();
            	
            	break;
        }

        // Every item, unknown ids included, is reported as handled.
        return true;
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Dismisses the advanced dialog so it does not outlive the paused activity.
		if (dialog != null) {
			dialog.dismiss();
		}

		super.onPause();
	}
}
