/*
 * An activity that hosts directory search: a tabbed pager of result pages, a search bar that can
 * be shown or hidden, a scope filter popup and a saved contacts map. onCreate reads the directory
 * module config to set AppState.directoryUrl, privateDirectory, scopeKeys and selectedScope, then
 * builds the header, the search field and the pager. Every search path funnels into search(),
 * which passes the trimmed, lowercased text to each pager page. As ResultListener, onMessage opens
 * the detail screen, while onFailure adds or removes a contact, writes the map to
 * SharedPreferences as JSON and reruns the search. The static helpers share their state only
 * through AppState and ContentLookup.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.DirectoryEntry;
import com.school.app.module.DirectoryModule;
import com.school.app.module.HomeModule;
import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.OpenItemListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DirectoryScreen extends FragmentActivity implements
		DialogInterface.OnDismissListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener,
		ResultListener
{
	private ViewPager viewPager;
	private SlidingTabLayout slidingTabs;
	private DirectoryPagerAdapter pagerAdapter;
	/**
	 * Default text. onCreate replaces it with the localized search_by string plus a space.
	 */
	private static String searchPrefix = "Search ";
	/**
	 * Static so DirectoryFragment can read it when it starts its first search.
	 */
	public static boolean privateDirectory = false;
	private EditText searchEditText;
	
	/**
	 * Fills AppState.myContacts from preferences only while it is empty, so later calls return the
	 * same map untouched. Each stored value that is non-null becomes a DirectoryEntry under its
	 * key. Null values are skipped.
	 */
	public static Map getScopeCache(Context context)
	{
		if (AppState.myContacts.isEmpty())
		{
			Hashtable table = readSavedScopes(context);
			
			if (table != null)
			{
				for (String by : (Set<String>)table.keySet())
				{
					Hashtable c = (Hashtable)table.get(by);
					if (c != null)
					{
						DirectoryEntry contact = new DirectoryEntry(c);
						AppState.myContacts.put(by, contact);
					}
				}
			}
		}
		
		return AppState.myContacts;
	}
	
	/**
	 * Serializes the table to JSON and stores it under directoryMyContacts in the pushServicePref
	 * file. A null serialization is stored as "", which readSavedScopes reads back as an empty
	 * table. commit() writes synchronously.
	 */
	public static void saveScopes(Context context, Hashtable table)
	{
		JsonWriter astype = new JsonWriter();
		String result = astype.toJson(table);
		
		result = (result == null ? "" : result);
		Context appCtx = context;
		
	    SharedPreferences savePref = appCtx.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
	    SharedPreferences.Editor editor = savePref.edit();
	    editor.putString(IntentExtras.directoryMyContacts, result);
	    editor.commit();
	}
	
	/**
	 * Items are the display strings (keys) of scopeKeys in the map's iteration order. The popup is
	 * kept in titleBar so the popup_list_item click can dismiss it.
	 */
	private void showScopeMenu(View view){
		
		titleBar = new MenuPopup(this);
		List scopeList = new ArrayList();
		Iterator<Map.Entry<String, String>> entries = AppState.scopeKeys.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, String> entry = entries.next();
			scopeList.add(entry.getKey());
		}
        String[] source = (String[]) scopeList.toArray(new String[0]);
		
        titleBar.setItems(source);
		titleBar.setSelectedItem(AppState.selectedScope);
		titleBar.showAnchored(view);
	}
	
	/**
	 * Calls onOpenItem with scope 0 on every page. A page whose own search is still running
	 * ignores the call. The keyboard is hidden only if the loop finishes without an exception.
	 */
	private void search(String text){
		
		try{
			if (pagerAdapter != null)
			{
				for (int i = 0; i < pagerAdapter.getCount(); i ++)
				{
					OpenItemListener fragment = (OpenItemListener)
							pagerAdapter.getItem(i);
					// Each call takes the current AppState.selectedScope and privateDirectory.
					fragment.onOpenItem(AppState.directoryUrl, text.trim().toLowerCase(), AppState.selectedScope, 0, privateDirectory);
				}
				hideKeyboard2();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Never returns null. A missing or blank string, or JSON that does not parse to a Hashtable,
	 * gives an empty table.
	 */
	private static Hashtable readSavedScopes(Context context)
	{
		Hashtable table = null;
		JsonParser astype = new JsonParser();
		Object object = null;
		
		Context appCtx = context;
		SharedPreferences savePref = appCtx.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		
	    String presult = savePref.getString(IntentExtras.directoryMyContacts, null);
	    if (HttpUtil.isBlank(presult) == false)
	    {
	    	object = astype.parse(presult);

	    	if (object instanceof Hashtable)
	    	{
	    		table = (Hashtable)object;
	    	}
	    }
	    
	    if (table == null)
	    {
	    	table = new Hashtable();
	    }
	    
		return table;
	}
	
	/**
	 * False when showAvatar is absent. Otherwise parseBoolean, so only "true" (in any case) gives
	 * true.
	 */
	public static boolean isAvatarShown() 
	{
		return ContentLookup.directoryModule.getConfig().getString("showAvatar") == null ? false 
				: Boolean.parseBoolean(ContentLookup.directoryModule.getConfig().getString("showAvatar"));
	}
	/**
	 * Does nothing once homeModule is set. Any parsing or module error is ignored. directoryRoot
	 * changes only when a directory module is found.
	 */
	public static void loadDirectoryRoot()
	{
		if (ContentLookup.homeModule == null)
		{
			ConfigNode newRoot = LoadConfigTask.parseConfig(AppState.get(IntentExtras.configPref));
			if (newRoot != null)
			{
				try
				{
					if (newRoot.getChild(HomeModule.moduleName) != null)
					{
						// Modules are initialized from the freshly parsed config before the
						// lookup, so findModule searches the new modules.
						LoadConfigTask.initModules(newRoot);
						ConfigNode directoryRoot = ContentLookup.findModule(null, DirectoryModule.moduleName, "DatatelDirectoryRootVC");
						if (directoryRoot != null)
							AppState.directoryRoot = directoryRoot;
					}
				}
				catch (Exception e){}
			}
		}
	}
	/**
	 * Fills scopeKeys from the directory module's scopingFields children, falling back to Items,
	 * and fills selectedScope only if it is unset. Returns the first display string, or "" when
	 * there are none. Returns null if an exception occurs first.
	 */
	public static String loadScopingFields()
	{
        String firstScope = null;
		
		try
		{
			ConfigNode root = ContentLookup.directoryModule.getConfig();

			if (AppState.directoryRoot == null)
			{
				loadDirectoryRoot();
			}
			ConfigNode[] mediaNodes = root.getChildren("scopingFields");
			if (mediaNodes == null)
			{
				mediaNodes = root.getChildren("Items");
			}
			ConfigNode[] scopes = (mediaNodes != null ? mediaNodes : new ConfigNode[0]);
			
			for (ConfigNode scopeInfo : scopes)
			{
				String title = scopeInfo.getString("displayString");
				String key = scopeInfo.getString("key");
				
				// A duplicate display string overwrites the earlier key.
				AppState.scopeKeys.put(title, key);
			}
			
			firstScope = (scopes.length > 0 ? scopes[0].getString("displayString") : "");
			if (AppState.selectedScope == null)
			{
				AppState.selectedScope = firstScope;
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return firstScope;
	}

	/**
	 * Hiding clears the text, hides the keyboard, reruns an empty search to reset the pages and
	 * re-enables the third header button. Showing disables all header buttons, refills any saved
	 * search text and forces the soft keyboard open.
	 */
	private void toggleSearchBar()
    {
		View searchBar = findViewById(R.id.directory_search_container_id);
		EditText et = (EditText) findViewById(R.id.directory_search_id);
		if (searchBar.getVisibility() == View.VISIBLE)
		{
			searchBar.setVisibility(View.GONE);
	        et.getText().clear();
		    hideKeyboard();
		    search("");
		    setHeaderButtons(false, false, true);
		}
		else
		{
			String searchText = PreferenceStore.getInstance().get(IntentExtras.directorySearchText);
			searchBar.setVisibility(View.VISIBLE);
			
	        // disable all the toolbar buttons
			setHeaderButtons(false, false, false);
			
			if(!HttpUtil.isBlank(searchText)){
				et.setText(searchText);
			}
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
    }
	
	/**
	 * Clears the stored authPassword first. With a sidebar layout and a live sideBarActivity, that
	 * activity is told of the "track" extra. Otherwise this intent is left in
	 * HomeScreen.pendingIntent and the activity finishes.
	 */
	private void finishWithTrack()
	{
		try
		{
			AppState.setPreference(this, IntentExtras.authPassword, (String) null);

			if (isSidebarLayout() && AppState.sideBarActivity != null)
			{
				AppState.sideBarActivity.onTrackDestroyed(getIntent().getStringExtra("track"));
			}
			else
			{
                HomeScreen.pendingIntent = getIntent();
                finish();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	@Override
	public void onResult(DirectoryEntry resultContact, int action)
	{
		
	}
	
	/**
	 * Opens the detail screen only when AppState.selectedContact is set. The passed data becomes
	 * the banner title.
	 */
	@Override
	public void onMessage(String directoryItemData, int action)
	{
		try{
			if(AppState.selectedContact != null)
			{
				Intent intent = new Intent(this, DirectoryDetailScreen.class);
				intent.putExtra(IntentExtras.bannerTitle, directoryItemData);
				if(isAvatarShown()){
					intent.putExtra(IntentExtras.iconId, R.drawable.avatar);
				}
				
				intent.putExtra(IntentExtras.directoryAddContactOption, true);
				intent.putExtra(IntentExtras.classDisplayDetails, IntentExtras.contactDetail);
				startActivity(intent);
				Tracker.getInstance().track(Tracker.DIRECTORY_DETAILS);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Action 0 stores the contact with its category set to the current scope. Action 1 removes it.
	 * Any other action, or a contact with a blank key, changes nothing. After any change, the
	 * whole map is copied into a Hashtable and saved. The search is then rerun in every case.
	 */
	@Override
	public void onFailure(DirectoryEntry contact, int action)
	{
		try
		{
			if(contact != null && HttpUtil.isBlank(contact.getKey()) == false)
			{
				String by = contact.getKey();
				
				if(action == 0)
				{
					contact.setValue("category", AppState.selectedScope);
					AppState.myContacts.put(by, contact);
					
					Hashtable table = new Hashtable();
					table.putAll(AppState.myContacts);
					saveScopes(this, table);
				}
				else if (action == 1)
				{
					AppState.myContacts.remove(by);
					
					Hashtable table = new Hashtable();
					table.putAll(AppState.myContacts);
					saveScopes(this, table);
				}
			}
			 
			// Reruns the search with whatever text is in the field, so the pages reflect the
			// change.
			EditText et = (EditText) this.findViewById(R.id.directory_search_id);
			String text = et.getText().toString();
			if(!HttpUtil.isBlank(text)){
				search(text.trim().toLowerCase());
			}
			else{
				search("");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the sliding tabs' window token, so it depends on onCreate having assigned slidingTabs.
	 */
	public void hideKeyboard2()
	{
		try
		{
			Activity activity = DirectoryScreen.this;
			
			// hide soft input keyboard
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
		            Context.INPUT_METHOD_SERVICE);
	
			if(inputManager != null)
			{
				inputManager.hideSoftInputFromWindow(slidingTabs.getWindowToken(), 0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void syncIfNeeded()
	{
		// Leaves the screen through finishWithTrack, which also clears the stored password.
		finishWithTrack();
	}
	
	@Override
	public void onBackPressed()
	{
		hideKeyboard();
		
		finish();
	}

	@Override
	public void onClick(View view)
	{
        // Header and popup clicks arrive here. The popup item's tag carries the chosen scope's
        // display string.
        int id = view.getId();
        switch (id)
        {
        	case R.id.action_header_navigation_id:
        	case R.id.header_button_left_id:
        	{
    			hideKeyboard();

        	    finish();
    			break;
        	}
        	case R.id.header_optional_view_id:
        	{
				showScopeMenu(view);
        		break;
        	}
        	case R.id.popup_list_item_id:
    		{
    			if(titleBar.isShowing()){
    				titleBar.dismiss();
    			}
    	        hideKeyboard();
    			// Changing the scope updates the hint and reruns the current text under the new
    			// scope.
    			AppState.selectedScope = (String)view.getTag();
    			// Unlike onCreate, this hint keeps the scope name's case.
    			searchEditText.setHint(AppState.scopeKeys.size() > 0 
    					? searchPrefix + AppState.selectedScope
    					: searchPrefix + getString(R.string.name_by));
    			EditText et = (EditText) findViewById(R.id.directory_search_id);
    			search(et.getText().toString().trim().toLowerCase());
    			break;
    		}
        	case R.id.header_search_view_id:
        	{
        		toggleSearchBar();
        		break;
        	}
			case R.id.directory_cancel_search_button:
			{
				searchEditText.getText().clear();
				// Clears the saved text so reopening the bar does not refill it. Since cancel is
				// only reachable while the bar is shown, the toggle hides it.
				PreferenceStore.getInstance().set(IntentExtras.directorySearchText, "");
				toggleSearchBar();
				
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must be set before the hint is built further down.
		searchPrefix = getString(R.string.search_by) + " ";
		// Must precede setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_tabs_directory);

		Intent intent = getIntent();
		String title = intent.getStringExtra(IntentExtras.bannerTitle);
		title = (title == null ? getString(R.string.directory) : title);
		
		if (isSidebarLayout())
		{
	        setHeader(title, this);
		}
		else
		{
	        setHeaderWithActions(title, getString(R.string.home), this);
		}

        setHeaderButtons(false, false, true);
        
        if (accessibilityEnabled)
        {
        	findViewById(R.id.header_optional_view_id).setContentDescription(getString(R.string.talkback_global_filter_button_string) + " " + getString(R.string.talkback_global_open_string));
        	findViewById(R.id.directory_cancel_search_button).setContentDescription(getString(R.string.talkback_cancel_search_button_string));
        }
        
        AppState.advisorLabel = getString(R.string.directory_advisor_label);
        AppState.primaryAdvisorLabel = getString(R.string.directory_primary_advisor_label);

        privateDirectory = intent.getBooleanExtra(IntentExtras.modulePrivate, false);        
        
	    ConfigNode root = ContentLookup.directoryModule.getConfig();
        // Base URL that the fragments pass to their searches.
        AppState.directoryUrl = root.getString("url") + "/audience/";
        
        if (AppState.directoryRoot == null)
        {
        	loadDirectoryRoot();
        }
        // When a directory root config is available, its "private" value overrides the intent
        // extra. Only the exact string "true" counts.
        if (AppState.directoryRoot != null)
        {
        	privateDirectory = "true".equals(AppState.directoryRoot.getString("private"));
        	
        }
        
		String query = PreferenceStore.getInstance().get(IntentExtras.directorySearchText);
		PreferenceStore.getInstance().get(IntentExtras.directorySearchScopingField);
        
		// Same scopingFields-then-Items fallback as loadScopingFields.
		ConfigNode[] mediaNodes = root.getChildren("scopingFields");
		if (mediaNodes == null)
		{
			mediaNodes = root.getChildren("Items");
			if (mediaNodes == null)
			{
				findViewById(R.id.header_optional_view_id).setVisibility(View.GONE);
			}
		}
		
		ConfigNode[] scopes = (mediaNodes != null ? mediaNodes : new ConfigNode[0]);
						
				
		for (ConfigNode scopeInfo : scopes)
		{
			String s = scopeInfo.getString("displayString");
			String x = scopeInfo.getString("key");
			
			AppState.scopeKeys.put(s, x);
		}
		
		if ( AppState.selectedScope == null )
		{
			// Defaults to the first display string, or "" with no scopes, so the lowercasing in
			// the hint below never sees null.
			AppState.selectedScope = (scopes.length > 0 ? scopes[0].getString("displayString") : "");
		}
		int color = ThemeColors.getSecondaryActionBarOverflowColor(this);
		LightingColorFilter lcf = new LightingColorFilter( color, 0);
		ImageView iv = (ImageView) findViewById(R.id.header_optional_view_id);
		Drawable filterIcon = getResources().getDrawable(R.drawable.ic_action_filter);
		filterIcon.setColorFilter(lcf);
		iv.setImageDrawable(filterIcon);
		// The filter button appears only when there are at least two scopes to choose from.
		if (scopes.length > 1) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
		
		iv.setOnClickListener(this);
		
		
		LightingColorFilter filter = new LightingColorFilter( getResources().getColor(android.R.color.black), 0);
		iv = (ImageView) findViewById(R.id.directory_cancel_search_button);
		Drawable clearIcon = getResources().getDrawable(R.drawable.ic_action_clear);
		clearIcon.setColorFilter(filter);
		iv.setImageDrawable(clearIcon);
		
		iv.setOnClickListener(this);
		searchEditText = (EditText)findViewById(R.id.directory_search_id); 
		searchEditText.setHint(scopes.length > 0 
				? searchPrefix + AppState.selectedScope.toLowerCase() 
				: searchPrefix + getString(R.string.name_by));
		searchEditText.setOnEditorActionListener(this);
		// Restores the last saved search text into the field.
		if(!HttpUtil.isBlank(query)){
			searchEditText.setText(query);
		}
		
		pagerAdapter = new DirectoryPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		slidingTabs = (SlidingTabLayout)findViewById(R.id.sliding_tabs);
		slidingTabs.setTextColor(color);
		slidingTabs.setDistributeEvenly(true);
		slidingTabs.setBackgroundDrawable(BackgroundLayout.getCornerBackground(this));
		slidingTabs.setCustomTabColorizer(new ColumnCountProvider(this, color));
		slidingTabs.setViewPager(viewPager);
		
		// One-shot request: cleared after use so later openings start on the first tab.
		if (AppState.openSecondTab)
		{
			viewPager.setCurrentItem(1);
			AppState.openSecondTab = false;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Only the non-sidebar layout closes the screen when a dialog is dismissed.
		if (!isSidebarLayout())
		{
			finish();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean result = false;
		
		// 100 is the custom IME action id of the search field
		if(actionId == 100 || actionId == EditorInfo.IME_ACTION_SEARCH){
            EditText et = (EditText) findViewById(R.id.directory_search_id);
            String text = et.getText().toString();
            // Blank input resets the hint, clears the saved text and runs an empty search.
            if(!HttpUtil.isBlank(text)){
            	search(text.trim().toLowerCase());
            }
            else{
            	searchEditText.setHint(!HttpUtil.isBlank(AppState.selectedScope) ? searchPrefix + AppState.selectedScope : searchPrefix + getString(R.string.name_by));
            	PreferenceStore.getInstance().set(IntentExtras.directorySearchText, "");
            	search("");
            }
            // Returning true consumes the search action, so the IME does not handle it further.
            result = true;
        }
		
		return result;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		view.getId();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// One-shot flag set elsewhere: it is cleared before the rerun, so each request refreshes
		// once.
		if (AppState.refreshDirectory)
		{
			AppState.refreshDirectory = false;
			
			EditText et = (EditText) this.findViewById(R.id.directory_search_id);
			String text = et.getText().toString();
			if(!HttpUtil.isBlank(text)){
				search(text.trim().toLowerCase());
			}
			else{
				search("");
			}
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if (isSidebarLayout())
		{
			// In the sidebar layout, the sidebar's left header button replaces the default header
			// icon.
			headerIconId = R.id.sidebar_header_button_left_id;
		}
		delaySeconds = 4;
	}
	
}
