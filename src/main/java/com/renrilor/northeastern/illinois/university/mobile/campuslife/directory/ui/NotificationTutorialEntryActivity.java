/*
 * Shows a full-screen tutorial image, sized to the display, and puts a TutorialContinueListener on
 * the continue container. When a result with request code 5 comes back and an auth password is
 * stored, it records tutorial version "1.0" and turns off the initial sidebar. On tablets it then
 * opens the sidebar with notificationManagement as the module; on phones it opens
 * NotificationManagementScreen with the pending design layout. Back opens the sidebar with a
 * module taken from preferences, using the same home-module preference keys and rules as
 * NotificationManagementScreen. The static pendingScreen carries the design layout from onCreate
 * to the result handler.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.a.storage.PreferenceStore;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.BitmapUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletSideBarActivity;
import com.net.http.util.HttpUtil;
import com.school.model.ConfigNode;

public class NotificationTutorialEntryActivity extends Activity {


    /**
     * Design layout from the intent; null or the grid layout stops launchSidebar from starting
     * anything.
     */
    String startScreen = null;
    /**
     * Unlike the management screen's version, it always sets showInitialSidebar to "false", even
     * when nothing is launched, and passes startScreen as the designLayout extra. A non-blank
     * initialModuleSelection replaces the resolved module in the extra, but the resolution and its
     * preference writes still run. For example, passing notificationManagement opens the sidebar
     * on that module whatever is stored.
     */
    final void launchSidebar(String initialModuleSelection){

        AppState.forceSideBar = false;
        AppState.forceNotifications = false;

        PreferenceStore.getInstance().setString("showInitialSidebar", "false");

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

            if(HttpUtil.isBlank(usersModuleSelection)){
                //if no selection yet proceed to parse default
                ConfigNode root = ContentLookup.homeModule.getConfig();
                String designLayout = null;
                ConfigNode[] modulesConfig = null;
                if(root != null){
                    modulesConfig = root.getChildren("moduleList");
                }
                if(ContentLookup.homeModule.getConfig() != null){
                    designLayout = ContentLookup.homeModule.getConfig().getString("designLayout");
                }
                if(!isSidebarLayout(this, designLayout) && (ContentLookup.newsModule.getConfig() != null)){
                    if((ContentLookup.newsModule.getConfig() != null) && (ContentLookup.findModule(modulesConfig, NewsModule.moduleName, NewsModule.rootVcName) != null)){
                        usersModuleSelection = Tracker.NEWS_LIST;
                        saveSidebarSelection(Tracker.NEWS_LIST);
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

                    saveSidebarSelection(usersModuleSelection);
                }
            }

            Intent homeIntent = new Intent();
            homeIntent.setClass(this, SideBarActivity.class);

            if(DeviceUtils.isTablet(this)){
                homeIntent.setClass(this, TabletSideBarActivity.class);
            }
            homeIntent.putExtra(IntentExtras.designLayout, startScreen);

                        //set intent when back navigating.
            if(HttpUtil.isBlank(initialModuleSelection))
                homeIntent.putExtra(IntentExtras.defaultHomeModuleByUser, usersModuleSelection);
            else
                homeIntent.putExtra(IntentExtras.defaultHomeModuleByUser, initialModuleSelection);

            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }
    }

    /**
     * True only when the notifications config exists and has a non-null "url" value; a blank but
     * non-null value also counts.
     */
    final boolean hasUrl() {
        return (ContentLookup.notificationsModule.getConfig() != null) && (ContentLookup.notificationsModule.getConfig().getString("url") != null);
    }

    /**
     * Tablets always count as sidebar. On other devices a non-blank designLayoutUser setting
     * overrides the given layout, and the result is true only for "SidebarLayout", ignoring case.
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
     * Saves defaultSelection as the config default. It replaces the user's choice when that choice
     * is blank or the default differs from the stored one, setting the changed flag that
     * launchSidebar reads. defaultSelection must be non-null when a default is already stored.
     */
    private void saveSidebarSelection(String defaultSelection){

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

        PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByPlist, defaultSelection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5 is handled. With a blank stored password nothing happens, and this
        // activity stays open.
        switch (requestCode) {
            case 5:

                    String userPassword =  PreferenceStore.getInstance().getString(IntentExtras.authPassword);

                    if (!HttpUtil.isBlank(userPassword)) {
                            DateFormatter.setNotificationTutorialVersion("1.0");
                            PreferenceStore.getInstance().setString("showInitialSidebar", "false");
                                //allow the User to take an extra step and launch Notification Management
                            if (DeviceUtils.isTablet(NotificationTutorialEntryActivity.this)) {
                                       // On tablets the sidebar itself is opened with
                                       // notificationManagement as the module, not the management
                                       // screen.
                                       launchSidebar(IntentExtras.notificationManagement);
                            }else {
                                  // The static value is copied into startScreen before the
                                  // management screen is opened, then cleared so that a later
                                  // launch does not reuse it.
                                  startScreen = NotificationTutorialEntryActivity.pendingScreen;

                                  Intent notificationManagementIntent = new Intent(NotificationTutorialEntryActivity.this, NotificationManagementScreen.class);
                                  notificationManagementIntent.putExtra(IntentExtras.designLayout, startScreen);
                                  startActivity(notificationManagementIntent);
                                  NotificationTutorialEntryActivity.pendingScreen = null;

                                    }
                            // Closes the tutorial only after a password was found, whichever
                            // branch ran.
                            finish();
                    }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the sidebar with the stored or default module before the normal back handling
        // closes this activity.
        launchSidebar(null);
        super.onBackPressed();

    }

    /**
     * Static, so it is shared by every instance. onCreate resets it and sets it only from a
     * non-blank designLayout extra, and the phone result path reads it.
     */
    private static String pendingScreen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_tutorial);

         pendingScreen = null;

        String designLayout = this.getIntent().getStringExtra(IntentExtras.designLayout);

        if (!HttpUtil.isBlank(designLayout)) {
            startScreen = designLayout;
            pendingScreen = designLayout;
        }


        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.notification_action_container_id);
        buttonContainer.setOnClickListener(new TutorialContinueListener(this));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The display size is read before the orientation request, so the bitmap is sampled for
        // the current orientation. Tablets get the wide image and landscape; phones get the
        // standard image and portrait.
        ImageView tutorialImage = ((ImageView)findViewById(R.id.imgTutorialEntry));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        if(DeviceUtils.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            Bitmap bitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.img_tutorial_entry_point_wide, width, height);
            tutorialImage.setImageBitmap(bitmap);
        }
        else{
            Bitmap bitmap = BitmapUtils.decodeSampledResource(getResources(), R.drawable.img_tutorial_entry_point, width, height);
            tutorialImage.setImageBitmap(bitmap);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
