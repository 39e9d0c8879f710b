/*
 * Hosts the tablet directory: onCreate reads the directory module config, fills shared AppState
 * values such as the directory URL, the scope map and the selected scope, and adds one
 * TabletDirectoryFragment under a fixed tag. Later callbacks find that fragment by the same tag
 * and ask it to refresh, and they do nothing when it is absent or not added. Picking a scope from
 * the filter popup stores it in AppState.selectedScope and refreshes the fragment's list.
 * onFailure also updates AppState.myContacts and saves it as JSON in shared preferences after each
 * change.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.DirectoryEntry;
import com.school.app.module.DirectoryModule;
import com.school.app.module.HomeModule;
import com.b.a.recurrence.JsonWriter;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabletDirectoryScreen extends FragmentActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener, ResultListener
{

    /*** Private vars ***/
    public static boolean isPrivate = false;

    // For making the categories saved locally
    public static void saveCategories(Context context, Hashtable categories) {
        // Serializes the whole table to JSON and stores it under one preference key, with a null
        // JSON result stored as the empty string; commit writes synchronously on the calling
        // thread, and MODE_MULTI_PROCESS is the mode for a preferences file shared across
        // processes.
        JsonWriter jw = new JsonWriter();
        String categoriesString = jw.toJson(categories);
        categoriesString = (categoriesString == null) ? "" : categoriesString;
        SharedPreferences sp = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(IntentExtras.directoryMyContacts, categoriesString);
        editor.commit();
    }

    /**** UI related vars ****/
    private ImageView filterButton;

    private String screenTitle;

    /**** UI Management ****/
    /**
     * Show the filter menu
     * 
     * @param anchor
     */
    private void showFilterMenu(View anchor) {
        // A new popup is built on every call and kept in titleBar, so onClick can dismiss it when
        // an item is picked.
        titleBar = new MenuPopup(this);

        List categories = new ArrayList();
        //adding all keys of the hashtable to the list of key set
        for (Map.Entry entry : AppState.scopeKeys.entrySet())
        {
            // Menu items are the display strings, which are the keys of scopeKeys, in Hashtable
            // iteration order rather than config order.
            categories.add((String)entry.getKey());
        }
        String[] menuItems = (String[]) categories.toArray(new String[] {});

        titleBar.setItems(menuItems);
        // The current scope is shown as the selected item.
        titleBar.setSelectedItem(AppState.selectedScope);
        titleBar.showAnchored(anchor);
    }

    /**
     * Acts only while ContentLookup.homeModule is null. It parses the stored config and applies
     * it only when it has a HomeModule node, then records the directory root module if one is
     * found. Any exception is swallowed and directoryRoot stays unchanged.
     */
    public static void loadDirectoryRoot() {
        if (ContentLookup.homeModule == null) {
            ConfigNode config = LoadConfigTask.parseConfig(AppState.getPreference(IntentExtras.configPref));
            if (config != null) {
                try {
                    String homeVC = HomeModule.moduleName;
                    ConfigNode homeConfig = config.getNode(homeVC);
                    if (homeConfig != null) {
                        LoadConfigTask.applyConfig(config);

                        // Explicitly load the directory root view controller if
                        // any
                        ConfigNode directoryRootVC = ContentLookup.findModule(
                                null, DirectoryModule.moduleName, "DatatelDirectoryRootVC");
                        if (directoryRootVC != null) {
                            AppState.directoryRoot = directoryRootVC;
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Add the directory fragment when the activity is done
     */
    private void addDirectoryFragment() {
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        TabletDirectoryFragment directoryScreen = new TabletDirectoryFragment();

        // The tag must match the one used by the lookups in onResult, onMessage, onFailure and
        // refreshFragment.
        transaction.add(R.id.container, directoryScreen, "TabletDirectoryFragmentScreen");

        transaction.commit();
    }
    /**
     * Basic set up for tracking the screen view
     */
    private void initTracking() {
        try {
            // Clears the stored auth password preference each time this runs, before any tracking.
            AppState.setPreference(this, IntentExtras.authPassword, (String) null);
            // Tracking happens only in the sidebar layout and only when a sidebar activity is
            // registered, using the intent's "track" extra.
            if (isSidebarLayout()) {
                if (AppState.sideBarActivity != null) {
                    AppState.sideBarActivity.trackView(getIntent().getStringExtra("track"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(DirectoryEntry item, int privateToUse) {
        try {
            TabletDirectoryFragment detailFrag = (TabletDirectoryFragment)getSupportFragmentManager().findFragmentByTag("TabletDirectoryFragmentScreen");
            if (detailFrag != null && detailFrag.isAdded()) {
                // A non-null item becomes the shared selected contact before the refresh; a null
                // item clears the selection instead.
                if (item != null)
                {
                    AppState.selectedContact = item;
                    detailFrag.refreshDetailsIfSelected(privateToUse);
                }
                else
                    detailFrag.clearSelectionAndRefresh(privateToUse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message, int privateToUse) {
        try {
            TabletDirectoryFragment detailFrag = (TabletDirectoryFragment)getSupportFragmentManager().findFragmentByTag("TabletDirectoryFragmentScreen");
            if (detailFrag != null && detailFrag.isAdded()) {
                // The message text is not used; only the detail refresh runs.
                detailFrag.refreshDetailsIfSelected(privateToUse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(DirectoryEntry item, int privateToUse) {
        try {
            if (item != null) {
                String key = item.getId();
                if (!HttpUtil.isBlank(key)) {
                    // privateToUse 0 stores the item under its id, tagged with the current scope
                    // as its category; 1 removes it; any other value changes nothing. Each change
                    // copies the whole map into a new table and saves it, so the stored JSON
                    // matches AppState.myContacts after that change.
                    if (privateToUse == 0) {
                        item.put("category", AppState.selectedScope);
                        AppState.myContacts.put(key, item);
                        Hashtable categories = new Hashtable();
                        categories.putAll(AppState.myContacts);
                        saveCategories(this,categories);
                    } else if (privateToUse == 1) {
                        AppState.myContacts.remove(key);
                        Hashtable categories = new Hashtable();
                        categories.putAll(AppState.myContacts);
                        saveCategories(this,categories);
                    }
                }
            }
            // as we dont know from where the call has been made
            TabletDirectoryFragment detailFrag = (TabletDirectoryFragment)getSupportFragmentManager().findFragmentByTag("TabletDirectoryFragmentScreen");
            // Runs even when item is null or has a blank id, setting the fragment's selection to
            // 1.
            if (detailFrag != null && detailFrag.isAdded()) {
                detailFrag.setDirectorySelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadContent() {
    }

    @Override
    public void syncIfNeeded() {
        // Syncing only reruns the tracking setup.
        initTracking();
    }
    // Resetting the fragment
    public void refreshFragment() {
        try {
            TabletDirectoryFragment detailFrag = (TabletDirectoryFragment)getSupportFragmentManager().findFragmentByTag("TabletDirectoryFragmentScreen");
            if (detailFrag != null && detailFrag.isAdded()) {
                detailFrag.refreshDirectoryList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Both header navigation ids close the screen.
        case R.id.header_button_left_id:
        case R.id.action_header_navigation_id:
            finish();
            break;
        case R.id.header_refresh_view_id:
            reloadContent();
            break;
        case R.id.header_optional_view_id:
            showFilterMenu(view);
            break;
        case R.id.popup_list_item_id:
            if (titleBar.isShowing()) {
                titleBar.dismiss();
            }
            hideKeyboard();

            // The popup item's tag holds the chosen display string; it becomes the selected scope,
            // and the fragment's list is rebuilt for it.
            String tag = (String) view.getTag();
            AppState.selectedScope = tag;
            // Resetting the adapter
            refreshFragment();
            break;
        }
    }
    /**
     * Initialize the screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_directory);

        Intent intent = getIntent();
        screenTitle = intent.getStringExtra(IntentExtras.bannerTitle);
        // Falls back to the localized directory title when the intent carries no banner title.
        screenTitle = (screenTitle == null) ? getString(R.string.directory) : screenTitle;

        /**** Initialize header ****/
        if (isSidebarLayout()) {
            setHeader(screenTitle, this);
        } else {
            setHeaderWithActions(screenTitle, getString(R.string.home), this);
        }
        setHeaderButtons(false, false, false);
        if (accessibilityEnabled) {
            findViewById(R.id.header_optional_view_id).setContentDescription(getString(R.string.talkback_global_filter_button_string));
        }

        AppState.advisorLabel = getString(R.string.directory_advisor_label);
        AppState.primaryAdvisorLabel = getString(R.string.directory_primary_advisor_label);

        // isPrivate starts from the intent extra and is overridden below when a directory root
        // exists.
        isPrivate = getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
        // The config is read without a null check, so ContentLookup.directoryModule must be set
        // before this screen opens; AppState.directoryUrl becomes the config's url value followed
        // by "/audience/".
        ConfigNode config = ContentLookup.directoryModule.getConfig();

        // Base url of the directory audience
        AppState.directoryUrl = config.getString("url") + "/audience/";

        // Tried only while no root is known; if loading finds none, the root stays null and
        // isPrivate keeps the intent value.
        if (AppState.directoryRoot == null) {
            loadDirectoryRoot();
        }

        // Judging if the module is private
        if (AppState.directoryRoot != null) {
            // Only the exact string "true" marks the module private; a missing flag or any other
            // value clears it, whatever the intent said.
            isPrivate = "true".equals(AppState.directoryRoot.getString("private"));
        }

        // Reset the stored search text and scoping field
        PreferenceStore.getInstance().remove(IntentExtras.directorySearchText);

        PreferenceStore.getInstance().remove(IntentExtras.directorySearchScopingField);

        // Scoping fields come from scopingFields, else from Items; when neither exists the filter
        // button is hidden and an empty array is used below.
        ConfigNode[] scopingFields = config.getNodes("scopingFields");
        if (scopingFields == null) {
            scopingFields = config.getNodes("Items");
            if (scopingFields == null) {
                // Hiding the option buttons
                View exploreOptionButton = findViewById(R.id.header_optional_view_id);
                exploreOptionButton.setVisibility(View.GONE);
            }
        }

        if (scopingFields == null) {
            scopingFields = new ConfigNode[] {};
        }
        // Keyed by display string, so duplicate display strings keep the last key. This method
        // never clears AppState.scopeKeys; it only adds entries.
        for (ConfigNode scopingField : scopingFields) {
            String displayString = scopingField.getString("displayString");
            String key = scopingField.getString("key");
            AppState.scopeKeys.put(displayString, key);
        }

        // Default to the first scoping field
        if (AppState.selectedScope == null) {
            // Set only when no scope was chosen yet, so a scope already in AppState is kept; with
            // no fields it becomes the empty string.
            AppState.selectedScope = scopingFields.length > 0 ? scopingFields[0].getString("displayString") : "";
        }

        int color = ThemeColors.getHeaderIconColor(this);
        LightingColorFilter lighting = new LightingColorFilter(color, 0x00000000);
        filterButton = (ImageView) findViewById(R.id.header_optional_view_id);
        Drawable icon = getResources().getDrawable(R.drawable.ic_action_filter);
        icon.setColorFilter(lighting);
        filterButton.setImageDrawable(icon);

        // The filter button shows only when there are at least two scopes to pick from, so two
        // fields show it and one hides it.
        if (scopingFields.length > 1) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
        filterButton.setOnClickListener(this);

        // On recreation the fragment manager restores the fragment under its tag, so adding it
        // again would create a second copy.
        if (savedInstanceState == null) {
            addDirectoryFragment();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        view.getId();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isSidebarLayout()) {
            // The sidebar layout uses its own left header button id.
            headerIconId = R.id.sidebar_header_button_left_id;
        }

        delaySeconds = 4;
    }
}
