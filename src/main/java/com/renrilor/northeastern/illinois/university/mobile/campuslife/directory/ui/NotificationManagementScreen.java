/*
 * Shows the notification sources from the notifications module config as a list of rows, each with
 * a local toggle and a push toggle, backed by PushSettings entries in the shared
 * AppState.pushSettingsMap. onCreate rebuilds that map from the config "sources" and any table
 * saved under localNotificationsAction, saves it back to PreferenceStore, and inflates one row per
 * source sorted by title. Each toggle carries its row's PushSettings as its tag. onPause gathers
 * the entries flagged as changed into comma-separated enable and disable lists and, when a manage
 * URL and a push registration id exist, hands them to NotificationSyncTask. Back or header
 * navigation may first start the sidebar activity with a home module taken from stored preferences
 * or from config defaults.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.PushSettings;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;
import com.school.model.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class NotificationManagementScreen extends AbstractScreen implements View.OnClickListener{
    /**
     * Read from the selectorSkipAllOption extra, defaulting to false; when true, back and header
     * navigation close the screen without starting the sidebar.
     */
    private boolean launchedFromNotification;
    /**
     * Derived in onCreate from "pushregisterurl" by replacing the first "push/register" with
     * "registrations/manage". It stays null when the config has no such URL, and then
     * saveNotificationSettings clears the change flags without sending anything.
     */
    private String manageRegistrationsUrl = null;
    /**
     * Design layout name from the intent, or home_sidebar_layout for a tablet modal that has none.
     * When it is blank or equals home_grid_layout, navigation never starts the sidebar.
     */
    String startScreen = null;
    static String[] actionNames = new String[]{"activateLocal", "pauseLocal", "activatePush", "pausePush"};
    /**
     * Tablets always count as sidebar. On other devices a non-blank designLayoutUser setting
     * replaces the given layout. The result is true only when the layout that wins equals
     * "SidebarLayout", ignoring case: a phone with no user setting and layout "sidebarlayout"
     * gives true, but a user setting of "GridLayout" makes it false.
     */
    protected static boolean isSidebarLayout(Context context, String layout){
        if(!DeviceUtils.isTablet(context)){
            String userDesignLayout = AppState.getSetting(context, IntentExtras.designLayoutUser);

            if(!HttpUtil.isBlank(userDesignLayout)){
                layout = userDesignLayout;
            }

            if(layout != null && layout.equalsIgnoreCase("SidebarLayout")){
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Records defaultSelection as the config default and flags whether it differs from the default
     * stored before. With a stored default "A" and a new default "B", the user choice becomes "B",
     * the changed flag becomes "true" and the stored default becomes "B". With an equal default
     * the flag becomes "false" and the user choice is kept. When a default is already stored,
     * defaultSelection must be non-null because equalsIgnoreCase is called on it.
     */
    private void parseDate(String defaultSelection){

        String usersSelection = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser);

        if(HttpUtil.isBlank(usersSelection)){
            PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByUser, defaultSelection);
        }

        String usersModuleSelection = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);

        if(!HttpUtil.isBlank(usersModuleSelection)){
            if(!defaultSelection.equalsIgnoreCase(usersModuleSelection)){
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByUser, defaultSelection);
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "true");
            }
            else{
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "false");
            }
        }else{
            PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "true");
        }

        // Written last so that the comparison above still sees the previous default.
        PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByPlist, defaultSelection);
    }

    /**
     * Clears both force flags and then, unless startScreen is null or the grid layout, works out
     * the home module and starts the sidebar activity. If the changed flag is "true", it is reset
     * and the config default wins. Otherwise the user's choice is used, falling back to the config
     * default.
     */
    private void launchSidebar(){
        AppState.forceSideBar = false;
        AppState.forceNotifications = false;

        if(startScreen != null && !startScreen.equalsIgnoreCase(this.getString(R.string.home_grid_layout))){
            //get the users selection if any
            String usersModuleSelection = null;
            //check if the flag is set to reset
            if("true".equalsIgnoreCase(PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleChanged))){
                //default value has changed reset
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "false");
                //reset
                usersModuleSelection = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
            }else{
                //not changed go to the user selection if any.
                usersModuleSelection = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser);
                if(HttpUtil.isBlank(usersModuleSelection)){
                    usersModuleSelection = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
                }
            }

            // Reached only when no module is stored. A non-sidebar layout whose news config exists
            // and whose module list contains news gets NEWS_LIST. Every other layout gets
            // MAPS_LIST when maps is listed, or else INFO. A non-sidebar layout without news
            // listed leaves the selection blank, and the extra below carries that blank value.
            if(HttpUtil.isBlank(usersModuleSelection)){
                //if no selection yet proceed to parse default
                ConfigNode root = ContentLookup.homeModule.getConfig();
                String designLayout = null;
                ConfigNode[] modulesConfig = null;
                if(root != null){
                    // modulesConfig stays null when the home config is absent and is passed to
                    // findModule as it is.
                    modulesConfig = root.getChildren("moduleList");
                }
                if(ContentLookup.homeModule.getConfig() != null){
                    designLayout = ContentLookup.homeModule.getConfig().getString("designLayout");
                }
                if(!isSidebarLayout(this, designLayout) && (ContentLookup.newsModule.getConfig() != null)){
                    if((ContentLookup.newsModule.getConfig() != null) && (ContentLookup.findModule(modulesConfig, NewsModule.moduleName, NewsModule.rootVcName) != null)){
                        usersModuleSelection = Tracker.NEWS_LIST;
                        parseDate(Tracker.NEWS_LIST);
                    }
                }else{
                    if(HttpUtil.isBlank(usersModuleSelection)){
                        if(ContentLookup.mapsModule.getConfig() != null){
                             if((ContentLookup.findModule(modulesConfig, MapsModule.moduleName, MapsModule.rootVcName) != null)){
                                 usersModuleSelection = Tracker.MAPS_LIST;
                             }
                        }

                        if(HttpUtil.isBlank(usersModuleSelection)){
                            usersModuleSelection = Tracker.INFO;
                        }
                    }

                    parseDate(usersModuleSelection);
                }
            }

            Intent homeIntent = new Intent();
            homeIntent.setClass(this, SideBarActivity.class);

            // On tablets the target class is replaced, not added, so only one activity is started.
            if(DeviceUtils.isTablet(this)){
                homeIntent.setClass(this, TabletSideBarActivity.class);
            }

            //set intent when back navigating.
            homeIntent.putExtra(IntentExtras.defaultHomeModuleByUser, usersModuleSelection);

            // Finish any activities that are at the top of the stack so that this
            // is on top
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

    /**
     * Walks every entry in the shared map. A set local flag appends the key plus a comma to
     * activateLocal or pauseLocal, depending on isActive, and the push flag does the same for the
     * push lists. For example, "ev" paused locally and "cl" activated for push give pauseLocal
     * "ev," and activatePush "cl,".
     */
    private void saveNotificationSettings(){
        try{
            String activateLocal = "" , pauseLocal = "";
            String activatePush = "" , pausePush = "";

            boolean localChangesExist = false;

            Enumeration<PushSettings> enumerator = AppState.pushSettingsMap.elements();
            while(enumerator.hasMoreElements()){
                PushSettings pushSetting = enumerator.nextElement();

                boolean localActionChanged = pushSetting.isChanged();
                boolean pushActionChanged  = pushSetting.isPushChanged();
                if(localActionChanged){
                    if(!pushSetting.isActive()){
                        pauseLocal += pushSetting.getKey() + ",";
                    }else{
                        activateLocal += pushSetting.getKey() + ",";
                    }
                    // Clearing the flag here means a later onPause does not send the same key
                    // again.
                    pushSetting.setChanged(false);
                    // Only local changes raise refreshPending; push-only changes leave it as it
                    // was.
                    localChangesExist = Boolean.TRUE;
                }

                if(pushActionChanged){
                    if(!pushSetting.isPushActive()){
                        pausePush += pushSetting.getKey() + ",";
                    }else{
                        activatePush += pushSetting.getKey() + ",";
                    }
                    pushSetting.setPushChanged(false);
                }

                // Stores the entry again under its getKey() value, which replaces the existing
                // value without adding a key.
                AppState.pushSettingsMap.put(pushSetting.getKey(), pushSetting);
            }

            if(localChangesExist){
                AppState.refreshPending = true;
            }

            // Sending needs both a manage URL and a registration id. Without either, the change
            // flags above are already cleared, so those changes are not sent on a later pause.
            String pushId = AppState.getSetting(getApplicationContext(), IntentExtras.pushRegistrationId);
            if(!HttpUtil.isBlank(this.manageRegistrationsUrl) && !HttpUtil.isBlank(pushId)){
                //Add the device upid to the url
                String syncUrl = this.manageRegistrationsUrl + "&" + "device" + "=" + pushId;
                //Add the token to the url
                syncUrl += "&" + "token" + "=" + "API_TOKEN";


                // Continues only if at least one of the four lists has a key.
                if(!(HttpUtil.isBlank(activateLocal) && HttpUtil.isBlank(pauseLocal) && HttpUtil.isBlank(activatePush) && HttpUtil.isBlank(pausePush))){

                    Hashtable<String, String> hash = new Hashtable<String, String>();

                    // Drops the trailing comma, turning "ev,cl," into "ev,cl". Only non-blank
                    // lists reach substring, so the length is never zero here.
                    if(!HttpUtil.isBlank(activateLocal))
                        hash.put("enableLocalActions", activateLocal.substring(0, activateLocal.length() - 1));

                    if(!HttpUtil.isBlank(pauseLocal))
                        hash.put("disableLocalActions", pauseLocal.substring(0, pauseLocal.length() - 1));

                    if(!HttpUtil.isBlank(activatePush))
                        hash.put("enablePushActions", activatePush.substring(0, activatePush.length() - 1));

                    if(!HttpUtil.isBlank(pausePush))
                        hash.put("disablePushActions", pausePush.substring(0, pausePush.length() - 1));

                    DataObject paramsObject = new DataObject(hash);

                    if(paramsObject != null){
                        // The task receives the parameter table and also the raw lists, which
                        // still end with commas.
                        NotificationSyncTask notificationSyncTask = new NotificationSyncTask(this, syncUrl,  getApplicationContext(), paramsObject , activateLocal, pauseLocal, activatePush, pausePush);
                        notificationSyncTask.execute();
                    }
                }
            }
        }catch (Exception e){
            // Any exception is printed and swallowed. Flags cleared before the failure stay
            // cleared.
            e.printStackTrace();
        }
    }

     @Override
    public void onBackPressed() {
        // The sidebar is started only for a known startScreen and when the screen was not opened
        // from a notification. super then handles the back press as usual.
        if(!HttpUtil.isBlank(startScreen)){
            if(!launchedFromNotification){
                launchSidebar();
            }
        }

        super.onBackPressed();
    }

    @Override public void onClick(View v)
    {
        // Both header buttons behave like back, but close with finish(). A tap on the modal frame
        // closes through super.finish(). Other ids, including the modal content, do nothing.
        switch(v.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                if(!HttpUtil.isBlank(startScreen)){
                    if(!launchedFromNotification){
                        launchSidebar();
                    }
                }
                finish();
                break;
            case R.id.tablet_modal_frame:
                super.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the main layout
        title = "Notification Management";
        setContentView(R.layout.screen_notification_mgmt);

        String designLayout = this.getIntent().getStringExtra(IntentExtras.designLayout);
        // The selectorSkipAllOption extra serves as the launched-from-notification flag here.
        launchedFromNotification = this.getIntent().getBooleanExtra(IntentExtras.selectorSkipAllOption, false);

        if(!HttpUtil.isBlank(designLayout)){
            startScreen = designLayout;
        }

        // The modal started here is ended under the same condition in onDestroy.
        if (DeviceUtils.isTablet(this) && DeviceUtils.hasModalIntent(getIntent())) {
            DeviceUtils.getInstance().startModal();

            if(HttpUtil.isBlank(startScreen)){
                startScreen = this.getString(R.string.home_sidebar_layout);
            }
        }


        // Setup the header view stuff
        setupHeader(getString(R.string.notifications), "", this);

        manageRegistrationsUrl = null;
        ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();

        String phoneNumber = PreferenceStore.getInstance().getString(IntentExtras.authPassword);

        if(!HttpUtil.isBlank(phoneNumber)){
        }


        // notificationsModule config must be non-null here; its "sources" children drive the rows.
        ConfigNode[] sourceDefinitions = ContentLookup.notificationsModule.getConfig().getChildren("sources");

        String manageRegistrationsUrl = ContentLookup.notificationsModule.getConfig().getString("pushregisterurl");

        if(!HttpUtil.isBlank(manageRegistrationsUrl)){
            this.manageRegistrationsUrl = manageRegistrationsUrl.replaceFirst("push/register", "registrations/manage");
        }

        LinearLayout gradesLayout = (LinearLayout) findViewById(R.id.notification_mgmt_action_container_id);

        // Cleared so the map holds only sources in the current config. The ids of removed sources
        // are dropped and then left out of the table saved below.
        AppState.pushSettingsMap.clear();

        // Maps title to id. When two sources share a title, the later one replaces the earlier, so
        // only one row is shown, even though both stay in pushSettingsMap.
        Map<String, String> sortedMap = new HashMap<String, String>();

        Hashtable<String, Hashtable<String, String>> items = PreferenceStore.getInstance().getTable(IntentExtras.localNotificationsAction);

        // With no saved table, every source starts active for both local and push, with no pending
        // change.
        if(items == null){
            for (ConfigNode sourceDef : sourceDefinitions) {
                Hashtable<String, String> pushItem = new Hashtable<String, String>();

                pushItem.put("title", sourceDef.getString("title"));
                pushItem.put("key", sourceDef.getString("id"));
                pushItem.put("isPushActive", "true");
                pushItem.put("isActive", "true");
                pushItem.put("hasChanged", "false");
                AppState.pushSettingsMap.put(sourceDef.getString("id"), new PushSettings(new DataObject(pushItem)));
                sortedMap.put(sourceDef.getString("title"), sourceDef.getString("id"));
            }
        }
        else{
             for (ConfigNode sourceDef : sourceDefinitions) {
                 PushSettings pushSettings = null;
                 // A saved entry keeps its stored on/off state. The title is refreshed from config
                 // so a renamed source shows its new name, and the local change flag is reset.
                 if(items.get(sourceDef.getString("id")) != null){
                     pushSettings  = new PushSettings(new DataObject(items.get(sourceDef.getString("id"))));
                     pushSettings.setString("title", sourceDef.getString("title"));
                     pushSettings.setChanged(false);
                 }else{
                     // A source that is new since the last save gets the same defaults as the
                     // first-run branch: key from the id, both toggles active, and both change
                     // flags cleared.
                     pushSettings  = new PushSettings(null);
                     pushSettings.setString("title", sourceDef.getString("title"));
                     pushSettings.setString("key", sourceDef.getString("id"));
                     pushSettings.setString("isPushActive", "true");
                     pushSettings.setString("isActive", "true");
                     pushSettings.setChanged(false);
                     pushSettings.setPushChanged(false);
                 }

                 AppState.pushSettingsMap.put(pushSettings.getKey(), pushSettings);
                 sortedMap.put(sourceDef.getString("title"), sourceDef.getString("id"));
            }
        }

        // Saves the rebuilt map so that added and removed sources persist even if nothing is
        // toggled.
        PreferenceStore.getInstance().setTable(IntentExtras.localNotificationsAction, AppState.pushSettingsMap);

        List<String> keys = new ArrayList<String>(sortedMap.keySet());
        // Natural String order is case-sensitive, so "Zoo" sorts before "alerts".
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
             String id = sortedMap.get(keys.get(i));
             PushSettings data = AppState.pushSettingsMap.get(id);

             LayoutInflater inflater = getLayoutInflater();

             View notificaionItemView = inflater.inflate(R.layout.widget_notification_mgmt_item, null);
             if(notificaionItemView != null){
                 TextView textView = (TextView)notificaionItemView.findViewById(R.id.notification_item_text_id);
                 textView.setText(data.getTitle());

                 EmailToggleListener emailToggleListener = new EmailToggleListener(this);

                 ToggleButton toggle = (ToggleButton) notificaionItemView.findViewById(R.id.notification_item_toggle_button_id);
                 toggle.setEnabled(true);
                 toggle.setOnClickListener(emailToggleListener);

                 if(data.isActive()){
                     toggle.setChecked(true);
                 }else{
                     toggle.setChecked(false);
                 }

                 // A key of "em", in any case, shows its current state but disables both toggles
                 // so it cannot be changed.
                 if(data.getKey().equalsIgnoreCase("em")){
                     toggle.setEnabled(false);
                 }

                 // The row's PushSettings, the same object held in AppState.pushSettingsMap, rides
                 // on the toggle as its tag.
                 toggle.setTag(data);

                 PushToggleListener pushToggleListener = new PushToggleListener(this);

                 ToggleButton pushToggle = (ToggleButton) notificaionItemView.findViewById(R.id.notification_push_item_toggle_button_id);
                 pushToggle.setEnabled(true);
                 pushToggle.setOnClickListener(pushToggleListener);

                 if(data.isPushActive()){
                     pushToggle.setChecked(true);
                 }else{
                     pushToggle.setChecked(false);
                 }

                 if(data.getKey().equalsIgnoreCase("em")){
                   pushToggle.setEnabled(false);
                 }

                 pushToggle.setTag(data);
             }

            gradesLayout.addView(notificaionItemView);
        }

        // The modal views exist only in some layouts, so listeners are set only when both are
        // found. A listener on the content makes it consume taps, which then fall to the no-op
        // default in onClick instead of closing the modal.
        View tabletModalFrame = this.findViewById(R.id.tablet_modal_frame);
        View tabletModalContent = this.findViewById(R.id.tablet_modal_content);


        if(tabletModalFrame != null && tabletModalContent != null){
            tabletModalFrame.setOnClickListener(this);
            tabletModalContent.setOnClickListener(this);
        }
    }

    @Override protected void onDestroy()
    {

        super.onDestroy();

        // Matches the startModal call in onCreate, using the same tablet and modal-intent test.
        if (DeviceUtils.isTablet(this) && DeviceUtils.hasModalIntent(getIntent())) {
            DeviceUtils.getInstance().endModal();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause sends changes whichever way the user leaves: back, header, home or
        // another app.
        saveNotificationSettings();
    }
}
