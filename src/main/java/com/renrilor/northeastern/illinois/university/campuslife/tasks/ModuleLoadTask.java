/*
 * Builds the ordered set of dashboard items for the app's configured modules, plus the per-module
 * settings table that is stored alongside it. buildModuleList reads the home module's "moduleList"
 * config array. For each module type whose own config exists and which has an entry in that array,
 * it turns the entry's "title", "private" and "category" values into a DashboardItem and adds it
 * to a TreeSet ordered by DashboardItemComparator. findModuleIndex and hasModuleKey find an entry
 * in the array by module key first and by type second, and the index found is passed into each
 * item. When the set is non-empty, it replaces AppState.dashboardItems under AppState.moduleLock,
 * AppState.moduleEntries is rebuilt from it (merged with any table saved under
 * IntentExtras.localIconModules), and the result is written back through PreferenceStore.
 * loadModules runs the build only while AppState.dashboardItems is empty and otherwise returns the
 * existing set.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.app.module.AdmissionsModule;
import com.school.app.module.GenericModule;
import com.school.app.module.MyCardModule;
import com.school.app.module.CoursesModule;
import com.school.app.module.DashboardModule;
import com.school.app.module.DiningHallModule;
import com.school.app.module.DirectoryModule;
import com.school.app.module.EnrollmentModule;
import com.school.app.module.EventsModule;
import com.school.app.module.FeedbackModule;
import com.school.app.module.FriendsModule;
import com.school.app.module.ImagesGalleryModule;
import com.school.app.module.ImportantNumbersModule;
import com.school.app.module.MapsModule;
import com.school.app.module.NewsModule;
import com.school.app.module.RssFeedModuleInstance;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.RateAppModule;
import com.school.app.module.VideosModule;
import com.school.app.module.WebModuleInstance;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.AppModuleWrapper;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.OrientationModuleWrapper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DashboardItemComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AdmissionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BursalScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CustomScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.D2LWebScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiningHallScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImagesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ImportantNosScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.MapsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RssFeedScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideosNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreen;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Task to build module list.
 */
public class ModuleLoadTask extends TaskBase {

    /**
     * Web module instance number that makes an item open D2LWebScreen instead of WebScreen. It is
     * compared with WebModuleInstance.getInstanceNumber() in the web module loop, and an instance
     * with this number never reaches the "Web Module N" tracking branch.
     */
    private static int d2lWebModuleId = 110;

    /**
     * Kept from the constructor so loadModules can hand it to buildModuleList, which needs it for
     * string resources and for looking up drawables by name.
     */
    private Context context;

    /**
     * Only stores the context; no configuration is read until the task runs and loadModules is
     * called.
     */
    public ModuleLoadTask(Context con){
        context = con;
    }

