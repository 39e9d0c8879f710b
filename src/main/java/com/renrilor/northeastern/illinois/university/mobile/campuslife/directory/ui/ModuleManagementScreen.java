/*
 * Lists every module except information and notifications in a drag-reorderable list, sorted by
 * ItemComparator. Tapping an entry opens ModuleManagementDetailScreen with its key. The yes button
 * runs saveOrder, which rebuilds AppState.moduleTable in the dragged order, renumbers positions,
 * rebuilds AppState.categories and persists the table. loadModules runs in onResume, so changes
 * saved on the detail screen show up on return. On a tablet in modal mode, beginModal in onCreate
 * is paired with endModal in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ItemComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DraggListView;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class ModuleManagementScreen extends
		AbstractScreen implements View.OnClickListener, AdapterView.OnItemClickListener {


	/**
	 * Created by loadModules; saveOrder and onItemClick read the current order from it.
	 */
	private ModuleManagementAdapter adapter = null;
	

	/**
	 * Rebuilds the table from scratch in adapter order. Information and notifications are re-added
	 * first because the list never contains them, so clearing would otherwise drop them.
	 */
	private void saveOrder()
	{
		ModuleEntry[] orderedModules = adapter.toArray();
	
		// Preserve the information and notification module.
		ModuleEntry infoEntry 			= (ModuleEntry) AppState.moduleTable.get(Tracker.INFO);		
		ModuleEntry notificationsEntry 	= (ModuleEntry) AppState.moduleTable.get(Tracker.NOTIFICATIONS);
		
		AppState.moduleTable.clear();			
		if(infoEntry != null) {
			AppState.moduleTable.put(infoEntry.getKey(), infoEntry);
		}
		
		if(notificationsEntry != null) {
			AppState.moduleTable.put(notificationsEntry.getKey(), notificationsEntry);
		}
		
		
		AppState.categories.clear();
			
		for(int i=0; i<orderedModules.length; i++) {
			
			ModuleEntry entry = orderedModules[i];
			// Positions are 1-based: for the order [Maps, News, Events], the positions become 1, 2
			// and 3.
			entry.setInt("position", i +1);
			
			AppState.moduleTable.put(entry.getKey(), entry);
			
			// Store each distinct category.
			if(!AppState.categories.contains(entry.getCategory())){
				AppState.categories.add(entry.getCategory());
			}
		}

		// Save the module table.
		PreferenceStore.getInstance().setTable(IntentExtras.localIconModules, AppState.moduleTable);
		AppState.modulesChanged = true;		
	}


	private void loadModules()
	{
		Enumeration modules = AppState.moduleTable.elements();
		List<ModuleEntry> workList = new ArrayList<ModuleEntry>();

		while(modules.hasMoreElements()){
			ModuleEntry item = (ModuleEntry)modules.nextElement();
			// Filter out Information and Notifications module entries.
			if(item.getKey().equalsIgnoreCase(Tracker.INFO) || item.getKey().equalsIgnoreCase(Tracker.NOTIFICATIONS)){
			}
			else{
				// Each kept entry is wrapped before being listed.
				workList.add(ModuleEntry.wrap(item));
			}
		}


		// Sort by the position.
		ModuleEntry[] temp = workList.toArray(new ModuleEntry[0]);
		Arrays.sort(temp, new ItemComparator());
		// Arrays.asList returns a fixed-size list backed by the sorted array.
		workList = Arrays.asList(temp);

		// Setup listener for reorder.
		adapter = new ModuleManagementAdapter(this, workList);
		DraggListView dragListView = (DraggListView) findViewById(R.id.dragglist);
		// The drag list and the adapter are given the same list instance.
		dragListView.setInitialList(workList);
		dragListView.setAdapter(adapter);
		dragListView.setOnItemClickListener(this);
		dragListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}



	////////////////////////////////////
	// Android Screen Lifecyle
	////////////////////////////////////

	@Override
	public void onClick(View v)
	{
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
			saveOrder();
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
		this.title = "Module Management";

		// Setup UI
		setContentView(R.layout.screen_list_module_management);


		if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
			DeviceUtils.getInstance().beginModal();
			this.setupHeader(getString(R.string.module_management), getString(R.string.close), this);
		} else {
			this.setupHeader(getString(R.string.module_management), getString(R.string.settings), this);
		}

		((Button)findViewById(R.id.module_mgm_yes_button_id)).setOnClickListener(this);
		((Button)findViewById(R.id.module_mgm_cancel_button_id)).setOnClickListener(this);


		// Show the sort warning.
		Toast toast1 = Toast.makeText(this, getString(R.string.sort_msg_warning), Toast.LENGTH_LONG);

		TextView v = (TextView) toast1.getView().findViewById(android.R.id.message);
		// The gravity is set only when the toast's message view is found.
		if( v != null)
			v.setGravity(Gravity.CENTER);

		toast1.show();


		// Setup Modal Transitions Listeners
		View frame = findViewById(R.id.tablet_modal_frame);
		View content = findViewById(R.id.tablet_modal_content);
		if(frame != null && content != null) {
			frame.setOnClickListener(this);
			content.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Uses the same condition as onCreate, so endModal runs only when beginModal did.
		if(DeviceUtils.isTablet(this) && DeviceUtils.isModal(getIntent())) {
			DeviceUtils.getInstance().endModal();
		}
	}



	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id){
		// The position indexes the adapter, and the key is passed as the "key" extra read by the
		// detail screen's onCreate.
		ModuleEntry gotModule = (ModuleEntry)(adapter.getItem(position));

		Intent i = new Intent(this, ModuleManagementDetailScreen.class);
		i.putExtra("key", gotModule.getKey());
		startActivity(i);	
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Update UI
		loadModules();
	}
}
