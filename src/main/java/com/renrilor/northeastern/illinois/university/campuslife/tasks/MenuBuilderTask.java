/*
 * Builds the side-bar menu from the loaded module configuration and records which module should
 * open first. buildMenu works through a fixed sequence of module checks against ContentLookup and
 * turns each configured module into a SideBarItem, which addMenuItem files into a category group.
 * It then, under AppState.menuLock, replaces AppState.menuGroups and AppState.moduleEntries and
 * persists the entries through PreferenceStore. Every module whose layout entry has a true
 * homeScreen attribute is passed to saveHomeScreen, which keeps three home-module preference
 * strings in step. loadMenuData, reached through doInBackground, runs buildMenu only while
 * menuGroups is empty and then picks the home module key from those preferences.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.AppModuleWrapper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BursalScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CustomScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.D2LWebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImagesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.InfoScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideosNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.app.module.AdmissionsModule;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.DiningHallModule;
import com.school.app.module.DirectoryModule;
import com.school.app.module.EnrollmentModule;
import com.school.app.module.EventsModule;
import com.school.app.module.FeedbackModule;
import com.school.app.module.ImagesGalleryModule;
import com.school.app.module.ImportantNumbersModule;
import com.school.app.module.InfoModule;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.school.app.module.NotificationsModule;
import com.school.app.module.RateAppModule;
import com.school.app.module.RssFeedModuleInstance;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.VideosModule;
import com.school.app.module.WebModuleInstance;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only the Context it is given. All menu building and home-screen bookkeeping is static and
 * works on AppState, ContentLookup and PreferenceStore, so other code can call buildMenu directly
 * without creating a task.
 */
public class MenuBuilderTask extends TaskBase {
    /**
     * Used only by loadMenuData, which passes it to buildMenu for string, drawable and package
     * lookups.
     */
    private Context context;
    /**
     * Instance number that sends a web module to D2LWebScreen instead of WebScreen in buildMenu.
     * It is static and not final, so a change affects every later build. Web instances numbered
     * above 100 other than this one still open WebScreen, but they use their title as the tracking
     * name.
     */
    private static int webModuleId = 110;

    /**
     * Only stores the context; nothing is built until the task runs and calls loadMenuData.
     */
    public MenuBuilderTask(Context context) {
        this.context = context;
    }

