/*
 * Shows the signed-in user's course sections as one swipeable tab per term, with an overflow menu
 * for refresh, campus map and calendar, and an optional footer that picks a bookstore member for
 * textbook purchase. onCreate reads the courses module config into static fields and turns the
 * "bookstoreMemberIds" nodes into BookstoreCampus entries in AppState.bookstoreCampuses. It then
 * starts CourseSectionsLoadTask; setupPager later builds the tabs from the keys of
 * AppState.coursesByTerm. The selected term is stored as the tag of headerTitle, and
 * updateBookstore, hasActiveTerm, onResume and the menu actions all read it back from there. The
 * static bookstore ids are shared state: onCreate seeds them from config, updateBookstore
 * overwrites them, and the current page is reloaded only when both a member id and an active term
 * id are present.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionTermStartDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadConfigTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.platform.core.model.AnalyticsSettings;
import com.school.model.DiningHall;
import com.school.model.FeedEntry;
import com.school.app.module.CoursesModule;
import com.school.app.module.HomeModule;
import com.school.app.module.MapsModule;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Course tab activity.
 */
public class CoursesScreen extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    // Dialogs
    private static Dialog dialog;

    // Course listing properties
    public static String url;
    /**
     * Bookstore base URL read from the "bookstoreURL" config key in onCreate; when blank, the
     * textbook footer is turned off.
     */
    public static String bookstoreUrl;
    /**
     * Starts as the config value in onCreate and is replaced by the member chosen in
     * updateBookstore or hasActiveTerm.
     */
    public static String bookstoreMemberId;
    /**
     * Starts as the config value and may be overwritten by updateBookstore; a page reload needs
     * both this and bookstoreMemberId to be non-blank.
     */
    public static String bookstoreActiveTermId;
    /**
     * Reset to null in each onCreate and set only when a matched bookstore member carries a
     * non-blank bookstoreId.
     */
    public static String bookstoreId;

    /**
     * Comes from the modulePrivate intent extra, then is overridden by the coursesConfig "private"
     * value when that is non-blank; it is passed to every CourseSectionsLoadTask.
     */
    static boolean isPrivate = false;
    static int daysInYear = 365;
    /**
     * onCreate replaces this with the "useCRN" config flag, defaulting to false, so the initial
     * true holds only until the first screen is created.
     */
    public static boolean useCrn = true;
    /**
     * Reset to 0 each time the campus picker opens, before the user chooses.
     */
    public static int selectedCampus = 0;

    // Detail view deep links
    String sectionName;
    /**
     * Push action id from the intent, forwarded to the detail screen when a deep-linked section is
     * opened.
     */
    private String pushAction;

    // Viewpager Variables
    CoursesPagerAdapter pagerAdapter;
    /**
     * Pager and tabs are assigned only in setupPager; they stay null until terms exist, which is
     * why updateBookstore and hasActiveTerm check them for null.
     */
    ViewPager pager;
    SlidingTabLayout tabs;

    // State properties
    private int loadingCount;
    /**
     * Set to false at the start of onCreate.
     */
    boolean loaded;
    /**
     * Raw config nodes under "bookstoreMemberIds"; when null, purchasedTextbooksVisible is forced
     * off.
     */
    public ConfigNode[] bookstoreMembers;

    // Views
    TextView headerTitle;

    /**
     * Textbook purchase footer; it is shown only when purchasedTextbooksVisible survives the
     * checks in onCreate.
     */
    View footer;

    /**
     * Config flag "announcementsvisible"; onResume recounts unread announcements only when it is
     * true.
     */
    boolean announcementsVisible = false;
    /**
     * Config flag "purchasedTextbooksVisible", cleared when the bookstore URL or member list is
     * missing; while false, hasActiveTerm always returns false.
     */
    private boolean purchasedTextbooksVisible = false;

    /**
     * Set when the screen was launched with exactly NEW_TASK|CLEAR_TASK; back and header
     * navigation then start HomeScreen before finishing.
     */
    private boolean returnToHome = false;
    private SectionTermStartDateComparator campusComparator;
    private String title;
    /**
     * True when onCreate finds a pending bookstore open request for a term; it makes setupPager
     * select AppState.bookstoreTerm instead of the date-based current term, and then call
     * updateBookstore.
     */
    public boolean useBookstoreSelection = false;

    private ViewPager.OnPageChangeListener pageListener = new PagerPageListener(this);

    /**
     * The refresh item is always added; the map item is added only when maps are configured and
     * buildings are already loaded, and the calendar item only when courses are loaded. onClick
     * recognises the chosen item by comparing its tag against these same string resources, so a
     * label added here needs a matching branch there.
     */
    private void showOverflowMenu(final View v) {

        // titleBar is an inherited field; onClick dismisses this popup before acting on the chosen
        // item.
        titleBar = new MenuPopup(this);

        List<String> list = new ArrayList<String>();

        list.add(getString(R.string.courses_refresh_option));

        if ((ContentLookup.hasModule(MapsModule.moduleName,
                MapsModule.rootVcName) || isMapAvailable())
                && !AppState.buildingsByTerm.isEmpty()) {
            list.add(getString(R.string.courses_map_option));
        }

        if (!AppState.coursesByTerm.isEmpty()) {
            list.add(getString(R.string.courses_calendar_option));
        }

        String[] menus = list.toArray(new String[0]);

        titleBar.setItems(menus);
        titleBar.showAnchored(v);
    }

    // Accessors for helper classes in this package.
    static void updateAnnouncementCountStatic(CoursesScreen courseScreen, String currentTerm) {
        // Static bridges let other classes in this package reach private members of a given screen
        // instance.
        courseScreen.updateAnnouncementCount(currentTerm);
    }

    /**
     * Searches the local cache for a specific term.
     *
     * @param term Name of the term to search for.
     */
    public static CourseInfo[] search(final String term) {

        // Never returns null: a null or unknown term gives an empty array; otherwise the result is
        // a new array in the TreeSet's iteration order.
        CourseInfo[] result = new CourseInfo[0];

        if (term != null) {
            TreeSet<CourseInfo> courses = AppState.coursesByTerm.get(term);
            if (courses != null) {
                result = courses.toArray(new CourseInfo[0]);
            }
        }

        return result;
    }

    static void showLoadingStatic(CoursesScreen courseScreen, boolean visible) {
        courseScreen.showLoading(visible);
    }

    /**
     * Basic URL validation.
     *
     * @param str URL to validate.
     * @return True if url specifies a valid use case and protocol.
     */
    public static boolean isValidUrl(final String str) {

        boolean result = false;

        if (!HttpUtil.isBlank(str)) {
            Pattern pattern = Pattern.compile("\\b(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
            result = pattern.matcher(str).matches();
        }

        return result;
    }

    /**
     * Picks the term tab to open. Each term is judged by the start and end dates of the first
     * course in its set, against today's GMT midnight. First it looks, in key order, for a term
     * whose range contains today; then for a term that starts after today; and only then does it
     * sort the keys with SectionTermStartDateComparator and take the last one. For example, with
     * today inside a term's range, that term wins even if a later term is listed first. The result
     * is null only when there are no terms.
     */
    public static String findCurrentTerm() {
        long currentTime = HttpUtil.gmtMidnightMillis();

        String result = null;

        // The key array is sorted in place only in the final fallback, so the first two passes
        // follow the map's own key order.
        String[] sortedArray1 = AppState.coursesByTerm.keySet().toArray(new String[0]);

        for (int i = 0; i < sortedArray1.length; i++) {

            if (AppState.coursesByTerm.get(sortedArray1[i]) != null) {

                CourseInfo course = AppState.coursesByTerm.get(sortedArray1[i]).first();

                long startDate = Logger.parseDate(course.getValue("SectionTermStartDate"));
                long endDate = Logger.parseDate(course.getValue("SectionTermEndDate"));

                if (startDate <= currentTime && endDate >= currentTime) {
                    result = sortedArray1[i];
                    break;
                }
            }

        }

        //if the above date range check fails choose the first upcoming term
        if (result == null) {
            for (int i = 0; i < sortedArray1.length; i++) {

                if (AppState.coursesByTerm.get(sortedArray1[i]) != null) {

                    CourseInfo course = AppState.coursesByTerm.get(sortedArray1[i]).first();

                    long startDate = Logger.parseDate(course.getValue("SectionTermStartDate"));
                    long endDate = Logger.parseDate(course.getValue("SectionTermEndDate"));

                    if (startDate > currentTime && endDate >= currentTime) {
                        result = sortedArray1[i];
                        break;
                    }
                }

            }

        }

        // Reached only when no term is current or upcoming, for example when every term has
        // already ended.
        if (result == null) {
            if (sortedArray1.length > 0) {
                Arrays.sort(sortedArray1, new SectionTermStartDateComparator());
                result = (sortedArray1[sortedArray1.length - 1]);
            }
        }

        return result;
    }

    /**
     * True when any one of the five course tool flags parses as true; a missing flag counts as
     * false through the default passed to parseBoolean.
     */
    public static boolean hasVisibleCourseTool() {
        ConfigNode configNode = ContentLookup.coursesModule.getConfig();

        return parseBoolean(configNode.getString("assignmentsvisible"), false)
                || parseBoolean(configNode.getString("discussionsvisible"), false)
                || parseBoolean(configNode.getString("gradesvisible"), false)
                || parseBoolean(configNode.getString("announcementsvisible"), false)
                || parseBoolean(configNode.getString("rostervisible"), false);
    }

    /**
     * Updates the app preference that stores the announcements count on this
     * Courses Screen.
     *
     * @param course Name of the term whose courses' unread announcements are counted.
     */
    private void updateAnnouncementCount(String course) {

        // Does nothing for a null or unknown term, so the previously stored count stays in place.
        if (course != null && AppState.coursesByTerm.get(course) != null) {

            CourseInfo[] cs = AppState.coursesByTerm.get(course).toArray(new CourseInfo[0]);

            int count = 0;

            for (int j = 0; j < cs.length; j++) {
                // Announcements are keyed by course id, falling back to the section name when the
                // id is blank, so a course is only counted under the key its announcements were
                // stored with.
                String name = cs[j].getCourseId();
                if (HttpUtil.isBlank(name)) {
                    name = cs[j].getSectionName();
                }

                if (AppState.announcementsByCourse.containsKey(name)) {
                    FeedEntry[] entries = AppState.announcementsByCourse.get(name);
                    if (entries != null) {
                        count += CoursesAnnouncementsScreen.countNewAnnouncements(
                                this, entries);
                    }
                }
            }

            // The total is stored as a string preference under pullCountAnnouncements, replacing
            // the earlier value.
            AppState.setPreference(
                    this,
                    IntentExtras.pullCountAnnouncements,
                    String.valueOf(count));

        }
    }

    /**
     * The main container is always hidden. When visible is true, the spinner, loading text and
     * empty container are shown; when false, all three are hidden. The isFinishing guard skips
     * view work on a closing activity, and any view error is only printed.
     */
    private void showLoading(boolean visible) {
        if (!isFinishing()) {
            try {
                findViewById(R.id.courses_main_container).setVisibility(View.GONE);
                findViewById(R.id.courseProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
                TextView loadingMsg = (TextView) findViewById(R.id.infoMsg);
                loadingMsg.setVisibility(visible ? View.VISIBLE : View.GONE);
                loadingMsg.setText(getString(visible ? R.string.courses_loading_msg : R.string.msg_no_courses));
                findViewById(R.id.empty_container).setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches cache for a deep-link course.
     *
     * @param sectionName Name of the course to search for.
     * @return Corresponding CourseInfo associated with the section name.
     */
    private CourseInfo findSectionByName(final String sectionName) {
        // Looks only in the term held as headerTitle's tag and matches section names without
        // regard to case; the first match wins, and null is returned when nothing matches or an
        // error occurs.
        CourseInfo result = null;

        try {

            String currentTerm = (String) headerTitle.getTag(R.id.header_title_id);

            if (headerTitle != null
                    && !HttpUtil.isBlank((String) headerTitle.getTag())) {

                CourseInfo[] sections = search((String) headerTitle
                        .getTag());

                for (int i = 0; i < sections.length; i++) {
                    String name2 = sections[i].getSectionName();
                    if (!HttpUtil.isBlank(name2)) {
                        if (name2.equalsIgnoreCase(sectionName)) {
                            result = sections[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a strict MM/dd/yyyy string: non-lenient parsing rejects a month of 13 instead of
     * rolling it into the next year. On a parse error it returns 0, which callers store as an
     * unset term start or end. Callers pass only non-blank strings.
     */
    private long parseDateMillis(String date) {
        long result = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            dateFormat.setLenient(false);
            long dateInMillis = dateFormat.parse(date).getTime();

            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(dateInMillis);
            // HOUR and AM_PM are the 12-hour fields, so both are cleared to force the time of day
            // to 12 AM.
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.AM_PM, 0);

            //normalize to local midnight.
            result = c.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs only when the home module has not been loaded yet. It parses the cached config,
     * initialises the modules from it and stores the courses module node in
     * AppState.coursesConfig. Any exception is swallowed, which leaves coursesConfig unchanged,
     * and onCreate then keeps the isPrivate value from the intent.
     */
    public static void loadBookstoreConfig() {
        if (ContentLookup.homeModule == null) {
            ConfigNode configNode = LoadConfigTask
                    .parseConfig(AppState
                            .getCachedValue(IntentExtras.configPref));
            if (configNode != null) {
                try {

                    ConfigNode homeModule = configNode
                            .getNode(HomeModule.moduleName);

                    if (homeModule != null) {
                        LoadConfigTask.initModules(configNode);

                        ConfigNode coursesModule = ContentLookup.findModule(
                                null, CoursesModule.moduleName,
                                CoursesModule.rootVcName);
                        if (coursesModule != null) {
                            AppState.coursesConfig = coursesModule;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True only when the maps module config has a "buildingsUrl" that passes isValidUrl; a null
     * maps config gives false.
     */
    public static boolean isMapAvailable() {
        boolean result = false;
        if (ContentLookup.mapsModule.getConfig() != null) {
            String url = ContentLookup.mapsModule.getConfig().getString(
                    "buildingsUrl");
            if (!HttpUtil.isBlank(url) && isValidUrl(url)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds one page per term key, in key-set order, only when at least one term is loaded. The
     * starting tab is found by a case-insensitive match of the selected term against the page
     * codes; if nothing matches, it stays on page 0. Campus buildings are fetched in the
     * background when a map is available but none have been loaded yet.
     */
    final void setupPager() {

        boolean displayTabs = AppState.coursesByTerm != null
                && AppState.coursesByTerm.size() > 0;

        if (displayTabs) {

            String[] courseCodes = AppState.coursesByTerm.keySet().toArray(new String[0]);

            int tabTextColor = ThemeColors.getSecondaryActionBarOverflowColor(this);

            pagerAdapter = new CoursesPagerAdapter(this, getSupportFragmentManager(), courseCodes);
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(pagerAdapter);

            tabs = (SlidingTabLayout) findViewById(R.id.courses_sliding_tabs);
            tabs.setTextColor(tabTextColor);
            tabs.setDistributeEvenly(true);
            tabs.setBackgroundDrawable(BackgroundLayout.getCornerBackground(this));
            tabs.setCustomTabColorizer(new FixedIndexProvider(this, tabTextColor));
            tabs.setViewPager(pager);
            tabs.setVisibility(View.VISIBLE);

            pager.addOnPageChangeListener(pageListener);

            String selectedTerm = null;

            if (pagerAdapter.courseCodes != null) {

                selectedTerm = findCurrentTerm();

                if (this.useBookstoreSelection) {
                    selectedTerm = AppState.bookstoreTerm;
                }

                // The selected term lives in headerTitle's untyped tag; the other methods read the
                // current term from here rather than from the pager.
                headerTitle.setTag(selectedTerm);

                int selectedIndex = 0;
                for (int i = 0; i < pagerAdapter.courseCodes.length; i++) {
                    if (selectedTerm.equalsIgnoreCase(pagerAdapter.courseCodes[i])) {
                        selectedIndex = i;
                        break;
                    }
                }

                pager.setCurrentItem(selectedIndex);
            }

            if ((ContentLookup.hasModule(MapsModule.moduleName,
                    MapsModule.rootVcName) || isMapAvailable())
                    && AppState.buildingsByTerm.isEmpty()) {
                new CourseBuildingsTask(this, false)
                        .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }

            // The bookstore is refreshed here only when a pending bookstore request exists and
            // names the same term that was just selected.
            if (!HttpUtil.isBlank(selectedTerm)) {

                if (this.useBookstoreSelection
                        && AppState.openBookstore
                        && !HttpUtil.isBlank(AppState.bookstoreTerm)) {

                    if (AppState.bookstoreTerm
                            .equalsIgnoreCase(selectedTerm)) {
                        updateBookstore();
                    }
                }
            }
        }
    }

    /**
     * Chooses which bookstore member serves the current term, then reloads the current page.
     * Without a usable maps setup, it filters members whose termId equals the current term or the
     * current tab title. With maps, it first settles on a campus and then matches members by
     * campus name. Both paths end by reloading the current page once a member id and an active
     * term id are known.
     */
    private void updateBookstore() {
        if (headerTitle != null
                && !HttpUtil.isBlank((String) headerTitle.getTag()) && pager != null && pagerAdapter != null) {

            String currentTerm = ((String) headerTitle.getTag());
            // Assumes the adapter's sectionTitles line up with the pager's page positions.
            String currentSectionTitle = pagerAdapter.sectionTitles[pager.getCurrentItem()];

            //check if organization has a campus map
            String buildingsUrl = null;
            if (ContentLookup.mapsModule.getConfig() != null) {
                buildingsUrl = ContentLookup.mapsModule.getConfig().getString("buildingsUrl");
            }

            // A buildingsUrl shorter than two characters is treated the same as a missing one, so
            // this campus-free path is taken.
            if (!ContentLookup.hasModule(MapsModule.moduleName, MapsModule.rootVcName)
                    || HttpUtil.isBlank(buildingsUrl)
                    || buildingsUrl.length() < 2) {

                if (!AppState.bookstoreCampuses.isEmpty()) {

                    List<BookstoreCampus> filteredBm = new ArrayList<BookstoreCampus>();

                    //filter out bookstore members by currently selected term.
                    for (BookstoreCampus bookstoreMember : AppState.bookstoreCampuses) {
                        if (!HttpUtil.isBlank(bookstoreMember.termId)) {

                            if (bookstoreMember.termId
                                    .equalsIgnoreCase(currentTerm)
                                    || bookstoreMember.termId
                                    .equalsIgnoreCase(currentSectionTitle)) {

                                filteredBm.add(bookstoreMember);
                            }
                        }
                    }

                    //default to the first bookstore member
                    BookstoreCampus selectedBookstore = AppState.bookstoreCampuses.first();

                    if (!filteredBm.isEmpty()) {
                        selectedBookstore = filteredBm.get(0);
                    }

                    if (!HttpUtil.isBlank(selectedBookstore.memberId)) {
                        bookstoreMemberId = selectedBookstore.memberId;

                        if (!HttpUtil.isBlank(selectedBookstore.termId)) {
                            bookstoreActiveTermId = selectedBookstore.termId;
                        }
                        if (!HttpUtil.isBlank(selectedBookstore.bookstoreId)) {
                            bookstoreId = selectedBookstore.bookstoreId;
                        }
                    }
                }

                if (!HttpUtil.isBlank(bookstoreMemberId)
                        && !HttpUtil.isBlank(bookstoreActiveTermId)) {
                    pagerAdapter.reloadPage(pager.getCurrentItem());

                }

                // Returning here keeps the campus-based matching below for screens that have a
                // campus map.
                return;
            }

            if (AppState.currentCampus == null) {
                loadSavedCampus();
            }

            // No campuses loaded yet: the pending bookstore request is dropped and campuses are
            // fetched. Several campuses and none chosen: the picker is shown. Exactly one campus:
            // it is selected automatically.
            if (AppState.campuses.isEmpty()) {
                resetBookstoreSelection();
                new CoursesBuildingsLoadTask(this).execute();
            } else if (AppState.currentCampus == null && AppState.campuses.size() > 1) {
                resetBookstoreSelection();
                showCampusPicker();
            } else if (AppState.campuses.size() == 1) {
                AppState.currentCampus = AppState.campuses
                        .get(0);
            }

            if (AppState.currentCampus != null) {
                String selectedCampusName = AppState.currentCampus.getName();

                for (BookstoreCampus member : AppState.bookstoreCampuses) {
                    // A member with no termId and no dates acts as a campus-wide default. It
                    // matches on campus name alone, and only once an active term id is already
                    // known; otherwise it would have no term to reload.
                    if (HttpUtil.isBlank(member.termId) && member.termStart == 0 && member.termEnd == 0
                            && !HttpUtil.isBlank(bookstoreActiveTermId)) {

                        if (!HttpUtil.isBlank(member.campusName)
                                && !HttpUtil.isBlank(selectedCampusName)
                                && !HttpUtil.isBlank(member.memberId)
                                && member.campusName.equalsIgnoreCase((selectedCampusName))) {

                            bookstoreMemberId = member.memberId;
                            if (!HttpUtil.isBlank(member.bookstoreId)) {
                                bookstoreId = member.bookstoreId;
                            }
                            break;
                        }
                    } else {
                        // contains is a case-sensitive substring test, so a termId of "FALL-A"
                        // matches a current term of "FALL"; the first member that also matches the
                        // campus name wins.
                        if (!HttpUtil.isBlank(member.termId)
                                && (member.termId.contains(currentTerm)
                                || member.termId.contains(currentSectionTitle))) {
                            if (!HttpUtil.isBlank(member.campusName)
                                    && !HttpUtil
                                    .isBlank(selectedCampusName)
                                    && !HttpUtil
                                    .isBlank(member.memberId)
                                    && member.campusName
                                    .equalsIgnoreCase((selectedCampusName))) {

                                bookstoreMemberId = member.memberId;
                                bookstoreActiveTermId = member.termId;
                                if (!HttpUtil.isBlank(member.bookstoreId)) {
                                    bookstoreId = member.bookstoreId;
                                }
                                break;
                            }
                        }
                    }
                }

                if (!HttpUtil.isBlank(bookstoreMemberId)
                        && !HttpUtil.isBlank(bookstoreActiveTermId)) {
                    pagerAdapter.reloadPage(pager.getCurrentItem());
                }
            }
        }
    }

    boolean pageSelecting;

    /** The term tabs show whenever there are terms, as setupPager shows them. */
    boolean isTabBarNeeded() {
        // Uses the same test as setupPager, so the tab bar is needed exactly when at least one
        // term is loaded.
        return AppState.coursesByTerm != null && AppState.coursesByTerm.size() > 0;
    }

    final void refreshTitle() {
        headerTitle.setText(title);
    }

    /**
     * Clears both the screen flag and the shared AppState request, so later setupPager calls fall
     * back to the date-based term.
     */
    final void resetBookstoreSelection() {
        this.useBookstoreSelection = false;
        AppState.openBookstore = false;
        AppState.bookstoreTerm = null;
        AppState.bookstoreCourse = null;
    }

    /**
     * Display names are built in the order of AppState.campuses, so list position i in the dialog
     * corresponds to campuses.get(i). The dialog is kept in the same static field that
     * showProgress uses.
     */
    final void showCampusPicker() {
        if (!AppState.campuses.isEmpty()) {
            String[] campuses = new String[AppState.campuses.size()];

            for (int i = 0; i < AppState.campuses.size(); i++) {
                campuses[i] = AppState.campuses.get(i).getDisplayName();
            }

            dialog = DialogFactory.createListDialog(this,
                    campuses, new CourseDialogClickListener(this), getString(R.string.choose_campus_title));

            selectedCampus = 0;
            dialog.show();
        }
    }

    /**
     * Rebuilds the current campus from the saved preference string; with nothing saved,
     * currentCampus is left unchanged.
     */
    private void loadSavedCampus() {
        if (PreferenceStore.getInstance().getString(IntentExtras.savedCampus) != null) {
            AppState.currentCampus = new DiningHall(PreferenceStore.getInstance().getString(IntentExtras.savedCampus));
        }
    }

    /**
     * Used only when the screen is the root of a new task. If the home module is not loaded, it
     * loads the config from cache, then caches the organization, passes it to analytics and loads
     * theme colours. Errors are printed and otherwise ignored.
     */
    private void loadOrganization() {
        if (ContentLookup.homeModule == null) {
            ConfigNode configNode = LoadConfigTask.parseConfig(AppState.getCachedValue(IntentExtras.configPref));
            if (configNode != null) {
                try {
                    ConfigNode homeModule = configNode.getNode(HomeModule.moduleName);
                    if (homeModule != null) {
                        LoadConfigTask.initModules(configNode);

                        String organization = "";

                        if (ContentLookup.infoModule.getConfig() != null) {
                            organization = ContentLookup.infoModule.getConfig()
                                    .getString("organization");
                            AppState.putCachedValue(IntentExtras.infoOrganization, organization);
                            AnalyticsSettings.getInstance().setOrganization(organization);
                        }

                        ThemeColors.loadColors(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Opens the detail screen for the deep-linked sectionName in the current term. sectionName is
     * cleared only after the activity starts, so the same deep link is not opened twice, while a
     * failed lookup keeps it for a later call.
     */
    final void openCourseDetail() {

        try {
            CourseInfo section = findSectionByName(sectionName);

            if (section != null) {
                AppState.currentCourse = section;
                Intent intent = new Intent(CoursesScreen.this, CoursesDetailScreen.class);
                intent.putExtra(IntentExtras.bannerTitle,
                        AppState.currentCourse.getName());
                intent.putExtra(IntentExtras.bannerButtonLabel,
                        this.title);

                if (!HttpUtil.isBlank(this.pushAction)) {
                    intent.putExtra(IntentExtras.pushActionId,
                            this.pushAction);
                }

                intent.putExtra(IntentExtras.refresh, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Tracker.getInstance().track("Courses Detail");
                sectionName = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before ConfirmAddListener adds the term's courses to the calendar.
     */
    private void showCalendarWarning() {
        DialogFactory.createConfirmDialog(this,
                getString(R.string.courses_calendar_warning_msg), getString(R.string.yes),
                getString(R.string.cancel), new ConfirmAddListener(this)).show();
    }

    /**
     * Counts nested loading requests: the first true creates and shows the dialog, and the dialog
     * is dismissed only when the count returns to zero. For example, true, true, false leaves the
     * count at 1 and the dialog showing; one more false dismisses it. Each true therefore needs a
     * matching false.
     */
    @Override
    public void showProgress(boolean flag) {
        loadingCount = loadingCount + (flag ? 1 : -1);
        if (flag && loadingCount == 1) {
            dialog = DialogFactory.createProgressDialog(this, getString(R.string.please_wait),
                    getString(R.string.courses_loading_msg));
            if (!dialog.isShowing())
                dialog.show();
        } else if (loadingCount == 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Clears the stored auth password. In the sidebar layout it tells the sidebar activity that
     * this track ended; otherwise it hands the intent to HomeScreen and finishes.
     */
    @Override
    public void syncIfNeeded() {
        try {
            AppState.setPreference(this,
                    IntentExtras.authPassword, (String) null);
            if (isSidebarLayout() && AppState.sideBarActivity != null) {
                AppState.sideBarActivity.onTrackDestroyed(this.getIntent()
                        .getStringExtra("track"));
            } else {
                HomeScreen.pendingIntent = getIntent();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The term, announcement and building caches are emptied before the forced reload (last
     * argument true), so stale terms are not shown while the new data loads.
     */
    public void reloadCourses() {
        AppState.coursesByTerm.clear();
        AppState.announcementsByCourse.clear();
        AppState.buildingsByTerm.clear();
        new CourseSectionsLoadTask(
                this, CoursesScreen.url, CoursesScreen.isPrivate, true)
                .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * The progress count doubles as a busy flag; refresh and bookstore clicks are ignored while it
     * is non-zero.
     */
    @Override
    public boolean isProgressShowing() {
        return loadingCount != 0;
    }

    /**
     * True when a bookstore member covers the current term, checked against both the header tag
     * and the current tab title. An undated member with no termId matches through
     * bookstoreActiveTermId, and in that case also sets bookstoreMemberId. A dated member must
     * also satisfy termStart <= now <= termEnd + 86,400,000 ms, so an end stored as local midnight
     * of the last day stays valid until midnight of the next day. Always false while textbooks are
     * hidden.
     */
    public boolean hasActiveTerm() {
        boolean result = false;
        long today = Calendar.getInstance().getTimeInMillis();

        if (headerTitle != null
                && !HttpUtil.isBlank((String) headerTitle.getTag())
                && pager != null && pagerAdapter != null) {

            String tag = (String) headerTitle.getTag();
            String currentSectionTitle = pagerAdapter.sectionTitles[pager.getCurrentItem()];

            try {
                for (BookstoreCampus member : AppState.bookstoreCampuses) {
                    if (HttpUtil.isBlank(member.termId)
                            && member.termStart == 0 && member.termEnd == 0) {
                        if (!HttpUtil.isBlank(bookstoreActiveTermId)) {
                            if ((bookstoreActiveTermId
                                    .equalsIgnoreCase(tag))
                                    || (!HttpUtil.isBlank(currentSectionTitle) && bookstoreActiveTermId
                                    .equalsIgnoreCase(currentSectionTitle))) {
                                this.bookstoreMemberId = member.memberId;
                                result = true;
                                break;
                            }
                        }
                    } else {
                        // the term stays active through the day after its end date
                        if (!HttpUtil.isBlank(member.termId) && (member.termId.equalsIgnoreCase(tag) || member.termId
                                .equalsIgnoreCase(currentSectionTitle))
                                && member.termStart <= today
                                && member.termEnd + 86400000L >= today) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the result when textbooks are visible and false otherwise.
        if (this.purchasedTextbooksVisible) {
            if (result) {
                return true;
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * Lowers the progress count before finishing, so a progress dialog whose count reaches zero is
     * dismissed with the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.returnToHome && !isSidebarLayout()) {
            super.startActivity(new Intent(this, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        showProgress(false);
        super.finish();
    }

    /**
     * Overflow menu rows share a single view id and are told apart by their tag, which holds the
     * menu label built in showOverflowMenu.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.header_overflow_view_id:
                showOverflowMenu(v);
                break;
            case R.id.popup_list_item_id:
                if (titleBar.isShowing()) {
                    titleBar.dismiss();
                }

                hideKeyboard();
                String tag = (String) v.getTag();

                if (tag.equalsIgnoreCase(getString(R.string.courses_refresh_option))) {
                    if (!isProgressShowing()) {
                        reloadCourses();
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.courses_calendar_option))) {
                    // The calendar warning needs a selected term in the header tag; without one
                    // the click does nothing.
                    if (!HttpUtil.isBlank((String) headerTitle.getTag())) {
                        showCalendarWarning();
                    }
                } else if (tag.equalsIgnoreCase(getString(R.string.courses_map_option))) {
                    // The current course is cleared so the map shows the buildings for the whole
                    // term named in the banner.
                    AppState.currentCourse = null;
                    Intent intent = new Intent(this, CoursesMapScreen.class);
                    intent.putExtra(IntentExtras.bannerTitle,
                            (String) headerTitle.getTag());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Tracker.getInstance().track(Tracker.COURSES_MAP_VIEW);
                }

                break;
            case R.id.header_refresh_view_id:
                if (!isProgressShowing()) {
                    reloadCourses();
                }
                break;
            case R.id.bookstore_container_id:
                // The bookstore footer does nothing while loading is in progress or before the
                // pager exists.
                if (!isProgressShowing() && pagerAdapter != null) {
                    updateBookstore();
                }

                break;
            case R.id.header_button_left_id:
            case R.id.action_header_navigation_id:

                if (this.returnToHome && !isSidebarLayout()) {
                    super.startActivity(new Intent(this, HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                finish();
                break;
        }
    }

    /**
     * Everything the load task and the bookstore logic read is set before the task starts on the
     * last line: the static config fields, the bookstore campus list, headerTitle and isPrivate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(R.id.notifications);
        setContentView(R.layout.screen_tabs_courses);

        loaded = false;
        boolean refresh = getIntent().getBooleanExtra(
                IntentExtras.refresh, false);
        sectionName = getIntent().getStringExtra(IntentExtras.pushCourseId);
        this.pushAction = getIntent().getStringExtra(IntentExtras.pushActionId);

        // The flags must equal exactly NEW_TASK|CLEAR_TASK; any additional flag means the screen
        // was not opened as the root of a fresh task.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            this.returnToHome = true;
            loadOrganization();
        }

        // reset course caches;
        AppState.announcementsByCourse.clear();

        // The bookstore campus list is emptied so that it is rebuilt only from this config.
        AppState.bookstoreCampuses.clear();

        this.useBookstoreSelection = false;

        ConfigNode configNode = ContentLookup.coursesModule.getConfig();
        announcementsVisible = parseBoolean(
                configNode.getString("announcementsvisible"), false);
        purchasedTextbooksVisible = parseBoolean(
                configNode.getString("purchasedTextbooksVisible"), false);
        useCrn = parseBoolean(configNode.getString("useCRN"), false);
        bookstoreUrl = configNode.getString("bookstoreURL");
        bookstoreMemberId = configNode.getString("bookstoreMemberId");
        bookstoreActiveTermId = configNode.getString("bookstoreActiveTermId");
        bookstoreId = null;

        bookstoreMembers = configNode.getNodes("bookstoreMemberIds");

        // Same restore as loadSavedCampus.
        if (PreferenceStore.getInstance().getString(IntentExtras.savedCampus) != null) {
            AppState.currentCampus = new DiningHall(PreferenceStore.getInstance().getString(IntentExtras.savedCampus));
        }

        if (bookstoreMembers != null) {

            for (int i = 0; i < bookstoreMembers.length; i++) {
                ConfigNode member = bookstoreMembers[i];

                String campusName = member.getString("campusName");
                String bookstoreMemberId = member.getString("bookstoreMemberId");
                String termId = member.getString("termId");
                String termStart = member.getString("termStart");
                String termEnd = member.getString("termEnd");
                String bookstoreId = member.getString("bookstoreId");

                long termStartMillis = 0;
                long termEndMillis = 0;

                if (!HttpUtil.isBlank(termStart)) {
                    termStartMillis = parseDateMillis(termStart);
                }

                if (!HttpUtil.isBlank(termEnd)) {
                    termEndMillis = parseDateMillis(termEnd);
                }

                // Member dates stay 0 when missing or unparsable, which hasActiveTerm and
                // updateBookstore read as an undated, campus-wide member.
                BookstoreCampus element = new BookstoreCampus(campusName, bookstoreMemberId, termId, termStartMillis, termEndMillis, i, bookstoreId);
                AppState.bookstoreCampuses.add(element);
            }

        }

        CourseFormatter.loadConfigResource(this, R.raw.courses_list);

        // Textbook purchase needs both a bookstore URL and a member list; without either, the
        // footer stays hidden.
        if (HttpUtil.isBlank(bookstoreUrl) || bookstoreMembers == null) {
            purchasedTextbooksVisible = false;
        }

        // A bookstore open request for a named term switches setupPager to that term instead of
        // the date-based one.
        if (this.purchasedTextbooksVisible && AppState.openBookstore && !HttpUtil.isBlank(AppState.bookstoreTerm)) {
            this.useBookstoreSelection = true;
        }

        footer = (View) findViewById(R.id.courses_footer_id);
        footer.setVisibility(View.GONE);

        if (this.purchasedTextbooksVisible) {
            footer.setVisibility(View.VISIBLE);
        }

        headerTitle = (TextView) findViewById(R.id.header_title_id);
        title = getIntent().getStringExtra(IntentExtras.bannerTitle);

        isPrivate = getIntent().getBooleanExtra(IntentExtras.modulePrivate,
                false);

        title = title == null ? getString(R.string.courses) : title;

        if (isSidebarLayout()) {
            setHeader(title, this);
        } else {
            setHeaderWithActions(title, getString(R.string.home), this);
        }

        setHeaderButtons(true, false, false);

        campusComparator = new SectionTermStartDateComparator();

        CoursesScreen.url = configNode.getString("url");

        if (AppState.coursesConfig == null) {
            loadBookstoreConfig();
        }

        // A non-blank "private" value replaces the intent extra; only the exact string "true"
        // makes the module private.
        if (AppState.coursesConfig != null) {
            String isPrivateStr = AppState.coursesConfig
                    .getString("private");

            if (!HttpUtil.isBlank(isPrivateStr)) {
                isPrivate = "true".equals(isPrivateStr);
            }

        }

        findViewById(R.id.bookstore_container_id).setOnClickListener(this);

        TextView buyBooksTextView = ((TextView) findViewById(R.id.buybooks_action_text_id));
        int activeTabColor = ThemeColors.getSecondaryActionBarOverflowColor(this);
        buyBooksTextView.setTextColor(activeTabColor);

        new CourseSectionsLoadTask(this, CoursesScreen.url,
                CoursesScreen.isPrivate, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Any dialog reporting its dismissal to this listener closes the whole screen, except in the
     * sidebar layout.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {

        if (!isSidebarLayout()) {
            finish();
        }
    }

    /**
     * Course list view item click.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

        // No list item id is handled, so item clicks currently do nothing.
        switch (arg1.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recounts unread announcements on every return to the screen, because they may have been
        // read elsewhere.
        if (headerTitle != null
                && !HttpUtil.isBlank((String) headerTitle.getTag())
                && this.announcementsVisible) {
            updateAnnouncementCount((String) headerTitle.getTag());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // In the sidebar layout, the left header button is the sidebar's own button id.
        if (isSidebarLayout()) {
            headerIconId = R.id.sidebar_header_button_left_id;
        }

        delaySeconds = 4;
    }

}
