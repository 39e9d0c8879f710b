/*
 * Lists the app's visible modules so the user can pick a default home module. Choosing one, by row
 * or by its compound button, stores the module key in PreferenceStore, returns result 1001 and
 * closes the screen. In sidebar layouts the modules are grouped by category, in
 * AppState.groupNames order, each group led by a header entry. A tablet modal request bumps a
 * shared active count in onCreate, and onDestroy lowers it again under the same condition.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ItemComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class DefaultHomeModuleManagementScreen extends AbstractScreen implements View.OnClickListener, AdapterView.OnItemClickListener{

	private HomeModuleAdapter moduleAdapter = null;

	@Override
	public void onClick(View v) {
		// Tapping the modal background closes the screen, and so does any other view not matched
		// here, including the modal content frame.
		switch(v.getId()) {
		case R.id.tablet_modal_frame:
			super.finish();
			break;
		case R.id.list_item_with_compound_btn_id:
			final ModuleEntry moduleEntry = (ModuleEntry)v.getTag();
			PreferenceStore.getInstance().putString(IntentExtras.defaultHomeModuleByUser, moduleEntry.getKey());
			moduleAdapter.notifyDataSetChanged();
			// Result code 1001 tells the caller that the default module was changed.
			setResult(1001, new Intent());
			finish();
			return; 
		default:
			finish();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.title = "Module Management";
		setContentView(R.layout.screen_module_management);
		// Phones and non-modal requests get a settings back label. Tablet modal requests get a
		// close label plus an active-count increment that onDestroy undoes.
		if(!DeviceUtils.isTablet(this) || !DeviceUtils.isModalRequest(getIntent())){
			setupHeader(getString(R.string.module_management), getString(R.string.settings), this);
		}else{
			DeviceUtils.getInstance().increaseActiveCount();
			setupHeader(getString(R.string.module_management), getString(R.string.close), this);
		}
		ArrayList moduleEntryList = new ArrayList();
		ArrayList moduleListbyGroups = new ArrayList();
		ArrayList moduleListSorted = new ArrayList();
		Set cateList = new HashSet();
		Enumeration modulesEnum = AppState.moduleEntries.elements();
		// The user's choice wins when it is non-blank; otherwise the default from the plist is
		// used.
		String defaultModuleKey = HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser)) 
				? PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist) : PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser);
		boolean byGroup = isSidebarLayout();
		while(modulesEnum.hasMoreElements()){
			ModuleEntry moduleEntry = (ModuleEntry)modulesEnum.nextElement();
			final String catString = moduleEntry.getCategory();
			// A module is kept only if it is visible. The info module is kept only when it is the
			// current default, and notifications are never kept.
			if(moduleEntry.isVisible() && (!moduleEntry.getKey().equalsIgnoreCase(Tracker.INFO) || (defaultModuleKey.equalsIgnoreCase(Tracker.INFO)))
					&& (!moduleEntry.getKey().equalsIgnoreCase(Tracker.NOTIFICATIONS))){				
				if (byGroup){
					// The first module seen in each category is copied as a header entry with an
					// empty title and position 0, placed before that module.
					if (!cateList.contains(catString)){
						final ModuleEntry categoryHeaderItem = ModuleEntry.copyOf(moduleEntry);
						categoryHeaderItem.setString("title", "");
						categoryHeaderItem.setInt("position", 0);
						moduleEntryList.add(categoryHeaderItem);
						cateList.add(catString);
					}
				}
				moduleEntryList.add(ModuleEntry.copyOf(moduleEntry));
			}
		}
		ModuleEntry[]entries = (ModuleEntry[])moduleEntryList.toArray(new ModuleEntry[0]);
		if (byGroup) {
			// Categories are output in AppState.groupNames order and matched
			// case-insensitively. Modules whose category is not listed there are left out. Each
			// category is sorted on its own.
			for (String key : AppState.groupNames) {
				for (ModuleEntry newsItem : entries) 
					if(newsItem.getCategory().equalsIgnoreCase(key)){
						moduleListbyGroups.add(newsItem);
				} //nested forloop.
				if (moduleListbyGroups != null && moduleListbyGroups.size() >0) {
					Collections.sort(moduleListbyGroups,new ItemComparator());
					moduleListSorted.addAll(moduleListbyGroups);
					moduleListbyGroups = new ArrayList();
				}
			}
			entries = (ModuleEntry[])moduleListSorted.toArray(new ModuleEntry[0]);  
		} else Arrays.sort(entries, new ItemComparator());	
		moduleAdapter = new HomeModuleAdapter(this, entries);
		((ListView)findViewById(android.R.id.list)).setAdapter(moduleAdapter);
		// The button row is hidden, and a toast warns about hidden modules.
		findViewById(R.id.module_mgm_btn_container).setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.hidden_msg_warning) , Toast.LENGTH_LONG).show();

		View backgroudFrame = findViewById(R.id.tablet_modal_frame);
		View contentFrame = findViewById(R.id.tablet_modal_content);

		// These frames exist only in the modal tablet layout, hence the null check.
		if(backgroudFrame != null && contentFrame != null){
			backgroudFrame.setOnClickListener(this);
			contentFrame.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Same test as onCreate, so each increment is matched by exactly one decrement.
		if(DeviceUtils.isTablet(this) && DeviceUtils.isModalRequest(getIntent())){
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long arg3) {
		// Same effect as the compound button: the row's tag must be a ModuleEntry, whose key
		// becomes the user's default.
		ModuleEntry moduleEntry = (ModuleEntry)view.getTag();
		PreferenceStore.getInstance().putString(IntentExtras.defaultHomeModuleByUser, moduleEntry.getKey());
		moduleAdapter.notifyDataSetChanged();
		setResult(1001, new Intent());
		finish();
	}

}