    /**
     * Static and working only on shared state in AppState, ContentLookup, SideBarActivity and
     * PreferenceStore, so it can be called without a task instance. Each module block repeats the
     * same steps: require the module's own config, find its entry in moduleNodeArray, default the
     * title, default a blank category, parse "private", and add an item whose position comes from
     * findModuleIndex. A module missing from either its config or the array is simply left out of
     * the set.
     */
    public static void buildModuleList(Context con) {
        // The comparator decides both the display order and what counts as a duplicate.
        // TreeSet.add ignores an item that compares equal to one already in the set, so the first
        // such item added wins.
        Comparator comparator = new DashboardItemComparator();
        TreeSet moduleList = new TreeSet(comparator);

        // Cleared before the scan so a courses or directory node from an earlier build does not
        // survive once that module is no longer configured. The blocks below set them again only
        // when their entry is found.
        AppState.coursesModuleNode = null;
        AppState.directoryRoot = null;

        // Must run before the module blocks, because every block falls back to defaultTrack when
        // its entry's "category" is blank. Both names come from string resources, so they follow
        // the device locale.
        SideBarActivity.defaultTrack = con.getString(R.string.cat_other);
        SideBarActivity.homeTrack = con.getString(R.string.cat_help);

        // When the home module is absent, only the resets above take effect.
        // AppState.dashboardItems and moduleEntries keep whatever an earlier build left in them.
        if (ContentLookup.homeModule != null) {
            // get all configured module nodes
            ConfigNode moduleNode0 = ContentLookup.homeModule.getConfig();
            // Stays null when the home module has no config. findModuleIndex then returns 99 and
            // hasModuleKey returns false for every lookup below.
            ConfigNode[] moduleNodeArray = null;

            if (moduleNode0 != null) {
                moduleNodeArray = moduleNode0.getNodes("moduleList");
            }

            // add course registration module
            ConfigNode optNode0 = ContentLookup.enrollmentModule.getConfig();
            // The module's own config must be present before its list entry is even looked for. A
            // list entry without config is ignored, and so is config without a list entry.
            if (optNode0 != null) {
                // Looked up by the module's key and, failing that, by its root type; the same key
                // and type pair is passed to findModuleIndex below so the position refers to this
                // entry.
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, EnrollmentModule.moduleName, EnrollmentModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    // Only a missing title is replaced; an empty title from the config is kept as
                    // is, unlike the category, which falls back whenever it is blank.
                    if (title == null)
                        title = EnrollmentModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    // A missing or blank category puts the item in the default group named by
                    // SideBarActivity.defaultTrack, set at the start of this method.
                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    // Any value present other than "false" in any letter case marks the item
                    // private, so "true" or "yes" both give true, while a missing attribute gives
                    // false. Every block below parses "private" with this same rule.
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The tracking name is the literal "Course Registration" rather than a Tracker
                    // constant; no URL is passed, and the module's own name and root type are
                    // stored on the item.
                    moduleList.add(new DashboardItem(EnrollmentScreen.class, title, R.drawable.icon_enrollment, findModuleIndex(moduleNodeArray, EnrollmentModule.moduleName, EnrollmentModule.rootVcName), listPrivate, "Course Registration", null, trackX,EnrollmentModule.moduleName,EnrollmentModule.rootVcName));
                }
            }

            // add dining hall module
            optNode0 = ContentLookup.diningHallModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,DiningHallModule.moduleName, DiningHallModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = DiningHallModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The dining item uses Tracker.DINING_LIST as its tracking name and carries no
                    // URL.
                    moduleList.add(new DashboardItem(DiningHallScreen.class, title, R.drawable.icon_dining, findModuleIndex(moduleNodeArray, DiningHallModule.moduleName, DiningHallModule.rootVcName), listPrivate, Tracker.DINING_LIST, null, trackX,DiningHallModule.moduleName,DiningHallModule.rootVcName));
                }
            }

            // add admissions module
            optNode0 = ContentLookup.admissionsModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,AdmissionsModule.moduleName, AdmissionsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = AdmissionsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The admissions item's position comes from the same key and type pair used
                    // for the lookup just above.
                    moduleList.add(new DashboardItem(AdmissionsScreen.class, title, R.drawable.icon_admissions,findModuleIndex(moduleNodeArray, AdmissionsModule.moduleName, AdmissionsModule.rootVcName)
                            , listPrivate, Tracker.ADMISSIONS, null, trackX,AdmissionsModule.moduleName,AdmissionsModule.rootVcName));
                }
            }

            // add events module
            optNode0 = ContentLookup.eventsModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,EventsModule.moduleName, EventsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = EventsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    moduleList.add(new DashboardItem(EventsScreen.class, title, R.drawable.icon_events, findModuleIndex(moduleNodeArray, EventsModule.moduleName, EventsModule.rootVcName), listPrivate, Tracker.EVENTS_LIST, null, trackX,EventsModule.moduleName,EventsModule.rootVcName));
                }
            }

            // add maps module
            optNode0 = ContentLookup.mapsModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,MapsModule.moduleName, MapsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = MapsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }

                    boolean isCustomMap = false;

                    // Check the resources for an external module that replaces the maps screen
                    String customMapsSetting = con.getString(R.string.USE_CUSTOM_MAPS_MODULE);
                    // Only the text CM_MAPS_ENABLE, in any letter case, in the
                    // USE_CUSTOM_MAPS_MODULE string resource swaps MapsScreen for CustomScreen.
                    // The title, icon, position and tracking name stay those of the maps entry
                    // either way.
                    if (!HttpUtil.isBlank(customMapsSetting) && customMapsSetting.equalsIgnoreCase("CM_MAPS_ENABLE"))
                        isCustomMap = true;
                    moduleList.add(new DashboardItem(isCustomMap ? CustomScreen.class : MapsScreen.class, title, R.drawable.icon_maps, findModuleIndex(moduleNodeArray, MapsModule.moduleName, MapsModule.rootVcName), listPrivate, Tracker.MAPS, null, trackX,MapsModule.moduleName,MapsModule.rootVcName));
                }
            }

            // add directory (important numbers) module
            optNode0 = ContentLookup.importantNumbersModule.getConfig();
            if (optNode0 != null) {
                // Searched with an empty key, so the key pass cannot match an entry that has a
                // key, and the type pass accepts any entry typed "DirectoryRootVC". For example,
                // with entries [key "News"] and [no key, type "DirectoryRootVC"], the lookup lands
                // on the second entry, at index 1.
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, "", "DirectoryRootVC");
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    // Unlike the other blocks, the fallback title here is the literal "Directory"
                    // rather than a module constant.
                    if (title == null)
                        title = "Directory";

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The lookup used an empty key and "DirectoryRootVC", but the item stores
                    // ImportantNumbersModule's name and root type. The position uses the same
                    // empty key as the lookup, so it still points at the entry found above.
                    moduleList.add(new DashboardItem(ImportantNosScreen.class, title, R.drawable.icon_importantnumbers, findModuleIndex(moduleNodeArray, "", "DirectoryRootVC"), listPrivate, Tracker.IMPORTANT_NUMBERS, null, trackX,ImportantNumbersModule.moduleName,ImportantNumbersModule.rootVcName));
                }
            }

            // add news module
            optNode0 = ContentLookup.newsModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,NewsModule.moduleName, NewsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = NewsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    moduleList.add(new DashboardItem(NewsScreen.class, title, R.drawable.icon_news, findModuleIndex(moduleNodeArray, NewsModule.moduleName, NewsModule.rootVcName), listPrivate, Tracker.NEWS_LIST, null, trackX,NewsModule.moduleName,NewsModule.rootVcName));
                }
            }

            // add courses module
            optNode0 = ContentLookup.coursesModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, CoursesModule.moduleName, CoursesModule.rootVcName);
                if (moduleNodeX != null) {
                    // save module node for use by the courses screen
                    AppState.coursesModuleNode = moduleNodeX;

                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = CoursesModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    DashboardItem dbItem = new DashboardItem(CoursesScreen.class, title, R.drawable.icon_courses, findModuleIndex(moduleNodeArray, CoursesModule.moduleName, CoursesModule.rootVcName), listPrivate, Tracker.COURSES, null, trackX,CoursesModule.moduleName,CoursesModule.rootVcName);
                    // Courses is one of the few items given requiresLogin in this method; the only
                    // other place is the Financial Aid and Holds web items further down.
                    dbItem.requiresLogin = true;
                    moduleList.add(dbItem);
                }
            }

            // add datatel directory module
            optNode0 = ContentLookup.directoryModule.getConfig();
            if (optNode0 != null) {
                // Found by the DirectoryModule key or by the "DatatelDirectoryRootVC" type, but
                // the item carries DirectoryModule.rootVcName.
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, DirectoryModule.moduleName, "DatatelDirectoryRootVC");
                if (moduleNodeX != null) {
                    // save module node for use in opening datatel directory list
                    AppState.directoryRoot = moduleNodeX;

                    // The title comes from the entry matched by DirectoryModule's key or the
                    // "DatatelDirectoryRootVC" type; DirectoryModule.displayName is used only when
                    // that entry has no title.
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = DirectoryModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // Position and lookup share the DirectoryModule key and the
                    // "DatatelDirectoryRootVC" type, while the item records
                    // DirectoryModule.rootVcName as its type.
                    moduleList.add(new DashboardItem(DirectoryScreen.class, title, R.drawable.icon_directory, findModuleIndex(moduleNodeArray, DirectoryModule.moduleName, "DatatelDirectoryRootVC"),
                            listPrivate, Tracker.DIRECTORY, null, trackX,DirectoryModule.moduleName,DirectoryModule.rootVcName));
                }
            }

            // add sports list module
            optNode0 = ContentLookup.sportsNewsModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,SportsNewsModule.moduleName, SportsNewsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null)
                        title = SportsNewsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The sports item follows the common pattern with Tracker.SPORTS_LIST as its
                    // tracking name and no URL.
                    moduleList.add(new DashboardItem(SportsNewsScreen.class, title, R.drawable.icon_sports, findModuleIndex(moduleNodeArray, SportsNewsModule.moduleName, SportsNewsModule.rootVcName), listPrivate, Tracker.SPORTS_LIST, null, trackX,SportsNewsModule.moduleName,SportsNewsModule.rootVcName));
                }
            }

            // add videos list module
            optNode0 = ContentLookup.videosModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,VideosModule.moduleName, VideosModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null)
                        title = VideosModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The videos item opens VideosNewsScreen and tracks under Tracker.VIDEO_LIST.
                    moduleList.add(new DashboardItem(VideosNewsScreen.class, title, R.drawable.icon_videos, findModuleIndex(moduleNodeArray, VideosModule.moduleName, VideosModule.rootVcName), listPrivate, Tracker.VIDEO_LIST, null, trackX,VideosModule.moduleName,VideosModule.rootVcName));
                }
            }

            // add images list module
            optNode0 = ContentLookup.imagesGalleryModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,ImagesGalleryModule.moduleName, ImagesGalleryModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null)
                        title = ImagesGalleryModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // The images item opens ImagesScreen and tracks under Tracker.IMAGES.
                    moduleList.add(new DashboardItem(ImagesScreen.class, title, R.drawable.icon_images, findModuleIndex(moduleNodeArray, ImagesGalleryModule.moduleName, ImagesGalleryModule.rootVcName), listPrivate, Tracker.IMAGES, null, trackX,ImagesGalleryModule.moduleName,ImagesGalleryModule.rootVcName));
                }
            }

            // add feedback module
            optNode0 = ContentLookup.feedbackModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,FeedbackModule.moduleName, FeedbackModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null)
                        title = FeedbackModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }

                    // No screen class is passed for feedback; the item instead carries an e-mail
                    // address and subject, set just below, for whatever handles taps on it.
                    DashboardItem item = new DashboardItem(null, title, R.drawable.icon_feedback, findModuleIndex(moduleNodeArray, FeedbackModule.moduleName, FeedbackModule.rootVcName),
                            listPrivate, Tracker.FEEDBACK, null, trackX,FeedbackModule.moduleName,FeedbackModule.rootVcName);

                    // This reads the same feedback config already checked at the top of the block,
                    // so the address and subject come from the module's own settings, not from its
                    // moduleList entry. Either value may be null if the config lacks it.
                    ConfigNode optNode = ContentLookup.feedbackModule.getConfig();
                    if (optNode != null) {
                        item.feedbackEmail = optNode.getString("emailId");
                        item.feedbackSubject = optNode.getString("subject");
                    }

                    moduleList.add(item);
                }
            }

            // theme module: looked up but not added to the list
            optNode0 = ContentLookup.rateAppModule.getConfig();
            if (optNode0 != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, RateAppModule.moduleName, RateAppModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null)
                        title = RateAppModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");

                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                }
            }

            // add bursar web module
            if (ContentLookup.genericModule.getConfig() != null && GenericModule.moduleName.equalsIgnoreCase("BursarModule")) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, GenericModule.moduleName, GenericModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null) {
                        title = GenericModule.displayName;
                    }
                    // Reads the generic module config a second time; URLs, images and flags come
                    // from it, while the title, "private" and "category" come from the moduleList
                    // entry.
                    ConfigNode optNode = ContentLookup.genericModule.getConfig();
                    if (optNode != null) {
                        String url = optNode.getString("bursarUrl");
                        String paymentUrl = optNode.getString("paymentUrl");
                        String imgUrl = optNode.getString("imageurl");
                        // Here only the value "true" in any letter case keeps mobile-ready on, so
                        // "yes" gives false. The web, RSS and app module blocks below use the
                        // opposite rule, where anything but "false" turns it on.
                        boolean isMobReady = true; // if 'mobileready' is not provided, assume it is true
                        String isMobReadyStr = optNode.getString("mobileready");
                        if (isMobReadyStr != null && !isMobReadyStr.equalsIgnoreCase("true")) {
                            isMobReady = false;
                        }

                        // User can choose to use either the native browser or the built-in webview(in-app browser)
                        boolean useNativeBrowser = false;
                        String useNativeBrowserStr = optNode.getString("openInNativeBrowser");
                        // Any value other than "false" sends the page to the device browser; a
                        // missing value keeps the in-app view.
                        if (useNativeBrowserStr != null && !useNativeBrowserStr.equalsIgnoreCase("false")) {
                            useNativeBrowser = true;
                        }
                        String finalSupportEmail = null;
                        String finalSupportSubject = null;
                        // Without a "contactFinalSupport" node, the e-mail and subject stay null
                        // and no support parameters are appended to the URL.
                        ConfigNode supNode = optNode.getNode("contactFinalSupport");
                        if (supNode != null) {
                            finalSupportEmail = supNode.getString("email");
                            finalSupportSubject = supNode.getString("subject");
                        }

                        String tempUrl;
                        // append the payment site, support e-mail and subject to the configured URL
                        if (!HttpUtil.isBlank(url)) {
                            if (!HttpUtil.isBlank(paymentUrl)) {
                                tempUrl = HttpUtil.urlEncode(paymentUrl);
                                url = url + (url.indexOf('?') < 0 ? '?' : '&') + "pay=" + tempUrl;
                            }
                            if (!HttpUtil.isBlank(finalSupportEmail)) {
                                tempUrl = HttpUtil.urlEncode(finalSupportEmail);
                                url = url + (url.indexOf('?') < 0 ? '?' : '&') + "email=" + tempUrl;
                            }
                            if (!HttpUtil.isBlank(finalSupportSubject)) {
                                tempUrl = HttpUtil.urlEncode(finalSupportSubject);
                                url = url + (url.indexOf('?') < 0 ? '?' : '&') + "subject=" + tempUrl;
                            }
                        }
                        String listPrivateX = moduleNodeX.getString("private");
                        boolean listPrivate = false;
                        if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                            listPrivate = true;
                        }
                        // Any value other than "false" enables the payment option; a missing value
                        // leaves it off.
                        String isPaymentOptionEnabledStr = optNode.getString("displayPaymentOption");
                        boolean isPaymentOptionEnabled = false;
                        if (isPaymentOptionEnabledStr != null && !isPaymentOptionEnabledStr.equalsIgnoreCase("false")) {
                            isPaymentOptionEnabled = true;
                        }
                        int moduleIndex = findModuleIndex(moduleNodeArray, GenericModule.moduleName, GenericModule.rootVcName);
                        String bCat;
                        // Same category rule as the earlier blocks, written as an if/else that
                        // reads "category" twice from the entry.
                        if (HttpUtil.isBlank(moduleNodeX.getString("category"))) {
                            bCat = SideBarActivity.defaultTrack;
                        } else {
                            bCat = moduleNodeX.getString("category");
                        }
                        // Tracks under the literal "Bursar", and the URL passed in is the one
                        // built above, with any payment and support parameters already attached.
                        DashboardItem bursarItem = new DashboardItem(BursalScreen.class, title, R.drawable.icon_bursar,
                                moduleIndex,
                                listPrivate, "Bursar",
                                url, bCat, GenericModule.moduleName, GenericModule.rootVcName);
                        bursarItem.mobileReady = isMobReady;
                        bursarItem.paymentOptionEnabled = isPaymentOptionEnabled;
                        bursarItem.imageUrl = imgUrl;
                        bursarItem.openInNativeBrowser = useNativeBrowser;
                        moduleList.add(bursarItem);
                    }
                }
            }

            // add orientation web module
            if (ContentLookup.orientationModule.getNode() != null) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,OrientationModuleWrapper.moduleName,
                        OrientationModuleWrapper.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");
                    if (title == null) {
                        title = OrientationModuleWrapper.name;
                    }
                    ConfigNode optNode = ContentLookup.orientationModule.getNode();
                    if (optNode != null) {
                        // Used exactly as configured; unlike the bursar URL, nothing is appended
                        // to it.
                        String url = optNode.getString("url");
                        String imgUrl = optNode.getString("imageurl");
                        boolean isMobReady = true; // if 'mobileready' is not provided, assume it is true
                        // Same mobile-ready rule as the bursar block: missing means true, and any
                        // value other than "true" means false.
                        String isMobReadyStr = optNode.getString("mobileready");
                        if (isMobReadyStr != null && !isMobReadyStr.equalsIgnoreCase("true")) {
                            isMobReady = false;
                        }

                        boolean useNativeBrowser = false;
                        String useNativeBrowserStr = optNode.getString("openInNativeBrowser");
                        if (useNativeBrowserStr != null && !useNativeBrowserStr.equalsIgnoreCase("false")) {
                            useNativeBrowser = true;
                        }

                        String listPrivateX = moduleNodeX.getString("private");
                        boolean listPrivate = false;
                        if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                            listPrivate = true;
                        }
                        int moduleIndex = findModuleIndex(moduleNodeArray, OrientationModuleWrapper.moduleName, OrientationModuleWrapper.rootVcName);

                        String bCat;
                        if (HttpUtil.isBlank(moduleNodeX.getString("category"))) {
                            bCat = SideBarActivity.defaultTrack;
                        } else {
                            bCat = moduleNodeX.getString("category");
                        }
                        // Opens WebScreen and tracks under the literal "Orientation"; the
                        // mobile-ready flag, image URL and browser choice are copied onto the item
                        // just below.
                        DashboardItem item = new DashboardItem(WebScreen.class, title, R.drawable.icon_orientation, moduleIndex, listPrivate, "Orientation", url, bCat,
                                OrientationModuleWrapper.moduleName, OrientationModuleWrapper.rootVcName);
                        item.mobileReady = isMobReady;
                        item.imageUrl = imgUrl;
                        item.openInNativeBrowser = useNativeBrowser;
                        moduleList.add(item);

                    }
                }
            }

            // add web modules
            if (!ContentLookup.webItems.isEmpty()) {

                // One item per configured web module instance. Each instance is looked up by its
                // own name with the shared WebModuleInstance root type, so several instances can
                // coexist as long as each has its own moduleList entry.
                for (WebModuleInstance appModule : (List<WebModuleInstance>) ContentLookup.webItems) {
                    ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, appModule.getName(),
                            WebModuleInstance.rootVcName);
                    if (moduleNodeX != null) {
                        boolean isMobileReadyEnabled = false;
                        boolean useNativeBrowser = false;
                        String url = null;
                        String title = moduleNodeX.getString("title");
                        String imageUrl = null;
                        String method = null;
                        // Without a "WebSpec" node, the item keeps a null URL, no image, no
                        // method, and both flags false.
                        ConfigNode webSpecNode = appModule.getVersionNode().getNode("WebSpec");
                        if (webSpecNode != null) {
                            url = webSpecNode.getString("url");
                            imageUrl = webSpecNode.getString("imageurl");

                            String checkIfModuleMobileReadyString = webSpecNode.getString("mobileready");
                            // For web modules, mobile-ready is off by default and any value other
                            // than "false" turns it on.
                            if (checkIfModuleMobileReadyString != null && !checkIfModuleMobileReadyString.equalsIgnoreCase("false"))
                                isMobileReadyEnabled = true;

                            String useNativeBrowserStr = webSpecNode.getString("openInNativeBrowser");
                            if (useNativeBrowserStr != null && !useNativeBrowserStr.equalsIgnoreCase("false")) {
                                useNativeBrowser = true;
                            }
                            // Copied unchanged onto the item further down; a missing value leaves
                            // the item's method null.
                            method = webSpecNode.getString("method");
                        }

                        // The fallback title is set before the title is used for D2L tracking, the
                        // "Web Module N" branch and the login check below, so none of them sees
                        // null.
                        if (title == null)
                            title = WebModuleInstance.displayName;

                        String listPrivateX = moduleNodeX.getString("private");
                        String trackX;

                        if (HttpUtil.isBlank(moduleNodeX.getString("category"))) {
                            trackX = SideBarActivity.defaultTrack;
                        } else {
                            trackX = moduleNodeX.getString("category");
                        }

                        boolean listPrivate = false;
                        if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                            listPrivate = true;
                        }

                        // With the instance name as key, an entry holding a different moduleKey is
                        // never matched; the type pass only considers entries without a key, so
                        // instances do not share keyed entries.
                        int moduleIndex = findModuleIndex(moduleNodeArray, appModule.getName(), WebModuleInstance.rootVcName);
                        // Instance 3 looks up the drawable named "icon_web3" by name;
                        // getIdentifier returns 0 when no drawable has that name. An instance
                        // number of 0 or below keeps icon_web1.
                        int drawId = R.drawable.icon_web1;
                        if (appModule.getInstanceNumber() > 0) {
                            String resName = "icon_web" + appModule.getInstanceNumber();
                            drawId = con.getResources().
                                    getIdentifier(resName, "drawable", con.getPackageName());
                        }
                        DashboardItem dashboardItem = null;
                        // The D2L item uses its title as the tracking name and otherwise carries
                        // the same URL, category and names as a plain web item.
                        if (appModule.getInstanceNumber() == d2lWebModuleId) {
                            dashboardItem = new DashboardItem(D2LWebScreen.class,
                                    title, drawId,
                                    moduleIndex, listPrivate, title, url, trackX, appModule.getName(), WebModuleInstance.rootVcName);
                        } else {
                            String moduleIdTrack;
                            // Instance numbers above 100 track under the title; lower ones get a
                            // numbered name, so instance 7 tracks as "Web Module 7" and instance
                            // 150 tracks under its title.
                            if (appModule.getInstanceNumber() > 100) {
                                moduleIdTrack = title;
                            } else {
                                moduleIdTrack = "Web Module " + appModule.getInstanceNumber();
                            }
                            dashboardItem = new DashboardItem(WebScreen.class,
                                    title, drawId,
                                    moduleIndex, listPrivate, moduleIdTrack, url, trackX, appModule.getName(), WebModuleInstance.rootVcName);
                        }

                        // The image URL is applied only when the module is mobile-ready and the
                        // image value is non-blank; otherwise the item keeps whatever image URL
                        // DashboardItem starts with.
                        if (isMobileReadyEnabled) {
                            dashboardItem.mobileReady = true;
                            if (!HttpUtil.isBlank(imageUrl)) {
                                dashboardItem.imageUrl = imageUrl;
                            }
                        }
                        // Matched on the final title, ignoring letter case but requiring the whole
                        // phrase, so a module titled "Holds" needs login while one titled "My
                        // Holds" does not.
                        if (title.equalsIgnoreCase("Financial Aid") || title.equalsIgnoreCase("Holds")) {
                            dashboardItem.requiresLogin = true;
                        }
                        dashboardItem.openInNativeBrowser = useNativeBrowser;
                        dashboardItem.method = method;

                        moduleList.add(dashboardItem);
                    }
                }
            }

            // Add rss module.
            if (!ContentLookup.rssFeedItems.isEmpty()) {

                // One item per configured RSS feed instance, looked up by the instance name and
                // the shared RSS root type, in the same way as the web modules.
                for (RssFeedModuleInstance rssModule : ContentLookup.rssFeedItems) {
                    ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, rssModule.getName(), RssFeedModuleInstance.rootVcName);
                    if (moduleNodeX != null) {
                        boolean isMobileReady = false;
                        String feedUrl = null;
                        String title = moduleNodeX.getString("title");

                        ConfigNode rssSpecNode = rssModule.getVersionNode();

                        if (rssSpecNode != null) {
                            // The "imageurl" value is held here and reaches the item only when the
                            // feed is mobile-ready and the value is non-blank.
                            feedUrl = rssSpecNode.getString("imageurl");

                            String isMobileReadyString = rssSpecNode != null ? rssSpecNode.getString("mobileready") : null;
                            if (isMobileReadyString != null && !isMobileReadyString.equalsIgnoreCase("false")) {
                                isMobileReady = true;
                            }
                        }

                        if (title == null) {
                            title = RssFeedModuleInstance.displayName;
                        }

                        String listPrivateX = moduleNodeX.getString("private");
                        String trackX = HttpUtil.isBlank(moduleNodeX.getString("category")) ? SideBarActivity.defaultTrack
                                : moduleNodeX.getString("category");
                        // Same "private" rule as elsewhere, written as a single expression.
                        boolean listPrivate = listPrivateX != null && !listPrivateX.equalsIgnoreCase("false");
                        int moduleIndex = findModuleIndex(moduleNodeArray, rssModule.getName(), RssFeedModuleInstance.rootVcName);
                        String iconStr = "icon_rss_feed";
                        int drawId = R.drawable.icon_rss_feed1;
                        // Instance 2 looks up the drawable named "icon_rss_feed2" by name, which
                        // gives 0 if no such drawable exists; an instance number of 0 or below
                        // keeps icon_rss_feed1.
                        if (rssModule.getInstanceNumber() > 0) {
                            drawId = con.getResources().getIdentifier(iconStr + rssModule.getInstanceNumber(), "drawable", con.getPackageName());
                        }

                        // The tracking name is Tracker.RSS_FEED followed by the instance number,
                        // for example RSS_FEED plus "2" for instance 2. The URL slot receives the
                        // module name rather than a web address.
                        DashboardItem dashboardItem = new DashboardItem(RssFeedScreen.class, title, drawId, moduleIndex, listPrivate, Tracker.RSS_FEED + rssModule.getInstanceNumber(), rssModule.getName(), trackX,
                                rssModule.getName(), RssFeedModuleInstance.rootVcName);
                        if (isMobileReady) {
                            dashboardItem.mobileReady = true;
                            if (!HttpUtil.isBlank(feedUrl)) {
                                dashboardItem.imageUrl = feedUrl;
                            }
                        }

                        moduleList.add(dashboardItem);
                    }
                }
            }

            // Add app modules that link to an app store entry
            if (!ContentLookup.appModuleItems.isEmpty()) {

                // One candidate item per configured app module. Its icon and tracking name use
                // getModuleIndex(), not the position found in moduleList.
                for (AppModuleWrapper appModule : (List<AppModuleWrapper>) ContentLookup.appModuleItems) {
                    ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, appModule.getModuleName(),
                            AppModuleWrapper.rootVcName);
                    if (moduleNodeX != null) {
                        boolean isMobileReady = false;
                        String imageUrl = null;
                        String title = moduleNodeX.getString("title");
                        // "url" is the play store url
                        String url = null;

                        ConfigNode appSpecNode = appModule.getNode();
                        if (appSpecNode != null) {
                            imageUrl = appSpecNode.getString("imageurl");
                        }

                        // The null guard is needed here because appSpecNode may be null at this
                        // point. Any value other than "false" marks the app mobile-ready.
                        String isMobileReadyString = appSpecNode != null ? appSpecNode.getString("mobileready") : null;
                        if (isMobileReadyString != null && !isMobileReadyString.equalsIgnoreCase("false")) {
                            isMobileReady = true;
                        }

                        if (title == null) {
                            title = AppModuleWrapper.appName;
                        }

                        String listPrivateX = moduleNodeX.getString("private");
                        String trackX = HttpUtil.isBlank(moduleNodeX.getString("category")) ? SideBarActivity.defaultTrack
                                : moduleNodeX.getString("category");
                        boolean listPrivate = listPrivateX != null && !listPrivateX.equalsIgnoreCase("false");
                        int moduleIndex = findModuleIndex(moduleNodeArray, appModule.getModuleName(), AppModuleWrapper.rootVcName);
                        int drawId = R.drawable.icon_app1;
                        // Index 4 looks up the drawable named "icon_app4" by name, which gives 0
                        // when no such drawable exists; an index of 0 or below keeps icon_app1.
                        if (appModule.getModuleIndex() > 0) {
                            String resName = "icon_app" + appModule.getModuleIndex();
                            drawId = con.getResources().
                                    getIdentifier(resName, "drawable", con.getPackageName());
                        }

                        ConfigNode appConfigNode;
                        if (appSpecNode != null) {
                            // The store link comes from the "appUrl" value of a "googlePlay" child
                            // node; without either node, the URL stays null.
                            appConfigNode = appSpecNode.getNode("googlePlay");
                            if (appConfigNode != null) {
                                url = appSpecNode.getNode("googlePlay").getString("appUrl");
                            }
                        }


                        // Only an app module with a non-blank store URL becomes an item, so a
                        // configured app without a "googlePlay" link is dropped. No screen class
                        // is passed, and it tracks as "App Module N".
                        if (!HttpUtil.isBlank(url)) {
                            DashboardItem dashboardItem = new DashboardItem(null,
                                    title, drawId,
                                    moduleIndex, listPrivate, "App Module " + appModule.getModuleIndex(),
                                    url, trackX, appModule.getModuleName(), AppModuleWrapper.rootVcName);

                            if (isMobileReady) {
                                dashboardItem.mobileReady = true;

                                if (!HttpUtil.isBlank(imageUrl)) {
                                    dashboardItem.imageUrl = imageUrl;
                                }
                            }

                            moduleList.add(dashboardItem);
                        }
                    }
                }
            }

            // find friends module
            if (hasModuleKey(moduleNodeArray, FriendsModule.moduleName, FriendsModule.rootVcName)) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray, FriendsModule.moduleName, FriendsModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = FriendsModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    // No screen class and an empty tracking name are passed; the item carries only
                    // the title, icon, position, flags and category.
                    moduleList.add(new DashboardItem(null, title, R.drawable.icon_friends, findModuleIndex(moduleNodeArray, FriendsModule.moduleName,
                            FriendsModule.rootVcName), listPrivate, "", null, trackX,FriendsModule.moduleName,FriendsModule.rootVcName));
                }
            }

            // find cards module
            if (hasModuleKey(moduleNodeArray, MyCardModule.moduleName, MyCardModule.rootVcName)) {
                ConfigNode moduleNodeX = ContentLookup.findModule(moduleNodeArray,MyCardModule.moduleName, MyCardModule.rootVcName);
                if (moduleNodeX != null) {
                    String title = moduleNodeX.getString("title");

                    if (title == null)
                        title = MyCardModule.displayName;

                    String listPrivateX = moduleNodeX.getString("private");
                    String trackX = moduleNodeX.getString("category");

                    if (HttpUtil.isBlank(trackX)) {
                        trackX = SideBarActivity.defaultTrack;
                    }
                    boolean listPrivate = false;
                    if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                        listPrivate = true;
                    }
                    moduleList.add(new DashboardItem(null, title, R.drawable.icon_cards, findModuleIndex(moduleNodeArray, MyCardModule.moduleName, MyCardModule.rootVcName),
                            listPrivate, "", null, trackX,MyCardModule.moduleName,MyCardModule.rootVcName));
                }
            }

            // An empty set changes nothing. The shared items, the entries and the stored table all
            // keep their earlier contents, and loadModules will try to build again on its next
            // call.
            if (moduleList.size() > 0) {
                // Both shared collections and the stored table are replaced while holding
                // moduleLock, so code that synchronizes on the same lock never sees the items and
                // entries out of step.
                synchronized (AppState.moduleLock) {
                    AppState.dashboardItems.clear();
                    AppState.dashboardItems.addAll(moduleList);

                    AppState.moduleEntries.clear();

                    // The saved table maps each item key to a Hashtable of that item's attributes;
                    // null means no user settings have been saved yet.
                    Hashtable moduleListFromPref = PreferenceStore.getInstance().getTable(IntentExtras.localIconModules);

                    if (moduleListFromPref == null) {
                        // no saved module settings: build the entries from the module list
                        for (Iterator iterator = AppState.dashboardItems.iterator(); iterator.hasNext(); ) {
                            DashboardItem testDBObj = (DashboardItem) iterator.next();
                            Hashtable testDb = new Hashtable();

                            // A fresh entry starts visible, with its image not yet downloaded and
                            // the mobile-ready flag stored as text. The URL and module names are
                            // added only when non-blank.
                            testDb.put("title", testDBObj.title);
                            testDb.put("key", testDBObj.key);
                            testDb.put("position", testDBObj.position);
                            testDb.put("category", testDBObj.category);
                            testDb.put("isVisible", "true");
                            testDb.put("isMobReadyStateEnabled", String.valueOf(testDBObj.mobileReady));
                            testDb.put("isImageDownloaded", "false");
                            if (!HttpUtil.isBlank(testDBObj.url))
                                testDb.put("url", testDBObj.url);
                            testDb.put("private", testDBObj.isPrivate);
                            testDb.put("drawableId", testDBObj.drawableId);
                            if (!HttpUtil.isBlank(testDBObj.moduleKey)) {
                                testDb.put("moduleKey", testDBObj.moduleKey);
                            }
                            if (!HttpUtil.isBlank(testDBObj.moduleName)) {
                                testDb.put("moduleName", testDBObj.moduleName);
                            }
                            // Entries are keyed by the item's key, so a later item with the same
                            // key replaces the earlier entry.
                            AppState.moduleEntries.put(testDBObj.key, new ModuleEntry(new DataObject(testDb)));
                        }
                        // The About entry is added only when the info module has config. It has
                        // position -1, the help category, and no "private" or "drawableId" values.
                        if (ContentLookup.infoModule.getConfig() != null) {
                            // Hardcoded entry for the about module
                            String myTitle = con.getString(R.string.about);
                            Hashtable contentHanlderDb = new Hashtable();
                            contentHanlderDb.put("title", myTitle);
                            contentHanlderDb.put("key", Tracker.ABOUT);
                            contentHanlderDb.put("position", -1);
                            contentHanlderDb.put("category", con.getString(R.string.cat_help));
                            contentHanlderDb.put("isVisible", "true");
                            contentHanlderDb.put("isMobReadyStateEnabled", false);
                            contentHanlderDb.put("isImageDownloaded", "false");
                            contentHanlderDb.put("moduleName", Tracker.ABOUT);
                            contentHanlderDb.put("moduleKey", Tracker.ABOUT);

                            AppState.moduleEntries.put(Tracker.ABOUT, new ModuleEntry(new DataObject(contentHanlderDb)));
                        }
                        // The notifications entry mirrors About, using the notification category
                        // string and the Tracker.NOTIFICATIONS key and names.
                        if (ContentLookup.notificationsModule.getConfig() != null) {
                            // Hardcoded entry for the notifications module
                            String myTitle = con.getString(R.string.notifications);
                            Hashtable gradeHandlerDb = new Hashtable();
                            gradeHandlerDb.put("title", myTitle);
                            gradeHandlerDb.put("key", Tracker.NOTIFICATIONS);
                            gradeHandlerDb.put("position", -1);
                            gradeHandlerDb.put("category", con.getString(R.string.cat_notification));
                            gradeHandlerDb.put("isVisible", "true");
                            gradeHandlerDb.put("isMobReadyStateEnabled", false);
                            gradeHandlerDb.put("isImageDownloaded", "false");
                            gradeHandlerDb.put("moduleName", Tracker.NOTIFICATIONS);
                            gradeHandlerDb.put("moduleKey", Tracker.NOTIFICATIONS);
                            AppState.moduleEntries.put(Tracker.NOTIFICATIONS, new ModuleEntry(new DataObject(gradeHandlerDb)));
                        }

                        // add the dashboard entry
                        if (ContentLookup.dashboardModule.getConfig() != null) {
                            ConfigNode optNode = ContentLookup.findModule(moduleNodeArray, DashboardModule.moduleName, DashboardModule.rootVcName);
                            if (optNode != null) {
                                String title = optNode.getString("title");
                                if (title == null) {
                                    title = DashboardModule.displayName;
                                }
                                String listPrivateX = optNode.getString("private");
                                boolean listPrivate = false;
                                if (listPrivateX != null && !listPrivateX.equalsIgnoreCase("false")) {
                                    listPrivate = true;
                                }
                                Hashtable bookmarkHandlerHash = new Hashtable();
                                bookmarkHandlerHash.put("title", title);
                                bookmarkHandlerHash.put("key", "Dashboard");
                                bookmarkHandlerHash.put("private", listPrivate);
                                bookmarkHandlerHash.put("position", -1);
                                bookmarkHandlerHash.put("category", "Dashboard");
                                bookmarkHandlerHash.put("isVisible", "true");
                                bookmarkHandlerHash.put("isMobReadyStateEnabled", "false");
                                bookmarkHandlerHash.put("isImageDownloaded", "false");
                                bookmarkHandlerHash.put("moduleName", "Dashboard");
                                bookmarkHandlerHash.put("moduleKey", "Dashboard");
                                AppState.moduleEntries.put("Dashboard", new ModuleEntry(new DataObject(bookmarkHandlerHash)));
                            }
                        }
                    } else {
                        // merge the saved module settings with the current modules
                        for (Iterator iter = moduleList.iterator(); iter.hasNext(); ) {
                            DashboardItem dbItem = (DashboardItem) iter.next();
                            ModuleEntry moduleEntry;
                            // Saved attributes are the base, and the config-driven fields are
                            // overwritten on each build, while saved values such as "isVisible"
                            // and "isImageDownloaded" are kept. For example, an item the user hid
                            // that was later renamed in config shows the new title but stays
                            // hidden.
                            if (moduleListFromPref.get(dbItem.key) != null) {
                                Hashtable selectedItem = (Hashtable) moduleListFromPref.get(dbItem.key);
                                moduleEntry = new ModuleEntry(new DataObject(selectedItem));
                                moduleEntry.setString("title", dbItem.title);
                                moduleEntry.setString("isMobReadyStateEnabled", String.valueOf(dbItem.mobileReady));
                                moduleEntry.setString("category", dbItem.category);
                                moduleEntry.setInt("position", dbItem.position);
                                moduleEntry.setString("url", dbItem.url);
                                moduleEntry.setBoolean("private", dbItem.isPrivate);
                                moduleEntry.setInt("drawableId", dbItem.drawableId);
                                moduleEntry.setString("moduleName", dbItem.moduleName);
                                moduleEntry.setString("moduleKey", dbItem.moduleKey);
                            } else {
                                // An item with no saved entry gets the same starting values as the
                                // fresh branch, except that "url", "moduleName" and "moduleKey"
                                // are set even when null.
                                moduleEntry = new ModuleEntry(null);
                                moduleEntry.setString("title", dbItem.title);
                                moduleEntry.setString("key", dbItem.key);
                                moduleEntry.setInt("position", dbItem.position);
                                moduleEntry.setString("isVisible", "true");
                                moduleEntry.setString("isMobReadyStateEnabled", String.valueOf(dbItem.mobileReady));
                                moduleEntry.setString("isImageDownloaded", "false");
                                moduleEntry.setString("category", dbItem.category);
                                moduleEntry.setString("url", dbItem.url);
                                moduleEntry.setBoolean("private", dbItem.isPrivate);
                                moduleEntry.setInt("drawableId", dbItem.drawableId);
                                moduleEntry.setString("moduleName", dbItem.moduleName);
                                moduleEntry.setString("moduleKey", dbItem.moduleKey);
                            }

                            // For a merged entry, the key comes from the saved attributes, since
                            // "key" is not overwritten in that branch; a new entry uses the item's
                            // key.
                            AppState.moduleEntries.put(moduleEntry.getKey(), moduleEntry);
                        }

                        // In this branch, Dashboard, About and Notifications come back only from
                        // saved settings, each forced to position -1. Dashboard is restored
                        // without checking its module config, while About and Notifications also
                        // require their modules' config. None of them is created if it is missing
                        // from the saved table.
                        if (moduleListFromPref.get("Dashboard") != null) {
                            Hashtable selectedItem = (Hashtable) moduleListFromPref.get("Dashboard");
                            ModuleEntry moduleEntry = new ModuleEntry(new DataObject(selectedItem));

                            moduleEntry.setInt("position", -1);
                            AppState.moduleEntries.put(moduleEntry.getKey(), moduleEntry);
                        }
                        if (moduleListFromPref.get(Tracker.ABOUT) != null && ContentLookup.infoModule.getConfig() != null) {
                            Hashtable selectedItem = (Hashtable) moduleListFromPref.get(Tracker.ABOUT);
                            ModuleEntry moduleEntry = new ModuleEntry(new DataObject(selectedItem));
                            moduleEntry.setInt("position", -1);
                            AppState.moduleEntries.put(moduleEntry.getKey(), moduleEntry);
                        }

                        if (moduleListFromPref.get(Tracker.NOTIFICATIONS) != null && ContentLookup.notificationsModule.getConfig() != null) {
                            Hashtable selectedItem = (Hashtable) moduleListFromPref.get(Tracker.NOTIFICATIONS);
                            ModuleEntry moduleEntry = new ModuleEntry(new DataObject(selectedItem));
                            moduleEntry.setInt("position", -1);
                            AppState.moduleEntries.put(moduleEntry.getKey(), moduleEntry);
                        }
                    }

                    // Written under defaultLocalIconModules, while the user's settings above are
                    // read from localIconModules.
                    PreferenceStore.getInstance().putTable(IntentExtras.defaultLocalIconModules, AppState.moduleEntries);
                }
            }
        }
    }

    /**
     * Reports whether findModuleIndex would locate an entry, using the same two passes. First it
     * compares each entry's "moduleKey" with moduleKey; if none match, it compares "type" with
     * moduleType, but only when moduleKey is blank or the entry has no key. A null list or null
     * key gives false.
     */
    private static boolean hasModuleKey(ConfigNode[] moduleList, String moduleKey, String moduleType) {
        boolean foundModule = false;

        if (moduleList != null && moduleKey != null) {
            for (int modIndex = 0; modIndex < moduleList.length; modIndex++) {
                String moduleKeyX = moduleList[modIndex].getString("moduleKey");
                if (moduleKey.equals(moduleKeyX)) {
                    foundModule = true;
                    break;
                }
            }
            // if module was not found by key, try searching by type,
            // but only where the supplied key is blank or the entry has no key
            if (!foundModule && moduleType != null) {
                for (int modIndex = 0; modIndex < moduleList.length; modIndex++) {
                    String moduleKeyX = moduleList[modIndex].getString("moduleKey");
                    // With a non-blank key, the type pass skips entries that carry any moduleKey,
                    // so a keyed entry is never claimed by type for a different key.
                    if (HttpUtil.isBlank(moduleKey) || moduleKeyX == null) {
                        String moduleTypeX = moduleList[modIndex].getString("type");
                        if (moduleType.equals(moduleTypeX)) {
                            foundModule = true;
                            break;
                        }
                    }
                }
            }
        }

        return foundModule;
    }

    /**
     * Returns the zero-based index of the matching entry in moduleList, or 99 when nothing
     * matches, the list is null, or the key is null. For entries [key "Events"], [key "News"] and
     * the key "News", the key pass returns 1 and the type pass is skipped.
     */
    private static int findModuleIndex(ConfigNode[] moduleList, String moduleKey, String moduleType) {
        // 99 serves both as the result for an unmatched module and as the test below for whether
        // the key pass found anything.
        int moduleIndex = 99; // default order when the module is not found
        if (moduleList != null && moduleKey != null) {

            for (int modIndex = 0; modIndex < moduleList.length; modIndex++) {
                String moduleKeyX = moduleList[modIndex].getString("moduleKey");
                if (moduleKey.equals(moduleKeyX)) {
                    moduleIndex = modIndex;
                    break;
                }
            }

            // if module was not found by key, try searching by type,
            // but only where the supplied key is blank or the entry has no key
            if (moduleIndex == 99 && moduleType != null) {
                for (int modIndex = 0; modIndex < moduleList.length; modIndex++) {
                    String moduleKeyX = moduleList[modIndex].getString("moduleKey");
                    // The type pass considers an entry only when the caller's key is blank or the
                    // entry has no moduleKey. The directory lookup, which passes an empty key with
                    // "DirectoryRootVC", therefore matches by type alone.
                    if (HttpUtil.isBlank(moduleKey) || moduleKeyX == null) {
                        String moduleTypeX = moduleList[modIndex].getString("type");
                        if (moduleType.equals(moduleTypeX)) {
                            moduleIndex = modIndex;
                            break;
                        }
                    }
                }
            }
        }
        return moduleIndex;
    }

    /**
     * Builds only when AppState.dashboardItems is empty, so later calls return the set from an
     * earlier build unchanged. The arguments are not used, and the returned object is the shared
     * set held by AppState itself.
     */
    protected TreeSet loadModules(Object... args) {
        if (AppState.dashboardItems.size() == 0) {
            buildModuleList(context);
        }
        return AppState.dashboardItems;
    }

    /**
     * Passes the task parameters to loadModules and returns the resulting item set as the task
     * result.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        TreeSet itemList = loadModules(params);
        return itemList;
    }
}
