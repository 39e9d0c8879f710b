/*
 * Builds an Android dashboard screen from up to three collapsible widgets stacked in one
 * container: a grid of course shortcuts, a notifications list with a footer link, and a tabbed
 * pager of news, events, videos and sports sections. onCreate reads each widget's visibility flag
 * from the dashboard module's config node, sets up an image loader, then calls the three
 * add*Widget methods in that order. Each method inflates a header whose clicks come back to
 * onClick, which toggles that widget's body or opens a detail screen. Data loads run as background
 * tasks that call back into this activity; it tracks their image tasks by weak reference and
 * answers section lookups through search. Static state (dashboardItems, feedUrl, accentColor) is
 * shared by every instance, and loadSections must refill the section lists before the pager
 * adapter is created.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.loader.Constants;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.school.app.module.CoursesModule;
import com.school.app.module.EventsModule;
import com.school.app.module.NewsModule;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.VideosModule;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DashboardItemComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.SearchProvider;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.TaskCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.BackgroundLayout;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.ExpandableHeightGridView;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.SlidingTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Acts as the click listener for every header, footer link and list or grid item view it
 * registers, and as a dismiss listener that closes the screen when a watched dialog goes away.
 */
public class DashboardScreen extends FragmentActivity
        implements OnDismissListener, OnClickListener, ImageCallback, SearchProvider, TaskCallback {
    /**
     * Written by addCoursesWidget from the courses node's "url" value and passed to
     * DashboardLoadTask; being static, it keeps whatever value the most recent instance wrote.
     */
    public static String feedUrl;
    /**
     * Static and shared by every dashboard instance. Its order comes from DashboardItemComparator.
     */
    public static TreeSet dashboardItems = new TreeSet(new DashboardItemComparator());
    /**
     * Found in addNotificationsWidget from the activity layout; setLoadingState dereferences it,
     * so it can only run after that widget has been added.
     */
    private TextView emptyView = null;
    private ProgressBar progressBar = null;
    /**
     * Widget flags, all false until onCreate reads the dashboard node; if that node is null they
     * stay false, and none of the widget bodies are shown or loaded.
     */
    boolean coursesVisible = false;
    boolean notificationsVisible = false;
    boolean newsVisible = false;
    boolean eventsVisible = false;
    boolean videosVisible = false;
    boolean sportsVisible = false;
    /**
     * Parent view that each widget root is appended to, so widgets appear in the order onCreate
     * adds them; it is emptied in onPause when finishing and again in onDestroy.
     */
    private LinearLayout widgetContainer;
    /**
     * Stays null unless addCoursesWidget passes every check and finds a non-empty courses url;
     * onResume checks for null before refreshing it.
     */
    DashboardGridAdapter gridAdapter = null;
    /**
     * Holds 1 while loading and 0 otherwise, as set by setLoadingState.
     */
    private int loadingState = 0;
    /**
     * Adapter for the notifications list, created in addNotificationsWidget and refreshed on
     * resume and each time the list is expanded.
     */
    CourseDetailsAdapter notificationsAdapter = null;
    private SlidingTabLayout slidingTabs;
    private ViewPager pager = null;
    /**
     * Localized base labels of the sections that loadSections enabled, appended in the fixed order
     * news, events, videos, sports; cleared and rebuilt on each call.
     */
    public List sectionTitles = new ArrayList();
    /**
     * Config items kept for each section by loadSections; search hands back these same list
     * objects, so callers see later refills.
     */
    private ArrayList newsItems = new ArrayList();
    private ArrayList videoItems = new ArrayList();
    private ArrayList eventItems = new ArrayList();
    /**
     * Maps a task id to a weak reference to its task; Hashtable rejects null keys and values, so
     * ids passed to onTaskStarted must be non-null.
     */
    private Hashtable imageTasks = new Hashtable();
    DashboardPagerAdapter pagerAdapter;
    /**
     * Footer row of the notifications list; updateFooter does nothing while it is still null.
     */
    RelativeLayout footerLayout;
    private String screenTitle;
    /**
     * Set in onCreate from the primary text color and used to tint every header title and arrow;
     * as a static field, a newer instance's onCreate overwrites it for all instances.
     */
    private static int accentColor;
    private boolean dataLoaded = false;
    int defaultWindowDays = 365;
    boolean hasPendingUpdate = false;
    /**
     * Threshold for the footer link: counts up to 4 hide it, so a count of 5 is the smallest that
     * shows "(5)".
     */
    private final int maxVisibleItems = 4;
    /**
     * Windows in days, defaulting to 365 and replaced by the section's "rssWindowDays" value when
     * loadSections finds one.
     */
    int newsWindowDays = 365;
    int videosWindowDays = 365;
    int sportsWindowDays = 365;
    /**
     * Guards refreshNotifications so CourseUpdatesTask starts once; addNotificationsWidget resets
     * it to false before a fresh notifications load.
     */
    private boolean notificationsRequested = false;
    /**
     * Maps each localized section label to the title shown for it; onClick puts that title into
     * the banner extra of the screen it opens.
     */
    Map titleOverrides = new HashMap();
    private ImageLoader imageLoader;

    /**
     * Returns the "category" string of the matching module config entry when the module exists and
     * the value is non-empty, otherwise defaultLabel; for example, an empty category leaves the
     * fallback label in place.
     */
    public static String resolveCategory(String moduleName, String rootId, String defaultLabel) {
        boolean hasModule = ContentLookup.hasModule(moduleName, rootId);
        String title = null;
        if ((hasModule) && (ContentLookup.homeModule != null)) {
            ConfigNode layout = ContentLookup.homeModule.getNode();
            if (layout != null) {
                // Searches the home module's "moduleList" children for the entry with this module
                // name and root id.
                ConfigNode module = ContentLookup.findModule(layout.getChildren("moduleList"), moduleName, rootId);
                if (module != null) {
                    title = module.getString("category");
                    if (!HttpUtil.isEmpty(title)) {
                        defaultLabel = title;
                    }
                }
            }
        }
        return defaultLabel;
    }

    /**
     * Rebuilds the shared static item set with one shortcut per visible badge type, in the order
     * assignments, grades, discussions, announcements. Indices count only the visible items: with
     * grades hidden, assignments gets 1, discussions 2 and announcements 3. Because the set is
     * static, any instance calling this replaces the items every adapter bound to the set sees.
     */
    public static void populateGridItems(Context context) {
        dashboardItems.clear();
        int itemIndex = 0;
        boolean enabled = CampusLifeBadges.areAssignmentsVisible();
        if (enabled) {
            // The index is raised before use, so the first added item gets 1 rather than 0.
            itemIndex = itemIndex + 1;
            DashboardItem item8 = new DashboardItem(CoursesScreen.class, context.getString(R.string.assignments), R.drawable.img_academic_ico_assignments, itemIndex, true, "Dashboard Assignments", null, "", null, "Dashboard Assignments");
            // Each added item has isDashboardItem set to true.
            item8.isDashboardItem = true;
            dashboardItems.add(item8);
        }
        enabled = CampusLifeBadges.areGradesVisible();
        if (enabled) {
            itemIndex++;
            DashboardItem item7 = new DashboardItem(CoursesScreen.class, context.getString(R.string.grades), R.drawable.img_academic_ico_grades, itemIndex, true, "Dashboard Grades", null, "", null, "Dashboard Grades");
            item7.isDashboardItem = true;
            dashboardItems.add(item7);
        }
        enabled = CampusLifeBadges.areDiscussionsVisible();
        if (enabled) {
            itemIndex++;
            DashboardItem item6 = new DashboardItem(CoursesScreen.class, context.getString(R.string.discussions), R.drawable.img_academic_ico_discussions, itemIndex, true, "Dashboard Discussions", null, "", null, "Dashboard Discussions");
            item6.isDashboardItem = true;
            dashboardItems.add(item6);
        }
        enabled = CampusLifeBadges.areAnnouncementsVisible();
        if (enabled) {
            itemIndex++;
            DashboardItem item5 = new DashboardItem(CoursesScreen.class, context.getString(R.string.announcements), R.drawable.img_academic_ico_announcements, itemIndex, true, "Dashboard Announcements", null, "", null, "Dashboard Announcements");
            item5.isDashboardItem = true;
            dashboardItems.add(item5);
        }
    }

    // Works on the footer field; the view argument is not used.
    void updateFooter(View footerView, int pendingUpdateCount) {
        // Any count from 0 up to maxVisibleItems, and any negative count, hides the link
        // container; a count of 7 instead shows the footer label followed by " (7)".
        if ((footerLayout != null)) {
            if ((pendingUpdateCount == 0) || (pendingUpdateCount <= maxVisibleItems)) {
                footerLayout.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
            } else {
                TextView dashboardLinkTV = (TextView) footerLayout.findViewById(R.id.dashboard_link_text_id);
                String label = getString(R.string.dashboard_campuslife_footer_label) + " (" + pendingUpdateCount + ")";
                SpannableString content = SpannableString.valueOf(label);
                // Colors the whole label, from index 0 to its length, with the theme's link color.
                content.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(this)), 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                dashboardLinkTV.setText(content);
                // Gives the text view link-style movement before click handlers are attached.
                enableLinkMovement(dashboardLinkTV);
                dashboardLinkTV.setOnLongClickListener(new ConsumeLongClickListener(this));
                // The tag is the localized notifications label, which the dashboard_link_text_id
                // case in onClick matches to open NotificationsScreen.
                dashboardLinkTV.setTag(getString(R.string.notifications));
                dashboardLinkTV.setOnClickListener(this);
                footerLayout.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Installs LinkMovementMethod only when the current movement method is not already one and the
     * view's links are clickable, so an existing link movement is left untouched.
     */
    private void enableLinkMovement(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if (((m == null) || !(m instanceof LinkMovementMethod)) && tv.getLinksClickable()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only an explicit "false", in any letter case, makes the node non-private; a missing value or
     * any other text counts as private. For example null gives true, "FALSE" gives false and "no"
     * gives true.
     */
    private boolean isPrivateItem(ConfigNode node) {
        String val = node.getString("private");
        boolean result;
        if ((val != null) && (val.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * A section is enabled when its module exists in ContentLookup and its ModuleEntry under the
     * key, if there is one, reports visible; a missing entry counts as visible.
     */
    private boolean isSectionEnabled(String moduleName, String rootId, String key) {
        ModuleEntry entry = AppState.moduleEntries.get(key);
        boolean isVisible = true;
        if (entry != null) {
            isVisible = entry.isVisible();
        }
        boolean hasModule = ContentLookup.hasModule(moduleName, rootId);
        boolean canShowSection = hasModule && isVisible;
        return canShowSection;
    }

    /**
     * Starts DashboardAlertsLoadTask on the shared thread pool only when the notifications node
     * exists and has a non-empty url, passing that url, the node's privacy flag from isPrivateItem
     * and freshRequest.
     */
    private void loadFeedData(boolean freshRequest) {
        if ((ContentLookup.notificationsModule != null) && (ContentLookup.notificationsModule.getNode() != null)) {
            String feed = ContentLookup.notificationsModule.getNode().getString("url");
            if (!HttpUtil.isEmpty(feed)) {
                boolean isPrivate = isPrivateItem(ContentLookup.notificationsModule.getNode());
                DashboardAlertsLoadTask task = new DashboardAlertsLoadTask(this, feed, isPrivate, freshRequest);
                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            }
        }
    }

    /**
     * Shows the progress bar and the loading text while loading; otherwise shows the
     * no-notifications text and hides the progress bar.
     */
    final void setLoadingState(boolean loading) {
        loadingState = loading ? 1 : 0;
        if (loadingState < 0) {
            loadingState = 0;
        }
        if (loadingState == 1) {
            ((ProgressBar) findViewById(R.id.empty_progress_id)).setVisibility(View.VISIBLE);
            emptyView.setText(R.string.loading);
        } else if (loadingState == 0) {
            emptyView.setText(R.string.no_notifications_text);
            ((ProgressBar) findViewById(R.id.empty_progress_id)).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true unless the notifications node or its url is null.
     */
    public static boolean hasFeedUrl() {
        boolean result = true;
        // Expects notificationsModule itself to be non-null. An empty url still counts as present here,
        // while loadFeedData skips empty urls.
        if ((ContentLookup.notificationsModule.getNode() == null) || (ContentLookup.notificationsModule.getNode().getString("url") == null)) {
            result = false;
        }
        return result;
    }

    /**
     * Builds the course shortcut grid. It returns before inflating anything when no password is
     * stored, the courses module is missing or hidden; past that point the header is added hidden,
     * and it only becomes visible once the grid is enabled, the node exists and its url is
     * non-empty, after which the grid is bound and DashboardLoadTask starts.
     */
    private void addCoursesWidget() {
        // Authorization is judged only by whether a non-empty password is stored in
        // PreferenceStore.
        String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
        boolean isAuthorized = !HttpUtil.isEmpty(userPassword);
        if (!isAuthorized) {
            return;
        }
        boolean hasCoursesModule = ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName);
        if (!hasCoursesModule) {
            return;
        }
        boolean moduleVisible = ModuleEntry.isVisibleByKeyOrName("CoursesModule");
        if (!moduleVisible) {
            return;
        }
        DashboardViewHolder viewHolder = new DashboardViewHolder();
        String fallbackTitle = getString(R.string.dashboard_academic_label);
        String moduleTitle = resolveCategory(CoursesModule.moduleName, CoursesModule.rootVcName, fallbackTitle);

        LayoutInflater inflater = getLayoutInflater();
        View container = inflater.inflate(R.layout.widget_dashboard_gridview, null);
        // icon holds the whole widget root and label holds its header view; onClick reaches both
        // through the holder.
        viewHolder.icon = container;

        viewHolder.label = viewHolder.icon.findViewById(R.id.grid_expander_title_id);
        viewHolder.label.setOnClickListener(this);
        TextView labelView = (TextView) viewHolder.label.findViewById(R.id.grid_expander_title_text_id);
        labelView.setTextColor(accentColor);
        labelView.setText(moduleTitle);
        ImageView arrowIndicator = (ImageView) viewHolder.label.findViewById(R.id.widget_arrow_indicator);
        arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
        arrowIndicator.getDrawable().setColorFilter(accentColor, Mode.MULTIPLY);
        // The keyed tag lets onClick recover this holder from the clicked header; the plain tag
        // set next is a separate slot and does not replace it.
        viewHolder.label.setTag(R.id.grid_parent_container_id, viewHolder);

        viewHolder.label.setTag(fallbackTitle);
        // The header stays hidden unless a later step reveals it.
        viewHolder.label.setVisibility(View.GONE);
        widgetContainer.addView(viewHolder.icon);
        // Fills the shared item set before the adapter is built on it.
        populateGridItems(this);

        ExpandableHeightGridView feedList = (ExpandableHeightGridView) viewHolder.icon.findViewById(R.id.dashboard_grid_id);
        boolean enabled = isSectionEnabled(CoursesModule.moduleName, CoursesModule.rootVcName, Tracker.COURSE_LIST);
        ConfigNode node = ContentLookup.coursesModule.getNode();
        // Returning here with the grid gone and the header still hidden leaves this widget showing
        // nothing.
        if (!coursesVisible || (node == null) || !enabled) {
            feedList.setVisibility(View.GONE);
            return;
        }

        feedUrl = node.getString("url");
        // An empty url returns with the header hidden and no adapter created, so gridAdapter stays
        // null.
        if (HttpUtil.isEmpty(feedUrl)) {
            return;
        }
        feedList.setExpanded(true);
        gridAdapter = new DashboardGridAdapter(this, dashboardItems);
        feedList.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        viewHolder.label.setVisibility(View.VISIBLE);
        // The load task starts only after the adapter is attached and the header shown.
        DashboardLoadTask activityTask = new DashboardLoadTask(this, this, feedUrl, true, false);
        activityTask.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Builds the notifications widget, whose header always uses the fallback label with no config
     * lookup. The list, footer and adapter are always set up with the list hidden; only when the
     * widget flag is on and hasFeedUrl is true does it clear the shared notifications, show the
     * header, attach the empty layout and start a fresh load.
     */
    private void addNotificationsWidget() {
        DashboardViewHolder viewHolder = new DashboardViewHolder();
        String fallbackTitle = getString(R.string.dashboard_notifications_label);
        String moduleTitle = fallbackTitle;

        LayoutInflater inflater = getLayoutInflater();
        View container = inflater.inflate(R.layout.widget_dashboard_list, null);
        viewHolder.icon = container;

        viewHolder.label = viewHolder.icon.findViewById(R.id.list_expander_title_id);
        viewHolder.label.setOnClickListener(this);
        TextView labelView = (TextView) viewHolder.label.findViewById(R.id.list_expander_title_text_id);
        labelView.setTextColor(accentColor);
        labelView.setText(moduleTitle);
        ImageView arrowIndicator = (ImageView) viewHolder.label.findViewById(R.id.widget_arrow_indicator);
        arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
        arrowIndicator.getDrawable().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        viewHolder.label.setTag(R.id.list_parent_container_id, viewHolder);

        viewHolder.label.setTag(fallbackTitle);
        viewHolder.label.setVisibility(View.GONE);
        widgetContainer.addView(viewHolder.icon);

        ListView feedList = (ListView) viewHolder.icon.findViewById(android.R.id.list);
        LayoutInflater inflater2 = getLayoutInflater();
        // Inflating against the list with attachToRoot false gives the footer ListView layout
        // params without adding it; addFooterView attaches it below.
        footerLayout = (RelativeLayout) inflater2.inflate(
                R.layout.widget_dashboard_footer, feedList, false);
        int nCount = 0;
        // A count of 0 hides the footer link until a real count is passed in.
        updateFooter(footerLayout, nCount);
        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        feedList.addFooterView(footerLayout);
        notificationsAdapter = new CourseDetailsAdapter(this, getLayoutInflater());
        feedList.setAdapter(notificationsAdapter);
        feedList.setVisibility(View.GONE);
        // The empty text view comes from the activity layout, not from this widget's inflated
        // view.
        emptyView = (TextView) findViewById(R.id.empty_view_id);

        if (notificationsVisible && hasFeedUrl()) {
            // Clears the shared notifications before the fresh load so old entries are not shown
            // alongside new ones.
            AppState.notifications.clear();
            notificationsRequested = false;
            viewHolder.label.setVisibility(View.VISIBLE);
            // With the empty layout attached, the ListView shows it while the adapter has no rows.
            feedList.setEmptyView(findViewById(R.id.empty_view_lyt_id));
            loadFeedData(true);
        } else {
            // Without a feed the empty text is hidden so no stray message appears.
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the tabbed campus-life widget, taking its title from the first section whose flag is
     * on, checked in the order news, events, videos, sports. When at least one section is also
     * enabled, loadSections fills the lists and titles first, then the pager adapter, pager and
     * sliding tabs are set up and the header shown; otherwise only the pager is hidden.
     */
    private void addCampusLifeWidget() {
        DashboardViewHolder viewHolder = new DashboardViewHolder();
        String fallbackTitle = getString(R.string.dashboard_campuslife_label);
        String moduleTitle = fallbackTitle;

        // Example: with news off and events on, the events category is used even if videos and
        // sports are also on.
        if (newsVisible) {
            moduleTitle = resolveCategory(NewsModule.moduleName, NewsModule.rootVcName, fallbackTitle);
        } else if (eventsVisible) {
            moduleTitle = resolveCategory(EventsModule.moduleName, EventsModule.rootVcName, fallbackTitle);
        } else if (videosVisible) {
            moduleTitle = resolveCategory(VideosModule.moduleName, VideosModule.rootVcName, fallbackTitle);
        } else if (sportsVisible) {
            moduleTitle = resolveCategory(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, fallbackTitle);
        }

        LayoutInflater inflater = getLayoutInflater();
        View container = inflater.inflate(R.layout.widget_dashboard_slidingview, null);
        viewHolder.icon = container;

        viewHolder.label = viewHolder.icon.findViewById(R.id.sliding_expander_title_id);
        viewHolder.label.setOnClickListener(this);
        TextView labelView = (TextView) viewHolder.label.findViewById(R.id.sliding_expander_title_text_id);
        labelView.setTextColor(accentColor);
        labelView.setText(moduleTitle);
        ImageView arrowIndicator = (ImageView) viewHolder.label.findViewById(R.id.widget_arrow_indicator);
        arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
        arrowIndicator.getDrawable().setColorFilter(accentColor, Mode.MULTIPLY);
        viewHolder.label.setTag(R.id.sliding_parent_container_id, viewHolder);

        viewHolder.label.setTag(fallbackTitle);
        viewHolder.label.setVisibility(View.GONE);
        widgetContainer.addView(viewHolder.icon);

        // A section counts only when its dashboard flag is on and isSectionEnabled passes.
        boolean newsSectionOn = newsVisible && isSectionEnabled(NewsModule.moduleName, NewsModule.rootVcName, Tracker.NEWS_LIST);
        boolean eventsSectionOn = eventsVisible && isSectionEnabled(EventsModule.moduleName, EventsModule.rootVcName, Tracker.EVENTS_LIST);
        boolean videosSectionOn = videosVisible && isSectionEnabled(VideosModule.moduleName, VideosModule.rootVcName, Tracker.VIDEO_LIST);
        boolean sportsSectionOn = sportsVisible && isSectionEnabled(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, Tracker.SPORTS_LIST);

        if (newsSectionOn || eventsSectionOn || videosSectionOn || sportsSectionOn) {
            // Section lists and titles must be filled before the adapter is created from this
            // activity.
            loadSections();
            pagerAdapter = new DashboardPagerAdapter(this, getSupportFragmentManager());

            //sliding
            pager = (ViewPager) findViewById(R.id.dashboard_pager);
            pager.setVisibility(View.VISIBLE);
            // Keeps up to four pages on each side of the current one alive, which covers the four
            // sections loadSections can add at most.
            pager.setOffscreenPageLimit(4);
            pager.setAdapter(pagerAdapter);
            int textColor = ThemeColors.getSecondaryActionBarOverflowColor(this);
            slidingTabs = (SlidingTabLayout) findViewById(R.id.dashboard_sliding_tabs);
            slidingTabs.setTextColor(textColor);
            slidingTabs.setDistributeEvenly(true);
            slidingTabs.setBackgroundDrawable(BackgroundLayout.getCornerBackground(this));
            slidingTabs.setCustomTabColorizer(new ConstantIntProvider(this, textColor));
            // The tabs are bound to the pager only after the pager has its adapter.
            slidingTabs.setViewPager(pager);
            slidingTabs.setVisibility(View.VISIBLE);

            viewHolder.label.setVisibility(View.VISIBLE);
            // Returns early so the pager is not hidden below.
            return;
        }
        // Only the pager is hidden here; the tab strip keeps whatever visibility the layout gives
        // it.
        pager = (ViewPager) findViewById(R.id.dashboard_pager);
        pager.setVisibility(View.GONE);
    }

    @Override
    public ArrayList search(String searchToken) {
        ArrayList items = null;

        if (searchToken.equalsIgnoreCase(getString(R.string.news))) {
            items = newsItems;
        } else if (searchToken.equalsIgnoreCase(getString(R.string.sports))) {
            items = sportsItems;
        } else if (searchToken.equalsIgnoreCase(getString(R.string.videos))) {
            items = videoItems;
        } else if (searchToken.equalsIgnoreCase(getString(R.string.events))) {
            items = eventItems;
        }

        return items;
    }

    @Override
    public void loadImage(String imageUrl, ImageView imageView) {
        imageLoader.loadImage(imageUrl, imageView);
    }

    @Override
    public void onTaskStarted(String id, TaskBase task) {
        imageTasks.put(id, new WeakReference(task));
    }

    @Override
    public WeakReference getTaskReference(String imageUrl) {
        return (WeakReference) imageTasks.get(imageUrl);
    }

    /**
     * Starts CourseUpdatesTask with execute() rather than the shared thread pool the other loads
     * use, and sets the flag so repeated calls do nothing until addNotificationsWidget resets it.
     */
    protected void refreshNotifications() {
        if (!notificationsRequested) {
            CourseUpdatesTask activityCourse = new CourseUpdatesTask(this, this, null, false, false);
            activityCourse.execute();
            notificationsRequested = true;
        }
    }

    /**
     * For each of the four sections, in a fixed order, whose flag is on and which isSectionEnabled
     * accepts, rebuilds its item list from the module's "Items" children and records its title. A
     * child is kept when its "visible" value is exactly "true", the section's ModuleEntry (if any)
     * enables a feed with that title, and it is not private or a password is stored. Example: a
     * child with visible "true" and private "true" is skipped when no password is stored.
     */
    public void loadSections() {
        // Both are cleared first so sections that are now off drop out of the titles and
        // overrides.
        sectionTitles.clear();
        titleOverrides.clear();
        boolean okToExecute = false;
        ModuleEntry moduleEntry;

        if (newsVisible) {
            okToExecute = isSectionEnabled(NewsModule.moduleName, NewsModule.rootVcName, Tracker.NEWS_LIST);
            if (okToExecute) {
                newsItems.clear();
                String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                boolean isAuthorized = !HttpUtil.isEmpty(userPassword);
                ConfigNode layout = ContentLookup.newsModule.getNode();
                String sortType = layout.getString("sortType");
                String strDays = layout.getString("rssWindowDays");
                if (strDays != null) {
                    // A non-numeric value makes Integer.parseInt throw NumberFormatException,
                    // which is not caught here.
                    newsWindowDays = Integer.parseInt(strDays);
                }
                // A missing children array is treated as empty, so the section still gets a title
                // with no items.
                ConfigNode[] items = layout.getChildren("Items");
                if (items == null) {
                    items = new ConfigNode[0];
                }

                if (items.length > maxVisibleItems) {
                }
                moduleEntry = AppState.moduleEntries.get(Tracker.NEWS_LIST);
                int length = items.length;

                for (int i = 0; i < length; i++) {
                    ConfigNode item = items[i];
                    // Only the exact lowercase text "true" passes; a missing value or "TRUE"
                    // leaves the item out.
                    if ("true".equals(item.getString("visible"))) {
                        // With no ModuleEntry for the section, every feed title passes this check.
                        boolean hasItem = (moduleEntry == null) || moduleEntry.isFeedEnabled(item.getString("title"));
                        if (hasItem) {
                            // Unlike isPrivateItem, an item counts as private here only when its
                            // value is exactly "true", so a missing value makes it public.
                            boolean isItemPrivate = "true".equals(item.getString("private"));
                            if (!isItemPrivate || isAuthorized) {
                                newsItems.add(item);
                            }
                        }
                    }
                }

                // Prefers the ModuleEntry title and falls back to the localized section label.
                String sectionTitle = (moduleEntry != null) ? moduleEntry.getTitle() : null;
                if (sectionTitle == null) {
                    sectionTitle = getString(R.string.news);
                }

                // The key is the localized label, the same key onClick uses to look up the banner
                // title.
                titleOverrides.put(getString(R.string.news), sectionTitle);
                sectionTitles.add(getString(R.string.news));
            }
        }

        if (eventsVisible) {
            okToExecute = isSectionEnabled(EventsModule.moduleName, EventsModule.rootVcName, Tracker.EVENTS_LIST);
            if (okToExecute) {
                eventItems.clear();
                String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                boolean isAuthorized = !HttpUtil.isEmpty(userPassword);
                ConfigNode layout = ContentLookup.eventsModule.getNode();
                String sortType = layout.getString("sortType");
                String strDays = layout.getString("eventsWindowDays");
                if (strDays != null) {
                    // Events window settings go into static Constants fields, shared beyond this
                    // instance, unlike the news, video and sports windows kept on this activity.
                    Constants.eventsWindowDays = Integer.parseInt(strDays);
                }
                strDays = layout.getString("eventsWindowSize");
                if (strDays != null) {
                    Constants.eventsWindowSize = Integer.parseInt(strDays);
                }
                ConfigNode[] items = layout.getChildren("Items");
                if (items == null) {
                    items = new ConfigNode[0];
                }
                if (items.length > maxVisibleItems) {
                }
                moduleEntry = AppState.moduleEntries.get(Tracker.EVENTS_LIST);
                int length = items.length;

                for (int i = 0; i < length; i++) {
                    ConfigNode item = items[i];
                    if ("true".equals(item.getString("visible"))) {
                        boolean hasItem = (moduleEntry == null) || moduleEntry.isFeedEnabled(item.getString("title"));
                        if (hasItem) {
                            boolean isItemPrivate = "true".equals(item.getString("private"));
                            if (!isItemPrivate || isAuthorized) {
                                String title = item.getString("title");
                                // Each included events title gets an empty list in
                                // AppState.eventsByCalendar if it has none. Lookups then find a list
                                // instead of null, and existing lists are kept.
                                ArrayList items2 = (ArrayList) AppState.eventsByCalendar.get(title);
                                if (items2 == null) {
                                    items2 = new ArrayList();
                                    AppState.eventsByCalendar.put(title, items2);
                                }
                                eventItems.add(item);
                            }
                        }
                    }
                }

                String sectionTitle = (moduleEntry != null) ? moduleEntry.getTitle() : null;
                if (sectionTitle == null) {
                    sectionTitle = getString(R.string.events);
                }

                titleOverrides.put(getString(R.string.events), sectionTitle);
                sectionTitles.add(getString(R.string.events));
            }
        }

        if (videosVisible) {
            okToExecute = isSectionEnabled(VideosModule.moduleName, VideosModule.rootVcName, Tracker.VIDEO_LIST);
            if (okToExecute) {
                videoItems.clear();
                String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                boolean isAuthorized = !HttpUtil.isEmpty(userPassword);
                ConfigNode layout = ContentLookup.videosModule.getNode();
                String sortType = layout.getString("sortType");
                String strDays = layout.getString("rssWindowDays");
                if (strDays != null) {
                    videosWindowDays = Integer.parseInt(strDays);
                }
                ConfigNode[] items = layout.getChildren("Items");
                if (items == null) {
                    items = new ConfigNode[0];
                }
                if (items.length > maxVisibleItems) {
                }
                moduleEntry = AppState.moduleEntries.get(Tracker.VIDEO_LIST);
                int length = items.length;

                for (int i = 0; i < length; i++) {
                    ConfigNode item = items[i];
                    if ("true".equals(item.getString("visible"))) {
                        boolean hasItem = (moduleEntry == null) || moduleEntry.isFeedEnabled(item.getString("title"));
                        if (hasItem) {
                            boolean isItemPrivate = "true".equals(item.getString("private"));
                            if (!isItemPrivate || isAuthorized) {
                                String title = item.getString("title");
                                // Each included video title gets an empty FeedEntry array in
                                // AppState.videoFeeds if it has none, so lookups find an array
                                // instead of null; existing arrays are kept.
                                FeedEntry[] items2 = (FeedEntry[]) AppState.videoFeeds.get(title);
                                if (items2 == null) {
                                    items2 = new FeedEntry[0];
                                    AppState.videoFeeds.put(title, items2);
                                }
                                videoItems.add(item);
                            }
                        }
                    }
                }

                String sectionTitle = (moduleEntry != null) ? moduleEntry.getTitle() : null;
                if (sectionTitle == null) {
                    sectionTitle = getString(R.string.videos);
                }

                titleOverrides.put(getString(R.string.videos), sectionTitle);
                sectionTitles.add(getString(R.string.videos));
            }
        }

        if (sportsVisible) {
            okToExecute = isSectionEnabled(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, Tracker.SPORTS_LIST);
            if (okToExecute) {
                sportsItems.clear();
                String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                boolean isAuthorized = !HttpUtil.isEmpty(userPassword);
                ConfigNode layout = ContentLookup.sportsNewsModule.getNode();
                String sortType = layout.getString("sortType");
                String strDays = layout.getString("rssWindowDays");
                if (strDays != null) {
                    sportsWindowDays = Integer.parseInt(strDays);
                }
                ConfigNode[] items = layout.getChildren("Items");
                if (items == null) {
                    items = new ConfigNode[0];
                }
                if (items.length > maxVisibleItems) {
                }
                moduleEntry = AppState.moduleEntries.get(Tracker.SPORTS_LIST);
                int length = items.length;

                for (int i = 0; i < length; i++) {
                    ConfigNode item = items[i];
                    if ("true".equals(item.getString("visible"))) {
                        boolean hasItem = (moduleEntry == null) || moduleEntry.isFeedEnabled(item.getString("title"));
                        if (hasItem) {
                            boolean isItemPrivate = "true".equals(item.getString("private"));
                            if (!isItemPrivate || isAuthorized) {
                                // Sports items follow the same filter as news, with no shared
                                // placeholder map filled.
                                sportsItems.add(item);
                            }
                        }
                    }
                }

                String sectionTitle = (moduleEntry != null) ? moduleEntry.getTitle() : null;
                if (sectionTitle == null) {
                    sectionTitle = getString(R.string.sports);
                }

                titleOverrides.put(getString(R.string.sports), sectionTitle);
                sectionTitles.add(getString(R.string.sports));
            }
        }
    }

    /**
     * Declared after the methods, but it is still initialized with the other fields when the
     * activity is constructed, so it is never null by the time loadSections or search runs.
     */
    private ArrayList sportsItems = new ArrayList();

    @Override
    public void onBackPressed() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        int tagId = view.getId();
        Intent intent = null;
        switch (tagId) {
            // The notifications widget counts as expanded when either the list or the empty layout
            // is visible; expanding shows both and refreshes the adapter so rows added while
            // collapsed appear.
            case R.id.list_expander_title_id:
                DashboardViewHolder viewHolder = (DashboardViewHolder) view.getTag(R.id.list_parent_container_id);
                View feedList = viewHolder.icon.findViewById(android.R.id.list);
                LinearLayout feedEmpty = (LinearLayout) findViewById(R.id.empty_view_lyt_id);
                if ((feedList.getVisibility() == View.VISIBLE) || ((feedEmpty != null) && (feedEmpty.getVisibility() == View.VISIBLE))) {
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_expand);
                    arrowIndicator.setColorFilter(accentColor, Mode.MULTIPLY);
                    feedList.setVisibility(View.GONE);
                    feedEmpty.setVisibility(View.GONE);
                } else {
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
                    arrowIndicator.setColorFilter(accentColor, Mode.MULTIPLY);
                    feedEmpty.setVisibility(View.VISIBLE);
                    feedList.setVisibility(View.VISIBLE);
                    if (notificationsAdapter != null) {
                        notificationsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // The tag chooses the target screen by case-insensitive match against the localized
            // section labels and the notifications label, adding the banner title from
            // titleOverrides when one was recorded.
            case R.id.dashboard_link_text_id:
                String tag = (String) view.getTag();
                intent = null;
                if (!HttpUtil.isEmpty(tag)) {
                    if (tag.equalsIgnoreCase(getString(R.string.news))) {
                        intent = new Intent(this, NewsScreen.class);
                        if ((titleOverrides != null) && (titleOverrides.get(getString(R.string.news)) != null)) {
                            intent.putExtra(IntentExtras.bannerTitle, (String) titleOverrides.get(getString(R.string.news)));
                        }
                        intent.putExtra("track", Tracker.NEWS_LIST);
                        Tracker.getInstance().trackEvent("Dashboard_News");
                    } else if (tag.equalsIgnoreCase(getString(R.string.sports))) {
                        intent = new Intent(this, SportsNewsScreen.class);
                        if ((titleOverrides != null)
                                && (titleOverrides.get(getString(R.string.sports)) != null)) {
                            intent.putExtra(IntentExtras.bannerTitle, (String) titleOverrides
                                    .get(getString(R.string.sports)));
                        }
                        intent.putExtra("track", Tracker.SPORTS_LIST);
                        Tracker.getInstance().trackEvent("Dashboard_Sports");
                    } else if (tag.equalsIgnoreCase(getString(R.string.videos))) {
                        intent = new Intent(this, VideosNewsScreen.class);
                        if ((titleOverrides != null)
                                && (titleOverrides.get(getString(R.string.videos)) != null)) {
                            intent.putExtra(IntentExtras.bannerTitle, (String) titleOverrides
                                    .get(getString(R.string.videos)));
                        }
                        intent.putExtra("track", Tracker.VIDEO_LIST);
                        Tracker.getInstance().trackEvent("Dashboard_Videos");
                    } else if (tag.equalsIgnoreCase(getString(R.string.events))) {
                        intent = new Intent(this, EventsScreen.class);
                        if ((titleOverrides != null)
                                && (titleOverrides.get(getString(R.string.events)) != null)) {
                            intent.putExtra(IntentExtras.bannerTitle, (String) titleOverrides
                                    .get(getString(R.string.events)));
                        }
                        intent.putExtra("track", Tracker.EVENTS_LIST);
                        Tracker.getInstance().trackEvent("Dashboard_Events");
                    } else if (tag.equalsIgnoreCase(getString(R.string.notifications))) {
                        intent = new Intent(this, NotificationsScreen.class);
                        intent.putExtra("track", Tracker.NOTIFICATIONS);
                        Tracker.getInstance().trackEvent("Dashboard_Notifications");
                    }
                    // In sidebar layouts with a live sidebar activity the intent is routed through
                    // openTrack with the routeViaSideBar flag; otherwise it is started here.
                    if (isSidebarLayout() && (AppState.sideBarActivity != null)) {
                        intent.putExtra("routeViaSideBar", true);
                        AppState.sideBarActivity.openTrack(intent);
                    } else {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.header_button_left_id:
            case R.id.action_header_navigation_id:
                finish();
                break;
            // Toggles the grid on its current visibility, setting its expanded state before
            // notifying the adapter so it lays out again for the new state.
            case R.id.grid_expander_title_id:
                viewHolder = (DashboardViewHolder) view.getTag(R.id.grid_parent_container_id);
                ExpandableHeightGridView feedList2 = (ExpandableHeightGridView) viewHolder.icon.findViewById(R.id.dashboard_grid_id);
                if (feedList2.getVisibility() == View.VISIBLE) {
                    feedList2.setExpanded(false);
                    gridAdapter.notifyDataSetChanged();
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_expand);
                    arrowIndicator.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                    feedList2.setVisibility(View.GONE);
                } else {
                    feedList2.setExpanded(true);
                    gridAdapter.notifyDataSetChanged();
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
                    arrowIndicator.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                    feedList2.setVisibility(View.VISIBLE);
                }
                break;
            // The pager's visibility decides the state, and the tabs always follow it so both show
            // or hide together.
            case R.id.sliding_expander_title_id:
                viewHolder = (DashboardViewHolder) view.getTag(R.id.sliding_parent_container_id);
                SlidingTabLayout tabs = (SlidingTabLayout) viewHolder.icon.findViewById(R.id.dashboard_sliding_tabs);
                ViewPager feedPager = (ViewPager) viewHolder.icon.findViewById(R.id.dashboard_pager);
                if (feedPager.getVisibility() == View.VISIBLE) {
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_expand);
                    arrowIndicator.setColorFilter(accentColor, Mode.MULTIPLY);
                    tabs.setVisibility(View.GONE);
                    feedPager.setVisibility(View.GONE);
                } else {
                    ImageView arrowIndicator = (ImageView) viewHolder.icon.findViewById(R.id.widget_arrow_indicator);
                    arrowIndicator.setImageResource(R.drawable.img_btn_collapse);
                    arrowIndicator.setColorFilter(accentColor, Mode.MULTIPLY);
                    tabs.setVisibility(View.VISIBLE);
                    feedPager.setVisibility(View.VISIBLE);
                }
                break;
            // The item's key is matched by substring; any key that contains none of the first
            // three labels opens the announcements screen. Each branch adds the active term key as
            // both term extras only when it is non-empty, and the CLEAR_TOP and SINGLE_TOP flags
            // reuse an existing instance of the target screen in the task instead of stacking a
            // new one.
            case R.id.grid_item_container_id:
                DashboardItem item = (DashboardItem) view.getTag();
                intent = null;
                String strTerm = null;
                if (item.key.contains("Dashboard Assignments")) {
                    intent = new Intent(this, CoursesAssignmentsScreen.class);
                    strTerm = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isEmpty(strTerm)) {
                        intent.putExtra(IntentExtras.courseSectionTerm, strTerm);
                        intent.putExtra(IntentExtras.classTermNo, strTerm);
                    }
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Tracker.getInstance().trackEvent("Dashboard_Assignments");
                } else if (item.key.contains("Dashboard Grades")) {
                    intent = new Intent(this, CoursesGradesScreen.class);
                    strTerm = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isEmpty(strTerm)) {
                        intent.putExtra(IntentExtras.courseSectionTerm, strTerm);
                        intent.putExtra(IntentExtras.classTermNo, strTerm);
                    }
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Tracker.getInstance().trackEvent("Dashboard_Grades");
                } else if (item.key.contains("Dashboard Discussions")) {
                    // The shared discussionsV2 flag picks the threaded discussions screen over the
                    // plain one.
                    if (AppState.discussionsV2) {
                        intent = new Intent(this, CoursesThreadedDiscussionsScreen.class);
                    } else {
                        intent = new Intent(this, CoursesDiscussionsScreen.class);
                    }
                    strTerm = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isEmpty(strTerm)) {
                        intent.putExtra(IntentExtras.courseSectionTerm, strTerm);
                        intent.putExtra(IntentExtras.classTermNo, strTerm);
                    }
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Tracker.getInstance().trackEvent("Dashboard_Discussions");
                } else {
                    intent = new Intent(this, CoursesAnnouncementsScreen.class);
                    strTerm = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isEmpty(strTerm)) {
                        intent.putExtra(IntentExtras.courseSectionTerm, strTerm);
                        intent.putExtra(IntentExtras.classTermNo, strTerm);
                    }
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Tracker.getInstance().trackEvent("Dashboard_Announcements");
                }
                break;
            case R.id.list_item_fragment_id:
                // The index and notification come from the row's parent tags; the parent must
                // carry an Integer under R.id.INDEX, since a missing tag throws on unboxing.
                AppState.selectedNotificationIndex = (Integer) ((View) view.getParent()).getTag(R.id.INDEX);
                NotificationItem notification = (NotificationItem) ((View) view.getParent()).getTag();
                if ((notification != null) && (!HttpUtil.isEmpty(notification.getLink()))) {
                    // This branch only ever sets the flag to true; it never clears it.
                    AppState.notificationHasLink = true;
                }
                intent = new Intent(this, NotificationDetailScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(IntentExtras.notificationDetailNavigation, false);
                super.startActivity(intent);
                Tracker.getInstance().trackEvent("Dashboard_Notification_Detail");
                break;
            case R.id.list_item_2_id:
                // The tapped entry is stored in AppState before the link check, so it stays
                // selected even when no link opens.
                AppState.selectedFeedItem = (FeedEntry) view.getTag();
                String link = AppState.selectedFeedItem.getLink();
                if (!HttpUtil.isEmpty(link)) {
                    intent = new Intent(this, WebScreenNew.class);
                    intent.putExtra(IntentExtras.webUrl, link);
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
                    intent.putExtra(IntentExtras.shareTitle, AppState.selectedFeedItem.getTitle());
                    // Only CLEAR_TOP is set here, unlike the other detail screens, which also use
                    // SINGLE_TOP.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Tracker.getInstance().trackEvent("Dashboard_News_Detail");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_dashboard);
        screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
        // Falls back to the localized dashboard label when no banner title was passed in.
        screenTitle = screenTitle == null ? getString(R.string.dashboard) : screenTitle;

        // Sidebar layouts get a plain header; other layouts get a header with a home action.
        if (isSidebarLayout()) {
            setHeader(screenTitle, this);
        } else {
            setHeaderWithActions(screenTitle, getString(R.string.home), this);
        }
        setHeaderButtons(false, false, false);

        // Must be set before the add*Widget calls below, which tint their headers with it.
        accentColor = ThemeColors.getPrimaryTextColor(this);
        boolean launchDownloads = getIntent().getBooleanExtra(IntentExtras.refresh, false);
        LayoutInflater inflater = getLayoutInflater();
        widgetContainer = (LinearLayout) findViewById(R.id.dashboard_container_id);
        String userPassword = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
        boolean isAuthorized = !HttpUtil.isEmpty(userPassword);

        // With no dashboard node, every widget flag stays false.
        ConfigNode bookmarkItem = ContentLookup.dashboardModule.getNode();
        if (bookmarkItem != null) {
            String widgetVisibilityFlag = bookmarkItem.getString("coursesWidgetVisible");
            // The courses widget needs a flag that is present and not "false" in any case, plus at
            // least one visible badge type. Example: a flag of "true" with all four badge checks
            // false hides it, a missing flag hides it, and a value such as "yes" shows it.
            coursesVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"))
                    && ((CampusLifeBadges.areAnnouncementsVisible())
                    || (CampusLifeBadges.areAssignmentsVisible())
                    || (CampusLifeBadges.areDiscussionsVisible())
                    || (CampusLifeBadges.areGradesVisible())) ;

            widgetVisibilityFlag = ContentLookup.dashboardModule.getNode().getString("notificationsWidgetVisible");
            notificationsVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"));

            widgetVisibilityFlag = ContentLookup.dashboardModule.getNode().getString("newsWidgetVisible");
            newsVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"));

            widgetVisibilityFlag = ContentLookup.dashboardModule.getNode().getString("eventsWidgetVisible");
            eventsVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"));

            widgetVisibilityFlag = ContentLookup.dashboardModule.getNode().getString("videosWidgetVisible");
            videosVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"));

            widgetVisibilityFlag = ContentLookup.dashboardModule.getNode().getString("sportsWidgetVisible");
            sportsVisible = (widgetVisibilityFlag != null) && (!widgetVisibilityFlag.equalsIgnoreCase("false"));
        }

        // Thumbnails go into a cache named "thumbs" whose memory share is set to 0.25, and the
        // loader shows the news icon while loading, with fade-in turned off.
        ImageCache cache = new ImageCache(this, "thumbs");
        cache.setMemCacheSizePercent(this, 0.25f);
        imageLoader = new ImageLoader(this, 100, 80);
        imageLoader.setLoadingImage(R.drawable.icon_news_item);
        imageLoader.setImageFadeIn(false);
        imageLoader.addImageCache(this, cache);

        // The call order sets the widgets' order in the container: courses, then notifications,
        // then campus life.
        addCoursesWidget();
        addNotificationsWidget();
        addCampusLifeWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (notificationsAdapter != null) {
            notificationsAdapter.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Widget views are removed only when the activity is finishing, so a plain pause keeps
        // them.
        if (isFinishing()) {
            widgetContainer.removeAllViews();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes all widget views unconditionally before the superclass teardown.
        widgetContainer.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onDismiss (DialogInterface dialog) {
        finish();
    }
}
