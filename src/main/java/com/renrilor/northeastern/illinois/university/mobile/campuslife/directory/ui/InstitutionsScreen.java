/*
 * Shows a list of institutions styled from AppState.institutionsConfig, with a search box, and
 * lets the user pick one. onCreate reads the title, the search flag and the colors from that
 * config node and applies them to the header, the search container and the list selector, then
 * attaches an InstitutionsAdapter. Tapping a row stores that row's config URL and display name in
 * PreferenceStore and asks for confirmation in a dialog answered by
 * InstitutionsDialogClickListener. loadInstitutions passes the stored URL to an
 * InstitutionsLoadTask. onBackPressed clears the stored values again, and onPause dismisses any
 * open dialogs.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.model.ConfigNode;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ThresholdEditText;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class for handling the Institution List Page.
 */
public class InstitutionsScreen extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Raw strings copied from the config node in onCreate; all five stay null when no institutions
	 * config has been loaded.
	 */
	private String searchEnabled;
	private String headerColor;
	String highlightColor;
	String textColor;
	private String screenTitle;
	private int selectedPosition = 0;
	private long lastItemId = -1;
	/**
	 * Kept as fields so onPause can dismiss whichever of these dialogs is open.
	 */
	Dialog associationDialog;
	Dialog modalDialog;
	private Dialog loadingDialog;
	String pendingUrl;
	InstitutionsAdapter institutionsAdapter;
	ConfigNode config;

	/**
	 * Method for initializing the InstitutionsLoadTask class for loading the
	 * list of Institutions
	 */
	final void loadInstitutions() {
		// The URL comes from the configUrl key, which onItemClick writes and onBackPressed clears.
		InstitutionsLoadTask institutionsLoadTask = new InstitutionsLoadTask(this, loadingDialog,
		        PreferenceStore.getInstance().get(IntentExtras.configUrl));
		institutionsLoadTask.execute();
	}

	/**
	 * Default ID's used in any configuration file for Institution Page
	 */
	public static ArrayList<String> configKeys = new ArrayList<String>(Arrays.asList("title", "enabledSearch",
	        "headerTitleColor", "highlightColor", "clientTextColor"));

	/**
	 * Compared case-insensitively in parseFlag, so "TRUE" and "True" also count as true.
	 */
	protected static String trueString = "true";

	/**
	 * Method to interpret the Searching Enabled string
	 */
	public static boolean parseFlag(String val, boolean defaultVal) {
		// A blank value keeps the caller's default, and any other value except "true" gives false:
		// parseFlag("yes", true) returns false, while parseFlag("", true) returns true.
		boolean parsed = defaultVal;

		if (!HttpUtil.isBlank(val)) {
			parsed = trueString.equalsIgnoreCase(val);
		}
		return parsed;
	}

	/**
	 * Method to initialize the View corresponding to the Institutions List
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which Android otherwise rejects
		// with an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.screen_institutions);

		config = AppState.institutionsConfig;

		if (config != null) {
			screenTitle = config.getString("title");
			searchEnabled = config.getString("enabledSearch");
			headerColor = config.getString("headerTitleColor");
			highlightColor = config.getString("highlightColor");
			textColor = config.getString("clientTextColor");
		}

		TextView textView = (TextView) this.findViewById(R.id.institutions_header_logo_text);

		if (null != textView) {
			String titleText = screenTitle;

			// Falls back to the bundled title when the config has none.
			if (null == titleText) {
				titleText = getString(R.string.institutions_title);
			}

			textView.setText(titleText);

			if (!HttpUtil.isBlank(textColor)) {
				try {
					// The first two characters of the configured value are replaced by "#", so
					// "0x336699" becomes "#336699". If the result does not parse, the exception is
					// ignored and the layout's text color stays.
					String color = "#" + textColor.substring(2);
					int value = Color.parseColor(color);
					textView.setTextColor(value);
				} catch (Exception e) {

				}
			}
		}

		// The search container is made visible when the flag is blank (default true) or "true".
		if (parseFlag(searchEnabled, true)) {

			LinearLayout searchLinearLayout = (LinearLayout) this.findViewById(R.id.institutions_search_container_id);
			searchLinearLayout.setVisibility(View.VISIBLE);
		}

		if (DeviceUtils.isTablet(this)) {
			// Tablets are locked to landscape, and the title is enlarged to 24, which
			// setTextSize(float) treats as sp.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			if (null != textView) {
				textView.setTextSize(24);
			}

		}

		final ThresholdEditText searchText = (ThresholdEditText) this.findViewById(R.id.institutions_search_id);
		// InstitutionsSearchWatcher gets the search text through the threshold callback, using the
		// 500 ms threshold set here.
		searchText.setThresholdMillis(500);
		searchText.setOnThresholdTextChanged(new InstitutionsSearchWatcher(this));

		final ImageView imageView = (ImageView) findViewById(R.id.institutions_cancel_search_button);
		imageView.setOnClickListener(new ClearTextClickListener(this, searchText));
		// A multiply color of black with zero added sets every RGB channel to zero while keeping
		// alpha, so the cancel icon is drawn black in its own shape.
		LightingColorFilter filter = new LightingColorFilter(Color.BLACK, 0);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_action_cancel);
		drawable.setColorFilter(filter);
		imageView.setImageDrawable(drawable);

		getListView().setOnItemClickListener(this);
		getListView().setTextFilterEnabled(true);

		// The highlight color is converted with the same two-character replacement and used as
		// both the background and the selected color of the selector.
		if (!HttpUtil.isBlank(highlightColor)) {
			getListView().setSelector(
			        createSelector(Color.parseColor("#" + highlightColor.substring(2)),
			                Color.parseColor("#" + highlightColor.substring(2))));
		} else {
			// With no highlight color configured, pressed rows show no selector.
			getListView().setSelector(android.R.color.transparent);
		}

		institutionsAdapter = new InstitutionsAdapter(this);
		setListAdapter(institutionsAdapter);
		// Hides the empty view that ListActivity takes from the layout's android.R.id.empty view.
		getListView().getEmptyView().setVisibility(View.GONE);

		institutionsAdapter.notifyDataSetChanged();

		// Show the release notes once per version change
		if (!DateFormatter.getCurrentVersion().equals(DateFormatter.getSavedVersion(InstitutionsScreen.this))) {

			// The notes activity starts only when a valid notes image exists and the current
			// version is not blank. The saved version is still updated whenever the versions
			// differ.
			if (DateFormatter.hasValidNotesImage(this)) {
				if (!HttpUtil.isBlank(DateFormatter.getCurrentVersion()))
					startActivity(new Intent(this, ReleaseNoteActivity.class));
			}
			DateFormatter.setAppVersion(DateFormatter.getSavedVersion(this));
		}
	}

	/**
	 * Method to handle Orientation change event
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Method for creating the background effect on the clicked list items
	 * 
	 * @param listItemBgColor
	 *            color of list item background
	 * @param listItemSelectedColor
	 *            color of the selected list item
	 * @return drawable object
	 */
	public Drawable createSelector(int listItemBgColor, int listItemSelectedColor) {
		// Every state gets a gradient of three background-color stops followed by two
		// selected-color stops. Because onCreate passes the same color twice, the result is one
		// flat color.
		StateListDrawable drawable = new StateListDrawable();
		try {
			float[] radii = new float[8];

			// Eight values give an x/y radius pair for each of the four corners; all are zero, so
			// the corners are square.
			radii[1] = radii[0] = 0.0f;
			radii[3] = radii[2] = 0.0f;
			radii[5] = radii[4] = 0.0f;
			radii[7] = radii[6] = 0.0f;

			int colors[] = { listItemBgColor, listItemBgColor, listItemBgColor, listItemSelectedColor,
			        listItemSelectedColor };
			// The pressed and default drawables are built from identical arguments.
			Drawable stateDefaultDrawable = BackgroundLayout.createGradientDrawable(InstitutionsScreen.this, colors,
			        radii, BackgroundLayout.pressedOverlayColor);
			Drawable statePressedDrawable = BackgroundLayout.createGradientDrawable(InstitutionsScreen.this, colors,
			        radii, BackgroundLayout.pressedOverlayColor);

			// StateListDrawable uses the first entry whose state set matches, in the order they
			// were added. A state that matches none of the four, such as focused but disabled,
			// gets no drawable.
			drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
			        statePressedDrawable);
			drawable.addState(
			        new int[] { -android.R.attr.state_selected, -android.R.attr.state_focused,
			                -android.R.attr.state_pressed }, stateDefaultDrawable);
			drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
			        stateDefaultDrawable);
			drawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled },
			        stateDefaultDrawable);
		} catch (Exception e) {
			// On failure, the drawable is returned with whatever states were added before the
			// exception.
			e.printStackTrace();
		}

		return drawable;
	}

	/**
	 * One listener is shared by every association dialog that onItemClick creates.
	 */
	DialogInterface.OnClickListener associationClickListener = new InstitutionsDialogClickListener(this);

	/**
	 * Clears the chosen configuration before leaving the screen
	 */
	@Override
	public void onBackPressed() {

		// Removes the URL and name that onItemClick stored, before the activity finishes.
		PreferenceStore prefs = PreferenceStore.getInstance();
		prefs.put(IntentExtras.configUrl, (String) null);
		prefs.put(IntentExtras.configName, (String) null);

		super.onBackPressed();
	}

	/**
	 * Method to handle the click event on the List Item
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Only rows tagged with a ConfigNode respond; clicks on any other row do nothing.
		if (view.getTag() instanceof ConfigNode) {
			view.setSelected(true);
			ConfigNode node = (ConfigNode) view.getTag();
			PreferenceStore prefs = PreferenceStore.getInstance();

			final String url = node.getString("configUrl");
			String tempUrl = url;
			// Only spaces are encoded, so "a b.xml" becomes "a%20b.xml"; other characters are left
			// as they are.
			if (tempUrl != null)
				tempUrl = tempUrl.replace(" ", "%20");

			// Both values are stored before the prompt appears. The same configUrl key is what
			// loadInstitutions reads.
			prefs.put(IntentExtras.configUrl, tempUrl);
			prefs.put(IntentExtras.configName, node.getString("displayName"));

			associationDialog = DialogFactory.createDialog(this,
			        getString(R.string.association_prompt, node.getString("fullName")), getString(R.string.yes),
			        getString(R.string.no), associationClickListener);
			associationDialog.show();
		}
	}

	/**
	 * Consumes long presses of the menu key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the menu key is consumed. Short presses and all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Override method to manage the state of the dialog and perform an action based on its state
	 */
	@Override
	protected void onPause() {
		// Dismissing here keeps a dialog from outliving the activity's window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (associationDialog != null) {
			associationDialog.dismiss();
		}
		if (modalDialog != null) {
			modalDialog.dismiss();
		}

		super.onPause();
	}

	/**
	 * Override method to manage the Resume call of an Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
