/*
 * Shows the settings of one module, looked up by the "key" extra in AppState.moduleTable. It
 * offers a visibility toggle and, for the events, news, sports, video and numbered RSS modules, a
 * list of that module's visible feeds. onCreate resolves the module and wires the header, toggle
 * and buttons, and onStart builds the feed list. The yes button runs saveModuleSettings, which
 * writes the module back into the table, persists the table and sets AppState.modulesChanged
 * before closing; the other close paths save nothing. On a tablet in modal mode, beginModal in
 * onCreate is paired with endModal in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.RssFeedModuleInstance;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.DataNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ModuleManagementDetailScreen extends
		AbstractScreen implements View.OnClickListener {

	/**
	 * Resolved once in onCreate; loadFeeds and saveModuleSettings change this same object, which
	 * is then stored back under its key.
	 */
	ModuleEntry module = null;


	/**
	 * Keeps only Items children whose "visible" attribute is exactly "true" and hands them to
	 * ModuleListAdapter. A visible feed whose title has a blank or missing entry in the module's
	 * feed table is marked enabled, so new feeds start on; for example, with feeds {A: ""}, a
	 * visible item A becomes enabled, while an item B with visible="false" is skipped.
	 */
	private void loadFeeds(ConfigNode feedsNode){
		final Hashtable<String, String> feedsList = module.getFeeds();
		final List<ConfigNode> items = new ArrayList<ConfigNode>();

		// A null node, or one with no Items children, leaves the list empty, but the feeds label
		// is still shown.
		ConfigNode[] mod = feedsNode == null ? null : feedsNode.getChildNodes("Items");

		if(mod != null && mod.length > 0){
			for (ConfigNode entry : mod) {
				if("true".equals(entry.getAttribute("visible"))){
					items.add(entry);
					final String title = entry.getAttribute("title");
					if(HttpUtil.isBlank(feedsList.get(title))){
						module.setFeedEnabled(title, true);
					}
				}
			}
		}

		final ListView listView = ((ListView)findViewById(R.id.feedlist));
		listView.setAdapter(new ModuleListAdapter(ModuleManagementDetailScreen.this,items));

		findViewById(R.id.lblFeeds).setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the version node of the first entry in ContentLookup.rssFeedItems whose name equals
	 * feedName ignoring case, or null when the list is empty or nothing matches.
	 */
	private ConfigNode parseDate(String feedName){
		if(ContentLookup.rssFeedItems.isEmpty()){
			return null;
		}
		for(RssFeedModuleInstance item : ContentLookup.rssFeedItems){
			if(item.getName().equalsIgnoreCase(feedName)){
				return item.getVersionNode();
			}
		}
		return null;
	}


	/**
	 * The module is also hidden when all of its feeds are switched off and it is not the default
	 * home module.
	 */
	private void saveModuleSettings(){

		// Check to see if all feeds have been disabled.
		if (!module.getFeeds().isEmpty() && !module.getFeeds().containsValue("true")){
			// The module is hidden only when its feed table is non-empty and no feed is "true";
			// for example {A: "false", B: "false"} hides it unless it is the default home module.
			// An empty feed table never hides it here.
			if (!isModuleSelected()){
				module.setVisible(false);
			}
		}		

		// Save the module back into the table.
		AppState.moduleTable.put(module.getKey(), module);
		// The whole table is persisted under localIconModules, not just this module.
		PreferenceStore.getInstance().setTable(IntentExtras.localIconModules, AppState.moduleTable);
		AppState.modulesChanged = true;


	}

	
	/**
	 * See if the module is the default.
	 */
	private boolean isModuleSelected(){
		// A non-blank user-chosen default takes precedence over the plist default.
		String gotDefault = null;

		if(!HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser))){
			gotDefault = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser);
		}else{
			gotDefault = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
		}

		// The match ignores case: with a blank user default, a plist default of "news" and a
		// module key of "News", this returns true.
		if(HttpUtil.isBlank(gotDefault)){
			return false;
		}else if(!gotDefault.equalsIgnoreCase(module.getKey())){
			return false;
		}else{
			return true;
		}
	}


	////////////////////////////////////
	// Android Screen Lifecyle
	////////////////////////////////////

	@Override
	public void onClick(View v)
	{
		// Only the yes button saves; the header, cancel and modal-frame clicks close without
		// writing anything.
		switch(v.getId())
		{
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
		case R.id.module_mgm_cancel_button_id:
			finish();
			break;
		case R.id.tablet_modal_frame:
			super.finish();
			break;
		case R.id.module_mgm_yes_button_id:
			saveModuleSettings();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.title = "Module Management Detail";

		// Setup UI
		setContentView(R.layout.screen_module_magement_detail);
		// Set by ModuleManagementScreen.onItemClick from the tapped entry's key.
		String key = getIntent().getStringExtra("key");
		
		
		module = ModuleEntry.wrap((DataNode)AppState.moduleTable.get(key));

		// Falls back to scanning the table's values for a key that matches ignoring case.
		if(module == null){
			Enumeration modules = AppState.moduleTable.elements();
			while(modules.hasMoreElements()){

				ModuleEntry item = (ModuleEntry)modules.nextElement();
				if(item.getKey().equalsIgnoreCase(key)){
					module = item;
					break;
				}
			}
		}

		// An unknown key closes the screen before any header or view setup.
		if(module == null){
			// finish() only requests closing, so onCreate returns straight after it.
			finish();
			return;
		}

		if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
			DeviceUtils.getInstance().beginModal();
			this.setupHeader(module.getTitle(), getString(R.string.close), this);
		} else {
			this.setupHeader(module.getTitle(), getString(R.string.settings), this);
		}

		// Setup Button
		ToggleButton toggleButton = (ToggleButton)findViewById(R.id.hideShowModuleTogglebtn);

		// Reflect the module's visibility in the toggle.
		boolean selected = module == null ? false : module.isVisible();		
		if(selected){
			toggleButton.setChecked(true);
		}else{
			toggleButton.setChecked(false);
		}
		
		// Check to see if the toggle should actually enabled.
		if(isModuleSelected()){
			toggleButton.setEnabled(false);
		}else{
			toggleButton.setEnabled(true);
		}
		
		toggleButton.setOnClickListener(new ScreenToggleListener(this, toggleButton));		

		((Button)findViewById(R.id.module_mgm_yes_button_id)).setOnClickListener(this);
		((Button)findViewById(R.id.module_mgm_cancel_button_id)).setOnClickListener(this);

		// Setup Modal Transitions Listeners
		View frame = findViewById(R.id.tablet_modal_frame);
		View content = findViewById(R.id.tablet_modal_content);
		// Frame and content exist only in some layouts, and both are required. Content gets a
		// listener too, so taps inside it are handled there and fall to the default case instead
		// of reaching the frame.
		if(frame != null && content != null) {
			frame.setOnClickListener(this);
			content.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Tests module as well as the device and intent, because onCreate finishes before
		// beginModal when no module is found.
		if(module != null && DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
			// Pairs with beginModal in onCreate, which runs under the same tablet-and-modal
			// condition once a module is found.
			DeviceUtils.getInstance().endModal();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Update UI

		if(module.getKey().equals(Tracker.EVENTS_LIST)){
			loadFeeds(ContentLookup.eventsModule.getConfigNode());
		}else if(module.getKey().equals(Tracker.NEWS_LIST)){
			loadFeeds(ContentLookup.newsModule.getConfigNode());
		}else if(module.getKey().equals(Tracker.SPORTS_LIST)){
			loadFeeds(ContentLookup.sportsNewsModule.getConfigNode());
		}else if(module.getKey().equals(Tracker.VIDEO_LIST)){
			loadFeeds(ContentLookup.videosModule.getConfigNode());
		}else if(module.getKey().equals(Tracker.RSS_FEED_LIST + "1")){
			ConfigNode node = parseDate(RssFeedModuleInstance.moduleName + "1");

			loadFeeds(node);
		}else if(module.getKey().equals(Tracker.RSS_FEED_LIST + "2")){
			ConfigNode node = parseDate(RssFeedModuleInstance.moduleName + "2");

			loadFeeds(node);
		}else if(module.getKey().equals(Tracker.RSS_FEED_LIST + "3")){
			ConfigNode node = parseDate(RssFeedModuleInstance.moduleName + "3");

			loadFeeds(node);
		}else if(module.getKey().equals(Tracker.RSS_FEED_LIST + "4")){
			ConfigNode node = parseDate(RssFeedModuleInstance.moduleName + "4");


			loadFeeds(node);
		}else if(module.getKey().equals(Tracker.RSS_FEED_LIST + "5")){
			ConfigNode node = parseDate(RssFeedModuleInstance.moduleName + "5");

			loadFeeds(node);
		}
	}
}
