/*
 * Hosts the app's side-bar shell: an activity group that builds a sectioned menu from the shared
 * AppState module data, shows it in an expandable list, and runs the chosen module as an embedded
 * activity inside a sliding content container. A menu tap goes through openMenuItem. That method
 * either hands off to another app, email or the browser, or sends a private module through a login
 * screen first, keeping the target in pendingIntent until the login case of onActivityResult.
 * Otherwise it passes an intent to openTrackIntent, which starts a fresh top-level track and
 * empties trackStack. openTrack and its aliases push nested screens onto trackStack, and finish
 * and onBackPressed unwind it. onCreate must run first, because it creates trackStack and the
 * container, and initViews builds the adapter that rebuildMenu and updateMenuBadges use.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.ConfigNode;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.EnrollmentModule;
import com.b.a.tracking.RequestHandler;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.LocationHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.MvOrderComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.BookstoreAlert;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.AppRater;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.TellToFriend;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushRegistration;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ActivityGroup;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MyLinearLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MySideBarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Implements View.OnClickListener so that the left header button of each embedded screen, and the
 * menu rows, reach the onClick switch below. Much of its state is static and read by other
 * screens.
 */
public class SideBarActivity extends ActivityGroup implements View.OnClickListener
{

    /**
     * Group titles used as category keys for the menu. updateMenuBadges looks up notificationTitle
     * as a key in the adapter's child map.
     */
    public static String campusLifeTitle = "Campus Life";
    public static String academicTitle = "Academic";
    public static String informationTitle = "Information";
    public static String notificationTitle = "Notification";
    public static String dashboardTitle = "Dashboard";
    public static String webTitle = "Web";
    
    /**
     * Category given to menu entries whose module has a blank category, and to the built-in
     * Settings, Share, Support and Logout items. refreshVisibleTracks always adds it after the
     * sorted groups.
     */
    public static String homeTrack = null;
    public static String helpTitle = "Help";
    /**
     * refreshVisibleTracks adds this group name at the end when it is not already present.
     */
    public static String  defaultTrack = null;
    /**
     * Intent waiting for a login to finish; it is replayed, then set back to null, in the
     * request-code 5 case of onActivityResult.
     */
    public static Intent pendingIntent = null;
    /**
     * Key of the embedded activity now on screen. openTrack overwrites it for nested screens,
     * while activeTrack keeps the top-level module key that openTrackIntent set.
     */
    public static String  currentTrack = null;
    public static String  activeTrack = null;
    
    /**
     * Set by buildMenu when the module on screen has become hidden. rebuildMenu clears it and
     * reopens the default module.
     */
    private static boolean needsMenuRebuild = false;

    /**
     * Replaced with localized strings in onCreate. openMenuItem compares item names with these
     * values to choose the share and support actions.
     */
    private static String shareTitle = "Share";
    private static String settingsTitle = "Settings";
    private static String logoutTitle = "Logout";
    private static String supportTitle = "Support";

    /**
     * Set after a login whose pending module used the courses or dashboard icon. The next
     * refreshHomeFeed or refreshHomeFeedDelayed call consumes it and does nothing else.
     */
    private static boolean skipNextReload = false;

    /**
     * Sliding container that holds the embedded screen's decor view. Its open and close calls show
     * and hide the side bar.
     */
    private MyLinearLayout contentContainer = null;
    private MySideBarLayout sideBarLayout = null;
    private ExpandableListView sideBarList = null;
    private String startTrack = "";

    protected SideBarAdapter adapter = null;

    /**
     * Keys of the nested screens opened through openTrack, oldest first. onCreate creates it,
     * openTrackIntent empties it, and finish pops from its end.
     */
    private ArrayList trackStack;

    Dialog logoutDialog;

    /**
     * Sent as the w and h query parameters when a remote banner image is requested.
     */
    public final int imageWidth = 270;
    public final int imageHeight = 70;

    /**
     * Same dp values as the literals that initViews uses to cap the phone logo.
     */
    public final int logoMaxWidth = 180;
    public final int logoMaxHeight = 47;

    /**
     * Created once per activity: one listener confirms the logout dialog and the other serves the
     * header logout button that updateLogoutButton wires up.
     */
    private DialogInterface.OnClickListener logoutConfirmListener = new ConfirmDialogListener(this);
    private View.OnClickListener logoutButtonListener = new SyncClickListener(this);

    /******************************************************************
     * BEGIN: Predefined Module detection
     ******************************************************************/

    final boolean hasCoursesWidget()
    {
        // True only when isCampusModuleVisible passes, the dashboard config exists,
        // coursesWidgetVisible is set to something other than "false", and the Courses module is
        // present.
        if (!isCampusModuleVisible() || ContentLookup.dashboardModule.getConfig() == null)
            return false;
        
        // An absent coursesWidgetVisible key counts the same as "false"; the comparison ignores
        // case.
        boolean bCoursesWidgetVisible = ContentLookup.dashboardModule.getConfig() == null ? false : 
            (ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible") == null ||
                    ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        return ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName) && bCoursesWidgetVisible;

    }

    /**
     * True when the notifications config exists and has a url key. Its value is not checked for
     * blankness here.
     */
    private boolean hasNotificationsUrl()
    {
        return ContentLookup.notificationsModule.getConfig() == null ? false
                : ContentLookup.notificationsModule.getConfig().getString("url") == null ? false : true;
    }

    /**
     * Handles result code 8: it reopens the module of currentTrack from its menu item. When
     * currentTrack is null or no item matches, nothing happens and the side bar stays as it is.
     */
    private void reloadCurrentTrack()
    {
        SideBarItem matchingItem = null;
        if (currentTrack != null) {
            matchingItem = SideBarActivity.findMenuItemByTrack(currentTrack);
        }
        if (matchingItem != null)
        {
            closeSideBar(false);
            openMenuItem(matchingItem);
        }
    }

