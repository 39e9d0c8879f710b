/*
 * Home activity of the campus app: it builds the header, the footer icons and a module area,
 * driven by config values read from ContentLookup modules. The module area is either a paged grid
 * fed by HomePagerAdapter or a list fed by HomeIconAdapter. Taps on module icons, the dashboard
 * button and notifications go through handleItemClick or the open methods. These launch the target
 * directly or, for private modules without an auth token in PreferenceStore, store it in
 * pendingIntent and start a login screen for request 5. onActivityResult starts that pending
 * intent after login and schedules a later refresh, while onStart registers for push and reloads
 * data. Shared state lives in AppState, PreferenceStore and this class's static fields, which
 * outlive a single activity instance.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.EnrollmentModule;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.RequestHandler;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DashboardItemComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.LocationHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.BookstoreAlert;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.TellToFriend;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushRegistration;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DefaultPageIndicator;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeScreen
        extends FragmentActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Width and height sent as the "w" and "h" query values when loadLogo requests a remote logo
     * image.
     */
    public final int imageWidth = 270;
    public final int imageHeight = 70;
    /**
     * Largest logo size in dp. onCreate converts these to pixels for the header logo's max size
     * and for loadLogo's limits.
     */
    public final int logoMaxWidth = 180;
    public final int logoMaxHeight = 47;

    /**
     * Logout confirmation dialog, kept so onPause can dismiss it.
     */
    Dialog dialog;
    /**
     * Intent to launch once login succeeds. It is set just before a login or SSO screen is started
     * for request 5, then started and cleared in onActivityResult. onCreate also clears it, and
     * while it is non-null onResume sends the user back to login.
     */
    protected static Intent pendingIntent = null;
    /**
     * Last view clicked; onWindowFocusChanged gives it focus back when the window regains focus.
     */
    private View focusedView;
    Button loginButton;
    /**
     * Tracking name, set to Tracker.HOME in onCreate and tracked on each plain onResume.
     */
    private String title = "";

    /**
     * Notifications module URL, read in onCreate and passed to HomeLoadTask by registerForPush.
     */
    private String dashboardUrl;
    ViewPager viewPager;
    /**
     * Id of the view that holds the module icons. onCreate picks the list or the pager from the
     * design layout and otherwise keeps the previous value, which survives between instances
     * because the field is static.
     */
    private static int contentId = R.id.home_pager_id;
    /**
     * Module area views shared statically. clearSession and onResume use a null pagerAdapter to
     * tell list mode from pager mode.
     */
    static ViewGroup contentContainer;
    static DefaultPageIndicator pageIndicator;
    static HomePagerAdapter pagerAdapter;

    /**
     * Popup created by each showOverflowMenu call; onClick dismisses it when one of its items is
     * picked.
     */
    private MenuPopup overflowMenu;
    /**
     * Set in onCreate only when both background-image settings allow it.
     */
    static boolean showBackground = false;

    //If this value is set to true, then the next refresh of the Home screen data is skipped
    private static boolean suppressRefresh = false;

    //This is our user response listener object
    private DialogInterface.OnClickListener logoutListener = new LogoutDialogListener(this);

    /**
     * Listener for the custom header button that configureHeader shows in place of the login
     * button.
     */
    private View.OnClickListener customButtonListener = new HomeRefreshClickListener(this);

    /**
     * Loads course sections for the home screen. A pending suppressRefresh is consumed here and
     * skips exactly this one load. Otherwise the load runs only when the courses module exists and
     * hasAnnouncements holds.
     */
    final void refreshHomeData(){
        if(suppressRefresh) {
            suppressRefresh = false;
        } else if(ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName) && hasAnnouncements()) {
            String url = ContentLookup.coursesModule.getConfig().getValue("url");

            //We need to determine the userType before we trigger the request
            boolean isPrivate = false;
            if (AppState.coursesConfig != null) {
                String valStr = AppState.coursesConfig.getValue("private");
                // Only the exact lowercase "true" makes the request private, yet the raw value,
                // even null, is still saved to the preferences.
                isPrivate = HttpUtil.isBlank(valStr) ? false : valStr.equals("true");

                AppState.savePreference(this, IntentExtras.coursesPrivate, valStr);
            }

            if (!HttpUtil.isBlank(url)) {
                LoadSectionsTask loadTask = new HomeSectionsLoadTask(this, url, isPrivate, true, url, isPrivate);

                if (ContentLookup.hasModule(EnrollmentModule.moduleName, EnrollmentModule.rootVcName)) {
                    // With the enrollment module present the load waits 2 * 60 * 1000 = 120000 ms,
                    // two minutes; otherwise it starts at once.
                    new Handler().postDelayed(new DeferredTaskRunner(this, loadTask), 2 * 60 * 1000);
                } else {
                    loadTask.execute();
                }
            }
        }
    }

    //Determine if the "Announcements" feature is available in the app
    private boolean hasAnnouncements(){

        // True only when all of these hold: the courses module exists, its "announcementsvisible"
        // value permits it, the home module list contains the courses module, and an auth token is
        // stored. A null home module or home config gives false.
        if(ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName)) {
            //Can the user see the info on the dashboard
            boolean isGradeViewable = true;

            String isAssignmentVisible = null;

            if(ContentLookup.coursesModule.getConfig() != null) {
                isAssignmentVisible = ContentLookup.coursesModule.getConfig().getValue("announcementsvisible");
            }

            // Normalizes the setting: null becomes "false", "FALSE" stays "false", and any other
            // text, such as "yes", becomes "true". A missing key therefore hides announcements.
            isAssignmentVisible = isAssignmentVisible != null && !isAssignmentVisible.equalsIgnoreCase("false") ? "true" : "false";
            if(!isAssignmentVisible.equalsIgnoreCase("true")){
                isGradeViewable = false;
            }

            if(ContentLookup.homeModule != null) {
                ConfigNode layoutConfig = ContentLookup.homeModule.getConfig();

                if(layoutConfig != null) {
                    ConfigNode dashboardNode = ContentLookup.findModule(layoutConfig.getChildren("moduleList"),
                            CoursesModule.moduleName, CoursesModule.rootVcName);

                    //Need to have the module on and for the user to be logged in
                    return (dashboardNode != null && isGradeViewable &&
                            !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken)));
                }
            }
        }

        return false;
    }

    /** Helper method to check for the availability of the "Notifications" feature.
     *
     **/
    private boolean hasNotificationsConfig() {

        // Only checks that a "url" value exists, so a blank value still counts. The notifications
        // module itself must not be null.
        return (ContentLookup.notificationsModule.getConfig() != null && ContentLookup.notificationsModule.getConfig().getValue("url") != null);
    }

    /**
     * Switches the notification and dashboard header icons between their alert and plain forms,
     * based on unread counts and badges.
     */
    final void updateHeaderIcons(){

        // The notification icon alerts when the notifications module has unread items. With push
        // disabled, it also alerts when announcements are available and have unread items.
        if((hasNotificationsConfig() && NotificationsScreen.countUnread(this) > 0) ||
            (!DateFormatter.isPushEnabled() && hasAnnouncements() && NotificationsScreen.countUnreadItems(this) > 0)) {
            ((ImageView) findViewById(R.id.home_trans_notification_icon_id)).setImageResource(R.drawable.icon_alert_notifications);
        } else {
            ((ImageView) findViewById(R.id.home_trans_notification_icon_id)).setImageResource(R.drawable.icon_notifications);
        }

        // The dashboard icon is changed only while the dashboard is visible. Unread notifications
        // in a visible notifications widget take precedence, and the course badge check runs only
        // when that case does not apply.
        if(isDashboardVisible()){

            if(hasNotificationsConfig() && NotificationsScreen.countUnread(this) > 0
                    && isNotificationsWidgetVisible()) {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_alert_dashboard);
                if(drawable != null) {
                    ((ImageView) findViewById(R.id.home_dashboard_button_id)).setImageDrawable(drawable);
                }
            }
            else if(isCoursesWidgetVisible()) {
                Drawable drawable;
                if(CampusLifeBadges.countNewBadgeCount(Tracker.COURSE_LIST, this) > 0) {
                    drawable = getResources().getDrawable(R.drawable.icon_alert_dashboard);
                } else {
                    drawable = getResources().getDrawable(R.drawable.icon_dashboard);
                }

                if(drawable != null) {
                    ((ImageView) findViewById(R.id.home_dashboard_button_id)).setImageDrawable(drawable);
                }
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_dashboard);
                if(drawable != null) {
                    ((ImageView) findViewById(R.id.home_dashboard_button_id)).setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Shows the upgrade prompt, whose buttons are handled by UpdateDialogListener; nothing is
     * shown while the activity is finishing.
     */
    final void showUpgradeDialog(){
        if(this == null || getApplicationContext() == null || isFinishing()){
            return;
        }

        Dialog dialog = DialogFactory.createDialog(this,
                getString(R.string.upgrade_app_now),
                getString(R.string.ok),
                getString(R.string.reminder_upgrade_app_later),
                new UpdateDialogListener(this));

        dialog.show();

        // After show(), finds the parent of the dialog's custom content area and drops its minimum
        // height.
        View dialogText = (View) dialog.getWindow().findViewById(android.R.id.custom).getParent();
        dialogText.setMinimumHeight(0);
    }

    final void scheduleUpgradeReminder(){

        // 86400000 ms is one day, so the reminder is pushed 604800000 ms ahead. That product still
        // fits in an int, so it does not overflow before the long addition.
        long nextAppear = System.currentTimeMillis() + 86400000 * 7; //7 days after current time
        SharedPreferences sp = getSharedPreferences("update_pref" , Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putLong("nextAppear", nextAppear);
        e.commit();
    }

    /**
     * Due when no time has been stored yet, because the default is the current time. Otherwise due
     * once the time stored by scheduleUpgradeReminder has passed.
     */
    private boolean isUpgradeReminderDue(){

        SharedPreferences sp = getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        long nextAppear = sp.getLong("nextAppear", System.currentTimeMillis());

        if(System.currentTimeMillis() >= nextAppear){
            return true;
        }

        return false;
    }

    /**
     * The result depends only on three things: the dashboard config exists, the dashboard module
     * is configured, and the "Dashboard" module entry is visible. A missing entry counts as
     * visible.
     */
    private boolean isDashboardVisible() {
        boolean isDashboardVisible = false;

        if(ContentLookup.dashboardModule.getConfig() != null) {
            String isCoursesWidgetVisible = null;

            if (ContentLookup.dashboardModule.getConfig() != null) {
                isCoursesWidgetVisible = ContentLookup.dashboardModule.getConfig().getValue("coursesWidgetVisible");
            }

            isCoursesWidgetVisible = isCoursesWidgetVisible != null && !isCoursesWidgetVisible.equalsIgnoreCase("false") ? "true" : "false";

            String isNotificationsWidgetVisible = null;

            if (ContentLookup.dashboardModule.getConfig() != null) {
                isNotificationsWidgetVisible = ContentLookup.dashboardModule.getConfig().getValue("notificationsWidgetVisible");
            }

            isNotificationsWidgetVisible = isNotificationsWidgetVisible != null && !isNotificationsWidgetVisible.equalsIgnoreCase("false") ? "true" : "false";

            boolean hasDashboardConfig = ContentLookup.hasModule(DashboardModule.moduleName, DashboardModule.rootVcName);
            ModuleEntry dashModuleEntry = AppState.moduleEntries.get("Dashboard");
            boolean dashModuleEnabled = dashModuleEntry != null ? dashModuleEntry.isVisible() : true;

            isDashboardVisible = hasDashboardConfig && dashModuleEnabled;
        }

        return isDashboardVisible;
    }

    /**
     * True when the dashboard is visible, notifications are configured, and
     * "notificationsWidgetVisible" is present and not "false". A missing key keeps the widget
     * hidden.
     */
    private boolean isNotificationsWidgetVisible() {
        boolean isNotificationsWidgetVisible = false;

        if(isDashboardVisible() && ContentLookup.dashboardModule.getConfig() != null) {
            //Can the user see the info on the dashboard
            String isNotificationsVisible = null;

            if(ContentLookup.dashboardModule.getConfig() != null) {
                isNotificationsVisible = ContentLookup.dashboardModule.getConfig().getValue("notificationsWidgetVisible");
            }

            isNotificationsVisible = isNotificationsVisible != null && !isNotificationsVisible.equalsIgnoreCase("false") ? "true" : "false";

            isNotificationsVisible = isNotificationsVisible != null && isNotificationsVisible.equalsIgnoreCase("true") ?
                    "true" : "false";

            isNotificationsWidgetVisible = hasNotificationsConfig() && isNotificationsVisible.equalsIgnoreCase("true");
        }

        return isNotificationsWidgetVisible;
    }

    /**
     * Same rule as the notifications widget check, but for "coursesWidgetVisible", and it also
     * needs the courses module to exist.
     */
    private boolean isCoursesWidgetVisible() {
        boolean isCoursesWidgetwidgetVisible = false;

        if(isDashboardVisible() && ContentLookup.dashboardModule.getConfig() != null) {
            //Can the user see the info on the dashboard
            String isCoursesWidgetVisible = null;

            if(ContentLookup.dashboardModule.getConfig() != null) {
                isCoursesWidgetVisible = ContentLookup.dashboardModule.getConfig().getValue("coursesWidgetVisible");
            }

            isCoursesWidgetVisible = isCoursesWidgetVisible != null && !isCoursesWidgetVisible.equalsIgnoreCase("false") ? "true" : "false";

            isCoursesWidgetVisible = isCoursesWidgetVisible != null && isCoursesWidgetVisible.equalsIgnoreCase("true") ?
                    "true" : "false";

            isCoursesWidgetwidgetVisible = ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName)
                    && isCoursesWidgetVisible.equalsIgnoreCase("true");
        }

        return isCoursesWidgetwidgetVisible;
    }

    /**
     * Reloads course sections for the dashboard on the shared thread pool. As in refreshHomeData,
     * a set suppressRefresh is consumed and skips this one load. Here, though, there is no delay
     * and the private flag is not saved.
     */
    final void refreshDashboard(){
        if(!suppressRefresh) {
            if (ContentLookup.coursesModule.getConfig() != null && ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName)) {
                String url = ContentLookup.coursesModule.getConfig().getValue("url");

                //We need to determine the userType before we trigger the request
                boolean isPrivate = false;
                if (AppState.coursesConfig != null) {
                    String valStr = AppState.coursesConfig.getValue("private");
                    isPrivate = HttpUtil.isBlank(valStr) ? false : valStr.equals("true");
                }

                if (!HttpUtil.isBlank(url)) {
                    // The dashboard item list is built first when it is empty, before the load
                    // task starts.
                    if (DashboardScreen.dashboardItems.isEmpty()) {
                        DashboardScreen.populateGridItems(this);
                    }

                    // The fourth argument is false here, where refreshHomeData passes true.
                    HomeSectionsLoadTask loadTask =
                            new HomeSectionsLoadTask(this, url, isPrivate, false, url, isPrivate);
                    loadTask.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                }
            }
        } else {
            suppressRefresh = false;
        }
    }

    /**
     * True when all of these hold: "coursesWidgetVisible" is present and not "false", at least one
     * grades, assignments or discussions feature is on, the home module list contains the
     * dashboard module, and an auth token is stored.
     */
    final boolean isCoursesAvailable() {
        boolean isCoursesAvailable = false;

        if(ContentLookup.dashboardModule.getConfig() != null) {
            String isCoursesWidgetVisible = ContentLookup.dashboardModule.getConfig().getValue("coursesWidgetVisible");
            isCoursesWidgetVisible = isCoursesWidgetVisible != null && !isCoursesWidgetVisible.equalsIgnoreCase("false") ? "true" : "false";
            boolean coursesWidgetVisible = isCoursesWidgetVisible.equalsIgnoreCase("true");

            if(coursesWidgetVisible && (CampusLifeBadges.isGradesEnabled() || CampusLifeBadges.isAssignmentsEnabled()
                    || CampusLifeBadges.areAssignmentsVisible() || CampusLifeBadges.isDiscussionsEnabled())) {

                if(ContentLookup.homeModule != null) {

                    ConfigNode layoutConfig = ContentLookup.homeModule.getConfig();

                    if(layoutConfig != null) {

                        ConfigNode dashboardNode = ContentLookup.findModule(layoutConfig.getChildren("moduleList"),
                                DashboardModule.moduleName, DashboardModule.rootVcName);

                        isCoursesAvailable = dashboardNode != null &&
                                !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken));
                    }
                }
            }
        }

        return isCoursesAvailable;
    }

    /**
     * Shows at most a release note, the notification tutorial and one prompt at startup. Each
     * screen clears the AppState flags that keep later ones away, and any exception is only
     * printed.
     */
    private void showStartupScreens(){
        try {
            // On a version change, release notes appear only if an image is available and some
            // version was saved before, so a first install skips them. The new version is then
            // stored either way.
            if(!DateFormatter.getSavedVersion().equals(DateFormatter.getVersionName(this))) {
                if(DateFormatter.hasValidNotesImage(this)) {
                    if(!HttpUtil.isBlank(DateFormatter.getSavedVersion())) {
                        AppState.canShowTutorial = false;

                        Intent intent = new Intent(HomeScreen.this, ReleaseNoteActivity.class);
                        intent.putExtra(IntentExtras.designLayout, getString(R.string.home_grid_layout));
                        startActivity(intent);
                    }
                }

                {
                    DateFormatter.setAppVersion(DateFormatter.getVersionName(this));
                }
            }

            // The notification tutorial shows when tutorials are allowed, push is on and no
            // tutorial version is recorded. It then blocks both tutorials and prompts.
            if(AppState.canShowTutorial
                    && DateFormatter.isPushEnabled()
                    && HttpUtil.isBlank(DateFormatter.getNotificationTutorialVersion())){

                AppState.canShowTutorial = false;
                AppState.canShowPrompts = false;

                Intent intent = new Intent(this, NotificationTutorialEntryActivity.class);
                intent.putExtra(IntentExtras.designLayout, getString(R.string.home_grid_layout));
                startActivity(intent);
            }

            // Prompts are tried in order: bookstore alert, rating, then tell-a-friend. Only the
            // first that applies is shown, and when none applies the upgrade check in
            // maybeLoadDashboard runs. The tell-a-friend branch leaves canShowPrompts set.
            if(AppState.canShowPrompts && BookstoreAlert.shouldShowAlert(this)){
                AppState.canShowTutorial = false;
                AppState.canShowPrompts = false;
                BookstoreAlert.showAlert(this);
            }
            else if(AppState.canShowPrompts && AppRater.shouldShowReview(this)){
                AppState.canShowTutorial = false;
                AppState.canShowPrompts = false;
                AppRater.showLoveDialog(this);
            }
            else if(AppState.canShowPrompts && TellToFriend.shouldPrompt()){
                AppState.canShowTutorial = false;
                TellToFriend.showShareDialog(this);
            }
            else if(AppState.canShowPrompts){
                AppState.canShowTutorial = false;
                maybeLoadDashboard();
            }

        } catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    void clearCookies(Context context){
        try {
            // CookieSyncManager.createInstance must come before its getInstance, which otherwise
            // throws IllegalStateException; errors are only printed.
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch(RuntimeException excp){
            excp.printStackTrace();
        } catch(Exception excp){
            excp.printStackTrace();
        }
    }

    /**
     * Builds a new overflow popup each time and anchors it at the tapped header view.
     */
    private void showOverflowMenu(final View anchor){
        overflowMenu = new MenuPopup(this);
        String[] menuEntries = new String[1];

        // Logout is offered only with a login config, no "uselogo" value and a stored auth token;
        // otherwise the popup holds just Settings. onClick matches the picked item's tag text
        // against these same strings.
        if(ContentLookup.loginModule.getConfig() != null &&
                HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getValue("uselogo")) &&
                !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {

            menuEntries = new String[] {getString(R.string.settings), getString(R.string.logout)};
        } else {
            menuEntries[0] = getString(R.string.settings);
        }

        overflowMenu.setItems(menuEntries);
        overflowMenu.showAnchored(anchor);
    }

    /**
     * Clickable spans respond to taps only with LinkMovementMethod. It is set unless one is
     * already present or links are not clickable.
     */
    private void enableLinks(TextView tv){
        MovementMethod movementMethod = tv.getMovementMethod();

        if ((movementMethod == null
            || !(movementMethod instanceof LinkMovementMethod))
            && tv.getLinksClickable()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Opens a home module. Items with an activity class launch in an outside browser, through SSO
     * login, or directly, and private ones without a token go to login first with the intent kept
     * in pendingIntent. Items without a class open an app module, start a feedback email, or only
     * show their title. Any exception is printed and ignored.
     */
    private void handleItemClick(DashboardItem dItem){
        try {
            if (isFinishing() || dItem == null) {
                return;
            }

            if (dItem.activityClass != null) {
                clearPendingData();

                if(dItem.openInNativeBrowser){
                    openWebModule(dItem);
                } else if(!HttpUtil.isBlank(dItem.method) && dItem.method.equalsIgnoreCase("sso")) {
                    AppState.ssoLoginPending = true;
                    Intent intent = new Intent(HomeScreen.this, WebLoginScreen.class);
                    intent.putExtra(IntentExtras.iconId, dItem.drawableId);
                    intent.putExtra(IntentExtras.htmlText, dItem.title);
                    intent.putExtra(IntentExtras.webUrl, dItem.url);
                    startActivity(intent);

                    if(!HttpUtil.isBlank(dItem.moduleName)) {
                        Tracker.getInstance().track(dItem.moduleName);
                    }
                }
                else {
                    Intent intent = new Intent(HomeScreen.this, dItem.activityClass);
                    intent.putExtra(IntentExtras.iconId, dItem.drawableId);
                    intent.putExtra(IntentExtras.htmlText, dItem.title);

                    if(dItem.url != null) {
                        intent.putExtra(IntentExtras.webUrl, dItem.url);
                    }

                    boolean isMobileReady = false;

                    // The image URL extra is sent only for mobile-ready items, while the
                    // mobile-ready flag itself is always sent.
                    if (dItem.mobileReady) {
                        intent.putExtra(IntentExtras.imageUrl, dItem.imageUrl);
                        isMobileReady = true;
                    }

                    intent.putExtra(IntentExtras.mobileReady, isMobileReady);
                    intent.putExtra(IntentExtras.modulePrivate, dItem.isPrivate);


                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and
                    // drops activities above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    if (dItem.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {

                        if(ContentLookup.loginModule.getConfig() != null) {
                            // make sure we redirect to this screen after we login
                            pendingIntent = intent;
                            AppState.canShowTutorial = false;
                            AppState.canShowPrompts = false;

                            // With an "ssoUrl" configured, login goes through the web login
                            // screen. Both paths use request 5, so onActivityResult starts
                            // pendingIntent afterwards.
                            if(!HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getValue("ssoUrl"))) {
                                //we have sso; redirect to the webview screen to handle the login
                                AppState.ssoLoginPending = true;
                                Intent sso = new Intent(HomeScreen.this, WebLoginScreen.class);
                                startActivityForResult(sso, 5);
                            } else {
                                //redirect user to LoginScreen
                                startActivityForResult(new Intent(HomeScreen.this, LoginScreen.class), 5);
                            }
                        } else {
                            Toast.makeText(this, dItem.title + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(intent);

                        if (!HttpUtil.isBlank(dItem.moduleName)) {
                            Tracker.getInstance().track(dItem.moduleName);
                        }
                    }
                }
            } else if (dItem.moduleName.startsWith("App Module")) {
                // For these items the url field holds a package name, which launchAppModule opens.
                launchAppModule(dItem);
            } else if (dItem.moduleName.equals(Tracker.FEEDBACK)) {
                Tracker.getInstance().track(Tracker.FEEDBACK);

                sendEmail(dItem.feedbackEmail, dItem.feedbackSubject);
            } else {
                Toast.makeText(this, dItem.title, Toast.LENGTH_SHORT).show();
            }

        } catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    //Helper method to load the correct logo on our header
    private void loadLogo(String title, int maxWidth, int maxHeight, View logoView){
        // The "use_images" key only needs to exist; its value is not read. With the key set, a
        // remote logo loads only from a URL starting with "http", and a blank or other URL loads
        // nothing. Without the key, the bundled header logo is used.
        String image_url = null;

        if(ContentLookup.stylesheetModule != null && ContentLookup.stylesheetModule.getConfig() != null){
            image_url = ContentLookup.stylesheetModule.getConfig().getValue("image_url");
        }

        boolean userLogo = ContentLookup.stylesheetModule != null && ContentLookup.stylesheetModule.getConfig() != null
                && Arrays.asList(ContentLookup.stylesheetModule.getConfig().getKeys()).contains("use_images");

        //If the 'userLogo' flag is set and the 'image_url' is not blank then use this image URL
        if(userLogo) {

            if(!HttpUtil.isBlank(image_url) && image_url.startsWith("http")) {

                //Check that we have a query parameter for the image URL
                String query = (image_url.contains("?")) ? "&" : "?";
                image_url += query + "t=" + Uri.encode(title) + "&w=" + this.imageWidth + "&h=" + this.imageHeight;

                if(logoView instanceof ImageView) {
                    ((ImageView) logoView).setMaxHeight(maxHeight);
                }
                // maxWidth and maxHeight are the pixel limits computed in onCreate.
                new ImageViewLoadTask(this, this, image_url, logoView, maxWidth, maxHeight).start();
            }
        } else {
            //Otherwise load the default logo
            if(logoView instanceof ImageView) {
                ((ImageView)logoView).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo_header));
            } else if(logoView instanceof View) {
                logoView.setBackgroundDrawable(new BitmapDrawable(getResources(),
                        BitmapFactory.decodeResource(getResources(), R.drawable.logo_header)));
            }
        }
    }

    private void sendEmail(String toEmail, String subject) {
        //Open the email intent with the item's "Send To" and "Subject" values
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.parse("mailto:"+ toEmail));
        // The chooser lets the user pick which mail app handles the mailto address.
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }

    /**
     * Private only for "true" in any case, so a missing value means public. The node must be
     * non-null.
     */
    private boolean isPrivate(ConfigNode node) {
        String val = node.getValue("private");
        return val != null && val.equalsIgnoreCase("true");
    }

    /**
     * Returns the first dashboard item whose module name matches case-insensitively, or null if
     * none does.
     */
    private static DashboardItem findModuleById(String name) {
        for(DashboardItem item : AppState.getDashboardItems()) {
            if(!HttpUtil.isBlank(item.moduleName) && item.moduleName.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    private void launchAppModule(DashboardItem dItem){

        // Here url holds a package name. An installed app is launched; otherwise its store details
        // page is opened.
        Intent intent = getPackageManager().getLaunchIntentForPackage(dItem.url);

        if(intent == null) {
            //Use the app module's package name to open the store's app details page
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+dItem.url));
        }

        // Private app modules need a token. Unlike handleItemClick, this path goes to LoginScreen
        // only, never to SSO.
        if(dItem.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {

            if(ContentLookup.loginModule.getConfig() != null) {
                // make sure we redirect to this screen after we login
                pendingIntent = intent;

                Intent startPage = new Intent(HomeScreen.this, LoginScreen.class);
                startActivityForResult(startPage, 5);
            } else {
                Toast.makeText(this, getString(R.string.app_module_string) + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An ActivityNotFoundException, for example when nothing can open the store link, only
            // shows a toast.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                Toast.makeText(HomeScreen.this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Private unless the value is "false" in any case, so a missing value means private, the
     * opposite of isPrivate.
     */
    private boolean isPrivateByDefault(ConfigNode node) {
        String val = node.getValue("private");
        return val == null || !val.equalsIgnoreCase("false");
    }

    /**
     * Opens the item URL with ACTION_VIEW in an outside app. Private items without a token go
     * through LoginScreen first.
     */
    private void openWebModule(DashboardItem dItem){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(dItem.url));

        if(dItem.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {
            if(ContentLookup.loginModule.getConfig() != null) {
                // make sure we redirect to this screen after we login
                pendingIntent = intent;

                Intent startPage = new Intent(HomeScreen.this, LoginScreen.class);
                startActivityForResult(startPage, 5);
            } else {
                Toast.makeText(this, getString(R.string.web_module_string) + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                Toast.makeText(HomeScreen.this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Either starts login or logout, or wipes the current campus and restarts. A user tap, or a
     * setup with no "uselogo" and no campus change, takes the first path. Otherwise campus data is
     * cleared and the app returns to SplashScreen.
     */
    final void logoutOrChangeCampus(boolean userInitiated) {
        String campusChange = ContentLookup.homeModule.getConfig().getValue("changeCampusFromHomeScreen");
        boolean changeCampus = !HttpUtil.isBlank(campusChange) && campusChange.equalsIgnoreCase("true");

        String logoUrl = ContentLookup.loginModule.getConfig() != null ? ContentLookup.loginModule.getConfig().getValue("uselogo") : null;
        if ((HttpUtil.isBlank(logoUrl) && !changeCampus) || userInitiated) {
            if(ContentLookup.loginModule.getConfig() != null) {
                // Without a token this starts a login for request 2. With a token it shows a
                // confirmation whose answer goes to logoutListener; the dialog is kept in a field
                // so onPause can close it.
                if (HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {
                    Intent intent = new Intent(this, LoginScreen.class);
                    startActivityForResult(intent, 2);
                } else {
                    dialog = DialogFactory.createDialog(this,
                            getString(R.string.logout_warning_msg), getString(R.string.yes), getString(R.string.no), logoutListener, getString(R.string.logout));

                    dialog.show();
                }
            }
        } else {

            // Campus-level values are nulled in PreferenceStore, and campusSettings is removed
            // rather than set to null.
            PreferenceStore p = PreferenceStore.getInstance();

            p.put(IntentExtras.logoutTime, null);
            p.put(IntentExtras.sessionId, null);
            p.put(IntentExtras.campusId, null);
            p.put(IntentExtras.campusCode, null);
            p.put(IntentExtras.schoolName, null);
            p.put(IntentExtras.campusConfig, null);
            p.put(IntentExtras.userName, null);
            p.put(IntentExtras.userEmail, null);
            p.put(IntentExtras.campusUrl, null);

            p.remove(IntentExtras.campusSettings);

            Tracker.getInstance().reset();


            // The cached feed and the counters are reset in shared prefs; the counts are stored as
            // the text "0".
            SharedPreferences sp = getSharedPreferences(IntentExtras.sharedPrefsName, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor e = sp.edit();
            e.putString(IntentExtras.cachedFeedUrl, "");
            e.putString(IntentExtras.cachedFeedData, "");
            e.putString(IntentExtras.unreadCount, "0");
            e.putString(IntentExtras.badgeCount, "0");
            e.commit();

            AppState.campusCache.clear();
            AppState.moduleCache.clear();
            AppState.feedCache.clear();
            AppState.contentCache.clear();
            AppState.moduleEntries.clear();

            RequestHandler rh = new RequestHandler();
            rh.nextRequestId(1002);

            Thread.yield();

            AppState.clearCaches(true);

            // The flow restarts at SplashScreen and this activity finishes.
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }
    }

    /**
     * If notifications are configured, retries push registration and, when the module is public or
     * a token exists, loads home data with HomeLoadTask. Without a notifications config, it
     * refreshes the dashboard instead when the dashboard is visible. Runs from onStart and after
     * settings or notifications return.
     */
    final void registerForPush(){

        if(hasNotificationsConfig()) {

            boolean isPrivate = isPrivate(ContentLookup.notificationsModule.getConfig());
            String authToken = PreferenceStore.getInstance().get(IntentExtras.authToken);
            String url = ContentLookup.notificationsModule.getConfig().getValue("pushregisterurl");

            PushRegistration.retryRegistration(this, url, isPrivate, authToken);

            if(!isPrivate || !HttpUtil.isBlank(authToken)) { //If the module isn't private or the user is logged in
                new HomeLoadTask(this, dashboardUrl, isPrivate).execute();
            }
        } else if(isDashboardVisible()){

            refreshDashboard();
        }
    }

    final void startSync() {
        // NoOpMapTask runs only when the maps module has a config.
        if (ContentLookup.mapsModule.getConfig() != null) {
            new NoOpMapTask(this).execute();
        }
    }

    /**
     * Shows the home sponsor text, as a tracked link when a sponsor link is set; errors are only
     * printed.
     */
    private void showSponsorText(){
        try {
            if (ContentLookup.homeModule.getConfig() != null) {
                String sponsoredBy = ContentLookup.homeModule.getConfig().getValue("sponsorText");
                String sponsoredLink = ContentLookup.homeModule.getConfig().getValue("sponsorLink");

                if (!HttpUtil.isBlank(sponsoredBy)) {
                    TextView sponsoredByText = (TextView) findViewById(R.id.home_sponsor_text_id);

                    sponsoredByText.setVisibility(View.VISIBLE);

                    if (!HttpUtil.isBlank(sponsoredLink)) {
                        String urlLower = sponsoredLink;
                        if (!urlLower.startsWith("http://") && !urlLower.startsWith("https://")) {
                            urlLower = "http://" + sponsoredLink;
                        }

                        final SpannableString linkString = SpannableString.valueOf(sponsoredBy);

                        // Both spans cover the whole text: SponsorLinkSpan handles the tap, and
                        // the color span applies the theme link color.
                        linkString.setSpan(new SponsorLinkSpan(this, urlLower), 0, sponsoredBy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        linkString.setSpan(new ForegroundColorSpan(ThemeColors.getLinkColor(HomeScreen.this)),
                                0, sponsoredBy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        // append adds to whatever text the view already holds instead of replacing
                        // it.
                        sponsoredByText.append(linkString);

                        enableLinks(sponsoredByText);

                        sponsoredByText.setOnLongClickListener(new ConsumingLongClickListener(this));
                    }
                    else {
                        sponsoredByText.setText(sponsoredBy);
                    }
                }
            }
        } catch(Exception excp) {
            excp.printStackTrace();
        }
    }

    /**
     * True when either the sponsor text or the link is set, whereas showSponsorText needs the text
     * itself to show anything.
     */
    final boolean hasSponsorText(){
        boolean hasSponsorText = false;

        try {
            if (ContentLookup.homeModule.getConfig() != null) {
                String sponsoredBy = ContentLookup.homeModule.getConfig().getValue("sponsorText");
                String sponsoredLink = ContentLookup.homeModule.getConfig().getValue("sponsorLink");

                if ((!HttpUtil.isBlank(sponsoredBy) || !HttpUtil.isBlank(sponsoredLink))) {
                    hasSponsorText = true;
                }
            }
        } catch(Exception excp) {
            excp.printStackTrace();
        }

        return hasSponsorText;
    }

    private void updateNotificationIcon() {
        //If notifications aren't configured then hide the notification icon
        if (ContentLookup.notificationsModule.getConfig() == null) {
            findViewById(R.id.home_trans_notification_icon_id).setVisibility(View.INVISIBLE);
        } else {
            updateHeaderIcons();
        }
    }

    /**
     * Logs the user out locally. Tokens, user data and caches are cleared, and push registration
     * is scheduled again if it had reached the server. The module area is refreshed if the
     * activity is still active.
     */
    final void clearSession(){

        PreferenceStore p = PreferenceStore.getInstance();
        p.put(IntentExtras.authToken, null);
        p.put(IntentExtras.refreshToken, null);
        p.put(IntentExtras.logoutTime, null);
        p.put(IntentExtras.sessionId, null);
        p.put(IntentExtras.userName, null);
        p.put(IntentExtras.userEmail, null);
        p.put(IntentExtras.ssoCookie, null);
        p.put(IntentExtras.ssoToken, null);

        AuthProvider.getInstance().setUser(null);
        AppState.clearCaches(false);
        // The saved auth token becomes an empty string in the app's preferences, while the
        // PreferenceStore copy above is null.
        AppState.savePreference(this, IntentExtras.authToken, "");
        AppState.savePreference(this, IntentExtras.pushToken, null);


        AppState.userCache.clear();
        AppState.courseCache.clear();
        AppState.gradeCache.clear();

        updateNotificationIcon();

        AppState.refreshLockedItems = true;

        //Destroy and reset all of the cached values for the app
        RequestHandler rh = new RequestHandler();
        rh.nextRequestId(1002);
        Constants.dataLoaded = false;

        Thread.yield();

        if(PushRegistration.hasSentToServer(this)){
            PushRegistration.scheduleRegistration(getApplicationContext());
        }

        //Refresh the home items if the screen is still showing
        if (this == null
                || getApplicationContext() == null
                || isFinishing()) {

            return;
        }

        // Pager mode refreshes the pager adapter. List mode has a null pagerAdapter and refreshes
        // the list's adapter instead.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        } else if (contentContainer != null && pagerAdapter == null && contentContainer instanceof ListView) {
            ((BaseAdapter)((ListView) contentContainer).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Applies the auto-logout and campus-change settings to the header. loginButton must be
     * assigned before this runs, as onCreate does.
     */
    private void configureHeader(){

        String campusChange = ContentLookup.homeModule.getConfig().getValue("changeCampusFromHomeScreen");
        boolean changeCampus = !HttpUtil.isBlank(campusChange) ? campusChange.equalsIgnoreCase("true") : false;

        String logoUrl = null;
        if(ContentLookup.loginModule.getConfig() != null) {

            logoUrl = ContentLookup.loginModule.getConfig().getValue("uselogo");

            String autologout = ContentLookup.loginModule.getConfig().getValue("autologout");

            // An unset or unparsable logout time stays 0, which never expires by time.
            long logoutTime = 0;
            String logout = PreferenceStore.getInstance().get(IntentExtras.logoutTime);
            if(!HttpUtil.isBlank(logout)) {
                try {
                    logoutTime = Long.parseLong(logout);
                }
                catch(NumberFormatException exp){
                    logoutTime = 0;
                }
            }

            // With "autologout" true, a logged-in user is logged out when the stored time has
            // passed, or whenever "uselogo" is set.
            if(autologout != null && autologout.equalsIgnoreCase("true")) {
                if((logoutTime != 0 && System.currentTimeMillis() > logoutTime) || !HttpUtil.isBlank(logoUrl)) {
                    //If the user isn't login then do nothing
                    if(!HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {
                        clearSession();
                    }
                }
            }
        } else {
            loginButton.setVisibility(View.INVISIBLE);
        }

        //Image button for user logo
        if(!HttpUtil.isBlank(logoUrl) || changeCampus) {
            // A logo or campus-change setup replaces the login button and the overflow menu with
            // the custom button.
            loginButton.setVisibility(View.GONE);

            ImageButton resetButton = (ImageButton) findViewById(R.id.home_custom_button_id);
            if (resetButton != null) {
                resetButton.setOnClickListener(customButtonListener);
                resetButton.setVisibility(View.VISIBLE);
            }

            View overflowView = findViewById(R.id.header_overflow_view_id);
            overflowView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the dashboard items that may show now, ordered by DashboardItemComparator. Items
     * without a module entry are left out.
     */
    static TreeSet getSortedModules() {
        TreeSet<DashboardItem> sortedModules = AppState.getDashboardItems();
        TreeSet<DashboardItem> moduleItems = new TreeSet<DashboardItem>(new DashboardItemComparator());

        // The background module load clears and refills the items and entries under moduleLock.
        synchronized (AppState.moduleLock) {
            for(DashboardItem item : sortedModules) {
                ModuleEntry module = AppState.moduleEntries.get(item.moduleName);

                if(module != null) {
                    // The position is copied before add(), since a TreeSet places each element
                    // when it is added.
                    item.position = module.getPosition();

                    //Don't show disabled modules or modules whose custom image isn't downloaded yet
                    if(((!module.isMobReadyStateEnabled() || module.isImageDownloaded()) || HttpUtil.isBlank(item.imageUrl)) && module.isVisible()) {

                        //If the downloaded image is no longer cached then mark it as not downloaded
                        if(module.isImageDownloaded() && !HttpUtil.isBlank(item.imageUrl)
                                && AppState.bitmapCache.get(item.imageUrl) == null) {
                            module.setImageDownloaded(false);
                        }

                        // An item whose cached image was lost is still added this time, only
                        // marked as not downloaded. For a mobile-ready module, the next call
                        // leaves it out and downloads the image again.
                        moduleItems.add(item);
                    } else if(module.isMobReadyStateEnabled() && !HttpUtil.isBlank(item.imageUrl)) {
                        //pre-download image
                        ModuleIconLoadTask loadTask = new ModuleIconLoadTask(item);
                        loadTask.start();
                    }
                }
            }
        }

        return moduleItems;
    }

    /**
     * Opens the dashboard entry from the home module list. It counts as private unless its
     * "private" value is "false", so a missing value requires login.
     */
    private void openDashboard() {
        if(ContentLookup.dashboardModule.getConfig() != null && ContentLookup.homeModule != null) {
            ConfigNode layoutConfig = ContentLookup.homeModule.getConfig();

            if(layoutConfig != null) {
                ConfigNode dashboardNode = ContentLookup.findModule(layoutConfig.getChildren("moduleList"),
                        DashboardModule.moduleName, DashboardModule.rootVcName);

                if(dashboardNode != null) {

                    final String gridTitle = dashboardNode.getValue("title");
                    final boolean isPrivate = isPrivateByDefault(dashboardNode);

                    Intent intent = new Intent(this, DashboardScreen.class);
                    intent.putExtra(IntentExtras.htmlText, gridTitle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    if (isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {

                        if(ContentLookup.loginModule.getConfig() != null) {
                            // make sure we redirect to this screen after we login
                            pendingIntent = intent;

                            if(!HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getValue("ssoUrl"))) {
                                //we have sso; redirect to the webview screen to handle the login
                                AppState.ssoLoginPending = true;
                                Intent sso = new Intent(HomeScreen.this, WebLoginScreen.class);
                                startActivityForResult(sso, 5);
                            } else {
                                //redirect user to LoginScreen
                                Intent startPage = new Intent(HomeScreen.this, LoginScreen.class);
                                startActivityForResult(startPage, 5);
                            }
                        } else {
                            Toast.makeText(this, gridTitle + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        startActivity(intent);
                        Tracker.getInstance().track("Dashboard");
                    }
                }
            }
        }
    }

    /**
     * Notifications require login only when the module's "private" is "true". The direct path uses
     * request 1, so returning runs registerForPush unless the result is 3. After a login,
     * pendingIntent opens the screen with a plain start.
     */
    private void openNotifications(){
        Intent intent = new Intent(this, NotificationsScreen.class);
        if ((isPrivate(ContentLookup.notificationsModule.getConfig()) && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken)))) {

            if(ContentLookup.loginModule.getConfig() != null) {
                // make sure we redirect to this screen after we login
                pendingIntent = intent;

                if(!HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getValue("ssoUrl"))) {
                    //we have sso; redirect to the webview screen to handle the login
                    AppState.ssoLoginPending = true;
                    Intent sso = new Intent(HomeScreen.this, WebLoginScreen.class);
                    startActivityForResult(sso, 5);
                } else {
                    //redirect user to LoginScreen
                    Intent startPage = new Intent(HomeScreen.this, LoginScreen.class);
                    startActivityForResult(startPage, 5);
                }
            } else {
                Toast.makeText(this, getString(R.string.notifications) + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT).show();
            }
        } else {
            startActivityForResult(new Intent(HomeScreen.this, NotificationsScreen.class), 1);
            Tracker.getInstance().track(Tracker.NOTIFICATIONS);
        }
    }

    private void openInfo(){
        startActivity(new Intent(HomeScreen.this, InfoScreen.class));
        Tracker.getInstance().track(Tracker.INFO);
    }

    /**
     * Shows the dashboard button when the dashboard is visible, and hides it only if it is
     * currently shown.
     */
    final void updateDashboardButton(){
        ImageView dbButton = (ImageView) findViewById(R.id.home_dashboard_button_id);

        if(dbButton != null) {
            if (isDashboardVisible()) {
                dbButton.setVisibility(View.VISIBLE);
            } else if (dbButton.isShown()) {
                dbButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the module whose name matches id; does nothing while finishing or for a blank id.
     */
    public void search(String id){
        if(!isFinishing() && !HttpUtil.isBlank(id)) {
            DashboardItem dItem = findModuleById(id);
            if(dItem != null) {
                handleItemClick(dItem);
            }
        }
    }

    /**
     * Compares raw pixels, not dp: a 1280-pixel-tall display returns true, an 800-pixel one false.
     */
    public boolean isLargeScreen(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isLargeScreen = dm.heightPixels > 900;
        return isLargeScreen;
    }

    protected void clearPendingData(){
        AppState.pendingData = null;
    }

    /**
     * Starts BooleanResultTask only when isUpgradeReminderDue holds.
     */
    public void maybeLoadDashboard(){
        if(isUpgradeReminderDue()){
            BooleanResultTask updateTask = new BooleanResultTask(this);
            updateTask.execute();
        }
    }

    /**
     * Reacts first to which screen returned and then, separately, to its result code, so a login
     * return with result 3 also restarts the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Request 1 is settings or notifications; any result except 3 re-registers for
                // push.
                if (resultCode != 3) {
                    registerForPush();
                }
                break;
            case 2:
            case 5:
                // Requests 2 and 5 are logins. On success, tutorials and prompts are allowed again
                // and the pending target starts.
                if (!HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {

                    if (pendingIntent != null) {
                        AppState.canShowTutorial = true;
                        AppState.canShowPrompts = true;

                        try {
                            startActivity(pendingIntent);
                        } catch (ActivityNotFoundException exp) {
                            Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
                        }
                    }

                    boolean isCoursesQueued = false;

                    // A pending courses item, recognized by its icon id, sets suppressRefresh so
                    // the next refreshHomeData or refreshDashboard call skips one load.
                    if(pendingIntent != null) {
                        int mediaId = pendingIntent.getIntExtra(IntentExtras.iconId, 0);
                        if(mediaId == R.drawable.icon_courses) {
                            isCoursesQueued = true;
                        }
                    }

                    if(isCoursesQueued) {
                        suppressRefresh = true;
                    }

                    // Either way a follow-up runs after 20 * 1000 = 20000 ms, 20 seconds. With the
                    // enrollment module it receives the enrollment URL.
                    if (ContentLookup.hasModule(EnrollmentModule.moduleName, EnrollmentModule.rootVcName)) {
                        String url = ContentLookup.enrollmentModule.getConfig().getValue("url");
                        new Handler().postDelayed(new SearchRunnable(this, url), 20 * 1000);
                    } else {
                        new Handler().postDelayed(new HomeUpdateRunnable(this), 20 * 1000);
                    }
                }
                // The pending target is dropped even when login failed.
                pendingIntent = null;
                break;
        }

        switch (resultCode) {
            case 3:
                startActivity(new Intent(this, SplashScreen.class));
                finish();
                break;
            case 4:
                finish();
                break;
            case 6:
                updateNotificationIcon();
                break;
            // Result 401 keeps the returned intent as the new pendingIntent and opens login again.
            // This runs after the first switch cleared pendingIntent, so the new value survives.
            case 401:
                updateNotificationIcon();
                pendingIntent = data;
                Intent intent = new Intent(this, LoginScreen.class);
                startActivityForResult(intent, 5);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Saved so onWindowFocusChanged can focus this view again.
        focusedView = v;

        switch (v.getId()) {
            case R.id.HOME_ICON:

                // Home icons carry their DashboardItem in the view tag.
                DashboardItem dItem = (DashboardItem) v.getTag();

                if (dItem != null) {
                    handleItemClick(dItem);
                }
                break;
            case R.id.header_overflow_view_id:
                showOverflowMenu(v);
                break;
            case R.id.home_trans_notification_icon_id:
                openNotifications();
                break;
            case R.id.home_trans_info_icon_id:
                openInfo();
                break;
            case R.id.home_header_login_id:
                logoutOrChangeCampus(true);
                break;
            case R.id.home_dashboard_button_id:
                openDashboard();
                break;
            case R.id.popup_list_item_id:
                if(overflowMenu.isShowing()){
                    overflowMenu.dismiss();
                }

                //On Settings or Logout clicked
                String text = (String) v.getTag();

                // Items are matched by their text, the same strings showOverflowMenu put in.
                if(getString(R.string.settings).equals(text)){
                    startActivityForResult(new Intent(HomeScreen.this, SettingsScreen.class), 1);
                } else if(getString(R.string.logout).equals(text)){
                    logoutOrChangeCampus(true);
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = Tracker.HOME;

        pendingIntent = null;
        // The title feature must be requested before setContentView, and every findViewById below
        // needs the content view set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_home);

        showSponsorText();

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        final ImageView logo = (ImageView) findViewById(R.id.home_header_logo_id);
        // These locals shadow the fields. 180 by 47 dp become pixels, for example 360 by 94 at
        // density 2.0, and later serve as loadLogo's limits.
        final int imageWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoMaxWidth, dm);
        final int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoMaxHeight, dm);
        logo.setMaxHeight(imageHeight);
        logo.setMaxWidth(imageWidth);

        // Reset because the flag is static and may still be set from an earlier instance.
        suppressRefresh = false;

        String disableFooter = ContentLookup.homeModule.getConfig().getValue("disableHomeFooterBackground");
        boolean disableBackground = !HttpUtil.isBlank(disableFooter) ? disableFooter.equalsIgnoreCase("true") : false;

        if(disableBackground) {
            findViewById(R.id.home_trans_notification_line1_id).setVisibility(View.INVISIBLE);
            findViewById(R.id.home_trans_notification_line2_id).setVisibility(View.INVISIBLE);
            findViewById(R.id.home_transparent_footer_id).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            ImageButton button = (ImageButton) findViewById(R.id.home_trans_notification_icon_id);
            if(button != null) {
                button.setBackgroundDrawable(BackgroundLayout.createBackground(this));
            }

            button = (ImageButton) findViewById(R.id.home_trans_info_icon_id);
            if(button != null) {
                button.setBackgroundDrawable(BackgroundLayout.createBackground(this));
            }
        }

        //Notifications button and onclick handlers
        if(hasNotificationsConfig()) {
            dashboardUrl = ContentLookup.notificationsModule.getConfig().getValue("url");

            // The notifications icon is clickable only with a non-blank URL and is hidden
            // otherwise.
            if (!HttpUtil.isBlank(dashboardUrl)) {

                findViewById(R.id.home_trans_notification_icon_id).setOnClickListener(this);
            } else {
                findViewById(R.id.home_trans_notification_icon_id).setVisibility(View.INVISIBLE);
            }
        } else {
            findViewById(R.id.home_trans_notification_icon_id).setFocusable(false);
            findViewById(R.id.home_trans_notification_icon_id).setEnabled(false);
            findViewById(R.id.home_trans_notification_icon_id).setVisibility(View.INVISIBLE);
        }// end showing of notification button

        //Info button and onclick handlers
        if(ContentLookup.infoModule.getConfig() != null) {
            findViewById(R.id.home_trans_info_icon_id).setOnClickListener(this);
        } else {
            // Without an info config the button is disabled but stays visible.
            findViewById(R.id.home_trans_info_icon_id).setFocusable(false);

            findViewById(R.id.home_trans_info_icon_id).setEnabled(false);
        }

        //Text for the login/logout button
        loginButton = (Button)findViewById(R.id.home_header_login_id);
        // Assigned here because configureHeader, called below, uses it.
        loginButton.setVisibility(View.GONE);

        // Multiplying by the theme icon color and adding 0 tints the overflow icon.
        LightingColorFilter imageColor = new LightingColorFilter(ThemeColors.getIconColor(this), 0x000000);

        String hideHomeHeader = ContentLookup.homeModule.getConfig().getValue("hideHomeHeader");
        boolean hideHeader = !HttpUtil.isBlank(hideHomeHeader) && hideHomeHeader.equalsIgnoreCase("true");

        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isTalkbackEnabled = am.isEnabled();

        if(hideHeader) {

            findViewById(R.id.home_header_logo_id).setVisibility(View.INVISIBLE);
            findViewById(R.id.header_overflow_view_id).setVisibility(View.INVISIBLE);
            findViewById(R.id.home_header_separator_id).setVisibility(View.INVISIBLE);
            findViewById(R.id.home_header_id).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {

            LinearLayout overFlowLayout = (LinearLayout) findViewById(R.id.header_overflow_id);
            overFlowLayout.setVisibility(View.VISIBLE);
            //Set the Overflow view handler
            ImageView overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable overflowIcon = getResources().getDrawable(R.drawable.icon_action_overflow);
            overflowIcon.setColorFilter(imageColor);
            overflowView.setImageDrawable(overflowIcon);
            overflowView.setOnClickListener(this);
            overflowView.setVisibility(View.VISIBLE);
        }

        if(isTalkbackEnabled) {
            findViewById(R.id.header_overflow_view_id).setContentDescription(getString(R.string.talkback_global_menu_button_string));
            findViewById(R.id.home_trans_notification_icon_id).setContentDescription(getString(R.string.talkback_global_notification_button_string) + " " + getString(R.string.talkback_global_open_string));
            findViewById(R.id.home_trans_info_icon_id).setContentDescription(getString(R.string.talkback_global_info_button_string) + " " + getString(R.string.talkback_global_open_string));
        }

        if(isDashboardVisible()) {
            ImageView dbButton = (ImageView) findViewById(R.id.home_dashboard_button_id);
            final Drawable dashboardIcon = getResources().getDrawable(R.drawable.icon_dashboard);
            dbButton.setImageDrawable(dashboardIcon);
            // The dashboard button starts hidden even when the dashboard is visible;
            // updateDashboardButton shows it.
            dbButton.setVisibility(View.GONE);
            dbButton.setOnClickListener(this);

            if(isTalkbackEnabled) {
                ((ImageView)findViewById(R.id.home_dashboard_button_id)).setContentDescription(getString(R.string.talkback_home_dashboard_btn_string) + " " + getString(R.string.talkback_global_open_string));
                setTitle(getString(R.string.talkback_home_screen_string));
            }
        }

        //Configure the header view for campus change or forced logout
        configureHeader();

        String localDesignLayout = ContentLookup.homeModule.getConfig().getValue("designLayout");
        // A layout the user chose in preferences takes precedence over the home module's
        // "designLayout".
        String selectedDesignLayout = AppState.getPreference(HomeScreen.this, IntentExtras.selectedLayout);

        if(HttpUtil.isBlank(selectedDesignLayout)){
            selectedDesignLayout = localDesignLayout;
        }

        // A layout name containing "List" selects the list, and one containing "Grid" the pager;
        // for example, "HomeList" gives home_list_id. Null or other names keep the previous
        // contentId.
        contentId = selectedDesignLayout != null ?
                    selectedDesignLayout.contains("List") ? R.id.home_list_id :
                    selectedDesignLayout.contains("Grid") ? R.id.home_pager_id : contentId : contentId;

        // The list view is always the container. The pager fields are reset so that list mode
        // leaves pagerAdapter null.
        contentContainer = (ViewGroup) findViewById(R.id.home_list_id);
        contentContainer.setVisibility(View.VISIBLE);
        pagerAdapter = null;
        viewPager = null;
        pageIndicator = null;

        if(contentId == R.id.home_pager_id) {
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this, AppState.getDashboardItems());
            viewPager = (ViewPager) findViewById(contentId);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);

            pageIndicator = (DefaultPageIndicator) findViewById(R.id.pager_indicator_id);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setVisibility(View.VISIBLE);
        } else if(contentContainer instanceof ListView){
            //Prepare the list adapter
            HomeIconAdapter adapter = new HomeIconAdapter(this, AppState.getDashboardItems());
            ((ListView)contentContainer).setAdapter(adapter);
        }

        HomeItemsTask homeTask  = new HomeItemsTask(this);
        homeTask.execute();

        String showUniversityNameLabel = ContentLookup.homeModule.getConfig().getValue("showUniversityNameLabel");
        // The school name label shows when the key is present and not "false". A null cached
        // school name shows neither the label nor the logo.
        boolean showSchoolName = showUniversityNameLabel != null && !showUniversityNameLabel.equalsIgnoreCase("false") ? true : false;

        //Use either the School Name (showSchoolName) or the store image
        String schoolName = AppState.getCachedValue(IntentExtras.schoolName);
        if(schoolName != null) {
            if(showSchoolName) {
                final TextView logoTitle = ((TextView)findViewById(R.id.home_header_logo_text));
                logoTitle.setTextColor(ThemeColors.getTitleColor(this));
                logoTitle.setText(schoolName);
            } else {
                loadLogo("Home", imageWidth, imageHeight, logo);
            }
        }

        String showBackground = ContentLookup.homeModule.getConfig().getValue("showBackgroundImage");
        // The background needs both keys present and neither set to "false".
        boolean showBGImage = (showBackground != null && !showBackground.equalsIgnoreCase("false"));

        String loadBG = ContentLookup.homeModule.getConfig().getValue("showBGImageAndroid");
        boolean loadBGImage = (loadBG != null && !loadBG.equalsIgnoreCase("false"));

        HomeScreen.showBackground = (showBGImage && loadBGImage);
        if(HomeScreen.showBackground) {
            findViewById(R.id.home_mainLyt_id).setBackgroundResource(R.drawable.home_splash);
        }

        showStartupScreens();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds Settings with id 100 unless the options menu is disabled; onPrepareOptionsMenu adds
        // Logout with id 200.
        if(!AppState.optionsMenuDisabled) {
            int i = 0;
            menu.add(0, 100, i++, getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_manage);
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog that reports its dismissal to this listener ends the activity.
        finish();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Ids 100 and 200 are the items added in the two menu methods.
        if(!AppState.optionsMenuDisabled) {
            switch (item.getItemId()) {
                case 100:
                    startActivityForResult(new Intent(HomeScreen.this, SettingsScreen.class), 1);
                    break;
                case 200:
                    logoutOrChangeCampus(true);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onPause(){
        // The logout dialog is closed whenever the activity pauses.
        if (dialog != null) {
            dialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!AppState.optionsMenuDisabled) {
            String logoUrl = ContentLookup.loginModule.getConfig() != null ? ContentLookup.loginModule.getConfig().getValue("uselogo") : null;
            if(ContentLookup.loginModule.getConfig() != null
                    && HttpUtil.isBlank(logoUrl)
                    && !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authToken))) {
                // Logout is added only once, under the same conditions as in showOverflowMenu, and
                // removed otherwise.
                if(menu.findItem(200) == null) {
                    menu.add(0, 200, 0, getString(R.string.logout)).setIcon(android.R.drawable.ic_lock_power_off);
                }
            } else {
                menu.removeItem(200);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checks run in order: a pending module is opened and cleared, else the tutorial shows,
        // else a pending login target sends the user to login, else the normal refresh runs.
        if(AppState.pendingModule != null) {
            DashboardItem dItem = findModuleById(AppState.pendingModule.getModuleName());
            if (dItem != null) {
                handleItemClick(dItem);
            }
            AppState.pendingModule = null;
        } else if(AppState.canShowTutorial
           && DateFormatter.isPushEnabled()
           && HttpUtil.isBlank(DateFormatter.getNotificationTutorialVersion())){

            AppState.canShowTutorial = false;
            AppState.canShowPrompts = false;

            Intent intent = new Intent(this, NotificationTutorialEntryActivity.class);
            intent.putExtra(IntentExtras.designLayout, getString(R.string.home_grid_layout));
            startActivity(intent);
        } else {
            if (pendingIntent != null && ContentLookup.loginModule.getConfig() != null) {

                if(!HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getValue("ssoUrl"))) {
                    //we have sso; redirect to the webview screen to handle the login
                    AppState.ssoLoginPending = true;
                    Intent sso = new Intent(HomeScreen.this, WebLoginScreen.class);
                    startActivityForResult(sso, 5);
                } else {
                    //redirect user to LoginScreen
                    Intent startPage = new Intent(this, LoginScreen.class);
                    startActivityForResult(startPage, 5);
                }
            } else {
                /*
                 * Track user's view
                 */
                if (!HttpUtil.isBlank(title)) {
                    Tracker.getInstance().track(title);
                }

                if (viewPager != null && viewPager.getAdapter() != null){
                    viewPager.getAdapter().notifyDataSetChanged();
                } else if (contentContainer != null && pagerAdapter == null && contentContainer instanceof ListView) {
                    ((BaseAdapter)((ListView) contentContainer).getAdapter()).notifyDataSetChanged();
                }
                // The flag is consumed so the button is updated once per change.
                if (AppState.dashboardButtonChanged) {
                    AppState.dashboardButtonChanged = false;
                    updateDashboardButton();
                }

                updateHeaderIcons();
            }

            //In talkback mode, schedule the dashboard focus update
            AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean isTalkbackEnabled = am.isEnabled();

            // Runs whenever neither a pending module nor the tutorial took this resume. The
            // runnable fires once after 5 seconds on a background thread, and shutdown() still
            // lets that delayed task run.
            if(isTalkbackEnabled) {
                DashboardFocusRunnable runnable = new DashboardFocusRunnable(this);
                ScheduledExecutorService focusExecutor = Executors.newSingleThreadScheduledExecutor();
                focusExecutor.schedule(runnable, 5, TimeUnit.SECONDS);
                focusExecutor.shutdown();
            }
        }
    }

    //Attempt to register this user for push notifications
    @Override
    protected void onStart() {
        super.onStart();

        // Location updates started here are stopped in onStop.
        registerForPush();

        LocationHelper.startLocationUpdates(this);
    }

    @Override protected void onStop(){

        // Updates the widget count before the activity stops.
        CountProvider.updateWidget(this);

        LocationHelper.stopLocationUpdates(this);

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Restores focus to the last clicked view, for example when returning from a screen it
        // opened.
        if(hasFocus && focusedView != null){
            focusedView.bringToFront();
            focusedView.requestFocus();
        }
   }
}
