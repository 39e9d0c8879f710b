/*
 * Shows the settings screen and routes its taps to sub-screens, dialogs and reset routines.
 * onCreate reads module configuration and stored preferences to decide which rows are visible. It
 * also resolves the stored institution name against the institutions config and wires each row to
 * onClick. onClick starts the selector, module, notification, rating, feedback and color screens,
 * many of them for a result, and onActivityResult folds those results back into fields such as
 * institutionName and institutionChanged. A changed institution is acted on only when the user
 * leaves, through switchInstitution, and showProgress and isLoading share busyCount so that nested
 * loading calls show a single dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.DataObject;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.RequestHandler;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

public class SettingsScreen extends AbstractScreen implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Taps on the header title in the current burst; the third tap within the time window opens
	 * ColorChooser.
	 */
	private int titleClickCount = 0;
	/**
	 * Time of the previous title tap in milliseconds, or -1 when no burst is in progress.
	 */
	private long lastTitleClickTime = -1;

	/**
	 * Set when the default home module screen returns result code 1001.
	 */
	private boolean homeModuleChanged = false;

	String changeHomeLabel;

	/**
	 * The three dialog listeners each receive this screen, so they can call back into its reset
	 * and layout methods.
	 */
	private DialogInterface.OnClickListener advancedListener = new AdvancedDialogListener(this);

	private DialogInterface.OnClickListener resetListener = new ResetDialogListener(this);

	private DialogInterface.OnClickListener layoutListener = new LayoutDialogListener(this);

	/**
	 * Parsed institutions config, shared with AppState.institutionsConfig; it stays null when no
	 * config is cached, which turns off both the selector and switchInstitution.
	 */
	ConfigNode institutions;
	/**
	 * Institution keys from the config, with the non-institution keys in
	 * InstitutionsScreen.configKeys removed, sorted by InstitutionComparator.
	 */
	String[] institutionIds;
	/**
	 * Holds the stored display name at first, then the full name once it is matched in onCreate,
	 * then whatever the selector returned.
	 */
	String institutionName;

	/**
	 * Nesting depth of showProgress calls; it goes up on true and down on false.
	 */
	private int busyCount;

	Dialog advancedDialog;
	Dialog resetDialog;
	Dialog layoutDialog;

	/**
	 * Request code for the rating intent; onActivityResult uses it to hide the rating row after
	 * any return from the store.
	 */
	private static int rateAppRequestCode = 101;

	/**
	 * Set by resetAll and resetUserState when a user layout preference was stored before the
	 * reset.
	 */
	boolean needsReload = false;
	/**
	 * Set when the selector returns a new institution; a back press or a header tap turns it into
	 * a switchInstitution call.
	 */
	boolean institutionChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		title = Tracker.SETTINGS;
		setContentView(R.layout.screen_settings);

		// The back button label comes from the caller's intent, and falls back to the home string.
		String backButton = getIntent().getStringExtra(IntentExtras.BACK_TITLE);

		if (backButton == null) {
			backButton = getString(R.string.home);
		}

		// The layout override is on only when the config value is "true" in any letter case; a
		// blank or missing value leaves it off.
		String useLayoutScreen = ContentLookup.settingsModule.getConfig()
				.getString("UserLayoutOverride");
		changeHomeLabel = ContentLookup.settingsModule.getConfig().getString("changeHomeTextLabel");

		boolean useLayout = (!HttpUtil.isBlank(useLayoutScreen) && useLayoutScreen
				.equalsIgnoreCase("true"));

		// A tablet shown as a modal gets a Close header and increments the active modal count;
		// onDestroy decrements it under the same condition, so both checks must stay identical.
		if (DeviceUtils.isTablet(this)
				&& DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().increaseActiveCount();
			setupHeader(getString(R.string.settings),
					getString(R.string.close), this);
		} else {
			setupHeader(getString(R.string.settings), backButton, this);
			if (useLayout) {
				setHeaderButtonsVisible(true, Boolean.FALSE, Boolean.FALSE);
			}
		}

		// In the sidebar layout the header icon is taken from the sidebar's left button instead.
		if (isSidebarLayout()) {
			headerIconId = R.id.sidebar_header_button_left_id;
		}

		institutionName = PreferenceStore.getInstance().getString(
				IntentExtras.INSTITUTION_NAME);

		// With no stored institution name, the whole institution row is hidden and no config is
		// loaded.
		if (institutionName == null) {
			findViewById(R.id.settings_institution_container_id)
					.setVisibility(View.GONE);
		} else {
			if (!HttpUtil.isBlank(changeHomeLabel)) {
				((TextView) findViewById(R.id.settings_institution_button_title))
						.setText(changeHomeLabel);
			}

			RelativeLayout layTemp = ((RelativeLayout) findViewById(R.id.settings_institution_container_id));
			layTemp.setOnClickListener(this);

			String config = null;

			// When AppState has no institutions config yet, the cached config string is parsed and
			// stored back into AppState, so later screens reuse the parsed node.
			if (AppState.institutionsConfig == null) {
				config = AppState.getCachedValue(IntentExtras.INSTITUTIONS_CONFIG);

				if (!HttpUtil.isBlank(config)) {
					AppState.institutionsConfig = LoadConfigTask
							.parseConfig(config);
					institutions = AppState.institutionsConfig;
				}
			} else {
				institutions = AppState.institutionsConfig;
			}

			if (institutions != null) {
				ArrayList<String> ids = (institutions == null) ? null
						: new ArrayList(Arrays.asList(institutions.getKeys()));

				// filter out non-institution configurations.
				if (ids != null) {
					// The config mixes institution entries with other top-level keys; those keys
					// are stripped so they never appear as institutions.
					for (String key : InstitutionsScreen.configKeys) {
						if (ids.contains(key)) {
							ids.remove(key);
						}
					}
				}

				institutionIds = (ids == null) ? null : ids.toArray(new String[ids
						.size()]);

				// Sorting the institution lists.
				if (institutionIds != null) {
					// Sorting here keeps the list order the same for the selector list built later
					// in onClick.
					Arrays.sort(institutionIds, new InstitutionComparator(this));

					// The stored name is a display name; the loop swaps it for the matching
					// entry's fullName, and keeps the display name when fullName is blank. The
					// first match ends the loop.
					for (int i = 0; i < institutionIds.length; i++) {
						ConfigNode temp = institutions
								.getNode(institutionIds[i]);
						String name = temp.getString("displayName");

						if (name.equalsIgnoreCase(institutionName)) {
							institutionName = temp.getString("fullName");

							if (HttpUtil.isBlank(institutionName)) {
								institutionName = name;
							}
							break;
						}
					}
				}
			}
			((TextView) findViewById(R.id.settings_default_institution_name_text_id))
					.setText(institutionName);
		}

		// The notifications row is shown first and then hidden when DateFormatter reports no push
		// sources.
		findViewById(R.id.settings_NotificationsMgm_custom_button_id)
				.setVisibility(View.VISIBLE);

		if (!DateFormatter.hasPushSources()) {
			findViewById(R.id.settings_NotificationsMgm_custom_button_id)
					.setVisibility(View.GONE);
		}

		findViewById(R.id.settings_reset_id).setVisibility(View.VISIBLE);

		// Reset is offered only when a login module with a config exists.
		if (ContentLookup.loginModule == null
				|| ContentLookup.loginModule.getConfig() == null) {
			findViewById(R.id.settings_reset_id).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.header_title_id)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_reset_id))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_ModuleMgm_custom_button_id))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_RateApp_custom_button_id))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_feedback_custom_button_id))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_NotificationsMgm_custom_button_id))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.settings_RateApp_custom_button_id))
				.setVisibility(View.GONE);

		findViewById(R.id.settings_RateApp_separator_id).setVisibility(
				View.GONE);
		findViewById(R.id.settings_default_home_module_separator_id)
				.setVisibility(View.GONE);

		// The string resource can turn reviews off with "NONE" in any case; any other value, blank
		// included, leaves the review link enabled.
		String reviewOverride = getString(R.string.ENABLE_REVIEW_APP);
		boolean showReview = true;
		
		//Hide the review link if NONE is specified in R.string
		if (!HttpUtil.isBlank(reviewOverride)
				&& reviewOverride.equalsIgnoreCase("NONE")) {
			showReview = false;
		}

		// The rating row appears only if the rating module has a store URL, reviews are not turned
		// off and AppRater still allows the prompt.
		if (hasStoreUrl() && showReview && AppRater.shouldShowRate()) {
			((RelativeLayout) findViewById(R.id.settings_RateApp_custom_button_id))
					.setOnClickListener(this);
			((RelativeLayout) findViewById(R.id.settings_RateApp_custom_button_id))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.settings_RateApp_separator_id).setVisibility(
					View.VISIBLE);
		}
		
		//The default home module can be chosen only in the sidebar layout
		if (isSidebarLayout()) {
			((RelativeLayout) findViewById(R.id.settings_default_home_module_custom_button_id))
					.setVisibility(View.VISIBLE);
			findViewById(R.id.settings_default_home_module_separator_id)
					.setVisibility(View.VISIBLE);

			// The stored home module falls back to the default home module; the label shows the
			// matching sidebar item's name, or the raw track value when no item matches.
			String track = PreferenceStore.getInstance()
					.getString(IntentExtras.HOME_MODULE);
			
			if (HttpUtil.isBlank(track)) {
				track = PreferenceStore.getInstance()
						.getString(IntentExtras.DEFAULT_HOME_MODULE);
			}
			
			if (!HttpUtil.isBlank(track)) {
				SideBarItem matched = SideBarActivity.findMenuItemByTrack(track);
				String value = matched != null ? matched.name : track;				
				((TextView) findViewById(R.id.settings_default_home_module_name_text_id))
						.setText(value);
			}

			((RelativeLayout) findViewById(R.id.settings_default_home_module_custom_button_id))
					.setOnClickListener(this);
		}
		// Cleared again so that a fresh screen never starts out in the reload state.
		needsReload = false;

		// The tablet modal frames exist only in some layouts, so listeners are attached only when
		// both are found; a tap on the outer frame finishes the screen.
		View modalFrame = findViewById(R.id.tablet_modal_frame);
		View modalContentFrame = findViewById(R.id.tablet_modal_content);
		if ((modalFrame != null) && (modalContentFrame != null)) {
			modalFrame.setOnClickListener(this);
			modalContentFrame.setOnClickListener(this);
		}
	}

	/**
	 * Checks only that a store URL exists; the click handler also requires it to be non-blank and
	 * longer than four characters.
	 */
	private boolean hasStoreUrl() {
		return ContentLookup.rateAppModule.getConfig() != null
				&& ContentLookup.rateAppModule.getConfig()
						.getString("androidStoreUrl") != null;
	}

	private void sendFeedback() {
		// SENDTO with a mailto URI keeps the chooser limited to email apps.
		final Intent _Intent = new Intent(
				android.content.Intent.ACTION_SENDTO, Uri
						.parse("mailto:feedback@mail.example"));

		_Intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)
				+ " Feedback");
		// The body starts with blank lines for the user's text, followed by a separator line, the
		// app name, the version from getAppVersion and the Android release.
		_Intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + "\n_________________" // text
				// for
				// the
				// feedback
				// fields
				+ "\nApp Name : " + getString(R.string.app_name)
				+ "\nApp Version : " + getAppVersion()
				+ "\nOS: Android " + Build.VERSION.RELEASE);

		startActivity(Intent.createChooser(_Intent,
				getString(R.string.send_email)));
	}

	/**
	 * The overflow menu holds one entry, the layout option; its taps come back through onClick as
	 * popup_list_item_id with the entry text as the view tag.
	 */
	private void showPopupMenu(View anchor) {
		contentPanel = new MenuPopup(this);
		List<String> mOptions = new ArrayList<String>();

		mOptions.add(getString(R.string.configure_layout));

		String[] temp = mOptions.toArray(new String[0]);
		contentPanel.setItems(temp);
		contentPanel.showAnchored(anchor);
	}

	/**
	 * Clears per-course keys, cached lists, saved login and session, and counters; with
	 * clearNotifications true it also drops the stored module table and the home module.
	 */
	private void clearUserData(boolean clearNotifications) {
		new RequestHandler().nextRequestId(1002);

		String[] keys;
		String courseId;

		Thread.yield();
		int i;

		// Every course in every course set has its assignment, discussion and grade key lists
		// removed, under keys of the form prefix plus course id, for example "gradeKeys_" followed
		// by the id.
		if (!AppState.courseSets.isEmpty()) {

			keys = (String[]) AppState.courseSets.keySet().toArray(
					new String[0]);

			for (i = 0; i < keys.length; i++) {
				if (AppState.courseSets.get(keys[i]) != null) {
					final TreeSet<CourseInfo> courseInfo = (TreeSet<CourseInfo>) AppState.courseSets
							.get(keys[i]);

					final CourseInfo[] courses = courseInfo
							.toArray(new CourseInfo[0]);

					for (int obj = 0; obj < courses.length; obj++) {
						courseId = courses[obj].getId();

						PreferenceStore.getInstance().remove("assignmentKeys_"
								+ courseId);
						PreferenceStore.getInstance().remove("discussionKeys_"
								+ courseId);
						PreferenceStore.getInstance().remove("gradeKeys_"
								+ courseId);
					}
				}
			}
		}

		AppState.clearCaches(clearNotifications);
		PreferenceStore.getInstance().putString(IntentExtras.CACHED_EVENTS,
				(String) null);
		PreferenceStore.getInstance().putString(IntentExtras.CACHED_TERMS,
				(String) null);
		PreferenceStore.getInstance().putString(IntentExtras.CACHED_COURSES,
				(String) null);
		PreferenceStore.getInstance().putString(IntentExtras.CACHED_NOTIFICATIONS,
				(String) null);
		PreferenceStore.getInstance().putString(IntentExtras.NOTIFICATION_SETTINGS,
				(String) null);

		// Login, session and counters live in the shared preferences file rather than in
		// PreferenceStore, so they are cleared through an editor; commit writes them at once.
		SharedPreferences prefs = getSharedPreferences(IntentExtras.PREFS_NAME,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

		Editor editor = prefs.edit();

		editor.putString(IntentExtras.SAVED_LOGIN, "");
		editor.putString(IntentExtras.SAVED_SESSION, "");

		editor.putString(IntentExtras.NOTIFICATION_COUNT, "0");
		editor.putString(IntentExtras.MESSAGE_COUNT, "0");

		editor.commit();

		if (clearNotifications) {
			PreferenceStore.getInstance().remove(IntentExtras.MODULES);
			PreferenceStore.getInstance().putString(IntentExtras.HOME_MODULE,
					(String) null);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Calls nest: true, true, false leaves busyCount at 1 and keeps the single dialog open, and
	 * the second false brings it to 0 and dismisses it.
	 */
	@Override
	public void showProgress(boolean isBusy) {
		busyCount += (isBusy) ? 1 : -1;

		// The dialog is created only on the 0 to 1 step and cannot be cancelled, so the user waits
		// until every caller has reported done.
		if (isBusy && busyCount == 1) {
			popupDialog = DialogFactory.createProgressDialog(this,
					getString(R.string.please_wait),
					getString(R.string.loading_configuration));

			popupDialog.setCancelable(false);
			popupDialog.setCanceledOnTouchOutside(false);
			popupDialog.show();
		} else {
			if (busyCount == 0) {
				if ((popupDialog != null) && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				popupDialog = null;
			}
		}
	}

	/**
	 * Shows or hides the window title's indeterminate progress indicator; it does not touch
	 * busyCount.
	 */
	final void setBusy(boolean isBusy) { setProgressBarIndeterminateVisibility(isBusy); }

	/**
	 * True while any showProgress(true) call lacks its matching false; onBackPressed ignores the
	 * back key during that time.
	 */
	@Override
	protected boolean isLoading() {
		return busyCount != 0;
	}

	/**
	 * Returns the installed version name, or "0.0.0" when the package lookup fails.
	 */
	public String getAppVersion() {
		String versionName = "0.0.0";
		try {

			versionName = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 3001 is the institution selector; result 1001 carries the chosen name in "newSelection".
		// The shared selector items are cleared, and a non-blank name marks the institution as
		// changed for switchInstitution.
		if (requestCode == 3001) {
			if (resultCode == 1001) {
				AppState.selectorItems.clear();
				String newSelection = data.getStringExtra("newSelection");

				if (!HttpUtil.isBlank(newSelection)) {
					institutionChanged = true;
					institutionName = newSelection;
					// Reset text.
					((TextView) findViewById(R.id.settings_default_institution_name_text_id))
							.setText(institutionName);
				}
			}
		}

		else if (requestCode == rateAppRequestCode) {
			((RelativeLayout) findViewById(R.id.settings_RateApp_custom_button_id)).setVisibility(View.GONE);
		}

		else if (resultCode == 1000) {
			// A result of 1000 with the "reset" extra runs a full reset. The institution name is
			// saved first because clearTrackingData erases it, and it is written back afterwards
			// together with the returned config URL.
			if (data.getBooleanExtra("reset", false)) {
				String temp = PreferenceStore.getInstance().getString(
						IntentExtras.INSTITUTION_NAME);

				resetAll();
				clearTrackingData();
				clearUserData(true);

				PreferenceStore.getInstance().putString(
						IntentExtras.INSTITUTION_NAME, temp);
				PreferenceStore.getInstance().putString(
						IntentExtras.CONFIG_URL,
						data.getStringExtra("url"));

				// Result 3 tells the caller that everything was reset before this screen closes.
				setResult(3); 
				finish();

			}
		}

		else if (resultCode == 1001) {
			// Result 1001 from a request other than 3001 is handled as a new default home module.
			// The label is read again from the stored home module or the default home module, the
			// same way onCreate reads it.
			homeModuleChanged = true;
		    String track = null;
	    	
	    	if (!HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.HOME_MODULE))) {
	    		track = PreferenceStore.getInstance().getString(IntentExtras.HOME_MODULE);
	    	} else {
	    		track = PreferenceStore.getInstance().getString(IntentExtras.DEFAULT_HOME_MODULE);
	    	}

			if (!HttpUtil.isBlank(track)) {
				SideBarItem item = SideBarActivity.findMenuItemByTrack(track);
				String value = item != null ? item.name : track;
				((TextView) findViewById(R.id.settings_default_home_module_name_text_id))
						.setText(value);
			}
		}
	}

	/**
	 * Back is ignored while finishing. A pending institution change starts the switch instead of
	 * closing the screen, and otherwise the screen closes only when nothing is loading.
	 */
	@Override
	public void onBackPressed() {
		if (!this.isFinishing()) {
			if (institutionChanged) {
				switchInstitution();
			}

			else {
				if (!this.isLoading()) {
					finish();
				}
			}
		}
	}

	/**
	 * Finds the config URL of the entry whose fullName, or displayName when fullName is blank,
	 * matches institutionName in any letter case, and starts InstitutionSwitchTask with it.
	 */
	private void switchInstitution() {
		try {
			if (institutionChanged && institutions != null
					&& institutionIds != null) {

				ConfigNode temp;
				String name;
				String value = null;
				String config;

				for (int i = 0; i < institutionIds.length; i++) {
					temp = institutions.getNode(institutionIds[i]);
					name = temp.getString("fullName");

					if (HttpUtil.isBlank(name)) {
						name = temp.getString("displayName");
					}

					config = temp.getString("configUrl");

					if (config != null) {
						// Spaces are encoded as %20 so that a URL such as "a b" becomes "a%20b"
						// before it is requested.
						config = config.replace(" ", "%20");
					}

					if (name.equalsIgnoreCase(institutionName)) {
						value = config;
						break;
					}
				}

				if (!HttpUtil.isBlank(value)) {
					InstitutionSwitchTask retrieve = new InstitutionSwitchTask(
							this, popupDialog, value);

					retrieve.execute();
				}
			}

			// The flag is cleared even when no entry matched, so a second back press just closes
			// the screen; any exception is printed and swallowed.
			institutionChanged = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.tablet_modal_frame:
			super.finish();
			break;
		// Builds the selector list from fullName, falling back to displayName, in the same sorted
		// order, so the selected name can later be matched again by switchInstitution.
		case R.id.settings_institution_container_id:
			AppState.selectorItems.clear();

			if (!(institutions == null || institutionIds == null)) {
				for (int i = 0; i < institutionIds.length; i++) {
					ConfigNode temp = institutions
							.getNode(institutionIds[i]);
					String name = temp.getString("fullName");

					if (HttpUtil.isBlank(name)) {
						name = temp.getString("displayName");
					}

					AppState.selectorItems.add(name);
				}

				intent = new Intent(this, SearchSelectorScreen.class);

				intent.putExtra(
						IntentExtras.SELECTOR_TITLE,
						HttpUtil.isBlank(changeHomeLabel) ? getString(R.string.institutions_title) : changeHomeLabel);

				intent.putExtra(IntentExtras.SELECTOR_SEARCHABLE, true);
				intent.putExtra(IntentExtras.MODAL_SCREEN, false);
				intent.putExtra(IntentExtras.SELECTOR_SINGLE_CHOICE, true);

				if (!HttpUtil.isBlank(institutionName)) {
					intent.putExtra(IntentExtras.SELECTOR_SELECTION,
							institutionName);
				}

				// The selector answers under request 3001, which onActivityResult handles first.
				startActivityForResult(intent, 3001);
			}

			break;
		case R.id.settings_ModuleMgm_custom_button_id:
			intent = new Intent(this, ModuleManagementScreen.class);
			startActivity(intent);
			Tracker.getInstance().track(IntentExtras.EVENT_MODULE_MANAGEMENT);
			break;

		case R.id.settings_default_home_module_custom_button_id:
			intent = new Intent(this, DefaultHomeModuleManagementScreen.class);
			// This request is matched in onActivityResult by result code 1001, not by this request
			// code.
			startActivityForResult(intent, 1001);
			break;
			
		case R.id.settings_NotificationsMgm_custom_button_id:
			intent = new Intent(this, NotificationManagementScreen.class);
			intent.putExtra(IntentExtras.MODAL_SCREEN, true);
			startActivity(intent);

			break;
		case R.id.settings_RateApp_custom_button_id:
			String storeUrl = ContentLookup.rateAppModule.getConfig()
					.getString("androidStoreUrl");
			// The store value is treated as a package id. The market scheme is tried first, and a
			// web store URL is used when that start throws; either way the prompt is not offered
			// again.
			if (!HttpUtil.isBlank(storeUrl) && storeUrl.length() > 4) {
				try {
					Intent rateIntent = new Intent(Intent.ACTION_VIEW);
					rateIntent.setData(Uri.parse("market://details?id="
							+ storeUrl));
					startActivityForResult(rateIntent, rateAppRequestCode);
					Tracker.getInstance().track("RateApp");
				} catch (Exception ex) {
					Intent rateIntent = new Intent(Intent.ACTION_VIEW);
					rateIntent
							.setData(Uri
									.parse("https://play.google.com/store/apps/details?id="
											+ storeUrl));
					startActivityForResult(rateIntent, rateAppRequestCode);
				}
				AppRater.saveShowRate(false);
			}
			break;
		case R.id.settings_feedback_custom_button_id:
			sendFeedback();
			break;
		case R.id.settings_reset_id:
			// The confirm dialog answers through resetListener. The minimum height of the custom
			// view's parent is set to zero after show, because the window's views are only looked
			// up once it is showing.
			resetDialog = DialogFactory
					.createConfirmDialog(this, getString(R.string.reset_warning),
							getString(R.string.yes), getString(R.string.no),
							resetListener, "Warning");

			resetDialog.show();
			View list = resetDialog.getWindow().findViewById(android.R.id.custom);
			((View) list.getParent()).setMinimumHeight(0);
			break;
		// Header back and navigation taps follow the same rule as onBackPressed, but they skip the
		// loading check.
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
			if (institutionChanged) {
				switchInstitution();
			} else {
				finish();
			}
			break;
		case R.id.header_title_id:
			// A tap more than 1000 ms after the previous tap starts a new burst. The time is
			// refreshed on every tap, so taps at 0, 800 and 1500 ms count to three, while taps at
			// 0 and 1200 ms start over.
			if (lastTitleClickTime == -1
					|| System.currentTimeMillis() - lastTitleClickTime >= 1000) {
				titleClickCount = 1;
			} else {
				titleClickCount++;
			}

			lastTitleClickTime = titleClickCount == 0 ? -1 : System
					.currentTimeMillis();

			// The third tap opens ColorChooser for request 1000, and its reset result is handled
			// in onActivityResult; the counter and time are cleared so the next tap starts fresh.
			if (titleClickCount == 3) {
				intent = new Intent(this, ColorChooser.class);
				startActivityForResult(intent, 1000);
				titleClickCount = 0;
				lastTitleClickTime = -1;
			}

			break;
		case R.id.header_overflow_view_id:
			showPopupMenu(v);
			break;
		case R.id.popup_list_item_id:
			if (contentPanel.isShowing()) {
				contentPanel.dismiss();
			}

			String tag = (String) v.getTag();
			String selected;

			// The menu entry is told apart by its tag text. Any tag other than the advanced and
			// layout labels flips Constants.debugMode.
			if (getString(R.string.advanced).equals(tag)) {
				advancedDialog = DialogFactory.createDialog(this,
						getString(R.string.ok), getString(R.string.cancel),
						advancedListener);
				advancedDialog.show();
			} else if (getString(R.string.configure_layout).equals(tag)) {

				SharedPreferences prefs = getSharedPreferences(
						IntentExtras.PREFS_NAME,
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

				// DEFAULT_LAYOUT marks the default entry with a suffix, and USER_LAYOUT, when set,
				// is the preselected choice. Both are positions in AppState.layoutKeys used as
				// positions in the three names below, so the two lists must share the same order.
				selected = prefs.getString(IntentExtras.DEFAULT_LAYOUT,
						"");
				SharedPreferences prefs$1 = getSharedPreferences(
						IntentExtras.PREFS_NAME,
						Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
				String currentDefault = prefs$1
						.getString(IntentExtras.USER_LAYOUT, "");

				// The names are rebuilt on every open, so the default suffix never piles up across
				// openings.
				AppState.layoutNames.clear();

				AppState.layoutNames.add(getString(R.string.home_grid_layout));
				AppState.layoutNames.add(getString(R.string.home_list_layout));
				AppState.layoutNames.add(getString(R.string.home_sidebar_layout));

				int index = Arrays.asList(AppState.layoutKeys).indexOf(selected);
				int defaultIndex = Arrays.asList(AppState.layoutKeys).indexOf(
						currentDefault);

				String layoutName = (String) AppState.layoutNames.get(index);
				AppState.layoutNames.remove(index);
				AppState.layoutNames.add(index, layoutName + " "
						+ getString(R.string.labeldefault));

				layoutDialog = DialogFactory.createChoiceDialog(SettingsScreen.this,
						(String[]) AppState.layoutNames.toArray(new String[0]),
						layoutListener,
						defaultIndex == -1 ? index : defaultIndex);
				layoutDialog.show();
			} else {
				Constants.debugMode = !Constants.debugMode;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (DeviceUtils.isTablet(this)
				&& DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}

	/**
	 * The advanced dialog is closed when the screen leaves the foreground, so it is not left
	 * showing over a paused screen.
	 */
	@Override
	protected void onPause() {

		if (advancedDialog != null) {
			advancedDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (view.getId()) {

		}

	}

	/**
	 * Marks every module visible and not yet downloaded, both in the stored table and in
	 * AppState.moduleEntries.
	 */
	final void resetModuleStates() {
		// Each stored module is wrapped in a new ModuleEntry, changed, and the table is then
		// stored again under MODULES; a missing table is passed to putTable as null.
		Hashtable<?, ?> modules = PreferenceStore.getInstance()
				.getTable(IntentExtras.MODULES);

		if (modules != null) {
			ModuleEntry entry;

			for (Enumeration<?> oEnum = modules.elements(); oEnum
					.hasMoreElements();) {

				entry = new ModuleEntry(
						new DataObject((Hashtable<?, ?>) oEnum
								.nextElement()));
				entry.setImageDownloaded(false);
				entry.setVisible(true);
			}
		}

		PreferenceStore.getInstance().putTable(IntentExtras.MODULES, modules);

		// The in-memory entries are updated directly, so screens that read AppState.moduleEntries
		// see every module as visible again.
		ModuleEntry entry;
		for (Enumeration<?> oEnum = AppState.moduleEntries.elements(); oEnum
				.hasMoreElements();) {
			entry = (ModuleEntry) oEnum.nextElement();
			entry.setImageDownloaded(false);
			entry.setVisible(true);
		}
	}

	/**
	 * Full reset: credentials, caches, session, cookies and layout choices are cleared, and
	 * AppState.moduleEntries is rebuilt from DEFAULT_MODULES.
	 */
	final void resetAll() {
		// Clears the stored account values and the cached lists in PreferenceStore, then the
		// provider's credentials and session.
		PreferenceStore store = PreferenceStore.getInstance();

		store.putString(IntentExtras.USER_NAME, (String) null);
		store.putString(IntentExtras.USER_PASSWORD, (String) null);
		store.putString(IntentExtras.USER_ID, (String) null);
		store.putString(IntentExtras.CACHED_EVENTS, (String) null);
		store.putString(IntentExtras.CACHED_TERMS, (String) null);
		store.putString(IntentExtras.CACHED_COURSES, (String) null);

		AuthProvider.getInstance().setCredentials(null);
		AuthProvider.getInstance().setSession(null);

		AppState.sessionCache.clear();
		AppState.activeSession = null;
		AppState.courseCache.clear();
		AppState.feedCache.clear();
		AppState.historyCache.clear();

		// Clear old modules.
		AppState.moduleEntries.clear();

		// userReset and modulesDirty are flags for other code to read; this screen only sets them.
		AppState.userReset = true;

		Constants.sessionActive = false;
		// moduleEntries is refilled from DEFAULT_MODULES, keyed by each entry's key, while the
		// stored MODULES table is removed, so the stored module list falls back to the defaults.
		Hashtable<?, ?> modules = PreferenceStore.getInstance()
				.getTable(IntentExtras.DEFAULT_MODULES);

		if (modules != null) {
			ModuleEntry entry;
			for (Enumeration<?> oEnum = modules.elements(); oEnum
					.hasMoreElements();) {
				entry = ModuleEntry
						.wrap(new DataObject(
								(Hashtable<?, ?>) oEnum.nextElement()));
				AppState.moduleEntries.put(entry.getKey(), entry);
			}
		}

		store.remove(IntentExtras.MODULES);

		AppState.modulesDirty = true;
		store.putString(IntentExtras.HOME_MODULE, (String) null);
		AppState.savePreference(this, IntentExtras.CUSTOM_SETTINGS,
				null);

		// If a user layout was stored before, needsReload is set, because the layout preferences
		// are cleared just below.
		if (!HttpUtil.isBlank(AppState.loadPreference(
				this, IntentExtras.USER_LAYOUT))) {
			needsReload = true;
		}

		SharedPreferences prefs = getSharedPreferences(IntentExtras.PREFS_NAME,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Editor editor = prefs.edit();

		editor.putString(IntentExtras.SAVED_LOGIN, "");
		editor.putString(IntentExtras.SAVED_SESSION, "");

		// The same account values are also blanked in the shared preferences file, alongside the
		// login, session and both layout choices, and cookies are removed last.
		editor.putString(IntentExtras.USER_NAME, "");
		editor.putString(IntentExtras.USER_PASSWORD, "");

		editor.putString(IntentExtras.USER_LAYOUT, "");
		editor.putString(IntentExtras.LAYOUT_OVERRIDE, "");

		editor.commit();

		clearCookies();
	}

	// reset user objects but not the content lookup
	final void resetUserState() {
		// Does the same clearing as resetAll, but keeps stored user name, password, id,
		// credentials, tracking values, layout override and cookies.
		PreferenceStore store = PreferenceStore.getInstance();

		store.putString(IntentExtras.CACHED_EVENTS, (String) null);
		store.putString(IntentExtras.CACHED_TERMS, (String) null);
		store.putString(IntentExtras.CACHED_COURSES, (String) null);

		AppState.sessionCache.clear();
		AppState.activeSession = null;

		AppState.courseCache.clear();
		AppState.feedCache.clear();
		AppState.historyCache.clear();

		// Clear all modules.
		AppState.moduleEntries.clear();
		store.remove(IntentExtras.MODULES);

		AppState.modulesDirty = true;
		store.putString(IntentExtras.HOME_MODULE, (String) null);
		AppState.savePreference(this, IntentExtras.CUSTOM_SETTINGS,
				null);

		if (!HttpUtil.isBlank(AppState.loadPreference(
				this, IntentExtras.USER_LAYOUT))) {
			needsReload = true;
		}

		SharedPreferences prefs = getSharedPreferences(IntentExtras.PREFS_NAME,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		Editor editor = prefs.edit();

		editor.putString(IntentExtras.SAVED_LOGIN, "");
		editor.putString(IntentExtras.SAVED_SESSION, "");
		editor.putString(IntentExtras.USER_LAYOUT, "");

		editor.commit();
	}

	/**
	 * Writes the module list back to storage from MODULES, or from DEFAULT_MODULES when MODULES is
	 * missing. The live INFO and NOTIFICATIONS entries from AppState override the stored copies
	 * under their keys.
	 */
	final void cacheModules() {
		Hashtable<String, ModuleEntry> temp = new Hashtable<String, ModuleEntry>();

		try {
			Hashtable<?, ?> modules = PreferenceStore
					.getInstance().getTable(IntentExtras.MODULES);

			ModuleEntry entry;
			Hashtable<?, ?> oModules = modules;

			if (oModules == null) {
				oModules = PreferenceStore.getInstance().getTable(
						IntentExtras.DEFAULT_MODULES);

				for (Enumeration<?> oEnum = oModules.elements(); oEnum
						.hasMoreElements();) {
					entry = ModuleEntry
							.wrap(new DataObject(
									(Hashtable<?, ?>) oEnum.nextElement()));
					temp.put(entry.getKey(), entry);
				}
			}

			else {
				for (Enumeration<?> oEnum = oModules.elements(); oEnum
						.hasMoreElements();) {
					entry = ModuleEntry
							.wrap(new DataObject(
									(Hashtable<?, ?>) oEnum.nextElement()));
					temp.put(entry.getKey(), entry);
				}
			}

			// Write back all associated module data.
			ModuleEntry homeEntry = AppState.moduleEntries
					.get(Tracker.INFO);
			ModuleEntry notificationsEntry = AppState.moduleEntries
					.get(Tracker.NOTIFICATIONS);

			if (homeEntry != null) {
				temp.put(homeEntry.getKey(), homeEntry);
			}

			if (notificationsEntry != null) {
				temp.put(notificationsEntry.getKey(), notificationsEntry);
			}

			PreferenceStore.getInstance().putTable(IntentExtras.MODULES,
					temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearCookies() {
		// createInstance is called before getInstance and sync, because CookieSyncManager requires
		// it.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Clears the tracking id and session, the config URL and the institution name, then resets the
	 * tracker and theme overrides. Callers that need the institution name must read it before this
	 * call.
	 */
	final void clearTrackingData() {
		PreferenceStore store = null;

		store = PreferenceStore.getInstance();

		// Clear tracking data.
		store.putString(IntentExtras.TRACKING_ID, (String) null);
		store.putString(IntentExtras.CONFIG_URL,
				(String) null);
		store.putString(IntentExtras.INSTITUTION_NAME,
				(String) null);
		store.putString(IntentExtras.TRACKING_SESSION,
				(String) null);
		store.putString("com.dub.app.use", (String) null);
		Tracker.getInstance().reset();
		// clear old themes
		ThemeColors.clearOverrides();

	}

}