    /**
     * Builds the dialog entries as one comma-joined string, in the order phone (helpdesk label),
     * website, email, then splits it back into an array. For example, with a phone child and a
     * supportEmail string but no support URL, the items are the helpdesk label and the email
     * label.
     */
    private void showSupportDialog()
    {
        ConfigNode cn = ContentLookup.infoModule.getConfig();
        // For each contact type the child node's value attribute wins. The URL and email fall back
        // to a plain string attribute of the same name; the phone has no fallback.
        String contactPhone = getConfigValue(cn.getChild("contactPhone"), "value");
        String options = (contactPhone == null) ? null : getString(R.string.helpdesk_string);
        String supportUrl = getConfigValue(cn.getChild("supportUrl"), "value");
        if (supportUrl == null)
        {
            supportUrl = cn.getString("supportUrl");
        }
        if (supportUrl != null)
        {
            // The website entry uses the child's title when it is non-empty, and the generic
            // website string otherwise.
            String title = getConfigValue(cn.getChild("supportUrl"), "title");
            if (title == null || title.length() <= 0)
            {
                title = getString(R.string.website_string);
            }
            options = (options == null) ? title : options + "," + title;
        }
        String supportEmail = getConfigValue(cn.getChild("supportEmail"), "value");
        if (supportEmail == null)
        {
            supportEmail = cn.getString("supportEmail");
        }
        if (supportEmail != null)
        {
            if (HttpUtil.isBlank(options))
            {
                options = getString(R.string.email);
            } else
            {
                options += ("," + getString(R.string.email));
            }
        }
        if (!HttpUtil.isBlank(options))
        {
            String[] optionKeys = options.split(",");
            // No dialog is shown while the activity is finishing. The cancel button and the item
            // handler come from separate listener classes that get the labels and all three
            // contact values.
            if (!this.isFinishing())
            {
                Dialog dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.available_support_msg)).setNegativeButton(
                        getString(R.string.cancel), new SupportOptionsDismissListener(this)).setItems(optionKeys,
                        new ContactOptionsListener(this, optionKeys, supportUrl, supportEmail, contactPhone)).create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        }
    }
    
    /**
     * Reads versionName from the package manager and falls back to "0.0.0" when the package lookup
     * fails.
     */
    final String getAppVersion()
    {
        try
        {
            String packages = getPackageName();
            PackageInfo pInfo = getPackageManager().getPackageInfo(packages, 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "0.0.0";
    }

    /**
     * Shows the upgrade prompt only when the activity is not finishing. Resetting the minimum
     * height of the custom area's parent lets that area shrink to its content.
     */
    final void showUpgradeDialog()
    {
        if (!this.isFinishing())
        {
            Dialog d = DialogFactory.create(this, getString(R.string.upgrade_app_now), getString(R.string.ok),
                    getString(R.string.reminder_upgrade_app_later), new ExitDialogListener(this));
            d.show();
            ((View) d.getWindow().findViewById(android.R.id.custom).getParent()).setMinimumHeight(0);
        }
    }

    final void postponeUpgradeReminder()
    {
        // 7 × 24 × 3600 = 604,800 as an int, then × 1000L gives 604,800,000 ms, one week as a
        // long. postponeUpgradeReminder stores it as the next time the reminder may appear.
        long weekAfter = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        SharedPreferences settings = getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("nextAppear", weekAfter);
        editor.commit();
    }

    private boolean isUpgradeReminderDue()
    {
        SharedPreferences settings = getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        // A missing nextAppear key defaults to the current time, so the reminder is due right away
        // until postponeUpgradeReminder has run once.
        long whenToShow = settings.getLong("nextAppear", System.currentTimeMillis());
        return System.currentTimeMillis() >= whenToShow;
    }

    /******************************************************************
     * BEGIN: Menu Utility Functions
     ******************************************************************/

    public static SideBarItem findMenuItemByTrack(String track)
    {
        // A blank track falls back to the plist default home module. The track is looked up in
        // AppState.moduleEntries; a blank category sends the search to homeTrack under the key
        // Tracker.INFO. Null comes back when there is no entry, no group or no key match; keys are
        // compared ignoring case.
        String category = null;
        if (HttpUtil.isBlank(track))
        {
            track = PreferenceStore.getInstance().getValue(IntentExtras.defaultHomeModuleByPlist);
        }
        if (!HttpUtil.isBlank(track))
        {
            ModuleEntry entry = AppState.moduleEntries.get(track);
            if (entry != null)
            {
                category = entry.getCategory();
                if (HttpUtil.isBlank(category))
                {
                    category = homeTrack;
                    track = Tracker.INFO;
                }

                if (AppState.menuGroups.get(category) != null)
                {
                    Iterator it = ((ArrayList) AppState.menuGroups.get(category)).iterator();

                    while (it.hasNext())
                    {
                        SideBarItem item = (SideBarItem) it.next();
                        if (item.key.equalsIgnoreCase(track))
                        {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Null-safe read of one attribute of a config node; a null node gives null.
     */
    private String getConfigValue(ConfigNode root, String child)
    {
        if (root == null)
            return null;
        return (root.getString(child) == null) ? null : root.getString(child);
    }

    /**
     * CookieSyncManager.createInstance must come before its getInstance call, which expects an
     * instance to exist. Every exception is printed and swallowed, so the caller continues without
     * knowing whether the cookies were removed.
     */
    void clearCookies(Context context)
    {
        try
        {

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (RuntimeException e)
        {
            e.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * URLSpan clicks only work with LinkMovementMethod. It is installed only when the view's links
     * are clickable and another method is in place.
     */
    private void enableLinkMovement(TextView text)
    {
        MovementMethod method = text.getMovementMethod();
        if ((method == null) || !(method instanceof LinkMovementMethod))
        {
            if (text.getLinksClickable())
            {
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Branches are tried in order. For items with a targetClass: the selected flag opens
     * description as an external URL; the share name composes an email; the support name opens the
     * contact dialog, on tablets only; the label "sso" opens the web login; anything else becomes
     * an embedded module intent. Items without a targetClass are launched as a package ("App
     * Module" key prefix) or as a feedback email. A null item is ignored.
     */
    void openMenuItem(final SideBarItem item)
    {
        Intent i = null;
        if (item != null)
        {
            if (item.targetClass != null)
            {
                if (item.selected)
                {
                    Tracker.getInstance().track(item.key);
                    // The item's visible flag is passed as the private flag, so openUrl may ask
                    // for a login before opening description.
                    openUrl(item.description, item.visible);
                } else if (item.name.equalsIgnoreCase(shareTitle))
                {
                    if (!HttpUtil.isBlank(item.key))
                    {
                        Tracker.getInstance().track(item.key);
                    }
                    // The subject is a fixed string and the body comes from ShareAppScreen.
                    // Request code 1 means onActivityResult re-registers push unless the result
                    // code is 3.
                    sendEmail(getString(R.string.checkout_this_app), ShareAppScreen.getShareAppContent());
                } else if (item.name.equalsIgnoreCase(supportTitle) && DeviceUtils.isTablet(this))
                {
                    if (!HttpUtil.isBlank(item.key))
                    {
                        Tracker.getInstance().track(item.key);
                    }
                    showSupportDialog();
                } else if (!HttpUtil.isBlank(item.label) && item.label.equalsIgnoreCase("sso"))
                {
                    // Opening a module with SSO login
                    AppState.ssoLoginStarted = true;
                    Intent intent = new Intent(SideBarActivity.this, WebLoginScreen.class);
                    intent.putExtra(IntentExtras.iconId, item.iconResource);
                    intent.putExtra(IntentExtras.moduleTitle, item.name);
                    intent.putExtra(IntentExtras.moduleUrl, item.description);
                    intent.putExtra("routeViaSideBar", true);
                    if (!HttpUtil.isBlank(item.key))
                    {
                        Tracker.getInstance().track(item.key);
                    }
                    openTrackIntent(intent);
                } else
                {
                    // Builds the embedded module intent. "track" becomes the LocalActivityManager
                    // id in openTrackIntent, and hidden is passed as the mobile-ready flag, which
                    // also decides whether the icon URL is added.
                    i = new Intent(SideBarActivity.this, item.targetClass);
                    i.putExtra(IntentExtras.iconId, item.iconResource);
                    i.putExtra(IntentExtras.moduleTitle, item.name);
                    i.putExtra("routeViaSideBar", true);
                    i.putExtra("track", item.key);
                    if (item.description != null)
                    {
                        i.putExtra(IntentExtras.moduleUrl, item.description);
                    }
                    i.putExtra(IntentExtras.mobileReady, item.hidden);
                    if (item.hidden)
                    {
                        i.putExtra(IntentExtras.iconUrl, item.imageUrl);
                    }
                    i.putExtra(IntentExtras.modulePrivate, item.visible);
                    // Push-notification extras on this activity's own intent are handed on once
                    // and then removed, so a later menu tap does not deliver the same notification
                    // again. The fromNotification flag is the only one left in place.
                    Intent intent = this.getIntent();
                    if (intent != null && intent.getExtras() != null)
                    {
                        if (getIntent().getBooleanExtra(IntentExtras.fromNotification, false))
                        {
                            i.putExtra(IntentExtras.fromNotification, true);
                        }
                        String courseId = getIntent().getStringExtra(IntentExtras.pushCourseId);
                        if (!HttpUtil.isBlank(courseId))
                        {
                            i.putExtra(IntentExtras.pushCourseId, courseId);
                            getIntent().removeExtra(IntentExtras.pushCourseId);
                            // Marks the first side-bar reveal as done, so openTrackIntent closes
                            // the side bar instead of opening it when it shows this course.
                            PreferenceStore.getInstance().setValue("showInitialSidebar", "false");
                        }
                        String itemId = getIntent().getStringExtra(IntentExtras.pushActionId);
                        if (!HttpUtil.isBlank(itemId))
                        {
                            getIntent().removeExtra(IntentExtras.pushActionId);
                            i.putExtra(IntentExtras.pushActionId, itemId);
                        }
                        String uniqueId = getIntent().getStringExtra(IntentExtras.pushNotificationUniqueKey);
                        if (!HttpUtil.isBlank(uniqueId))
                        {
                            getIntent().removeExtra(IntentExtras.pushNotificationUniqueKey);
                            i.putExtra(IntentExtras.pushNotificationUniqueKey, uniqueId);
                        }
                        int notificationId = getIntent().getIntExtra(IntentExtras.pushNotificationKey, 0);
                        if (notificationId != 0)
                        {
                            getIntent().removeExtra(IntentExtras.pushNotificationKey);
                            i.putExtra(IntentExtras.pushNotificationKey, notificationId);
                        }

                    }
                    // A private module with no stored auth password needs a login first. Without a
                    // login config there is no screen to show, so only a toast appears and nothing
                    // opens.
                    if (item.visible
                            && HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
                    {
                        if (ContentLookup.loginModule.getConfig() != null)
                        {
                            // The built intent waits in pendingIntent and both AppState flags stop
                            // the tutorial and the startup prompts. Request code 5 brings control
                            // back to onActivityResult.
                            pendingIntent = i;
                            AppState.canShowTutorial = false;
                            AppState.canShowPrompts = false;
                            // A non-blank ssoUrl chooses the web login with CLEAR_TOP; otherwise
                            // the native LoginScreen opens with a Back banner button.
                            if (!HttpUtil.isBlank(ContentLookup.loginModule.getConfig().getString("ssoUrl")))
                            {
                                AppState.ssoLoginStarted = true;
                                Intent ssointent = new Intent(SideBarActivity.this, WebLoginScreen.class);
                                ssointent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.cancel));
                                ssointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(ssointent, 5);
                            }
                            else
                            {
                                Intent loginIntent = new Intent(this, LoginScreen.class);
                                loginIntent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                                startActivityForResult(loginIntent, 5);
                                
                            }
                            // While the login screen runs, currentTrack is set to the login key,
                            // so the screen underneath is no longer treated as current.
                            currentTrack = Tracker.LOGIN;
                        } else
                        {
                            Toast.makeText(this, item.name + " " + getString(R.string.private_stmt), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else
                    {
                        if (!HttpUtil.isBlank(item.key))
                        {
                            Tracker.getInstance().track(item.key);
                        }
                        openTrackIntent(i);
                    }
                }
            } else if (item.key.startsWith("App Module"))
            {
                // description holds the package name, and visible decides whether a login is
                // needed before launching.
                Tracker.getInstance().track(item.key);
                launchPackage(item.description, item.visible);
            } else if (item.key.equals(Tracker.FEEDBACK))
            {
                Tracker.getInstance().track(Tracker.FEEDBACK);
                // For feedback items badgeText is used as the recipient address and detailText as
                // the subject.
                sendEmailWithSubject(item.badgeText, item.detailText);
            }
        }
    }

    private void loadHeaderImage(String college, int logoWidth, int logoHeight, View imageView)
    {
        // The banner URL is read whether or not remote images are turned on; it is only used
        // inside the useImages branch.
        String bannerImageUrl = null;
        if (ContentLookup.stylesheetModule != null && ContentLookup.stylesheetModule.getConfig() != null)
        {
            bannerImageUrl = ContentLookup.stylesheetModule.getConfig().getString("image_url");
        }
        // Remote banners are used only when the config's keys include "use_images". Otherwise
        // the bundled logo_header drawable is shown.
        boolean useImages = ContentLookup.stylesheetModule != null && ContentLookup.stylesheetModule.getConfig() != null
                && Arrays.asList(ContentLookup.stylesheetModule.getConfig().getKeys()).contains("use_images");
        if (useImages)
        {
            // Only URLs starting with "http" are loaded. With useImages on and a blank or other
            // URL, the view is left unchanged.
            if (!HttpUtil.isBlank(bannerImageUrl) && bannerImageUrl.startsWith("http"))
            {
                // A separator of '&' is used when the URL already has a query. For example, a URL
                // without '?' gets "?t=Home&w=270&h=70" appended when initViews passes "Home".
                char queryToken = '?';
                if (bannerImageUrl.contains("?"))
                {
                    queryToken = '&';
                }
                bannerImageUrl += queryToken + "t=" + Uri.encode(college) + "&w=" + imageWidth + "&h=" + imageHeight;
                // Phones cap the ImageView height and give the loader the logo size; tablets use
                // the loader's shorter constructor.
                if (!DeviceUtils.isTablet(this))
                {
                    if (imageView instanceof ImageView)
                    {
                        ImageView logoImageView = (ImageView) imageView;
                        logoImageView.setMaxHeight(logoHeight);
                    }
                    new SideBarBannerLoadTask(this, this, bannerImageUrl, imageView, logoWidth, logoHeight).load();
                } else
                {
                    new SideBarBannerLoadTask(this, this, bannerImageUrl, imageView).load();

                }
            }
        } else
        {
            // Without remote images the bundled logo_header drawable is decoded. An ImageView gets
            // it as its bitmap; any other view gets it as a background drawable.
            if (imageView instanceof ImageView)
            {
                ImageView logoImageView = (ImageView) imageView;
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.logo_header);
                logoImageView.setImageBitmap(b);
            } else if (imageView instanceof View)
            {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo_header);
                Drawable drawable = new BitmapDrawable(getResources(), bm);
                imageView.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * The mailto URI has no address, so the user picks the recipient in the mail app. The chooser
     * runs with request code 1, the same code as the settings screen.
     */
    private void sendEmail(String subject, String body)
    {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (!HttpUtil.isBlank(subject))
        {
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        startActivityForResult(Intent.createChooser(mailIntent, this.getString(R.string.send_email)), 1);
    }

    /**
     * When the package is not installed, getLaunchIntentForPackage returns null and a market
     * details intent opens instead. A private item without a password is routed through the login
     * screen, but only when a login config exists; otherwise nothing happens.
     */
    private void launchPackage(String packageName, boolean visible)
    {
        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null)
        {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        if (visible && HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
        {
            if (ContentLookup.loginModule.getConfig() != null)
            {
                pendingIntent = intent;
                // The open_in_native marker tells onActivityResult to start this intent with
                // startActivity instead of embedding it as a track.
                pendingIntent.putExtra("open_in_native", "true");
                Intent myintent = new Intent(this, LoginScreen.class);
                myintent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                startActivityForResult(myintent, 5);
            }
        } else
        {
            try
            {
                startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes every group name that has no item list in the freshly built table, so the adapter
     * shows no empty headers. The names are copied to an array first, so removing them does not
     * disturb the loop.
     */
    private void removeStaleEntries(Hashtable myHash)
    {
        String[] sections = new String[0];
        sections = AppState.groupNames.toArray(sections);
        for (int i = 0; i < sections.length; i++)
        {
            if (myHash.get(sections[i]) == null)
            {
                AppState.groupNames.remove(sections[i]);
            }
        }
    }

    /**
     * Appends the item to its category's list and creates the list for the first item of a
     * category. A null table or item is ignored.
     */
    private static void addMenuItem(Hashtable groups, String category, SideBarItem item)
    {
        if (groups == null || item == null)
            return;

        ArrayList groupList = (ArrayList) groups.get(category);
        if (groupList == null)
        {
            groupList = new ArrayList();
            groupList.add(item);
            groups.put(category, groupList);
        } else
        {
            groupList.add(item);
        }
    }


    /**
     * Closes the side bar through the container's close call; the animate argument is not passed
     * on.
     */
    private void closeSideBar(boolean animate)
    {
        contentContainer.close();
    }

    /**
     * A missing "private" attribute makes a module private. "false" (any case) makes it public,
     * and any other value makes it private; for example "no" counts as private.
     */
    private boolean isPrivateModule(ConfigNode entry)
    {
        String private_;
        private_ = entry.getString("private");
        return private_ == null ? true : (private_ == null || private_.equalsIgnoreCase("false")) ? false : true;
    }

    /**
     * Returns the first index whose category matches cat (ignoring case) and whose entry matches
     * an item already in that menu group. It returns 99 when nothing matches or when either
     * argument is null.
     */
    static int indexOfCategory(ConfigNode[] entries, String cat)
    {
        if ((entries != null) && (cat != null))
        {
            for (int i = 0; i < entries.length; i++)
            {
                if (cat.equalsIgnoreCase(entries[i].getString("category"))
                        && hasModuleOfType(entries[i], cat))
                    return i;
            }
        }
        return 99;
    }

    /**
     * An item matches when its tintColor equals the entry's moduleKey, or its summary equals the
     * entry's type, ignoring case. It uses the menu groups in AppState, not the table built by
     * buildMenu.
     */
    private static boolean hasModuleOfType(ConfigNode entry, String category)
    {
        if (AppState.menuGroups.get(category) != null)
        {
            for (final SideBarItem swo : (ArrayList<SideBarItem>) AppState.menuGroups.get(category))
                if (swo.tintColor.equalsIgnoreCase(entry.getString("moduleKey"))
                        || (swo.summary.equalsIgnoreCase(entry.getString("type"))))
                    return true;
        }

        return false;
    }

    static void sendEmailToAddress(SideBarActivity act, String address, String subject, String body)
    {
        // Unlike sendEmail, this version fills in the recipient, starts without waiting for a
        // result, and sets CLEAR_TOP and SINGLE_TOP on the mail intent.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!HttpUtil.isBlank(subject))
        {
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        act.startActivity(Intent.createChooser(mailIntent, act.getString(R.string.send_email)));
    }

    /**
     * Used for feedback items: the recipient and subject are filled in and the body is left empty.
     */
    private void sendEmailWithSubject(String email, String subject)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, this.getString(R.string.send_email)));
    }

    /**
     * Opens a URL in an external app. A private link with no stored password waits behind the
     * login screen, but only when a login config exists. A blank URL or an unresolvable intent
     * ends in a toast.
     */
    private void openUrl(String url, boolean visible)
    {
        if (!HttpUtil.isBlank(url))
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            if (visible && HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
            {
                if (ContentLookup.loginModule.getConfig() != null)
                {
                    pendingIntent = i;
                    pendingIntent.putExtra("open_in_native", "true");
                    Intent intent = new Intent(this, LoginScreen.class);
                    intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                    startActivityForResult(intent, 5);
                }
            } else
            {
                try
                {
                    startActivity(i);
                } catch (ActivityNotFoundException e)
                {
                    Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
                }
            }
        } else
        {
            Toast.makeText(this, getString(R.string.error_msg_enter_valid_url), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sorts each item list of the table in place with MvOrderComparator; group order is handled
     * separately by refreshVisibleTracks.
     */
    private void sortMenuGroups(Hashtable hash)
    {
        Collection c = hash.values();
        Iterator itr = c.iterator();
        while (itr.hasNext())
        {
            ArrayList items = (ArrayList) itr.next();
            Collections.sort(items, new MvOrderComparator());
        }
    }

    /**
     * Does anything only when a login config exists or changeCampusFromHomeScreen is "true". With
     * confirm false and either uselogo set or campus change on, the reset runs right away;
     * otherwise a yes/no dialog is shown. The menu's logout row passes true, so that path always
     * asks.
     */
    void logout(boolean confirm)
    {
        ConfigNode layoutConfig = ContentLookup.homeModule.getConfig();
        boolean hasChangeCampus = (HttpUtil.isBlank(layoutConfig.getString("changeCampusFromHomeScreen"))) ? false :
            "true".equalsIgnoreCase(layoutConfig.getString("changeCampusFromHomeScreen"));
        if (ContentLookup.loginModule.getConfig() != null || hasChangeCampus)
        {
            String loginlogo = ContentLookup.loginModule.getConfig() != null ?  ContentLookup.loginModule.getConfig().getString("uselogo") : null;
            if ((!HttpUtil.isBlank(loginlogo) || hasChangeCampus) && !confirm)
            {
                // Clears the cached session, user and campus values, the push counters and the
                // shared caches, then restarts at SplashScreen. The finish call goes through the
                // override below, which closes this activity only when trackStack is empty.
                PreferenceStore preferenceStore = PreferenceStore.getInstance();
                preferenceStore.setValue(IntentExtras.autoLogoutTime, (String) null);
                AppState.sessionInfo = null;
                preferenceStore.setValue(IntentExtras.userData, (String) null);
                preferenceStore.setValue(IntentExtras.infoCampusId, (String) null);
                preferenceStore.setValue(IntentExtras.infoCampusName, (String) null);
                preferenceStore.setValue(IntentExtras.infoOrganization, (String) null);
                preferenceStore.setValue(IntentExtras.trackerData, (String) null);
                preferenceStore.setValue(IntentExtras.userProfile, (String) null);
                preferenceStore.setValue(IntentExtras.userSettings, (String) null);
                preferenceStore.setValue(IntentExtras.defaultHomeModuleByUser, (String) null);
                // Reset the local icon info and push notification counters
                preferenceStore.removeValue(IntentExtras.localIconModules);
                SharedPreferences sharedPreferences = this.getSharedPreferences(IntentExtras.pushServicePref,
                        Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(IntentExtras.mapNotification, "");
                editor.putString(IntentExtras.filteredMapNotification, "");
                editor.putString(IntentExtras.pullCountNotifications, "0");
                editor.putString(IntentExtras.pullCountAnnouncements, "0");
                editor.commit();
                AppState.userCache.clear();
                AppState.contentCache.clear();
                AppState.moduleCache.clear();
                AppState.pageCache.clear();
                AppState.moduleEntries.clear();
                new RequestHandler().nextRequestId(1002);
                Thread.yield();
                AppState.sessionActive = true;
                Intent intent = new Intent(this, SplashScreen.class);
                startActivity(intent);
                finish();
            } else
            {
                logoutDialog = DialogFactory.createDialog(this, getString(R.string.logout_warning_msg), getString(R.string.yes),
                        getString(R.string.no), logoutConfirmListener, getString(R.string.logout));
                logoutDialog.show();
            }
        }
    }

    /**
     * Starts at the top of trackStack and removes entries whose embedded activity has no intent,
     * stepping down until one has an intent. It returns that intent, or null once the stack is
     * empty.
     */
    private Intent getIntentForTrack(String trackName)
    {
        int i = trackStack.size() - 1;
        Intent intent = null;
        while (intent == null)
        {
            intent = this.getLocalActivityManager().getActivity(trackName).getIntent();
            if (intent == null)
            {
                trackStack.remove(i);
                if (trackStack.size() == 0)
                    break;

                i = trackStack.size() - 1;
                trackName = (String) trackStack.get(i);
            }
        }
        return intent;
    }

    /******************************************************************
     * END: Menu Utility Functions
     ******************************************************************/

    static void openWebsite(SideBarActivity act, String url)
    {
        try
        {
            if (!HttpUtil.isBlank(url))
            {
            	if (!url.startsWith("http://")&&!url.startsWith("https://"))
            	{
            		url = "http://" + url;
            	}
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                act.startActivity(i);
            }
        } catch (Exception e)
        {
            Toast.makeText(act, act.getString(R.string.unable_open_browser_msg) + url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_CALL dials straight away instead of showing the dialer. A blank number does nothing,
     * and a missing handler shows a toast.
     */
    final void callPhone(String number)
    {
        if (!HttpUtil.isBlank(number))
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + number));
                startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, getString( R.string.no_calling_facility), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds AppState.groupNames from the stored names and skips duplicates and homeTrack. They
     * are sorted with ModuleOrderComparator when a home config is loaded, and with
     * GroupNameComparator otherwise. homeTrack then goes last, followed by defaultTrack when
     * absent, and expandedGroups is filled with true once per activity lifetime.
     */
    private void refreshVisibleTracks()
    {
        if (AppState.groupNames == null)
        {
            AppState.groupNames = new Vector<String>();
        }
        else
        {
            AppState.groupNames.clear();
        }
        if (AppState.storedGroupNames != null && AppState.storedGroupNames.size() > 0)
        {
            for (String trackName : AppState.storedGroupNames)
            {
                if (!AppState.groupNames.contains(trackName) && !trackName.equalsIgnoreCase(homeTrack))
                {
                    AppState.groupNames.add(trackName);
                }
            }
        }
        if (ContentLookup.homeModule != null)
        {
            Collections.sort(AppState.groupNames, new ModuleOrderComparator());
        }
        else
        {
            Collections.sort(AppState.groupNames, new GroupNameComparator());
        }
        AppState.groupNames.add(homeTrack);
        if (!AppState.groupNames.contains(defaultTrack))
        {
            AppState.groupNames.add(defaultTrack);
        }
        // Setup group collapse (all expanded initially).
        if (AppState.expandedGroups == null)
        {
            AppState.expandedGroups = new HashMap<String, Boolean>();
            for (String trackName : AppState.groupNames)
            {
                AppState.expandedGroups.put(trackName, true);
            }
        }
    }

    /**
     * Copies position and badge count from each item's module entry into the item. Items without
     * an entry are left out, and so are items hidden this round. Then it adds the built-in home
     * items. The result is keyed by each item's subtitle, which acts as its category.
     */
    private static Hashtable buildMenu()
    {
        Hashtable menuGroups = AppState.getMenuGroups();
        Hashtable groups = new Hashtable();
        Iterator ite = menuGroups.values().iterator();
        while (ite.hasNext())
        {
            ArrayList list = (ArrayList) ite.next();
            Iterator listIte = list.iterator();
            while (listIte.hasNext())
            {
                SideBarItem item = (SideBarItem) listIte.next();
                ModuleEntry entry = AppState.moduleEntries.get(item.key);
                if (entry != null)
                {
                    item.position = entry.getPosition();
                    item.badgeCount = entry.getNotifCount();
                    // A visible, mobile-ready item with an icon URL that has not been downloaded
                    // starts a ThumbnailLoadTask and is left out of this build. Invisible entries
                    // are also left out, and needsMenuRebuild is flagged when one of them is the
                    // current track.
                    if ((entry.isMobReadyStateEnabled() && !entry.isImageDownloaded() && !HttpUtil.isBlank(item.imageUrl))
                            || !entry.isVisible())
                    {
                        // Load the module icon
                        if (entry.isMobReadyStateEnabled() && !entry.isImageDownloaded() && entry.isVisible()
                                && !HttpUtil.isBlank(item.imageUrl))
                        {
                            new ThumbnailLoadTask(item).load();
                            continue;
                        }
                        // Hide item from menu
                        if (!entry.isVisible())
                        {
                            if (entry.getKey().equalsIgnoreCase(currentTrack))
                            {
                                needsMenuRebuild = true;
                            }
                            continue;
                        }
                    }
                    // Mark the image as not downloaded when it is missing from the cache.
                    if (entry.isImageDownloaded() && !HttpUtil.isBlank(item.imageUrl)
                            && AppState.bitmapCache.get(item.imageUrl) == null)
                    {
                        entry.setImageDownloaded(false);
                    }
                    addMenuItem(groups, item.subtitle, item);
                }
            }
        }
        // Add Settings to the side bar
        SideBarItem settings = new SideBarItem(settingsTitle, R.drawable.settings, 3, false, Tracker.SETTINGS, null,
                SettingsScreen.class, homeTrack);
        addMenuItem(groups, homeTrack, settings);

        if (ContentLookup.infoModule.getConfig() != null)
        {
            boolean supportModuleExist = false;
            ConfigNode cn = ContentLookup.infoModule.getConfig();
            // Support is offered when any contact is configured: a contactPhone child, a
            // supportUrl child or string, or, when there is no supportUrl child, a supportEmail
            // child or string.
            ConfigNode dev = cn.getChild("contactPhone");
            if (dev != null)
            {
                supportModuleExist = true;
            } else
            {
                dev = cn.getChild("supportUrl");
                if (dev != null)
                {
                    supportModuleExist = true;
                }
                if (dev == null && cn.getString("supportUrl") != null)
                {
                    supportModuleExist = true;
                }
                if (dev == null)
                {
                    dev = cn.getChild("supportEmail");
                    if (dev != null)
                    {
                        supportModuleExist = true;
                    }
                    if (dev == null && cn.getString("supportEmail") != null)
                    {
                        supportModuleExist = true;
                    }
                }
            }
            SideBarItem share = new SideBarItem(shareTitle, R.drawable.share, 0, false, Tracker.SHARE, null,
                    InfoScreen.class, homeTrack);
            addMenuItem(groups, homeTrack, share);

            if (supportModuleExist)
            {
                SideBarItem support = new SideBarItem(supportTitle, R.drawable.support_icon, 2, false, supportTitle,
                        null, InfoScreen.class, homeTrack);
                addMenuItem(groups, homeTrack, support);
            }

            // Logout appears only while a password is stored and a login config exists. Its key is
            // Tracker.LOGIN, which onClick turns into a confirmed logout.
            if (ContentLookup.loginModule.getConfig() != null
                    && !HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
            {
                SideBarItem logout = new SideBarItem(logoutTitle, R.drawable.icon_lock_power, 99, false, Tracker.LOGIN,
                        null, null, homeTrack);
                addMenuItem(groups, homeTrack, logout);
            }
        }
        return groups;
    }

    /**
     * Shows the sponsor line only when sponsorText is non-blank. With a sponsorLink, the whole
     * text becomes one colored link that first tracks "Sponsor" and then opens the URL; without
     * one, the text is plain.
     */
    private void showSponsorText()
    {
        ConfigNode cnode = ContentLookup.homeModule.getConfig();
        String sponsorText = cnode.getString("sponsorText");
        String sponsorLink = cnode.getString("sponsorLink");
        if (HttpUtil.isBlank(sponsorText))
        {
            return;
        }
        TextView textview = (TextView) findViewById(R.id.home_sponsor_text_id);
        textview.setVisibility(View.VISIBLE);
        if (!HttpUtil.isBlank(sponsorLink))
        {
            if (!sponsorLink.startsWith("http://")&&!sponsorLink.startsWith("https://"))
            {
                sponsorLink = "http://" + sponsorLink;
            }
            SpannableString spannableString = SpannableString.valueOf(sponsorText);
            URLSpan urlSpan = new URLSpan(sponsorLink)
            {
                @Override
                public void onClick(View widget)
                {
                    Tracker.getInstance().track("Sponsor");
                    super.onClick(widget);
                }
            };
            spannableString.setSpan(urlSpan, 0, sponsorText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(this)), 0, sponsorText
                    .length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The span is appended to whatever text the view already holds. enableLinkMovement is
            // what lets taps on the span reach onClick.
            textview.append(spannableString);
            enableLinkMovement(textview);
        } else
        {
            textview.setText(sponsorText);
        }
    }

    /**
     * Runs only when the notifications config has a url. retryRegistration is always called first.
     * The list task is skipped when the module is private and no password is stored.
     */
    final void registerPushNotifications()
    {
        if (ContentLookup.notificationsModule.getConfig() != null
                && !HttpUtil.isBlank(ContentLookup.notificationsModule.getConfig().getString("url")))
        {
            boolean hasAuth = isPrivateModule(ContentLookup.notificationsModule.getConfig());
            String myAuth = PreferenceStore.getInstance().getValue(IntentExtras.authPassword);
            String myUrl = ContentLookup.notificationsModule.getConfig().getString("url");
            String pushUrl = ContentLookup.notificationsModule.getConfig().getString("pushregisterurl");
            PushRegistration.retryRegistration(this, pushUrl, hasAuth, myAuth);
            if (hasAuth && HttpUtil.isBlank(myAuth))
            {
                return;
            }
            new SideBarListTask(this, myUrl, pushUrl, hasAuth, this).execute();
        }
    }

    /******************************************************************
     * BEGIN: Menu State Management
     ******************************************************************/

    private void resetSideBar()
    {
        // Hides the soft keyboard before the side bar slides open, so the keyboard does not stay
        // over the menu.
        hideKeyboard();
        contentContainer.open();
    }

    /**
     * Restarts the top-level module stored under activeTrack from its own intent through
     * openTrackIntent, which destroys and recreates it and empties trackStack. Any exception, such
     * as no activity under that key, is printed and gives false.
     */
    private boolean resumeCurrentTrack()
    {
        boolean pop = false;
        try
        {
            Intent intent = this.getLocalActivityManager().getActivity(activeTrack).getIntent();
            if (intent != null)
            {
                intent.putExtra("track", activeTrack);
                openTrackIntent(intent);
                pop = true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return pop;
    }

    /**
     * Drops entries from the top of trackStack while they equal currentTrack and returns the next
     * key below, or null once the stack is emptied. For example [A, B, B] with currentTrack B
     * gives A and leaves [A]. The stack must not be empty on entry.
     */
    private String popTrackStack()
    {
        int i = trackStack.size() - 1;
        String track = (String) trackStack.get(i);
        while (track.equalsIgnoreCase(currentTrack))
        {
            trackStack.remove(i);
            if (trackStack.size() == 0)
            {
                track = null;
                break;
            }
            i = trackStack.size() - 1;
            track = (String) trackStack.get(i);
        }
        return track;
    }

    /******************************************************************
     * END: Menu State Management
     ******************************************************************/

    final void logoutUser()
    {
        // logout
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.setValue(IntentExtras.authPassword, (String) null);
        preferenceStore.setValue(IntentExtras.authName, (String) null);
        preferenceStore.setValue(IntentExtras.autoLogoutTime, (String) null);
        preferenceStore.setValue(IntentExtras.userData, (String) null);
        preferenceStore.setValue(IntentExtras.userProfile, (String) null);
        preferenceStore.setValue(IntentExtras.userSettings, (String) null);
        preferenceStore.setValue(IntentExtras.financialAidCountKey, (String) null);
        preferenceStore.setValue(IntentExtras.holdsCountKey, (String) null);
        AuthProvider.getInstance().setToken(null);
        AppState.sessionActive = false;
        // The password is also saved as "" through AppState.saveSetting, besides the null written
        // to PreferenceStore above.
        AppState.saveSetting(this, IntentExtras.authPassword, "");
        AppState.saveSetting(this, IntentExtras.pushRegistered, null);
        AppState.sessionCache.clear();
        AppState.tabCache.clear();
        AppState.listCache.clear();
        AppState.sessionEnded = true;
        updateMenuBadges();
        new RequestHandler().nextRequestId(1002);
        Constants.appInitialized = false;
        Thread.yield();
        if (PushRegistration.hasSentToServer(this))
        {
            PushRegistration.scheduleRegistration(getApplicationContext());
        }
    }

    /**
     * Empties the container and opens the user's default home module, or the plist default when
     * the user has none. A null menu item makes openMenuItem do nothing, which leaves the
     * container empty but expanded.
     */
    final void reopenDefaultTrack()
    {
        contentContainer.removeAllViews();
        String defaultHomeModule = (HttpUtil.isBlank(PreferenceStore.getInstance().getValue(
                IntentExtras.defaultHomeModuleByUser))) ? PreferenceStore.getInstance().getValue(IntentExtras.defaultHomeModuleByPlist)
                : PreferenceStore.getInstance().getValue(IntentExtras.defaultHomeModuleByUser);
        SideBarItem defaultItem = findMenuItemByTrack(defaultHomeModule);
        contentContainer.expandFully();
        openMenuItem(defaultItem);
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Also runs the auto-logout check: when autologout is "true" and the stored logout time is set
     * and in the past, logoutUser runs. An unparsable time stays 0 and skips the check. The header
     * logout button is hidden first and shown again only when uselogo is set or campus change is
     * on.
     */
    private void updateLogoutButton()
    {
        boolean hasChangeCampus = false;
        String changeCampus = ContentLookup.homeModule.getConfig().getString("changeCampusFromHomeScreen");
        if (!HttpUtil.isBlank(changeCampus))
        {
            hasChangeCampus = changeCampus.equalsIgnoreCase("true");
        }

        ConfigNode qConfig = ContentLookup.loginModule.getConfig();
        String loginlogo = null;
        
        if (qConfig != null)
        {
            String autologout = qConfig.getString("autologout");
            String logoutTime = PreferenceStore.getInstance().getValue(IntentExtras.autoLogoutTime);
            long logout = 0;
            if (!HttpUtil.isBlank(logoutTime))
            {
                try
                {
                    logout = Long.parseLong(logoutTime);
                } catch (NumberFormatException ex)
                {
                    // do nothing
                }
            }
            if (autologout != null && autologout.equalsIgnoreCase("true") && logout != 0 && System.currentTimeMillis() > logout)
            {
                logoutUser();
            }
            loginlogo = qConfig.getString("uselogo");
        }
        ImageView logout = (ImageView) findViewById(R.id.home_header_logout_id);
        if (logout != null)
        {
            logout.setVisibility(View.GONE);
        }
        if ((!HttpUtil.isBlank(loginlogo) || hasChangeCampus) && logout != null)
        {
            logout.setOnClickListener(logoutButtonListener);
            logout.setVisibility(View.VISIBLE);
        }
    }

    /******************************************************************
     * BEGIN: Home refresh utility functions
     ******************************************************************/

    final void refreshHomeFeed()
    {
        // A set skipNextReload cancels exactly one refresh and is cleared as it is read.
        if (skipNextReload)
        {
            skipNextReload = false;
            return;
        }

        if (ContentLookup.coursesModule.getConfig() != null && 
        		ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName))
        {
            String basicUrl = ContentLookup.coursesModule.getConfig().getString("url");
            boolean bPrivate = false;
            String isPrivateDiscussion;
            // A missing courses config or private value keeps bPrivate false; only an exact
            // lowercase "true" makes it true.
            isPrivateDiscussion = AppState.coursesConfig == null ? null : AppState.coursesConfig.getString("private");
            if (!HttpUtil.isBlank(isPrivateDiscussion))
            {
                bPrivate = "true".equals(isPrivateDiscussion);
            }
            if (!HttpUtil.isBlank(basicUrl))
            {
                // The dashboard grid is filled before the sections task starts, so the task has
                // items to update. The task runs on the shared thread-pool executor instead of the
                // default serial one.
                if (DashboardScreen.dashboardItems.isEmpty())
                {
                    DashboardScreen.populateGridItems(this);
                }
                DashboardSectionsTask task = new DashboardSectionsTask(this, basicUrl, bPrivate, false, basicUrl,
                        bPrivate);
                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }
        }
    }

    /**
     * True only when coursesWidgetVisible is on, at least one of the four badge kinds is visible,
     * the home moduleList holds the dashboard module, and a password is stored.
     */
    final boolean hasCourseModule()
    {
        boolean bEnrollModuleVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                : (ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible") == null ||
                        ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        if (bEnrollModuleVisible)
        {
            bEnrollModuleVisible = CampusLifeBadges.areAnnouncementsVisible() || CampusLifeBadges.areAssignmentsVisible() || CampusLifeBadges.areDiscussionsVisible() || CampusLifeBadges.areGradesVisible();
            if (bEnrollModuleVisible  && ContentLookup.homeModule != null)
            {
                ConfigNode cnode = ContentLookup.homeModule.getConfig();
                if (cnode != null)
                {
                    if (ContentLookup.findModule(cnode.getNodeList("moduleList"), DashboardModule.moduleName, DashboardModule.rootVcName) != null && !HttpUtil.isBlank(PreferenceStore.getInstance().getValue(
                            IntentExtras.authPassword)))
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Like refreshHomeFeed, but only when hasAnnouncements holds; it also saves the courses
     * private value as a setting. With an enrollment config the task is posted after 120000 ms,
     * two minutes, on a Handler; otherwise it runs at once.
     */
    final void refreshHomeFeedDelayed()
    {
        if (skipNextReload)
        {
            skipNextReload = false;
            return;
        }

        if (hasAnnouncements())
        {
            String basicUrl = ContentLookup.coursesModule.getConfig().getString("url");
            boolean bPrivate = false;
            String isPrivateDiscussion;
            if (AppState.coursesConfig != null)
            {
                isPrivateDiscussion = AppState.coursesConfig.getString("private");
                bPrivate = !HttpUtil.isBlank(isPrivateDiscussion) ? "true".equals(isPrivateDiscussion) : false;
                AppState.saveSetting(this, IntentExtras.privateDiscussion, isPrivateDiscussion);
            }
            if (!HttpUtil.isBlank(basicUrl))
            {
                LoadSectionsTask task_t = new SideBarRefreshTask(this, basicUrl, bPrivate, true, basicUrl,
                        bPrivate);
                if (ContentLookup.enrollmentModule.getConfig() != null)
                {
                    new Handler().postDelayed(new TaskRunnable(this, task_t), 120000);
                } else
                {
                    task_t.execute();
                }
            }
        }
    }

    /**
     * A missing announcementsvisible key counts as hidden; any value other than "false" counts as
     * shown. True only with the Courses module in the home moduleList and a stored password.
     */
    private final boolean hasAnnouncements()
    {
        String showAnnouncements = ContentLookup.coursesModule.getConfig() == null ? null : ContentLookup.coursesModule
                .getConfig().getString("announcementsvisible");
        boolean bAnnouncementVisible = showAnnouncements == null ? false : showAnnouncements.equalsIgnoreCase("false") ? false
                : true;
        if (ContentLookup.homeModule != null)
        {
            ConfigNode cnode = ContentLookup.homeModule.getConfig();
            if (cnode != null)
            {
                if (ContentLookup.findModule(cnode.getNodeList("moduleList"), CoursesModule.moduleName, CoursesModule.rootVcName) != null 
                		&& bAnnouncementVisible
                        &&!HttpUtil.isBlank(PreferenceStore.getInstance().getValue( IntentExtras.authPassword)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs a dashboard config and the dashboard module in the home moduleList. A public dashboard
     * entry is visible whatever the widget flags say. A private one needs coursesWidgetVisible on
     * and a stored password.
     */
    private boolean isCampusModuleVisible()
    {
        if (ContentLookup.dashboardModule.getConfig() == null)
            return false;

        boolean bEnrollModuleVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                : (ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible") == null ||
                        ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        boolean bNotificationsVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                    : (ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible") == null ||
                            ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        if (ContentLookup.homeModule != null)
        {
            ConfigNode cnode = ContentLookup.homeModule.getConfig();
            if (cnode != null)
            {
                ConfigNode dnode = ContentLookup.findModule(cnode.getNodeList("moduleList"), DashboardModule.moduleName,
                        DashboardModule.rootVcName);
                if (dnode != null)
                {
                	return isPrivateModule(dnode)?(bEnrollModuleVisible&&
                			!HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
                			:true;
                }
            }
        }
        return false;
    }

    /**
     * The result depends only on the dashboard config existing and the dashboard module appearing
     * in the home moduleList.
     */
    private boolean hasDashboardModule()
    {
        if (ContentLookup.dashboardModule.getConfig() == null)
            return false;

        boolean bEnrollModuleVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                : (ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible") == null ||
                        ContentLookup.dashboardModule.getConfig().getString("coursesWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        bEnrollModuleVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                    : (ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible") == null ||
                            ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible").equalsIgnoreCase("false")) ? false : true;
        if (ContentLookup.homeModule != null
                )
        {
            ConfigNode cnode = ContentLookup.homeModule.getConfig();
            if (cnode != null)
            {
            	if (ContentLookup.findModule(cnode.getNodeList("moduleList"), DashboardModule.moduleName,
                        DashboardModule.rootVcName) != null)
                {
                	return true;
                }
            }
        }
        return false;
    }

    /**
     * Category of the dashboard entry in the home moduleList, or null when the home config or the
     * entry is missing. updateMenuBadges uses it to find the Dashboard row.
     */
    private String getModuleCategory()
    {
        if (ContentLookup.homeModule != null)
        {
            ConfigNode cnode = ContentLookup.homeModule.getConfig();
            if (cnode != null)
            {
                ConfigNode dnode = ContentLookup.findModule(cnode.getNodeList("moduleList"), DashboardModule.moduleName, DashboardModule.rootVcName);
                return dnode != null ? dnode.getString("category") : null;
            }
        }
        return null;
    }

    /**
     * True when the dashboard module exists, notificationsWidgetVisible is set to something other
     * than "false", and the notifications config has a url.
     */
    final boolean hasNotificationsAlerts()
    {
        if (hasDashboardModule() && ContentLookup.dashboardModule.getConfig() != null)
        {
        	boolean bEnrollModuleVisible = ContentLookup.dashboardModule.getConfig() == null ? false
                    : (ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible") == null ||
                            ContentLookup.dashboardModule.getConfig().getString("notificationsWidgetVisible").equalsIgnoreCase("false")) ? false : true;
            return hasNotificationsUrl() && bEnrollModuleVisible;
        }
        return false;
    }

    /**
     * Must run after setContentView and before any rebuildMenu or updateMenuBadges call, because
     * it creates the adapter and sideBarList. On phones the logo is capped at 180 × 47 dp in
     * pixels; at density 2.0 that is 360 × 94 px. On tablets both stay 0.
     */
    public void initViews()
    {
        showSponsorText();
        int width = 0;
        int height = 0;
        int logoWidth = 180;
        int logoHeight = 47;
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        ImageView logoImageView = (ImageView) findViewById(R.id.home_header_logo_id);
        if (!DeviceUtils.isTablet(this))
        {
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoHeight, metrics);
            height = px;
            logoImageView.setMaxHeight(px);
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logoWidth, metrics);
            logoImageView.setMaxWidth(width);
        }

        if (ContentLookup.mapsModule.getConfig() != null)
        {
            // A map refresh task starts whenever a maps config is present, every time the views
            // are set up.
            new MapRefreshTask(this).execute();
        }
        ConfigNode cnode = ContentLookup.homeModule.getConfig();
        String show_banner_name = cnode.getString("showUniversityNameLabel");
        // Any showUniversityNameLabel value other than "false" shows the organization name as text
        // instead of the banner image. Neither appears when no organization setting is stored.
        boolean bannerName = show_banner_name != null && !show_banner_name.equalsIgnoreCase("false");
        String college = AppState.getSetting(IntentExtras.infoOrganization);
        if (college != null)
        {
            logoImageView.setVisibility(View.VISIBLE);
            if (!bannerName) //show university banner
            {
                loadHeaderImage("Home", width, height, logoImageView);
            }
            else //show University Name as text
            {
                logoImageView.setVisibility(View.GONE);
                TextView banner = (TextView) findViewById(R.id.home_header_logo_text);
                banner.setVisibility(View.VISIBLE);
                banner.setTextColor(ThemeColors.getBannerTextColor(this));
                banner.setText(college);
                banner.setSelected(true);
            }
        }

        // groupNames must be filled before the adapter is built from them. The menu data itself
        // arrives later through rebuildMenu.
        refreshVisibleTracks();
        // Listeners
        sideBarList =  (ExpandableListView) findViewById(R.id.sidebar_expandable_list);
        adapter = new SideBarAdapter(this);
        sideBarList.setAdapter(adapter);
        sideBarList.setOnGroupClickListener(new SideBarGroupClickListener(this));
        sideBarList.setOnGroupCollapseListener(new GroupCollapseListener(this));
        sideBarList.setOnGroupExpandListener(new GroupExpandListener(this));
        sideBarList.setGroupIndicator(null);
        sideBarList.setOnChildClickListener(childClickListener);
        updateLogoutButton();
    }

    /**
     * A field initializer, so the listener exists before onCreate calls initViews.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(this);
    
    /**
     * Starts a top-level module: every stacked screen is destroyed and the stack is emptied, so
     * back cannot return to the previous module. The very first call in the app, with
     * showInitialSidebar unset, opens the side bar and records that; later calls close it.
     * CLEAR_TOP is set unless the intent's cleartop extra is false.
     */
    public void openTrackIntent(Intent intent)
    {
        // Destroy the previous module's embedded activities first, so only one top-level module is
        // kept alive in the local activity manager.
        getLocalActivityManager().destroyActivity(currentTrack, true);
        for (int i = 0; i < trackStack.size(); i++)
        {
            getLocalActivityManager().destroyActivity((String) trackStack.get(i), true);
        }
        getLocalActivityManager().destroyActivity(activeTrack, true);
        if (PreferenceStore.getInstance().getValue("showInitialSidebar") == null)
        {
            resetSideBar();
            PreferenceStore.getInstance().setValue("showInitialSidebar", "false");
        } else
        {
            closeSideBar(true);
        }
        if (intent.getBooleanExtra("cleartop", true))
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The intent's track extra becomes both currentTrack and activeTrack and is the id under
        // which the LocalActivityManager keeps the activity.
        currentTrack = intent.getStringExtra("track");
        activeTrack = currentTrack;
        Window w = this.getLocalActivityManager().startActivity(currentTrack, intent);
        View v = w.getDecorView();
        // The embedded screen's left header button is routed to this activity's onClick, so it
        // toggles the side bar.
        if (v.findViewById(R.id.sidebar_header_button_left_id) != null)
            v.findViewById(R.id.sidebar_header_button_left_id).setOnClickListener(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentContainer.removeAllViews();
        contentContainer.addView(v);
        clearTrackStack();
    }

    /**
     * Switches icons in place, with no adapter notify. In the notifications group, the first item
     * gets the alert icon on unread notifications, or on unread items when there are no push
     * sources and announcements are on. The second item, if any, gets a dashboard icon. Without a
     * second item, the Dashboard row in the dashboard's own category is updated instead.
     */
    protected void updateMenuBadges()
    {
        Hashtable menuItems = adapter.getChildMap();
        if(menuItems == null)
            return;
        
        if(menuItems.get(notificationTitle) != null)
        {
            if (NotificationsScreen.countUnread(this) > 0 ||  (!DateFormatter.hasPushSources() 
                    && hasAnnouncements() && NotificationsScreen.countUnreadItems(this) > 0))
            {
                ((SideBarItem)((ArrayList) menuItems.get(notificationTitle)).get(0)).iconResource = R.drawable.icon_alert_notifications;
            }
            else
            {
                ((SideBarItem)((ArrayList) menuItems.get(notificationTitle)).get(0)).iconResource = R.drawable.icon_notifications;
            }

            if (((ArrayList) menuItems.get(notificationTitle)).size() > 1)
            {
                if(hasNotificationsAlerts() && NotificationsScreen.countUnread(this) > 0)
                {
                    ((SideBarItem)((ArrayList) menuItems.get(notificationTitle)).get(1)).iconResource = R.drawable.icon_alert_dashboard;
                } else if (hasCoursesWidget() && CampusLifeBadges.countNewBadgeCount(Tracker.COURSE_LIST, this) > 0) {
                    ((SideBarItem)((ArrayList) menuItems.get(notificationTitle)).get(1)).iconResource = R.drawable.icon_alert_dashboard;
                }
                else if(hasDashboardModule())
                    ((SideBarItem)((ArrayList) menuItems.get(notificationTitle)).get(1)).iconResource = R.drawable.icon_dashboard;
            }
            else if(hasDashboardModule()) 
            {
                String category = getModuleCategory();
                if (!HttpUtil.isBlank(category) && menuItems.get(category) != null)
                {
                    for (final SideBarItem item : (ArrayList<SideBarItem>) menuItems.get(category))
                    {
                        if (item.key.equalsIgnoreCase("Dashboard"))
                        {
                            if (hasNotificationsAlerts() && NotificationsScreen.countUnread(this) > 0)
                            {
                                item.iconResource = R.drawable.icon_alert_dashboard; break;
                            }
                            else if (hasCoursesWidget() && CampusLifeBadges.countNewBadgeCount(Tracker.COURSE_LIST, this) > 0) {
                                item.iconResource = R.drawable.icon_alert_dashboard;
                                break;
                            }
                            else
                            {
                                item.iconResource = R.drawable.icon_dashboard; break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes a nested screen over the current one without destroying it and records its key on
     * trackStack. The reuse extra swaps in the intent of an existing activity under the same key.
     * A blank track does nothing, activeTrack stays unchanged, and exceptions are printed and
     * swallowed.
     */
    public void openTrack(Intent intent)
    {
        try
        {
            closeSideBar(true);
            currentTrack = intent.getStringExtra("track");
            if (intent.getBooleanExtra("cleartop", true))
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (intent.getBooleanExtra("reuse", false))
            {
                Activity a = this.getLocalActivityManager().getActivity(currentTrack);
                if (a != null)
                {
                    Intent i = a.getIntent();
                    if (i != null)
                    {
                        intent = i;
                    }
                }
            }
            if (!HttpUtil.isBlank(currentTrack))
            {
                Window w = this.getLocalActivityManager().startActivity(currentTrack, intent);
                if (w != null)
                {
                    View v = w.getDecorView();
                    if (v != null && v.findViewById(R.id.sidebar_header_button_left_id) != null)
                        v.findViewById(R.id.sidebar_header_button_left_id).setOnClickListener(this);
                    contentContainer.removeAllViews();
                    contentContainer.addView(v);
                    trackStack.add(currentTrack);
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // The names the embedded screens open a screen on top of the current one by.
    public void route(Intent intent) { openTrack(intent); }
    public void routeIntent(Intent intent) { openTrack(intent); }
    public void dispatch(Intent intent) { openTrack(intent); }
    public void launch(Intent intent) { openTrack(intent); }
    public void launchIntent(Intent intent) { openTrack(intent); }
    public void push(Intent intent) { openTrack(intent); }
    public void showScreen(Intent intent) { openTrack(intent); }

    /**
     * Opens the screen in place of the one on top, so going back skips the replaced one.
     */
    public void replace(Intent intent)
    {
        // Drops the top key before opening, so the replaced screen's key is no longer on
        // trackStack.
        if (!trackStack.isEmpty())
            trackStack.remove(trackStack.size() - 1);
        openTrack(intent);
    }

    // The names the embedded screens ask for a track to be reopened after a new login by.
    public void track(String trackName) { onTrackDestroyed(trackName); }
    public void trackView(String trackName) { onTrackDestroyed(trackName); }
    public void trackRoute(String trackName) { onTrackDestroyed(trackName); }
    public void trackScreen(String trackName) { onTrackDestroyed(trackName); }

    /**
     * Acts only when trackName equals activeTrack, ignoring case. It logs out, re-registers push,
     * rebuilds the menu, clears the screen, and opens the module again; since the password is now
     * gone, a private module goes to the login screen. A null activeTrack throws inside the try
     * and is only printed.
     */
    public void onTrackDestroyed(String trackName)
    {
        try
        {
            if(activeTrack.equalsIgnoreCase(trackName))
            {
                logoutUser();
                registerPushNotifications();
                rebuildMenu();
                getLocalActivityManager().destroyActivity(currentTrack, true);
                currentTrack = null;
                activeTrack = currentTrack;
                contentContainer.removeAllViews();
                contentContainer.expandFully();
                clearPendingTrack();
                // Reopen the module of the destroyed track
                openMenuItem(findMenuItemByTrack(trackName));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only the list of keys is cleared here; the embedded activities are destroyed separately, in
     * openTrackIntent.
     */
    public void clearTrackStack()
    {
        trackStack.clear();
    }

    /**
     * The order matters: buildMenu may set needsMenuRebuild and decides which groups have items,
     * refreshVisibleTracks resets groupNames, removeStaleEntries then drops empty groups, and
     * sorting comes before the adapter gets the data. Groups are then expanded by their saved
     * state, and a flagged rebuild reopens the default module.
     */
    protected void rebuildMenu()
    {
        Hashtable newTable = buildMenu();
        refreshVisibleTracks();
        this.removeStaleEntries(newTable);
        this.sortMenuGroups(newTable);
        adapter.setData(newTable, AppState.groupNames.toArray(new String[0]));
        int n = AppState.groupNames.size();
        for (int i = 0; i < n; i++)
        {
            if (AppState.expandedGroups != null)
            {
                boolean expand = ((AppState.expandedGroups.get(AppState.groupNames.get(i)) != null) && AppState.expandedGroups
                        .get(AppState.groupNames.get(i)));
                if (expand)
                {
                    sideBarList.expandGroup(i);
                }
            }

        }
        if (needsMenuRebuild)
        {
            needsMenuRebuild = false;
            this.reopenDefaultTrack();
        }
    }

    /**
     * Drops any pending alert kept in AppState before another module opens.
     */
    protected void clearPendingTrack()
    {
        AppState.pendingAlert = null;
    }

    /**
     * Runs the version check task only once the one-week postponement has passed or was never set.
     */
    public void checkForUpdate()
    {
        if (isUpgradeReminderDue())
        {
            new SideBarVersionCheckTask(this).execute();
        }
    }

    /**
     * Overrides finish so a nested screen closing goes back to the one below instead of closing
     * the whole shell. The real finish only happens when trackStack is already empty. For example,
     * with [A], A is removed and resumeCurrentTrack restarts the top-level module. With a deeper
     * stack, the key below is reopened through openTrack, and resumeCurrentTrack is the fallback
     * when that fails.
     */
    @Override
    public void finish()
    {
        boolean success = false;
        if (trackStack.isEmpty())
        {
            super.finish();
        } else
        {
            int size = trackStack.size();
            int i = trackStack.size() - 1;

            String trackName = (String) trackStack.get(i);

            trackStack.remove(i);
            if (trackStack.size() == 0)
            {
                success = resumeCurrentTrack();
            }
            else
            {
                trackName = popTrackStack();
                if (!HttpUtil.isBlank(trackName))
                {
                    Intent intent = getIntentForTrack(trackName);
                    if (intent != null)
                    {
                        intent.putExtra("track", trackName);
                        success = true;
                        openTrack(intent);
                    }
                }
            }
            if (success == false)
            {
                resumeCurrentTrack();
            }
        }
    }

    /**
     * Empty hook called just before the side bar opens from the header button.
     */
    public void onSideBarOpened()
    {
    }

    /**
     * Both switches run on every result: the first reacts to the request code, the second to the
     * result code. Request 1 (settings or share email) re-registers push unless the result is 3.
     * Request 5 (login) replays pendingIntent when a password is now stored; the pending intent is
     * dropped either way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int iconId = 0;
        switch (requestCode)
        {
        case (1):
            if (resultCode != 3)
            {
                registerPushNotifications();
            }
            break;
        case (5):
            // Login Screen
            if (!HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword)))
            {
            	//open pending intent
                if (pendingIntent != null)
                {
                    iconId = pendingIntent.getIntExtra(IntentExtras.iconId, 0);
                    AppState.canShowTutorial = true;
                    AppState.canShowPrompts = true;
                }
                // Logins into the courses or dashboard module set skipNextReload, so one automatic
                // home refresh is skipped.
                if (iconId == R.drawable.icon_courses || iconId == R.drawable.icon_dashboard)
                {
                    skipNextReload = true;
                }
                // Delay request for enrollment refresh
                if (ContentLookup.hasModule(EnrollmentModule.moduleName, EnrollmentModule.rootVcName)
                        && iconId != R.drawable.icon_enrollment)
                {
                    String basicUrl = ContentLookup.enrollmentModule.getConfig().getString("url");

                    new Handler().postDelayed(new ModuleFetchRunnable(this, basicUrl), 1000 * 20);

                }else
                {
                    new Handler().postDelayed(new RefreshRunnable(this), 1000 * 20);
                }
                //refresh menus
                AppState.menuNeedsRefresh = true;
                
                if (pendingIntent != null)
                {
                    // Launch pending intent
                    if (!HttpUtil.isBlank(pendingIntent.getStringExtra("open_in_native")))
                    {
                        try
                        {
                            startActivity(pendingIntent);
                        } catch (ActivityNotFoundException e)
                        {
                            Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else
                    {
                        openTrackIntent(pendingIntent);
                    }
                }
            }
            pendingIntent = null;
            break;

        default:
            break;
        }
        // Result 3 restarts from SplashScreen, 4 closes this screen, 6 and 7 reopen the default
        // module, and 8 reloads the current one. Each finish call goes through the overridden
        // finish.
        switch (resultCode)
        {
        case (3):
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            finish();
            break;
        case (4):
            finish();
            break;

        case (6):
            reopenDefaultTrack();
            break;
        case (7):
            reopenDefaultTrack();
            break;
        case (8):
            // reopen current track
            reloadCurrentTrack();
            break;

        default:
            break;
        }
    }

    /**
     * With an empty trackStack, super.finish closes the activity directly, skipping the override.
     * Otherwise the back press goes to the topmost nested activity. Any exception ends in the
     * overridden finish.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (trackStack.isEmpty())
            {
                super.finish();
            }
            int n = trackStack.size();
            if (n > 0)
            {
                LocalActivityManager l = this.getLocalActivityManager();
                Activity a = l.getActivity((String) trackStack.get(n - 1));
                a.onBackPressed();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * The left header button toggles the side bar, and the right one calls finish. Menu rows carry
     * their SideBarItem as the view tag.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case (R.id.sidebar_header_button_left_id):
            if (contentContainer.isOpen())
            {
                closeSideBar(true);
            } else
            {
                // The embedded screen's first child loses focus before the side bar opens.
                View activity = contentContainer.getChildAt(0);
                activity.clearFocus();
                onSideBarOpened();
                resetSideBar();
            }
            break;
        case (R.id.list_item_2_id):
        	SideBarItem item = (SideBarItem) v.getTag();
        	if (item != null)
        	{
        	    // The Logout row, keyed with Tracker.LOGIN, always asks for confirmation. Settings
        	    // opens as a separate screen with request code 1, so closing it can re-register
        	    // push in onActivityResult.
        	    if (item.key.equalsIgnoreCase(Tracker.LOGIN))
        	    {
        	        logout(true);
        	    }
        	    else if (item.targetClass == SettingsScreen.class)
        	    {
        	        Intent intent = new Intent(this, SettingsScreen.class);
        	        intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
        	        startActivityForResult(intent, 1);
        	    }
        	    else
        	    {
        	        clearPendingTrack();
        	        openMenuItem(item);
        	    }
        	}
        	break;
        case (R.id.sidebar_header_button_right_id):
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passes null so no saved state is restored; onSaveInstanceState and
        // onRestoreInstanceState are empty too, and every launch rebuilds from AppState.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_sidebar);
        startTrack = Tracker.HOME;
        settingsTitle = getString(R.string.settings);
        logoutTitle = getString(R.string.logout);
        shareTitle = getString(R.string.share);
        supportTitle = getString(R.string.support);
        pendingIntent = null;
        skipNextReload = false;
        // The stored current version is compared with the installed version name. The new version
        // is saved either way, so this block runs once per version change.
        if (!DateFormatter.getCurrentVersion().equals(DateFormatter.getVersionName(this)))
        {
            // Release notes open only with a valid notes image and a non-blank stored version.
            // Then this activity finishes through super.finish before any views are set up.
            boolean finishActivity = DateFormatter.hasValidNotesImage(this) && !HttpUtil.isBlank(DateFormatter.getCurrentVersion());
            if(finishActivity)
            {
                Intent intent = new Intent(this, ReleaseNoteActivity.class);
                intent.putExtra(IntentExtras.designLayout, getString(R.string.home_sidebar_layout));
                startActivity(intent);
            }
            DateFormatter.setAppVersion(DateFormatter.getVersionName(this));
            
            if (finishActivity)
            {
                super.finish();
                return;
            }
        }
        // The notification tutorial opens on first run when push sources exist and no tutorial
        // version is recorded. This activity then closes before the container, adapter and
        // trackStack exist.
        if (AppState.canShowTutorial && DateFormatter.hasPushSources() && HttpUtil.isBlank(DateFormatter.getNotificationTutorialVersion()))
        {
            // Show tutorial in start
            Intent intent = new Intent(this, NotificationTutorialEntryActivity.class);
            intent.putExtra(IntentExtras.designLayout, getString(R.string.home_sidebar_layout));
            startActivity(intent);
            super.finish();
            return;
        }
        contentContainer = (MyLinearLayout) findViewById(R.id.activityContainer);
        sideBarLayout = (MySideBarLayout) findViewById(R.id.sidebar_mainLayout_id);
        sideBarLayout.setBackgroundColor(ThemeColors.getSidebarSubcategoryBackgroundColor(this));
        // detect handset type
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // trackStack must exist before initViews or openMenuItem reach openTrackIntent, which
        // loops over it.
        if (trackStack == null)
        {
            trackStack = new ArrayList();
        }
        // The side bar covers a third of the width on tablets and five sixths on phones. For
        // example, a 1080 px phone gives 1080 − 180 = 900 px, and a 1200 px tablet gives 400 px.
        int offset = (DeviceUtils.isTablet(this)) ? (width / 3) : (width - width / 6);
        shareTitle = getString(R.string.share);
        contentContainer.attachSideBar(sideBarLayout, offset);
        initViews();
        // The extra holds a module key or the notification-management marker. A blank or missing
        // value lets findMenuItemByTrack fall back to the plist default module.
        String defaultPage = getIntent().getStringExtra(IntentExtras.defaultHomeModuleByUser);
        if (!HttpUtil.isBlank(defaultPage) && defaultPage.equalsIgnoreCase(IntentExtras.notificationManagement))
        {
            Intent intent = new Intent(this, NotificationManagementScreen.class);
            intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
            startActivity(intent);
            Tracker.getInstance().track(IntentExtras.notificationManagement);
        }
        else
        {
            openMenuItem(SideBarActivity.findMenuItemByTrack(defaultPage));
        }

        // At most one startup prompt appears per launch, tried in order: bookstore alert, app
        // rating, tell a friend, update check. Each of them suppresses the tutorial.
        if (AppState.canShowPrompts && !AppState.appRatingShown && BookstoreAlert.shouldShowAlert(this))
        {
            // Only the bookstore branch also clears canShowPrompts, so later launches in the same
            // process show no prompts until a login sets it back.
            AppState.canShowTutorial = false;
            AppState.canShowPrompts = false;
            BookstoreAlert.showAlert(this);
        }else if (AppState.canShowPrompts && AppRater.shouldShowReview(this))
        {
            AppState.canShowTutorial = false;
            AppRater.showLoveDialog(this);
        }else if(AppState.canShowPrompts && TellToFriend.shouldPrompt())
        {
            AppState.canShowTutorial = false;
            TellToFriend.showShareDialog(this);
        }else if (AppState.canShowPrompts)
        {
            AppState.canShowTutorial = false;
            checkForUpdate();
        }
        
    }

    /**
     * Setting expandedGroups to null makes the next refreshVisibleTracks start with every group
     * expanded again.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppState.expandedGroups = null;
    }

    /**
     * Back is consumed here and sent to onBackPressed, so the key never reaches the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent makes openMenuItem read the notification extras of the newest launch instead of
     * the first.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    /**
     * The menu is rebuilt only when a flag such as the login result's requested it, and only after
     * initViews has created the adapter. Badges are refreshed only when a notifications config
     * exists.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (adapter != null)
        {
            if (AppState.menuNeedsRefresh)
            {
                rebuildMenu();
                if(ContentLookup.notificationsModule.getConfig() != null)
                {
                    updateMenuBadges();
                }
                AppState.menuNeedsRefresh = false;
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    }

    /**
     * Registers this instance in AppState.sideBarActivity on every start. The adapter gets its
     * data here through rebuildMenu; when onCreate returned early, the adapter is still null and
     * the rebuild is skipped.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (!HttpUtil.isBlank(startTrack))
        {
            Tracker.getInstance().track(startTrack);
        }
        AppState.sideBarActivity = this;

        if (ContentLookup.notificationsModule.getConfig() != null)
        {
            registerPushNotifications();
        }
        if (adapter != null)
        {
            this.rebuildMenu();
        }
        LocationHelper.startLocationUpdates(this);
    }

    /**
     * The home widget count is updated and location updates stop before the superclass stop runs.
     */
    @Override
    protected void onStop()
    {
        CountProvider.updateWidget(this);
        LocationHelper.stopLocationUpdates(this);
        super.onStop();
    }
    
}
