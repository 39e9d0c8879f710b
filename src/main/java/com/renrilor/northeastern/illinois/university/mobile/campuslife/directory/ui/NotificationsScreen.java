/*
 * Lists notifications in a NotificationActionFragment, opens NotificationDetailScreen for a tapped
 * or push-targeted item, and provides static helpers for read-state tables kept in shared
 * preferences. Those helpers share AppState.notificationMap and filteredNotificationMap as
 * in-memory caches. loadTable parses the stored JSON, loadCaches and getReadMap fill a cache only
 * while it is empty, and the counters treat a unique id found in the read map as read. onCreate
 * reads push extras and config, and onStart reloads the fragment and may start
 * NotificationMapTask. In sidebar layout, startActivity and finish are redirected so the sidebar
 * host keeps control.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.school.app.module.CoursesModule;
import com.school.app.module.HomeModule;
import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.NotificationActionFragment;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ResultCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.platform.core.model.AnalyticsSettings;

import java.util.Hashtable;
import java.util.Map;

public class NotificationsScreen extends FragmentActivity implements View.OnClickListener, ResultCallback {
    /**
     * Filled from the push course id extra; a non-blank value makes onCreate read course config
     * and onStart run NotificationMapTask.
     */
    private String sourceId;
    private String sourceName;
    /**
     * Unique id of the notification a push targets; passed to fragment reloads and cleared by
     * search once the lookup has run.
     */
    private String filterKey;
    /**
     * True only when the launch intent's flags are exactly NEW_TASK plus CLEAR_TASK; back
     * navigation then restarts HomeScreen instead of just closing.
     */
    private boolean launchedFromHome = false;
    /**
     * url and privateFlag are set in onCreate from config and handed to NotificationMapTask in
     * onStart.
     */
    private String url;
    private boolean announcementsVisible = false;
    private boolean privateFlag = false;

    // build the JSON fragment passed to the tracker for notification detail events
    private String buildReadJson(NotificationItem item, boolean directOpen) {
        // Stays null if anything below throws, so the tracker can receive null.
        String readJson = null;
        try {
            String readTime = AppState.getStoredValue(this, item.getUniqueId());
            String readTimeStr = "";
            // A blank stored read time leaves ReadTime as an empty string rather than a
            // /Date(...)/ value.
            if (!HttpUtil.isBlank(readTime)) {
                readTimeStr = "/Date("+ readTime+")/";
            }
            // The fragment begins with a closing quote and leaves the last value unclosed, so it
            // only forms JSON once placed inside surrounding quotes; e.g. uid 42, action view,
            // directOpen true and no read time give
            // ","UniqueId":"42","Action":"view","DirectOpen":"true","ReadTime":".
            readJson = "\",\"UniqueId\":\""+item.getUniqueId()+
                    "\",\"Action\":\""+item.getAction()+
                    "\",\"DirectOpen\":\""+directOpen+
                    "\",\"ReadTime\":\""+readTimeStr;
        }
        catch (Exception e) {
            e.printStackTrace ();
        }
        return readJson;
    }
    
    /**
     * Any type other than filteredMapNotification (case-insensitive) reads the plain
     * mapNotification key. A missing or blank string, or JSON that is not an object, yields an
     * empty table, so the result is never null.
     */
    private static Hashtable loadTable(Context context, String type) {
        Hashtable map = null;
        JsonParser parser = new JsonParser();
        SharedPreferences pref = context.getSharedPreferences(IntentExtras.pushServicePref, 
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if (type.equalsIgnoreCase(IntentExtras.filteredMapNotification)) {
            String data = pref.getString(IntentExtras.filteredMapNotification, null);
            if (!HttpUtil.isBlank(data)) {
                Object obj = parser.parse(data);
                if (obj instanceof Hashtable) {
                    map = (Hashtable)obj;
                }
            }
        }
        else {
            String data = pref.getString(IntentExtras.mapNotification, null);
            if (!HttpUtil.isBlank(data)) {
                Object obj = parser.parse(data);
                if (obj instanceof Hashtable) {
                    map = (Hashtable)obj;
                }
            }
        }
        if (map == null) {
            map = new Hashtable();
        }
        return map;
    }
    
    /**
     * Each cache is reloaded only when empty, so an emptied in-memory table is read again from
     * preferences on the next call.
     */
    public static void loadCaches(Context context) {
        if (AppState.notificationMap.isEmpty())
            AppState.notificationMap = loadTable(context, IntentExtras.mapNotification);
        if (AppState.filteredNotificationMap.isEmpty())
            AppState.filteredNotificationMap = loadTable(context, IntentExtras.filteredMapNotification);
    }

    /**
     * A null serialization is stored as an empty string, which loadTable reads back as blank and
     * turns into an empty table; commit writes synchronously.
     */
    public static void saveTable(Context context, String type, Hashtable map) {
        JsonWriter writer = new JsonWriter();
        String writeData = writer.toJson(map);
        if (writeData == null) {
            writeData = "";
        }
        SharedPreferences pref = context.getSharedPreferences(IntentExtras.pushServicePref, 
            Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if (type.equalsIgnoreCase(IntentExtras.filteredMapNotification)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(IntentExtras.filteredMapNotification, writeData);
            editor.commit();
        }
        else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(IntentExtras.mapNotification, writeData);
            editor.commit();
        }
    }
    
    /**
     * Only the unfiltered map is loaded here; the filtered cache is left untouched.
     */
    public static Map getReadMap(Context context) {
        if (AppState.notificationMap.isEmpty())
            AppState.notificationMap = loadTable(context, IntentExtras.mapNotification);
        return AppState.notificationMap;
    }
    
    /**
     * Returns 0 when the notification list is null. With an empty read map every entry counts,
     * including blank-id ones; otherwise only non-blank ids missing from the map count, and
     * counting stops at the first null entry. E.g. ids a, b, c with map {a} give 2; with an empty
     * map they give 3.
     */
    public static int countUnread(Context context) {
        int count = 0;
        if (AppState.notifications != null) {
            loadCaches(context);
            Map filter = AppState.notificationMap;
            if (filter.size() != 0) {
                NotificationItem notification;
                for (int i = 0; i < AppState.notifications.size(); ++i) {
                    notification = AppState.notifications.get(i);
                    if (notification == null)
                        break;
                    String uid = notification.getUniqueId();
                    if (!HttpUtil.isBlank(uid)) {
                        if (!filter.containsKey(uid)) {
                            ++count;
                        }
                    }
                }
            }
            else {
                return AppState.notifications.size();
            }
        }
        return count;
    }
    
    /**
     * Same rule as countUnread, applied to announcements keyed by their uniqueKey field: an empty
     * read map makes every announcement unread.
     */
    public static int countUnreadItems(Context context) {
        int count = 0;
        if (AppState.announcements != null) {
            Map filter = getReadMap(context);
            if (filter.size() == 0) {
                return AppState.announcements.size();
            }
            for (FeedEntry item : AppState.announcements) {
                String key = item.getField(IntentExtras.uniqueKey);
                if (!HttpUtil.isBlank(key)) {
                    if (!filter.containsKey(key)) {
                        ++count;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Runs only while the home module is unset. It rebuilds config from the stored preference, and
     * only if that config has a home module child is it applied and the courses module looked up.
     * Any exception is swallowed and leaves coursesModule unchanged.
     */
    public static void loadSession() {
        if (ContentLookup.homeModule == null) {
            ConfigNode config = LoadConfigTask.parseConfig(AppState.readPreference(IntentExtras.configPref));
            if (config != null) {
                try {
                    ConfigNode homepage = config.getChild(HomeModule.moduleName);
                    if (homepage != null) {
                        LoadConfigTask.applyConfig(config);
                        ConfigNode module = ContentLookup.findModule(null, CoursesModule.moduleName, CoursesModule.rootVcName);
                        if (module != null) {
                            AppState.coursesModule = module;
                        }
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Same config rebuild as loadSession, but it copies the info module's organization into
     * preferences and analytics and then loads theme colors; failures are only printed.
     */
    private void loadOrganization() {
        if (ContentLookup.homeModule == null) {
            ConfigNode config = LoadConfigTask.parseConfig(AppState.readPreference(IntentExtras.configPref));
            if (config != null) {
                try {
                    ConfigNode homepage = config.getChild(HomeModule.moduleName);
                    if (homepage != null) {
                        LoadConfigTask.applyConfig(config);
                        if (ContentLookup.infoModule.getConfig() != null) {
                            String organization = ContentLookup.infoModule.getConfig().getString("organization");
                            AppState.savePreference(IntentExtras.infoOrganization, organization);
                            AnalyticsSettings.getInstance().setOrganization(organization);
                        }
                        ThemeColors.loadColors(this);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        }
    }

    @Override
    public void onResultSelected(NotificationItem item, Integer idx) {
        // The index is stored before the detail screen starts, since that screen reads the
        // selection from AppState.
        AppState.selectedNotificationIndex = idx;
        
        if (item != null) {
            String uniqueId = item.getUniqueId();
            if (!HttpUtil.isBlank(uniqueId)) {
                // detailRequested is raised only for items with a non-blank unique id.
                AppState.detailRequested = true;
            }
        }
        
        Intent intent = new Intent(this, NotificationDetailScreen.class);
        String bannerTitle = "";
        intent.putExtra(IntentExtras.bannerTitle, bannerTitle);
        // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen on the stack instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // super.startActivity skips this class's override, so the detail screen opens directly
        // even in sidebar layout.
        super.startActivity(intent);
        
        // tracker: notification detail selected
        Tracker.getInstance().track(Tracker.NOTIFICATIONS_DETAIL, buildReadJson(item, false));
    }
    
    @Override
    public void search(String filterKey) {
        NotificationItem notification = null;
        NotificationItem[] notifications = 
            AppState.notifications.toArray(new NotificationItem[0]);
        // Case-insensitive linear match on unique id; the first hit's position in the snapshot
        // becomes the selected index. A null key matches nothing, so no detail opens.
        for (int i = 0; i < notifications.length; ++i) {
            NotificationItem item = notifications[i];
            String uniqueId = item.getUniqueId();
            if (!HttpUtil.isBlank(uniqueId)) {
                if (uniqueId.equalsIgnoreCase(filterKey)) {
                    notification = item;
                    AppState.selectedNotificationIndex = i;
                    break;
                }
            }
        }
        
        if (notification != null) {
            String uniqueId = notification.getUniqueId();
            if (!HttpUtil.isBlank(uniqueId)) {
                AppState.storeTimestampedValue(this, uniqueId, uniqueId);
                AppState.detailRequested = true;
            }
            
            Intent intent = new Intent(this, NotificationDetailScreen.class);
            String bannerTitle = "";
            intent.putExtra(IntentExtras.bannerTitle, bannerTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            super.startActivity(intent);
            
            // tracker: notification detail opened directly
            Tracker.getInstance().track(Tracker.NOTIFICATIONS_DETAIL, buildReadJson(notification, true));
        }
        
        // The field is cleared whether or not a match was found, so later onStart reloads no
        // longer filter by the push key.
        this.filterKey = null;
    }
    
    public void refreshNotifications() {
        // The shared list is cleared first so the forced reload fills it from scratch instead of
        // adding to stale entries.
        AppState.notifications.clear();
        
        NotificationActionFragment fragment = (NotificationActionFragment)
            getSupportFragmentManager().findFragmentById(R.id.notification_action_fragment_id);
        if (fragment != null) {
            fragment.reload(true, filterKey);
        }
    }
    
    @Override
    public void finish() {
        // In sidebar layout finish does nothing, keeping this screen inside the sidebar host.
        if (!isSidebarLayout()) {
            super.finish();
        }
    }
    
    /**
     * Calls super.finish directly, bypassing the overridden finish, so back closes the screen even
     * in sidebar layout.
     */
    @Override
    public void onBackPressed() {
        if (launchedFromHome && !isSidebarLayout()) {
            super.startActivity(new Intent(this, 
                HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        // The header navigation and left buttons behave exactly like back: restart HomeScreen when
        // launched from a push, then close.
        switch (v.getId()) {
            case R.id.header_refresh_view_id:
                refreshNotifications();
                break;
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                if (launchedFromHome && !isSidebarLayout()) {
                    super.startActivity(new Intent(this, 
                        HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                super.finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_notifications);
        String bannerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
        // A missing banner extra falls back to the notifications string; an empty one is kept as
        // is.
        if (bannerTitle == null) {
            bannerTitle = getString(R.string.notifications);
        }

        // Reset before reading extras so a recreated activity without extras keeps no values from
        // before.
        filterKey = null;
        sourceName = null;
        sourceId = null;
        
        Bundle data = getIntent().getExtras();
        if (data != null) {
            boolean refresh = data.getBoolean(IntentExtras.refresh, false);
            sourceId = data.getString(IntentExtras.pushCourseId);
            sourceName = data.getString(IntentExtras.pushActionId);
            filterKey = data.getString(IntentExtras.pushNotificationUniqueKey);
            int notifyId = data.getInt(IntentExtras.pushNotificationKey, 0);
            // Zero means no system notification id was passed; otherwise the tapped notification
            // is removed from the status bar.
            if (notifyId != 0) {
                NotificationManager nm = 
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notifyId);
            }
        }
        
        // Exact equality: any additional flag on the intent leaves launchedFromHome false and
        // skips loadOrganization.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            launchedFromHome = true;
            loadOrganization();
        }

        // Course config is needed only for push launches that carry a course id; loadSession is
        // the fallback when the courses module was never loaded.
        if (!HttpUtil.isBlank(sourceId)) {
            if (AppState.coursesModule == null) {
                loadSession();
            }
            
            if (AppState.coursesModule != null) {
                String privateString = AppState.coursesModule.getString("private");
                if (!HttpUtil.isBlank(privateString)) {
                    // privateFlag changes only when the value is non-blank, and only the exact
                    // string true sets it.
                    privateFlag = "true".equals(privateString);
                }
            }
            ConfigNode discussionNode = ContentLookup.coursesModule.getConfig();
            url = discussionNode.getString("url");
            // A missing or unparseable announcementsvisible value defaults to false.
            announcementsVisible = parseBooleanOrDefault(
                discussionNode.getString("announcementsvisible"), false);
        }
        
        String actionData = getIntent().getStringExtra(IntentExtras.pushActionId);
        // Sidebar layout gets a plain header; otherwise a header with a home action is shown.
        if (isSidebarLayout()) {
            setHeader(bannerTitle, NotificationsScreen.this);
        }
        else {
            setHeaderWithActions(bannerTitle, getString(R.string.home), NotificationsScreen.this);
        }
        setHeaderButtons(false, true, false);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        switch (keyCode) {
        // A long press on the menu key is consumed; short presses and other keys go to the default
        // handling.
        case KeyEvent.KEYCODE_MENU:
            // swallow a long press on the menu key
            if (e.isLongPress()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, e);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The pending flag is consumed once, even when the fragment is not attached and no reload
        // happens.
        if (AppState.refreshPending) {
            AppState.refreshPending = false;
            NotificationActionFragment fragment = (NotificationActionFragment)
                getSupportFragmentManager().findFragmentById(R.id.notification_action_fragment_id);
            if (fragment != null && fragment.isAdded()) {
                AppState.notifications.clear();
                // Reloads without the push filter key, unlike onStart.
                fragment.reload(true, null);
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        Intent data = getIntent();
        boolean refresh = data.getBooleanExtra(IntentExtras.refresh, false);
        NotificationActionFragment fragment = (NotificationActionFragment)
            getSupportFragmentManager().findFragmentById(R.id.notification_action_fragment_id);
        if (fragment != null && fragment.isAdded()) {
            // The list is cleared only for a refresh request; otherwise reload gets the existing
            // list and the current filterKey, which is null after search has run.
            if (refresh) {
                AppState.notifications.clear();
            }
            fragment.reload(refresh, filterKey);
        }
            
        if (!HttpUtil.isBlank(sourceId)) {
            // Runs on every start while a course id is present, not only on the first.
            new NotificationMapTask(this, url, privateFlag, false).execute();
        }
        
        if (isSidebarLayout()) {
            headerIconId = R.id.sidebar_header_button_left_id;
        }
    }
    
    // in sidebar layout, hand the intent to the listener instead of starting it here
    @Override
    public void startActivity(Intent intent) {
        // The intent is tagged with the notifications track before being handed to the sidebar
        // host; calls in this class made through super.startActivity never reach this path.
        if (isSidebarLayout() && AppState.sideBarActivity != null) {
            intent.putExtra("track", Tracker.NOTIFICATIONS);
            AppState.sideBarActivity.openTrack(intent);
        }
        else {
            super.startActivity(intent);
        }
    }
}