    // Returns 99 when the module is not in the list
    private static int findModuleIndex(ConfigNode[] modules, String moduleKey, String type) {
        // The search runs in two passes. The first scans modules in order for an entry whose
        // moduleKey attribute equals moduleKey exactly, case included, and stops at the first
        // match. A second pass runs only when nothing matched and type is non-null. It takes the
        // first entry whose type attribute equals type, but only if the searched key is blank or
        // that entry has no moduleKey of its own. Example: with entries [moduleKey news] and [no
        // moduleKey, type X], a search for key events and type X misses in pass one, skips entry 0
        // because it has a key, and returns 1.
        int i = 0;
        // A null list or key returns the not-found value at once. So when buildMenu has no layout
        // node, every position it asks for comes back as 99.
        if (modules == null || moduleKey == null) {
            return 99;
        }

        int pos = 99;
        while (true) {
            // Running past the end copies the 99 sentinel from pos into i, and the check below
            // reads that as not found.
            if (i >= modules.length) {
                i = pos;
                break;
            } else if (moduleKey.equals(modules[i].getAttribute("moduleKey"))) {
                break;
            } else {
                i++;
            }
        }
        // With a null type there is no fallback pass, so a miss in pass one returns 99 through pos
        // = i.
        if (i != 99 || type == null) {
            pos = i;
        } else {
            // i is reset so the fallback scans the whole list from the first entry again.
            i = 0;
            while (true) {
                if (i >= modules.length) {
                    break;
                }
                String moduleKey1 = modules[i].getAttribute("moduleKey");
                // The type fallback needs a blank search key or an entry with no moduleKey. This
                // keeps an entry keyed for some other module from being claimed just because its
                // type matches. type.equals also copes with a null type attribute on the entry.
                if ((HttpUtil.isBlank(moduleKey) || moduleKey1 == null) && type.equals(modules[i].getAttribute("type"))) {
                    pos = i;
                    break;
                }
                i++;
            }
        }
        // The result is either an index into modules or 99. buildMenu passes it straight into
        // SideBarItem as the item's position and later copies it into each ModuleEntry.
        return pos;
    }
    /**
     * Rebuilds menuGroups, storedGroupNames and moduleEntries from ContentLookup. Each module is added
     * only when its handler has a version node and, for most, when findModule locates it in the
     * layout's moduleList. Group order in storedGroupNames and item order within a group follow the
     * order of the blocks below.
     */
    public static void buildMenu(Context context) {
        // Maps each category name to the ArrayList of SideBarItems built in this call.
        // AppState.menuGroups is left alone until every module block below has run.
        HashMap menu = new HashMap();
        // Cleared before the homeModule check, so both end up null unless this build finds the
        // courses or directory entry again, even when nothing else is rebuilt.
        AppState.coursesNode = null;
        AppState.directoryRoot = null;
        // Both defaults are reloaded from string resources on every call. defaultTrack is the
        // category used by modules with no category attribute. homeTrack is the group that
        // addMenuItem merges home and help categories into, and the about item always goes there.
        SideBarActivity.defaultTrack = context.getString(R.string.cat_other);
        SideBarActivity.homeTrack = context.getString(R.string.cat_help);
        // Without a home module none of the steps below run. menuGroups, moduleEntries and
        // storedGroupNames then keep whatever an earlier build left in them.
        if (ContentLookup.homeModule != null) {
            ConfigNode layoutNode = ContentLookup.homeModule.getVersionNode();
            ConfigNode[] menuModules = null;
            // menuModules stays null when there is no layout node, and every findModuleIndex call
            // then returns 99.
            if (layoutNode != null) {
                menuModules = layoutNode.getChildren("moduleList");
            }
            // Emptied or created before the first addMenuItem call, which reads and extends it.
            // The group order it records therefore covers only this build.
            if (AppState.storedGroupNames == null) {
                AppState.storedGroupNames = new Vector();
            } else {
                AppState.storedGroupNames.clear();
            }
            // Shared by every block below and reassigned in each one; only its value inside each
            // block matters.
            boolean isHomeScreen2;
            // Unlike most modules, the about item is added whenever the info module has a version
            // node, even if findModule returns no layout entry. In that case private and
            // homeScreen both read as false, because configNode is null.
            if (ContentLookup.infoModule.getVersionNode() != null) {
                ConfigNode configNode = ContentLookup.findModule(menuModules, InfoModule.moduleName, InfoModule.rootVcName);
                String title = context.getString(R.string.about);
                String privateString = configNode != null ? configNode.getAttribute("private") : null;
                // The private flag is true for any value except a missing attribute or false in
                // any letter case. So private="FALSE" gives false and private="yes" gives true.
                // The later blocks use the same rule for private and homeScreen.
                boolean state2 = (privateString == null || privateString.equalsIgnoreCase("false")) ? false : true;
                // Takes the fixed position 1 and the homeTrack group instead of a layout position
                // and a configured category, so the layout cannot move or regroup this item.
                SideBarItem sideBarItem = new SideBarItem(title, R.drawable.info, 1, state2, Tracker.INFO, null, InfoScreen.class, SideBarActivity.homeTrack);
                // tintColor and summary carry the module name and rootVcName. The commit step
                // below writes them into each ModuleEntry as moduleName and moduleKey.
                sideBarItem.tintColor = InfoModule.moduleName;
                sideBarItem.summary = InfoModule.rootVcName;
                addMenuItem(menu, SideBarActivity.homeTrack, sideBarItem);
                String homeScreenString = configNode != null ? configNode.getAttribute("homeScreen") : null;
                isHomeScreen2 = (homeScreenString == null || homeScreenString.equalsIgnoreCase("false")) ? false : true;
                if (isHomeScreen2) {
                    // saveHomeScreen is called once for each module marked homeScreen, in block
                    // order, and the last call decides defaultHomeModuleByPlist. For example, if
                    // both info and news are marked, the news item's key ends up stored.
                    saveHomeScreen(sideBarItem.key);
                }
            }
            // Notifications ignores the layout list. It needs a version node with a url attribute
            // and reads private from that node. It sits at position 0 in the notificationTitle
            // group and never becomes the home screen.
            if (!(ContentLookup.notificationsModule.getVersionNode() == null || ContentLookup.notificationsModule.getVersionNode().getAttribute("url") == null)) {
                ConfigNode configNode2 = ContentLookup.notificationsModule.getVersionNode();
                String title2 = context.getString(R.string.notifications);
                String privateString2 = configNode2.getAttribute("private");
                boolean state3 = (privateString2 == null || privateString2.equalsIgnoreCase("false")) ? false : true;
                SideBarItem sideBarItem2 = new SideBarItem(title2, R.drawable.icon_notifications, 0, state3, Tracker.NOTIFICATIONS, null, NotificationsScreen.class, SideBarActivity.notificationTitle);
                // checked is also set for the dashboard, the courses item and the Financial Aid
                // and Holds web items; no other block here sets it.
                sideBarItem2.checked = true;
                sideBarItem2.tintColor = NotificationsModule.moduleName;
                sideBarItem2.summary = NotificationsModule.rootVcName;
                addMenuItem(menu, SideBarActivity.notificationTitle, sideBarItem2);
            }
            if (ContentLookup.dashboardModule.getVersionNode() != null) {
                // From here on, most modules follow one pattern. Each needs both a version node
                // and a layout entry from findModule, takes title, private, category and
                // homeScreen from that entry, and falls back to the module's displayName when no
                // title is set.
                ConfigNode configNode3 = ContentLookup.findModule(menuModules, DashboardModule.moduleName, DashboardModule.rootVcName);
                if (configNode3 != null) {
                    String title3 = configNode3.getAttribute("title");
                    if (title3 == null) {
                        title3 = DashboardModule.displayName;
                    }
                    String privateString3 = configNode3.getAttribute("private");
                    boolean state4 = (privateString3 == null || privateString3.equalsIgnoreCase("false")) ? false : true;
                    // The position is worked out separately from the node lookup, and is 99
                    // whenever findModuleIndex cannot place the module in menuModules.
                    int pos = findModuleIndex(menuModules, DashboardModule.moduleName, DashboardModule.rootVcName);
                    // The dashboard falls back to the notificationTitle group instead of
                    // defaultTrack. Without a category attribute it therefore shares a group with
                    // the notifications item.
                    String category = !HttpUtil.isBlank(configNode3.getAttribute("category")) ? configNode3.getAttribute("category") : SideBarActivity.notificationTitle;
                    // The tracking slot, which other items fill from Tracker constants, gets a
                    // literal name here, as it does for enrollment, bursar and orientation.
                    SideBarItem sideBarItem3 = new SideBarItem(title3, R.drawable.icon_dashboard, pos, state4, "Dashboard", null, DashboardScreen.class, category);
                    sideBarItem3.checked = true;
                    sideBarItem3.tintColor = DashboardModule.moduleName;
                    sideBarItem3.summary = DashboardModule.rootVcName;
                    addMenuItem(menu, category, sideBarItem3);
                    String homeScreenString2 = configNode3.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString2 == null || homeScreenString2.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem3.key);
                    }
                }
            }
            if (ContentLookup.enrollmentModule.getVersionNode() != null) {
                ConfigNode configNode4 = ContentLookup.findModule(menuModules, EnrollmentModule.moduleName, EnrollmentModule.rootVcName);
                if (configNode4 != null) {
                    String title4 = configNode4.getAttribute("title");
                    if (title4 == null) {
                        title4 = EnrollmentModule.displayName;
                    }
                    String privateString4 = configNode4.getAttribute("private");
                    boolean state5 = (privateString4 == null || privateString4.equalsIgnoreCase("false")) ? false : true;
                    int pos2 = findModuleIndex(menuModules, EnrollmentModule.moduleName, EnrollmentModule.rootVcName);
                    // Enrollment and every later layout-driven module use defaultTrack when the
                    // category attribute is missing or blank.
                    String category2 = !HttpUtil.isBlank(configNode4.getAttribute("category")) ? configNode4.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem4 = new SideBarItem(title4, R.drawable.icon_enrollment, pos2, state5, "Course Registration", null, EnrollmentScreen.class, category2);
                    sideBarItem4.tintColor = EnrollmentModule.moduleName;
                    sideBarItem4.summary = EnrollmentModule.rootVcName;
                    addMenuItem(menu, category2, sideBarItem4);
                    String homeScreenString3 = configNode4.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString3 == null || homeScreenString3.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem4.key);
                    }
                }
            }
            if (ContentLookup.diningHallModule.getVersionNode() != null) {
                ConfigNode configNode5 = ContentLookup.findModule(menuModules, DiningHallModule.moduleName, DiningHallModule.rootVcName);
                if (configNode5 != null) {
                    String title5 = configNode5.getAttribute("title");
                    if (title5 == null) {
                        title5 = DiningHallModule.displayName;
                    }
                    String privateString5 = configNode5.getAttribute("private");
                    boolean state6 = (privateString5 == null || privateString5.equalsIgnoreCase("false")) ? false : true;
                    int pos3 = findModuleIndex(menuModules, DiningHallModule.moduleName, DiningHallModule.rootVcName);
                    String category3 = !HttpUtil.isBlank(configNode5.getAttribute("category")) ? configNode5.getAttribute("category") : SideBarActivity.defaultTrack;
                    // Dining, admissions, events, news, sports, videos and images differ from
                    // enrollment only in module class, icon, tracking constant and screen class. A
                    // change to the shared steps has to be repeated in each block.
                    SideBarItem sideBarItem5 = new SideBarItem(title5, R.drawable.icon_dining, pos3, state6, Tracker.DINING_LIST, null, DiningHallScreen.class, category3);
                    sideBarItem5.tintColor = DiningHallModule.moduleName;
                    sideBarItem5.summary = DiningHallModule.rootVcName;
                    addMenuItem(menu, category3, sideBarItem5);
                    String homeScreenString4 = configNode5.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString4 == null || homeScreenString4.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem5.key);
                    }
                }
            }
            if (ContentLookup.admissionsModule.getVersionNode() != null) {
                ConfigNode configNode6 = ContentLookup.findModule(menuModules, AdmissionsModule.moduleName, AdmissionsModule.rootVcName);
                if (configNode6 != null) {
                    String title6 = configNode6.getAttribute("title");
                    if (title6 == null) {
                        title6 = AdmissionsModule.displayName;
                    }
                    String privateString6 = configNode6.getAttribute("private");
                    boolean state7 = (privateString6 == null || privateString6.equalsIgnoreCase("false")) ? false : true;
                    int pos4 = findModuleIndex(menuModules, AdmissionsModule.moduleName, AdmissionsModule.rootVcName);
                    String category4 = !HttpUtil.isBlank(configNode6.getAttribute("category")) ? configNode6.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem6 = new SideBarItem(title6, R.drawable.icon_admissions, pos4, state7, Tracker.ADMISSIONS, null, AdmissionsScreen.class, category4);
                    sideBarItem6.tintColor = AdmissionsModule.moduleName;
                    sideBarItem6.summary = AdmissionsModule.rootVcName;
                    addMenuItem(menu, category4, sideBarItem6);
                    String homeScreenString5 = configNode6.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString5 == null || homeScreenString5.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem6.key);
                    }
                }
            }
            if (ContentLookup.eventsModule.getVersionNode() != null) {
                ConfigNode configNode7 = ContentLookup.findModule(menuModules, EventsModule.moduleName, EventsModule.rootVcName);
                if (configNode7 != null) {
                    String title7 = configNode7.getAttribute("title");
                    if (title7 == null) {
                        title7 = EventsModule.displayName;
                    }
                    String privateString7 = configNode7.getAttribute("private");
                    boolean state8 = (privateString7 == null || privateString7.equalsIgnoreCase("false")) ? false : true;
                    int pos5 = findModuleIndex(menuModules, EventsModule.moduleName, EventsModule.rootVcName);
                    String category5 = !HttpUtil.isBlank(configNode7.getAttribute("category")) ? configNode7.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem7 = new SideBarItem(title7, R.drawable.icon_events, pos5, state8, Tracker.EVENTS_LIST, null, EventsScreen.class, category5);
                    sideBarItem7.tintColor = EventsModule.moduleName;
                    sideBarItem7.summary = EventsModule.rootVcName;
                    addMenuItem(menu, category5, sideBarItem7);
                    String homeScreenString6 = configNode7.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString6 == null || homeScreenString6.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem7.key);
                    }
                }
            }
            if (ContentLookup.mapsModule.getVersionNode() != null) {
                ConfigNode configNode8 = ContentLookup.findModule(menuModules, MapsModule.moduleName, MapsModule.rootVcName);
                if (configNode8 != null) {
                    String title8 = configNode8.getAttribute("title");
                    if (title8 == null) {
                        title8 = MapsModule.displayName;
                    }
                    String privateString8 = configNode8.getAttribute("private");
                    boolean state9 = (privateString8 == null || privateString8.equalsIgnoreCase("false")) ? false : true;
                    int pos6 = findModuleIndex(menuModules, MapsModule.moduleName, MapsModule.rootVcName);
                    String category6 = !HttpUtil.isBlank(configNode8.getAttribute("category")) ? configNode8.getAttribute("category") : SideBarActivity.defaultTrack;
                    // The custom-maps switch is a string resource, compared without regard to case
                    // against CM_MAPS_ENABLE. Any other value, including a blank one, selects
                    // MapsScreen.
                    String useMapsModule = context.getString(R.string.USE_CUSTOM_MAPS_MODULE);
                    boolean isCustomMap = !HttpUtil.isBlank(useMapsModule) && useMapsModule.equalsIgnoreCase("CM_MAPS_ENABLE");
                    SideBarItem sideBarItem8 = new SideBarItem(title8, R.drawable.icon_maps, pos6, state9, Tracker.MAPS_LIST, null, isCustomMap ? CustomScreen.class : MapsScreen.class, category6);
                    sideBarItem8.tintColor = MapsModule.moduleName;
                    sideBarItem8.summary = MapsModule.rootVcName;
                    addMenuItem(menu, category6, sideBarItem8);
                    String homeScreenString7 = configNode8.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString7 == null || homeScreenString7.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem8.key);
                    }
                }
            }
            if (ContentLookup.importantNumbersModule.getVersionNode() != null) {
                // This item is enabled by the important-numbers module's version node, but its
                // layout entry is looked up with an empty key and the DirectoryRootVC type. In
                // findModuleIndex, an entry whose moduleKey is an empty string matches first;
                // otherwise the first DirectoryRootVC entry without a moduleKey is used.
                ConfigNode configNode9 = ContentLookup.findModule(menuModules, "", "DirectoryRootVC");
                if (configNode9 != null) {
                    String title9 = configNode9.getAttribute("title");
                    if (title9 == null) {
                        // The title falls back to the literal Directory, while tintColor and
                        // summary still come from ImportantNumbersModule.
                        title9 = "Directory";
                    }
                    String privateString9 = configNode9.getAttribute("private");
                    boolean state10 = (privateString9 == null || privateString9.equalsIgnoreCase("false")) ? false : true;
                    int pos7 = findModuleIndex(menuModules, "", "DirectoryRootVC");
                    String category7 = !HttpUtil.isBlank(configNode9.getAttribute("category")) ? configNode9.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem9 = new SideBarItem(title9, R.drawable.icon_importantnumbers, pos7, state10, Tracker.IMPORTANT_NUMBERS_LIST, null, ImportantNosScreen.class, category7);
                    sideBarItem9.tintColor = ImportantNumbersModule.moduleName;
                    sideBarItem9.summary = ImportantNumbersModule.rootVcName;
                    addMenuItem(menu, category7, sideBarItem9);
                    String homeScreenString8 = configNode9.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString8 == null || homeScreenString8.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem9.key);
                    }
                }
            }
            if (ContentLookup.newsModule.getVersionNode() != null) {
                ConfigNode configNode10 = ContentLookup.findModule(menuModules, NewsModule.moduleName, NewsModule.rootVcName);
                if (configNode10 != null) {
                    String title10 = configNode10.getAttribute("title");
                    if (title10 == null) {
                        title10 = NewsModule.displayName;
                    }
                    String privateString10 = configNode10.getAttribute("private");
                    boolean state11 = (privateString10 == null || privateString10.equalsIgnoreCase("false")) ? false : true;
                    int pos8 = findModuleIndex(menuModules, NewsModule.moduleName, NewsModule.rootVcName);
                    String category8 = !HttpUtil.isBlank(configNode10.getAttribute("category")) ? configNode10.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem10 = new SideBarItem(title10, R.drawable.icon_news, pos8, state11, Tracker.NEWS_LIST, null, NewsScreen.class, category8);
                    sideBarItem10.tintColor = NewsModule.moduleName;
                    sideBarItem10.summary = NewsModule.rootVcName;
                    addMenuItem(menu, category8, sideBarItem10);
                    String homeScreenString9 = configNode10.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString9 == null || homeScreenString9.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem10.key);
                    }
                }
            }
            if (ContentLookup.coursesModule.getVersionNode() != null) {
                ConfigNode coursesNode = ContentLookup.findModule(menuModules, CoursesModule.moduleName, CoursesModule.rootVcName);
                if (coursesNode != null) {
                    // Stores the layout entry itself, not the courses version node. That keeps the
                    // entry's title, category and other attributes available to code that reads
                    // AppState.coursesNode.
                    AppState.coursesNode = coursesNode;
                    String title11 = coursesNode.getAttribute("title");
                    if (title11 == null) {
                        title11 = CoursesModule.displayName;
                    }
                    String privateString11 = coursesNode.getAttribute("private");
                    boolean state12 = (privateString11 == null || privateString11.equalsIgnoreCase("false")) ? false : true;
                    int pos9 = findModuleIndex(menuModules, CoursesModule.moduleName, CoursesModule.rootVcName);
                    String category9 = !HttpUtil.isBlank(coursesNode.getAttribute("category")) ? coursesNode.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem11 = new SideBarItem(title11, R.drawable.icon_courses, pos9, state12, Tracker.COURSE_LIST, null, CoursesScreen.class, category9);
                    sideBarItem11.tintColor = CoursesModule.moduleName;
                    sideBarItem11.summary = CoursesModule.rootVcName;
                    // Courses sets checked after tintColor and summary but before addMenuItem, so
                    // the item enters its group fully set up.
                    sideBarItem11.checked = true;
                    addMenuItem(menu, category9, sideBarItem11);
                    String homeScreenString10 = coursesNode.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString10 == null || homeScreenString10.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem11.key);
                    }
                }
            }
            if (ContentLookup.directoryModule.getVersionNode() != null) {
                // The directory layout entry is found using a literal root name. Its summary, and
                // so the moduleKey written to moduleEntries, uses DirectoryModule.rootVcName
                // instead.
                ConfigNode directoryNode = ContentLookup.findModule(menuModules, DirectoryModule.moduleName, "DatatelDirectoryRootVC");
                if (directoryNode != null) {
                    // As with courses, the layout node is published to AppState.directoryRoot only
                    // when the layout lists the directory module.
                    AppState.directoryRoot = directoryNode;
                    String title12 = directoryNode.getAttribute("title");
                    if (title12 == null) {
                        title12 = DirectoryModule.displayName;
                    }
                    String privateString12 = directoryNode.getAttribute("private");
                    boolean state13 = (privateString12 == null || privateString12.equalsIgnoreCase("false")) ? false : true;
                    int pos10 = findModuleIndex(menuModules, DirectoryModule.moduleName, "DatatelDirectoryRootVC");
                    String category10 = !HttpUtil.isBlank(directoryNode.getAttribute("category")) ? directoryNode.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem12 = new SideBarItem(title12, R.drawable.icon_directory, pos10, state13, Tracker.DIRECTORY_SEARCH, null, DirectoryScreen.class, category10);
                    sideBarItem12.tintColor = DirectoryModule.moduleName;
                    sideBarItem12.summary = DirectoryModule.rootVcName;
                    addMenuItem(menu, category10, sideBarItem12);
                    String homeScreenString11 = directoryNode.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString11 == null || homeScreenString11.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem12.key);
                    }
                }
            }
            if (ContentLookup.sportsNewsModule.getVersionNode() != null) {
                ConfigNode configNode11 = ContentLookup.findModule(menuModules, SportsNewsModule.moduleName, SportsNewsModule.rootVcName);
                if (configNode11 != null) {
                    String title13 = configNode11.getAttribute("title");
                    if (title13 == null) {
                        title13 = SportsNewsModule.displayName;
                    }
                    String privateString13 = configNode11.getAttribute("private");
                    boolean state14 = (privateString13 == null || privateString13.equalsIgnoreCase("false")) ? false : true;
                    int pos11 = findModuleIndex(menuModules, SportsNewsModule.moduleName, SportsNewsModule.rootVcName);
                    String category11 = !HttpUtil.isBlank(configNode11.getAttribute("category")) ? configNode11.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem13 = new SideBarItem(title13, R.drawable.icon_sports, pos11, state14, Tracker.SPORTS_LIST, null, SportsNewsScreen.class, category11);
                    sideBarItem13.tintColor = SportsNewsModule.moduleName;
                    sideBarItem13.summary = SportsNewsModule.rootVcName;
                    addMenuItem(menu, category11, sideBarItem13);
                    String homeScreenString12 = configNode11.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString12 == null || homeScreenString12.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem13.key);
                    }
                }
            }
            if (ContentLookup.videosModule.getVersionNode() != null) {
                ConfigNode configNode12 = ContentLookup.findModule(menuModules, VideosModule.moduleName, VideosModule.rootVcName);
                if (configNode12 != null) {
                    String title14 = configNode12.getAttribute("title");
                    if (title14 == null) {
                        title14 = VideosModule.displayName;
                    }
                    String privateString14 = configNode12.getAttribute("private");
                    boolean state15 = (privateString14 == null || privateString14.equalsIgnoreCase("false")) ? false : true;
                    int pos12 = findModuleIndex(menuModules, VideosModule.moduleName, VideosModule.rootVcName);
                    String category12 = !HttpUtil.isBlank(configNode12.getAttribute("category")) ? configNode12.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem14 = new SideBarItem(title14, R.drawable.icon_videos, pos12, state15, Tracker.VIDEO_LIST, null, VideosNewsScreen.class, category12);
                    sideBarItem14.tintColor = VideosModule.moduleName;
                    sideBarItem14.summary = VideosModule.rootVcName;
                    addMenuItem(menu, category12, sideBarItem14);
                    String homeScreenString13 = configNode12.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString13 == null || homeScreenString13.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem14.key);
                    }
                }
            }
            if (ContentLookup.imagesGalleryModule.getVersionNode() != null) {
                ConfigNode configNode13 = ContentLookup.findModule(menuModules, ImagesGalleryModule.moduleName, ImagesGalleryModule.rootVcName);
                if (configNode13 != null) {
                    String title15 = configNode13.getAttribute("title");
                    if (title15 == null) {
                        title15 = ImagesGalleryModule.displayName;
                    }
                    String privateString15 = configNode13.getAttribute("private");
                    boolean state16 = (privateString15 == null || privateString15.equalsIgnoreCase("false")) ? false : true;
                    int pos13 = findModuleIndex(menuModules, ImagesGalleryModule.moduleName, ImagesGalleryModule.rootVcName);
                    String category13 = !HttpUtil.isBlank(configNode13.getAttribute("category")) ? configNode13.getAttribute("category") : SideBarActivity.defaultTrack;
                    SideBarItem sideBarItem15 = new SideBarItem(title15, R.drawable.icon_images, pos13, state16, Tracker.IMAGE_LIST, null, ImagesScreen.class, category13);
                    sideBarItem15.tintColor = ImagesGalleryModule.moduleName;
                    sideBarItem15.summary = ImagesGalleryModule.rootVcName;
                    addMenuItem(menu, category13, sideBarItem15);
                    String homeScreenString14 = configNode13.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString14 == null || homeScreenString14.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem15.key);
                    }
                }
            }
            if (ContentLookup.feedbackModule.getVersionNode() != null) {
                ConfigNode configNode14 = ContentLookup.findModule(menuModules, FeedbackModule.moduleName, FeedbackModule.rootVcName);
                if (configNode14 != null) {
                    String title16 = configNode14.getAttribute("title");
                    if (title16 == null) {
                        title16 = FeedbackModule.displayName;
                    }
                    String privateString16 = configNode14.getAttribute("private");
                    boolean state17 = (privateString16 == null || privateString16.equalsIgnoreCase("false")) ? false : true;
                    int pos14 = findModuleIndex(menuModules, FeedbackModule.moduleName, FeedbackModule.rootVcName);
                    String category14 = !HttpUtil.isBlank(configNode14.getAttribute("category")) ? configNode14.getAttribute("category") : SideBarActivity.defaultTrack;
                    // Feedback passes no screen class. Unlike the other blocks, it sets its extra
                    // fields and saves the home screen before addMenuItem, so the filed item
                    // already carries them.
                    SideBarItem sideBarItem16 = new SideBarItem(title16, R.drawable.icon_feedback, pos14, state17, Tracker.FEEDBACK, null, null, category14);
                    sideBarItem16.tintColor = FeedbackModule.moduleName;
                    sideBarItem16.summary = FeedbackModule.rootVcName;
                    String homeScreenString15 = configNode14.getAttribute("homeScreen");
                    isHomeScreen2 = (homeScreenString15 == null || homeScreenString15.equalsIgnoreCase("false")) ? false : true;
                    if (isHomeScreen2) {
                        saveHomeScreen(sideBarItem16.key);
                    }
                    ConfigNode feedbackNode = ContentLookup.feedbackModule.getVersionNode();
                    if (feedbackNode != null) {
                        // badgeText and detailText carry the version node's emailId and subject
                        // attributes; either one is null when its attribute is missing.
                        sideBarItem16.badgeText = feedbackNode.getAttribute("emailId");
                        sideBarItem16.detailText = feedbackNode.getAttribute("subject");
                    }
                    addMenuItem(menu, category14, sideBarItem16);
                }
            }
            if (ContentLookup.rateAppModule.getVersionNode() != null) {
                ConfigNode configNode15 = ContentLookup.findModule(menuModules, RateAppModule.moduleName, RateAppModule.rootVcName);
                if (configNode15 != null) {
                    String title17 = configNode15.getAttribute("title");
                    if (title17 == null) {
                        title17 = RateAppModule.displayName;
                    }
                }
            }
            // The generic module produces a bursar item only when its moduleName equals
            // BursarModule in any letter case; any other generic module adds nothing here.
            if (ContentLookup.genericModule.getVersionNode() != null && ContentLookup.genericModule.moduleName.equalsIgnoreCase("BursarModule")) {
                ConfigNode configNode16 = ContentLookup.findModule(menuModules, ContentLookup.genericModule.moduleName, ContentLookup.genericModule.rootVcName);
                if (configNode16 != null) {
                    String title18 = configNode16.getAttribute("title");
                    if (title18 == null) {
                        title18 = ContentLookup.genericModule.displayName;
                    }
                    // The item is built only inside this check. Its url, image, flags and support
                    // contact all come from the version node, while title, private, category and
                    // homeScreen come from the layout entry.
                    ConfigNode bursarConfigNode = ContentLookup.genericModule.getVersionNode();
                    if (bursarConfigNode != null) {
                        String url = bursarConfigNode.getAttribute("bursarUrl");
                        String paymentUrl = bursarConfigNode.getAttribute("paymentUrl");
                        String imageUrl = bursarConfigNode.getAttribute("imageurl");
                        String mobileState = bursarConfigNode.getAttribute("mobileready");
                        // Here a missing mobileready counts as true. This is the opposite of the
                        // web, RSS and app module blocks, where only a present value other than
                        // false counts.
                        boolean isMobReady = mobileState == null || mobileState.equalsIgnoreCase("true");
                        String browserState = bursarConfigNode.getAttribute("openInNativeBrowser");
                        // openInNativeBrowser is true only when the attribute is present and not
                        // false in any case; the flag ends up in the item's selected field.
                        boolean isNative = browserState != null && !browserState.equalsIgnoreCase("false");
                        // Support email and subject are optional, and both stay null when there is
                        // no contactFinalSupport child.
                        ConfigNode supportNode = bursarConfigNode.getChild("contactFinalSupport");
                        String supportEmail = null;
                        String supportSubject = null;
                        if (supportNode != null) {
                            supportEmail = supportNode.getAttribute("email");
                            supportSubject = supportNode.getAttribute("subject");
                        }
                        // Query parameters are added only to a non-blank bursarUrl, each value
                        // passed through HttpUtil.urlEncode. The first one added starts with a
                        // question mark and the rest with an ampersand. Example: base B with
                        // paymentUrl P, email E and no subject becomes B?pay=<encoded
                        // P>&email=<encoded E>; with only a subject it becomes B?subject=<encoded
                        // S>.
                        if (!HttpUtil.isBlank(url)) {
                            // Tracks whether the question mark has been used, so later parameters
                            // are joined with an ampersand.
                            boolean appendDone = false;
                            if (!HttpUtil.isBlank(paymentUrl)) {
                                url = url + "?pay=" + HttpUtil.urlEncode(paymentUrl);
                                appendDone = true;
                            }
                            if (!HttpUtil.isBlank(supportEmail)) {
                                if (!appendDone) {
                                    url = url + "?email=" + HttpUtil.urlEncode(supportEmail);
                                    appendDone = true;
                                } else {
                                    url = url + "&email=" + HttpUtil.urlEncode(supportEmail);
                                }
                            }
                            if (!HttpUtil.isBlank(supportSubject)) {
                                if (!appendDone) {
                                    // appendDone is not updated here because subject is the last
                                    // parameter that can be added.
                                    url = url + "?subject=" + HttpUtil.urlEncode(supportSubject);
                                } else {
                                    url = url + "&subject=" + HttpUtil.urlEncode(supportSubject);
                                }
                            }
                        }
                        String privateString17 = configNode16.getAttribute("private");
                        boolean state18 = (privateString17 == null || privateString17.equalsIgnoreCase("false")) ? false : true;
                        String payOptionString = bursarConfigNode.getAttribute("displayPaymentOption");
                        // displayPaymentOption follows the same missing-or-false rule as private,
                        // and ends up in the item's expanded field.
                        boolean state19 = (payOptionString == null || payOptionString.equalsIgnoreCase("false")) ? false : true;
                        int pos15 = findModuleIndex(menuModules, ContentLookup.genericModule.moduleName, ContentLookup.genericModule.rootVcName);
                        String category15 = !HttpUtil.isBlank(configNode16.getAttribute("category")) ? configNode16.getAttribute("category") : SideBarActivity.defaultTrack;
                        // The url slot gets the built bursar URL. If bursarUrl was blank it is
                        // passed unchanged, and the item is still added.
                        SideBarItem sideBarItem17 = new SideBarItem(title18, R.drawable.icon_bursar, pos15, state18, "Bursar", url, BursalScreen.class, category15);
                        // hidden, expanded and selected carry the mobile-ready, payment-option and
                        // native-browser flags. hidden is also written to moduleEntries as
                        // isMobReadyStateEnabled.
                        sideBarItem17.hidden = isMobReady;
                        sideBarItem17.imageUrl = imageUrl;
                        sideBarItem17.expanded = state19;
                        sideBarItem17.selected = isNative;
                        sideBarItem17.tintColor = ContentLookup.genericModule.moduleName;
                        sideBarItem17.summary = ContentLookup.genericModule.rootVcName;
                        addMenuItem(menu, category15, sideBarItem17);
                        String homeScreenString16 = configNode16.getAttribute("homeScreen");
                        isHomeScreen2 = (homeScreenString16 == null || homeScreenString16.equalsIgnoreCase("false")) ? false : true;
                        if (isHomeScreen2) {
                            saveHomeScreen(sideBarItem17.key);
                        }
                    }
                }
            }
            // Orientation reads getNode instead of getVersionNode and needs moduleName equal to
            // OrientationModule in any case. Its title falls back to the module's name field, not
            // a displayName.
            if (ContentLookup.orientationModule.getNode() != null && ContentLookup.orientationModule.moduleName.equalsIgnoreCase("OrientationModule")) {
                ConfigNode configNode17 = ContentLookup.findModule(menuModules, ContentLookup.orientationModule.moduleName, ContentLookup.orientationModule.rootVcName);
                if (configNode17 != null) {
                    String title19 = configNode17.getAttribute("title");
                    if (title19 == null) {
                        title19 = ContentLookup.orientationModule.name;
                    }
                    ConfigNode orientationNode = ContentLookup.orientationModule.getNode();
                    if (orientationNode != null) {
                        String url2 = orientationNode.getAttribute("url");
                        String imageUrl2 = orientationNode.getAttribute("imageurl");
                        String mobileState2 = orientationNode.getAttribute("mobileready");
                        // A missing mobileready counts as true, as in the bursar block. The page
                        // address comes from the node's plain url attribute and has no query
                        // parameters added.
                        boolean isMobReady2 = mobileState2 == null || mobileState2.equalsIgnoreCase("true");
                        String browserState2 = orientationNode.getAttribute("openInNativeBrowser");
                        boolean isNative2 = browserState2 != null && !browserState2.equalsIgnoreCase("false");
                        String privateString18 = configNode17.getAttribute("private");
                        boolean state20 = (privateString18 == null || privateString18.equalsIgnoreCase("false")) ? false : true;
                        int pos16 = findModuleIndex(menuModules, ContentLookup.orientationModule.moduleName, ContentLookup.orientationModule.rootVcName);
                        String category16 = !HttpUtil.isBlank(configNode17.getAttribute("category")) ? configNode17.getAttribute("category") : SideBarActivity.defaultTrack;
                        SideBarItem sideBarItem18 = new SideBarItem(title19, R.drawable.icon_orientation, pos16, state20, "Orientation", url2, WebScreen.class, category16);
                        sideBarItem18.hidden = isMobReady2;
                        sideBarItem18.imageUrl = imageUrl2;
                        sideBarItem18.selected = isNative2;
                        sideBarItem18.tintColor = ContentLookup.orientationModule.moduleName;
                        sideBarItem18.summary = ContentLookup.orientationModule.rootVcName;
                        addMenuItem(menu, category16, sideBarItem18);
                        String homeScreenString17 = configNode17.getAttribute("homeScreen");
                        isHomeScreen2 = (homeScreenString17 == null || homeScreenString17.equalsIgnoreCase("false")) ? false : true;
                        if (isHomeScreen2) {
                            saveHomeScreen(sideBarItem18.key);
                        }
                    }
                }
            }
            // Each web module instance is matched to the layout by its own name. Several instances
            // can therefore appear, each placed by its own layout entry.
            if (!ContentLookup.webItems.isEmpty()) {
                Iterator webIterator = ContentLookup.webItems.iterator();
                while (webIterator.hasNext()) {
                    WebModuleInstance wbModule = (WebModuleInstance) webIterator.next();
                    ConfigNode configNode18 = ContentLookup.findModule(menuModules, wbModule.getName(), WebModuleInstance.rootVcName);
                    if (configNode18 != null) {
                        String title20 = configNode18.getAttribute("title");
                        // The WebSpec child supplies url, imageurl, mobileready,
                        // openInNativeBrowser and method. Without it, the item gets a null url, a
                        // null method and both flags false.
                        ConfigNode wbConfigNode = wbModule.getVersionNode().getChild("WebSpec");
                        String url3 = null;
                        String imageUrl3 = null;
                        boolean isMobReady3 = false;
                        boolean isNative3 = false;
                        String method = null;
                        if (wbConfigNode != null) {
                            url3 = wbConfigNode.getAttribute("url");
                            imageUrl3 = wbConfigNode.getAttribute("imageurl");
                            String mobileState3 = wbConfigNode.getAttribute("mobileready");
                            isMobReady3 = mobileState3 != null && !mobileState3.equalsIgnoreCase("false");
                            String browserState3 = wbConfigNode.getAttribute("openInNativeBrowser");
                            isNative3 = browserState3 != null && !browserState3.equalsIgnoreCase("false");
                            method = wbConfigNode.getAttribute("method");
                        }
                        if (title20 == null) {
                            title20 = WebModuleInstance.displayName;
                        }
                        String privateString19 = configNode18.getAttribute("private");
                        // Same missing-or-false rule as the other blocks, written as a direct
                        // boolean expression.
                        boolean state21 = privateString19 != null && !privateString19.equalsIgnoreCase("false");
                        int pos17 = findModuleIndex(menuModules, wbModule.getName(), WebModuleInstance.rootVcName);
                        // Icons are resolved by name at run time. Instance 3 looks up the drawable
                        // icon_web3, and an instance number of 0 or less keeps icon_web1.
                        // Resources.getIdentifier returns 0 when no drawable has that name, so the
                        // item's icon id can be 0.
                        int drawableId = R.drawable.icon_web1;
                        if (wbModule.getInstanceNumber() > 0) {
                            drawableId = context.getResources().getIdentifier("icon_web" + wbModule.getInstanceNumber(), "drawable", context.getPackageName());
                        }
                        String category17 = !HttpUtil.isBlank(configNode18.getAttribute("category")) ? configNode18.getAttribute("category") : SideBarActivity.defaultTrack;
                        // Instance 110 (webModuleId) opens D2LWebScreen with the title as tracking
                        // name. Other instances open WebScreen, using the title as tracking name
                        // above 100 and Web Module N otherwise. So instance 105 tracks as its
                        // title and instance 4 as Web Module 4.
                        SideBarItem sideBarItem19 = wbModule.getInstanceNumber() == webModuleId ? new SideBarItem(title20, drawableId, pos17, state21, title20, url3, D2LWebScreen.class, category17) : new SideBarItem(title20, drawableId, pos17, state21, wbModule.getInstanceNumber() > 100 ? title20 : "Web Module " + wbModule.getInstanceNumber(), url3, WebScreen.class, category17);
                        sideBarItem19.hidden = isMobReady3;
                        sideBarItem19.imageUrl = imageUrl3;
                        sideBarItem19.selected = isNative3;
                        // label carries the WebSpec method attribute, or null when it is unset or
                        // there is no WebSpec.
                        sideBarItem19.label = method;
                        sideBarItem19.tintColor = wbModule.getName();
                        sideBarItem19.summary = WebModuleInstance.rootVcName;
                        // Only titles equal to Financial Aid or Holds, in any letter case, set
                        // checked. The match uses the final title, so a layout title that renames
                        // the item loses the flag.
                        if (title20.equalsIgnoreCase("Financial Aid") || title20.equalsIgnoreCase("Holds")) {
                            sideBarItem19.checked = true;
                        }
                        addMenuItem(menu, category17, sideBarItem19);
                        String homeScreenString18 = configNode18.getAttribute("homeScreen");
                        isHomeScreen2 = (homeScreenString18 == null || homeScreenString18.equalsIgnoreCase("false")) ? false : true;
                        if (isHomeScreen2) {
                            saveHomeScreen(sideBarItem19.key);
                        }
                    }
                }
            }
            // RSS instances follow the web pattern with two differences. They pass the instance
            // name where other items pass a URL, and they append the instance number to the RSS
            // tracking name.
            if (!ContentLookup.rssFeedItems.isEmpty()) {
                Iterator rssIterator = ContentLookup.rssFeedItems.iterator();
                while (rssIterator.hasNext()) {
                    RssFeedModuleInstance rfModule = (RssFeedModuleInstance) rssIterator.next();
                    ConfigNode configNode19 = ContentLookup.findModule(menuModules, rfModule.getName(), RssFeedModuleInstance.rootVcName);
                    if (configNode19 != null) {
                        String title21 = configNode19.getAttribute("title");
                        if (title21 == null) {
                            title21 = RssFeedModuleInstance.displayName;
                        }
                        String privateString20 = configNode19.getAttribute("private");
                        boolean state22 = (privateString20 == null || privateString20.equalsIgnoreCase("false")) ? false : true;
                        int pos18 = findModuleIndex(menuModules, rfModule.getName(), RssFeedModuleInstance.rootVcName);
                        ConfigNode rssConfigNode = rfModule.getVersionNode();
                        // With no version node, imageurl is null and mobileready counts as false;
                        // the item is still added.
                        String imageUrl4 = rssConfigNode != null ? rssConfigNode.getAttribute("imageurl") : null;
                        String mobileState4 = rssConfigNode != null ? rssConfigNode.getAttribute("mobileready") : null;
                        boolean isMobReady4 = mobileState4 != null && !mobileState4.equalsIgnoreCase("false");
                        int drawableId2 = R.drawable.icon_rss_feed1;
                        // Uses the same name-based icon lookup as web modules, with the
                        // icon_rss_feed prefix; for example, instance 2 looks up icon_rss_feed2.
                        if (rfModule.getInstanceNumber() > 0) {
                            drawableId2 = context.getResources().getIdentifier("icon_rss_feed" + rfModule.getInstanceNumber(), "drawable", context.getPackageName());
                        }
                        String category18 = !HttpUtil.isBlank(configNode19.getAttribute("category")) ? configNode19.getAttribute("category") : SideBarActivity.defaultTrack;
                        SideBarItem sideBarItem20 = new SideBarItem(title21, drawableId2, pos18, state22, Tracker.RSS_FEED_LIST + rfModule.getInstanceNumber(), rfModule.getName(), RssFeedScreen.class, category18);
                        sideBarItem20.hidden = isMobReady4;
                        sideBarItem20.imageUrl = imageUrl4;
                        sideBarItem20.tintColor = rfModule.getName();
                        sideBarItem20.summary = RssFeedModuleInstance.rootVcName;
                        addMenuItem(menu, category18, sideBarItem20);
                        String homeScreenString19 = configNode19.getAttribute("homeScreen");
                        isHomeScreen2 = (homeScreenString19 == null || homeScreenString19.equalsIgnoreCase("false")) ? false : true;
                        if (isHomeScreen2) {
                            saveHomeScreen(sideBarItem20.key);
                        }
                    }
                }
            }
            // App modules are added only when a googlePlay child supplies a non-blank appUrl; a
            // layout entry alone is not enough.
            if (!ContentLookup.appModuleItems.isEmpty()) {
                Iterator appIterator = ContentLookup.appModuleItems.iterator();
                while (appIterator.hasNext()) {
                    AppModuleWrapper appModule = (AppModuleWrapper) appIterator.next();
                    // Declared inside the loop, so one app module's store URL never carries over
                    // to the next.
                    String storeUrl = null;
                    ConfigNode configNode20 = ContentLookup.findModule(menuModules, appModule.getModuleName(), AppModuleWrapper.rootVcName);
                    if (configNode20 != null) {
                        String title22 = configNode20.getAttribute("title");
                        if (title22 == null) {
                            title22 = AppModuleWrapper.appName;
                        }
                        String privateString21 = configNode20.getAttribute("private");
                        boolean state23 = (privateString21 == null || privateString21.equalsIgnoreCase("false")) ? false : true;
                        int pos19 = findModuleIndex(menuModules, appModule.getModuleName(), AppModuleWrapper.rootVcName);
                        ConfigNode directoryConfigNode = appModule.getNode();
                        String imageUrl5 = directoryConfigNode != null ? directoryConfigNode.getAttribute("imageurl") : null;
                        String mobileState5 = directoryConfigNode != null ? directoryConfigNode.getAttribute("mobileready") : null;
                        boolean isMobReady5 = mobileState5 != null && !mobileState5.equalsIgnoreCase("false");
                        int drawableId3 = R.drawable.icon_app1;
                        if (appModule.getModuleIndex() > 0) {
                            // The icon name uses the module index, not an instance number; for
                            // example, index 2 looks up icon_app2. An index of 0 or less keeps
                            // icon_app1.
                            drawableId3 = context.getResources().getIdentifier("icon_app" + appModule.getModuleIndex(), "drawable", context.getPackageName());
                        }
                        if (directoryConfigNode != null) {
                            // Without a googlePlay child, or without a node at all, storeUrl stays
                            // null and the module is skipped below.
                            storeUrl = directoryConfigNode.getChild("googlePlay") != null ? directoryConfigNode.getChild("googlePlay").getAttribute("appUrl") : null;
                        }
                        if (!HttpUtil.isBlank(storeUrl)) {
                            String category19 = !HttpUtil.isBlank(configNode20.getAttribute("category")) ? configNode20.getAttribute("category") : SideBarActivity.defaultTrack;
                            // No screen class is passed. The store URL fills the url slot, and the
                            // tracking name is App Module followed by the index.
                            SideBarItem sideBarItem21 = new SideBarItem(title22, drawableId3, pos19, state23, "App Module " + appModule.getModuleIndex(), storeUrl, null, category19);
                            sideBarItem21.hidden = isMobReady5;
                            sideBarItem21.imageUrl = imageUrl5;
                            sideBarItem21.tintColor = appModule.getModuleName();
                            sideBarItem21.summary = AppModuleWrapper.rootVcName;
                            addMenuItem(menu, category19, sideBarItem21);
                            String homeScreenString20 = configNode20.getAttribute("homeScreen");
                            isHomeScreen2 = (homeScreenString20 == null || homeScreenString20.equalsIgnoreCase("false")) ? false : true;
                            if (isHomeScreen2) {
                                saveHomeScreen(sideBarItem21.key);
                            }
                        }
                    }
                }
            }
            // An empty build publishes nothing, so the previous menuGroups and moduleEntries stay
            // in place instead of being replaced by an empty menu.
            if (menu.size() > 0) {
                // Clearing and refilling under menuLock means code that also locks on it never
                // sees a half-replaced menu. menuGroups receives the same ArrayList objects built
                // above, not copies.
                synchronized (AppState.menuLock) {
                    AppState.menuGroups.clear();
                    for (Map.Entry<String, ArrayList<SideBarItem>> pair : (Iterable<Map.Entry<String, ArrayList<SideBarItem>>>) menu.entrySet()) {
                        AppState.menuGroups.put(pair.getKey(), pair.getValue());
                    }
                    AppState.moduleEntries.clear();
                    // Per-module settings saved earlier under localIconModules. When there are
                    // none, every item gets a freshly built entry.
                    Hashtable localIconModulesHash = PreferenceStore.getInstance().getTable(IntentExtras.localIconModules);
                    if (localIconModulesHash == null) {
                        Iterator groupIterator = menu.values().iterator();
                        while (groupIterator.hasNext()) {
                            ArrayList<SideBarItem> items = (ArrayList<SideBarItem>) groupIterator.next();
                            Iterator<SideBarItem> itemIterator = items.iterator();
                            while (itemIterator.hasNext()) {
                                SideBarItem item = itemIterator.next();
                                // A fresh entry is marked visible with isImageDownloaded false.
                                // Its fields come from SideBarItem fields with other names: url
                                // from description, private from visible, category from subtitle,
                                // moduleName from tintColor and moduleKey from summary.
                                ModuleEntry moduleEntry = new ModuleEntry(null);
                                moduleEntry.setString("title", item.name);
                                moduleEntry.setString("key", item.key);
                                moduleEntry.setInt("position", item.position);
                                moduleEntry.setString("isVisible", "true");
                                moduleEntry.setString("isMobReadyStateEnabled", String.valueOf(item.hidden));
                                moduleEntry.setString("isImageDownloaded", "false");
                                moduleEntry.setString("category", item.subtitle);
                                moduleEntry.setString("url", item.description);
                                moduleEntry.setBoolean("private", item.visible);
                                moduleEntry.setInt("drawableId", item.iconResource);
                                moduleEntry.setString("moduleName", item.tintColor);
                                moduleEntry.setString("moduleKey", item.summary);
                                // Keyed by the item key. A later item with the same key replaces
                                // the earlier entry, and HashMap iteration order decides which one
                                // comes later.
                                AppState.moduleEntries.put(item.key, moduleEntry);
                            }
                        }
                    } else {
                        Iterator groupIterator2 = menu.values().iterator();
                        while (groupIterator2.hasNext()) {
                            ArrayList<SideBarItem> items2 = (ArrayList<SideBarItem>) groupIterator2.next();
                            Iterator<SideBarItem> itemIterator2 = items2.iterator();
                            while (itemIterator2.hasNext()) {
                                SideBarItem item2 = itemIterator2.next();
                                ModuleEntry moduleEntry2 = null;
                                // For an item with saved settings, the stored hashtable is wrapped
                                // and its key, isVisible and isImageDownloaded values are kept.
                                // Title, mobile-ready flag, category, position, url, private flag,
                                // drawable and module names are refreshed from this build.
                                if (localIconModulesHash.get(item2.key) != null) {
                                    moduleEntry2 = new ModuleEntry(new DataObject((Hashtable) localIconModulesHash.get(item2.key)));
                                    moduleEntry2.setString("title", item2.name);
                                    moduleEntry2.setString("isMobReadyStateEnabled", String.valueOf(item2.hidden));
                                    moduleEntry2.setString("category", item2.subtitle);
                                    moduleEntry2.setInt("position", item2.position);
                                    moduleEntry2.setString("url", item2.description);
                                    moduleEntry2.setBoolean("private", item2.visible);
                                    moduleEntry2.setInt("drawableId", item2.iconResource);
                                    moduleEntry2.setString("moduleName", item2.tintColor);
                                    moduleEntry2.setString("moduleKey", item2.summary);
                                } else {
                                    // An item without saved settings gets the same fresh entry as
                                    // the branch where no saved table exists.
                                    moduleEntry2 = new ModuleEntry(null);
                                    moduleEntry2.setString("title", item2.name);
                                    moduleEntry2.setString("key", item2.key);
                                    moduleEntry2.setInt("position", item2.position);
                                    moduleEntry2.setString("isVisible", "true");
                                    moduleEntry2.setString("isMobReadyStateEnabled", String.valueOf(item2.hidden));
                                    moduleEntry2.setString("isImageDownloaded", "false");
                                    moduleEntry2.setString("category", item2.subtitle);
                                    moduleEntry2.setString("url", item2.description);
                                    moduleEntry2.setBoolean("private", item2.visible);
                                    moduleEntry2.setInt("drawableId", item2.iconResource);
                                    moduleEntry2.setString("moduleName", item2.tintColor);
                                    moduleEntry2.setString("moduleKey", item2.summary);
                                }
                                // Keyed by moduleEntry2.getKey() rather than item2.key. In the
                                // saved branch no key is set here, so the key is whatever the
                                // stored data yields.
                                AppState.moduleEntries.put(moduleEntry2.getKey(), moduleEntry2);
                            }
                        }
                    }
                    // Persists the whole map under defaultLocalIconModules while the lock is still
                    // held, so the stored copy matches what was just published.
                    PreferenceStore.getInstance().setTable(IntentExtras.defaultLocalIconModules, AppState.moduleEntries);
                }
            }
        }
    }

    /**
     * Appends the item to its category's list, creating the list on first use. Categories equal to
     * homeTrack or helpTitle (any case) merge into homeTrack. category must be non-null, and
     * storedGroupNames must be initialized before the first call.
     */
    private static void addMenuItem(HashMap menu, String category, SideBarItem item) {
        if (category.equalsIgnoreCase(SideBarActivity.homeTrack) || category.equalsIgnoreCase(SideBarActivity.helpTitle)) {
            category = SideBarActivity.homeTrack;
        }
        // storedGroupNames keeps first-seen order, which the HashMap of groups does not.
        if (!AppState.storedGroupNames.contains(category)) {
            AppState.storedGroupNames.add(category);
        }
        // subtitle is overwritten with the merged category, so the ModuleEntry category written
        // later names the group the item actually sits in.
        item.subtitle = category;
        // A group exists only once an item arrives, so the map never holds an empty list. Within a
        // group, items stay in call order.
        ArrayList<SideBarItem> groupItems = (ArrayList) menu.get(category);
        if (groupItems != null) {
            groupItems.add(item);
        } else {
            ArrayList<SideBarItem> groupItems2 = new ArrayList<>();
            groupItems2.add(item);
            menu.put(category, groupItems2);
        }
    }

    /**
     * Keeps three preferences in step. defaultHomeModuleByPlist always ends as the given key.
     * defaultHomeModuleByUser is seeded when blank and overwritten when the configured home
     * differs from the previous one. defaultHomeModuleChanged records whether that happened.
     * homeModuleKey must be non-null once a previous key is stored, because equalsIgnoreCase is
     * called on it.
     */
    protected static void saveHomeScreen(String homeModuleKey) {
        if (HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser))) {
            PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByUser, homeModuleKey);
        }
        String defaultHomeScreenByPlist = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
        if (!HttpUtil.isBlank(defaultHomeScreenByPlist)) {
            // Trace: with K stored before, another call with K sets the flag to false and leaves
            // the user's key as it is. A call with M sets the user's key to M and the flag to
            // true, because the configured home has moved.
            if (!homeModuleKey.equalsIgnoreCase(defaultHomeScreenByPlist)) {
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByUser, homeModuleKey);
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "true");
            } else {
                PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "false");
            }
        } else {
            // With no previous configured key, as on a first run with empty preferences, the flag
            // is set to true, so the next loadMenuData returns this key.
            PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "true");
        }
        PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleByPlist, homeModuleKey);
    }

    /**
     * Builds the menu only while menuGroups is empty, then picks the home module key from the
     * preferences that saveHomeScreen maintains.
     */
    protected String loadMenuData(Void... params) {
        String homeModuleKey = null;
        if (AppState.menuGroups.size() == 0) {
            buildMenu(this.context);
        }
        // A pending change flag takes effect once. It is reset to false and the configured key is
        // returned, so the following call falls through to the user's key.
        if ("true".equalsIgnoreCase(PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleChanged))) {
            PreferenceStore.getInstance().setString(IntentExtras.defaultHomeModuleChanged, "false");
            return PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
        }
        // Otherwise the user's key wins and the configured key is the fallback. After a change to
        // M, saveHomeScreen has also set the user's key to M, so both calls return M until the
        // user's key is changed.
        String homeModuleKey2 = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByUser);
        if (HttpUtil.isBlank(homeModuleKey2)) {
            homeModuleKey = PreferenceStore.getInstance().getString(IntentExtras.defaultHomeModuleByPlist);
        } else {
            homeModuleKey = homeModuleKey2;
        }
        return homeModuleKey;
    }

    /**
     * Ignores its params and returns the home module key from loadMenuData as the task result.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadMenuData();
    }
}
