/*
 * Builds the tablet dashboard from the dashboard module's configuration, with up to three panels:
 * a course shortcut grid, a notifications list and a tabbed pager of news, events, videos and
 * sports feeds. onCreate reads the per-widget visibility flags and sets the panel widths with
 * updateSectionWeights. It then runs setupCoursesWidget, setupNotificationsWidget and
 * setupCampusLifeWidget in that order, and each starts its own background load when a URL is
 * configured. Feed lists, section tags and grid items live in fields, several of them static and
 * shared by every instance. The callback methods return a feed list by label, hand images to the
 * loader and track running tasks by key, and onClick picks the target screen from the clicked
 * view's id and tag.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.loader.Constants;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.school.app.module.CoursesModule;
import com.school.app.module.EventsModule;
import com.school.app.module.NewsModule;
import com.school.app.module.SportsNewsModule;
import com.school.app.module.VideosModule;
import com.b.a.tracking.Tracker;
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
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAnnouncementsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesDiscussionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesGradesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesThreadedDiscussionsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.EventsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NotificationsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SportsNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideosNewsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.WebScreenNew;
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

public class TabletDashboardScreen extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener, ImageCallback, SearchProvider, TaskCallback
{
    /**
     * Tab labels of the campus-life sections that populateSections enabled, in the fixed order
     * news, events, videos, sports. The field is static, so every instance shares and overwrites
     * the same list.
     */
    public static List dashboardTags;
    /**
     * Parsed from the numeric option text of the campus-life header. It keeps its last value when
     * that text is blank or not a number.
     */
    public static int expandedTitleCount;
    /**
     * Shortcut tiles for the academic grid, kept in a TreeSet ordered by DashboardItemComparator,
     * so items the comparator treats as equal are stored only once. buildGridItems rebuilds it,
     * and the grid adapter is given this same set.
     */
    public static TreeSet gridItems;
    /**
     * Course feed URL read from the courses module config in setupCoursesWidget, then also copied
     * into DashboardScreen.feedUrl.
     */
    public static String currentUrl;
    /**
     * Set in onCreate from the boolean extra under IntentExtras.modulePrivate; false when the
     * extra is absent.
     */
    public static boolean isTablet;
    /**
     * Theme accent colour, stored in onCreate before the setup methods tint header text and arrow
     * icons with it.
     */
    private static int accentColor;
    /**
     * Footer row under the notifications list, holding the link to all notifications that
     * updateFooter shows or hides.
     */
    RelativeLayout footerView;
    private final int maxVisibleItems;
    private ViewPager dashboardPager;
    private DashboardPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;
    private ImageLoader imageLoader;
    private String screenTitle;
    private boolean showCourses;
    private boolean showNotifications;
    private boolean showNews;
    private boolean showEvents;
    private boolean showVideos;
    private boolean showSports;
    /**
     * Created only when the course URL is non-blank, so it may stay null; onResume checks for
     * that.
     */
    DashboardGridAdapter gridAdapter;
    /**
     * Holds 1 while notifications are loading and 0 otherwise; it is set only through setLoading.
     */
    private int loadingState;
    /**
     * Adapter behind the notifications list, created in setupNotificationsWidget.
     */
    DashboardCoursesAdapter notificationsAdapter;
    int defaultWindowDays;
    /**
     * Maps a task key to a weak reference to the running task, so this map alone does not keep a
     * finished task in memory. Hashtable rejects null keys and null values.
     */
    private Hashtable pendingTasks;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Visible feed configuration nodes for the news section, rebuilt by populateSections and
     * handed out by search; the three lists below work the same way for their sections.
     */
    private ArrayList newsItems;
    private ArrayList videosItems;
    private ArrayList sportsItems;
    private ArrayList eventsItems;
    /**
     * Days of feed history per section. Each defaults to 365 and is replaced by the config's
     * rssWindowDays attribute when that attribute is present.
     */
    int newsWindowDays;
    int videosWindowDays;
    int sportsWindowDays;
    /**
     * Guards loadNotifications so the course load task starts only once; setupNotificationsWidget
     * resets it to false.
     */
    boolean notificationsLoaded;
    /**
     * Maps each section's label string, such as the news string, to its display title, which is
     * the module entry's title when one is set. onClick passes this title as the banner title.
     */
    Map sectionTitles;

    static {
        // Static state is set once per process when the class loads, not once per activity, so
        // values left by an earlier dashboard instance persist until they are overwritten.
        TabletDashboardScreen.isTablet = false;
        TabletDashboardScreen.dashboardTags = new ArrayList();
        TabletDashboardScreen.expandedTitleCount = 0;
        TabletDashboardScreen.gridItems = new TreeSet(new DashboardItemComparator());
    }

    /**
     * Every widget flag starts false and stays false unless onCreate finds a dashboard config. The
     * window-day defaults apply until populateSections reads values from config.
     */
    public TabletDashboardScreen() {
        super();
        this.dashboardPager = null;
        this.showCourses = false;
        this.showNotifications = false;
        this.showNews = false;
        this.showEvents = false;
        this.showVideos = false;
        this.showSports = false;
        this.gridAdapter = null;
        this.loadingState = 0;
        this.notificationsAdapter = null;
        this.maxVisibleItems = 4;
        this.defaultWindowDays = 365;
        this.pendingTasks = new Hashtable();
        this.emptyText = null;
        this.progressBar = null;
        this.newsItems = new ArrayList();
        this.videosItems = new ArrayList();
        this.sportsItems = new ArrayList();
        this.eventsItems = new ArrayList();
        this.newsWindowDays = 365;
        this.videosWindowDays = 365;
        this.sportsWindowDays = 365;
        this.notificationsLoaded = false;
        this.sectionTitles = new HashMap();
    }

    // Fills the academic grid with one shortcut per enabled course feature, numbered in order.
    public static void buildGridItems(final Context context) {
        // Clearing first lets the grid be rebuilt on each setup without duplicate tiles. The
        // counter advances only for enabled features, so positions stay contiguous: with grades
        // disabled, assignments gets 1, discussions 2 and announcements 3.
        TabletDashboardScreen.gridItems.clear();
        int count = 0;
        if (CampusLifeBadges.isAssignmentsEnabled()) {
            // onClick matches this key string with contains to choose the target screen, so the
            // key and that check must stay in step.
            final DashboardItem gridItem = new DashboardItem(CoursesScreen.class, context.getString(R.string.assignments), R.drawable.img_academic_ico_assignments, ++count, true, "Dashboard Assignments", null, "", null, "Dashboard Assignments");
            gridItem.isDashboardItem = true;
            TabletDashboardScreen.gridItems.add(gridItem);
        }
        if (CampusLifeBadges.isGradesEnabled()) {
            final DashboardItem gridItem2 = new DashboardItem(CoursesScreen.class, context.getString(R.string.grades), R.drawable.img_academic_ico_grades, ++count, true, "Dashboard Grades", null, "", null, "Dashboard Grades");
            gridItem2.isDashboardItem = true;
            TabletDashboardScreen.gridItems.add(gridItem2);
        }
        if (CampusLifeBadges.isDiscussionsEnabled()) {
            final DashboardItem gridItem3 = new DashboardItem(CoursesScreen.class, context.getString(R.string.discussions), R.drawable.img_academic_ico_discussions, ++count, true, "Dashboard Discussions", null, "", null, "Dashboard Discussions");
            gridItem3.isDashboardItem = true;
            TabletDashboardScreen.gridItems.add(gridItem3);
        }
        if (CampusLifeBadges.areAnnouncementsVisible()) {
            final DashboardItem gridItem4 = new DashboardItem(CoursesScreen.class, context.getString(R.string.announcements), R.drawable.img_academic_ico_announcements, ++count, true, "Dashboard Announcements", null, "", null, "Dashboard Announcements");
            gridItem4.isDashboardItem = true;
            TabletDashboardScreen.gridItems.add(gridItem4);
        }
    }

    // The footer link to all notifications is only shown when there are more than six.
    void updateFooter(final View v, final int totalCount) {
        // Does nothing until setupNotificationsWidget has inflated the footer. The v argument is
        // not read.
        if (this.footerView != null) {
            if (totalCount != 0 && totalCount > 6) {
                final TextView textView = (TextView)this.footerView.findViewById(R.id.dashboard_link_text_id);
                // For a total of 9 the link reads as the footer label followed by " (9)", and the
                // theme link colour is spanned over its whole length.
                final String format = this.getString(R.string.dashboard_campuslife_footer_label) + " (" + totalCount + ")";
                final SpannableString charSequence = SpannableString.valueOf(format);
                charSequence.setSpan(new ForegroundColorSpan(ThemeColors.getLinkColor(this)), 0, format.length(), 17);
                textView.setText(charSequence);
                this.enableLinkMovement(textView);
                textView.setOnLongClickListener(new DashboardLongClickListener(this));
                // Tagging the link with the notifications label makes onClick route it to
                // NotificationsScreen.
                textView.setTag(this.getString(R.string.notifications));
                textView.setOnClickListener((View.OnClickListener)this);
                this.footerView.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
            }
            else {
                // Totals of six or fewer, including zero, hide the whole link container rather
                // than just the text.
                this.footerView.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs LinkMovementMethod only when the view does not already use one and its links are
     * clickable, so repeated footer updates do not replace the method each time.
     */
    private void enableLinkMovement(final TextView textView) {
        final MovementMethod movementMethod = textView.getMovementMethod();
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns true unless the config's "private" attribute equals "false" in any case. A missing
     * attribute and "true" both give true. The result is passed to the notifications load task.
     */
    private boolean isPublicWidget(final ConfigNode configNode) {
        final String attribute = configNode.getAttribute("private");
        return attribute == null || !attribute.equalsIgnoreCase("false");
    }

    /**
     * A widget is enabled when ContentLookup reports its module by name and root view controller
     * name and, if a module entry exists under the tracking key s3, that entry is visible. A
     * missing entry counts as visible.
     */
    private boolean isWidgetEnabled(final String s, final String s2, final String s3) {
        final ModuleEntry key = AppState.moduleEntries.get(s3);
        final boolean visible = (key != null) ? key.isVisible() : true;
        return ContentLookup.hasModule(s, s2) && visible;
    }

    /**
     * Starts the notifications load on TaskBase's thread pool only when the notifications module
     * has a config with a non-blank url; otherwise nothing loads. The flag b is passed unchanged
     * to the task.
     */
    private void loadWidgetUrl(final boolean b) {
        if (ContentLookup.notificationsModule != null && ContentLookup.notificationsModule.getConfig() != null) {
            final String attribute = ContentLookup.notificationsModule.getConfig().getAttribute("url");
            if (!HttpUtil.isBlank(attribute)) {
                new AlertsLoadTask(this, attribute, this.isPublicWidget(ContentLookup.notificationsModule.getConfig()), b).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void)null);
            }
        }
    }

    /**
     * Maps true to 1 and false to 0. It then either shows the progress bar with the loading text,
     * or hides it and shows the no-notifications text. emptyText must already be assigned, which
     * setupNotificationsWidget does, so this must not run before that method.
     */
    final void setLoading(final boolean b) {
        this.loadingState = (b ? 1 : 0);
        if (this.loadingState < 0) {
            this.loadingState = 0;
        }
        if (this.loadingState == 1) {
            ((ProgressBar)this.findViewById(R.id.empty_progress_id)).setVisibility(View.VISIBLE);
            this.emptyText.setText(R.string.loading);
        }
        else if (this.loadingState == 0) {
            ((ProgressBar)this.findViewById(R.id.empty_progress_id)).setVisibility(View.GONE);
            this.emptyText.setText(R.string.no_notifications_text);
        }
    }

    /**
     * Both params use zero width and MATCH_PARENT height. Weight 0 collapses a panel to nothing,
     * and weight 1 makes it share the free width equally with the other weighted panel. For
     * example, notifications on with no usable campus-life section gives notifications weight 1
     * and campus life weight 0.
     */
    private void updateSectionWeights() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 0.0f);
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1, 1.0f);
        // The course grid is shown or hidden by visibility alone; its layout params are not
        // changed here.
        if (!this.showCourses) {
            this.findViewById(R.id.grid_parent_container_id).setVisibility(View.GONE);
        }
        else {
            this.findViewById(R.id.grid_parent_container_id).setVisibility(View.VISIBLE);
        }
        if (this.showNotifications && DashboardScreen.hasFeedUrl()) {
            this.findViewById(R.id.dashboard_notifications_container_id).setLayoutParams(layoutParams2);
        }
        else {
            this.findViewById(R.id.dashboard_notifications_container_id).setLayoutParams(layoutParams);
        }
        // The campus-life panel collapses only when every section is either switched off in the
        // dashboard config or not enabled as a module; one usable section gives it weight 1.
        // setupCampusLifeWidget uses the same test to hide the pager, so the two must change
        // together.
        if ((!this.showNews || !this.isWidgetEnabled(NewsModule.moduleName, NewsModule.rootVcName, Tracker.TRACK_NEWS)) && (!this.showEvents || !this.isWidgetEnabled(EventsModule.moduleName, EventsModule.rootVcName, Tracker.TRACK_EVENTS)) && (!this.showVideos || !this.isWidgetEnabled(VideosModule.moduleName, VideosModule.rootVcName, Tracker.TRACK_VIDEOS)) && (!this.showSports || !this.isWidgetEnabled(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, Tracker.TRACK_SPORTS))) {
            this.findViewById(R.id.dashboard_campuslife_container_id).setLayoutParams(layoutParams);
        }
        else {
            this.findViewById(R.id.dashboard_campuslife_container_id).setLayoutParams(layoutParams2);
        }
    }

    private void setupCoursesWidget() {
        // Nothing in the course grid is set up or loaded unless a non-blank password is stored in
        // the preference store.
        if (HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword))) {
            return;
        }
        if (!ContentLookup.hasModule(CoursesModule.moduleName, CoursesModule.rootVcName) || !ModuleEntry.isVisibleByKeyOrName("CoursesModule")) {
            return;
        }
        final TileViewHolder tileViewHolder = new TileViewHolder();
        final String string = this.getString(R.string.dashboard_academic_label);
        DashboardScreen.resolveCategory(CoursesModule.moduleName, CoursesModule.rootVcName, string);
        tileViewHolder.primaryView = this.findViewById(R.id.grid_parent_container_id);
        // buildGridItems runs before the adapter is created so the adapter receives an already
        // filled set.
        buildGridItems(this);
        final ExpandableHeightGridView expandableHeightGridView = (ExpandableHeightGridView)tileViewHolder.primaryView.findViewById(R.id.dashboard_grid_id);
        final boolean widgetEnabled = this.isWidgetEnabled(CoursesModule.moduleName, CoursesModule.rootVcName, Tracker.TRACK_COURSES);
        final ConfigNode gradeNode = ContentLookup.coursesModule.getConfig();
        // The grid view is hidden when the widget flag is off, the courses config is missing or
        // the module is disabled. A blank url leaves it visible, but with no adapter and no load.
        if (!this.showCourses || gradeNode == null || !widgetEnabled) {
            expandableHeightGridView.setVisibility(View.GONE);
        }
        else {
            TabletDashboardScreen.currentUrl = gradeNode.getAttribute("url");
            if (!HttpUtil.isBlank(TabletDashboardScreen.currentUrl)) {
                DashboardScreen.feedUrl = TabletDashboardScreen.currentUrl;
                expandableHeightGridView.setExpanded(true);
                this.gridAdapter = new DashboardGridAdapter(this, TabletDashboardScreen.gridItems);
                expandableHeightGridView.setAdapter(this.gridAdapter);
                this.gridAdapter.notifyDataSetChanged();
                // The dashboard load for the course URL is queued on TaskBase's thread pool
                // executor, after the adapter is attached to the grid.
                new DashboardLoadTask(this, this, TabletDashboardScreen.currentUrl, true, false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void)null);
            }
        }
    }

    private void setupNotificationsWidget() {
        // The title header is tagged with its holder under list_parent_container_id and with the
        // plain label as its default tag. Both the header and its arrow start hidden.
        final TileViewHolder tileViewHolder = new TileViewHolder();
        final String string = this.getString(R.string.dashboard_notifications_label);
        tileViewHolder.primaryView = this.findViewById(R.id.dashboard_notifications_container_id);
        tileViewHolder.secondaryView = tileViewHolder.primaryView.findViewById(R.id.list_expander_title_id);
        tileViewHolder.secondaryView.setOnClickListener((View.OnClickListener)this);
        final TextView textView = (TextView)tileViewHolder.secondaryView.findViewById(R.id.list_expander_title_text_id);
        textView.setTextColor(TabletDashboardScreen.accentColor);
        textView.setText((CharSequence)string);
        final ImageView imageView = (ImageView)tileViewHolder.secondaryView.findViewById(R.id.widget_arrow_indicator);
        imageView.setImageResource(R.drawable.img_btn_collapse);
        imageView.getDrawable().setColorFilter(TabletDashboardScreen.accentColor, PorterDuff.Mode.MULTIPLY);
        imageView.setVisibility(View.GONE);
        tileViewHolder.secondaryView.setTag(R.id.list_parent_container_id, tileViewHolder);
        tileViewHolder.secondaryView.setTag(string);
        tileViewHolder.secondaryView.setVisibility(View.GONE);
        final ListView listView = (ListView)tileViewHolder.primaryView.findViewById(android.R.id.list);
        // Inflating with the ListView as parent but attachToRoot false gives the footer list
        // layout params without attaching it. Calling updateFooter with 0 hides its link until a
        // real count arrives.
        this.footerView = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.widget_dashboard_footer, listView, false);
        this.updateFooter(this.footerView, 0);
        // The footer is added before setAdapter, the order older ListView versions require for
        // footer views.
        listView.addFooterView((View)this.footerView);
        this.notificationsAdapter = new DashboardCoursesAdapter(this);
        listView.setAdapter(this.notificationsAdapter);
        // The list starts hidden. Once an empty view is set below, ListView switches between the
        // list and that view according to whether the adapter has rows.
        listView.setVisibility(View.GONE);
        this.emptyText = (TextView)this.findViewById(R.id.empty_view_id);
        // When notifications are on and a feed URL exists, the shared notifications list is
        // cleared and the load guard reset before the alerts task starts, so entries from an
        // earlier screen are not shown. Otherwise only the empty text is hidden.
        if (this.showNotifications && DashboardScreen.hasFeedUrl()) {
            AppState.notifications.clear();
            this.notificationsLoaded = false;
            tileViewHolder.secondaryView.setVisibility(View.VISIBLE);
            listView.setEmptyView(this.findViewById(R.id.empty_view_lyt_id));
            this.loadWidgetUrl(true);
        }
        else {
            this.emptyText.setVisibility(View.GONE);
        }
    }

    private void setupCampusLifeWidget() {
        final TileViewHolder tileViewHolder = new TileViewHolder();
        final String string = this.getString(R.string.dashboard_campuslife_label);
        // The header title comes from the first section switched on, in the order news, events,
        // videos, sports. Only the config flags are checked here; module availability is tested
        // later for the pager.
        String string2 = string;
        if (this.showNews) {
            string2 = DashboardScreen.resolveCategory(NewsModule.moduleName, NewsModule.rootVcName, string);
        }
        else if (this.showEvents) {
            string2 = DashboardScreen.resolveCategory(EventsModule.moduleName, EventsModule.rootVcName, string);
        }
        else if (this.showVideos) {
            string2 = DashboardScreen.resolveCategory(VideosModule.moduleName, VideosModule.rootVcName, string);
        }
        else if (this.showSports) {
            string2 = DashboardScreen.resolveCategory(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, string);
        }
        tileViewHolder.primaryView = this.findViewById(R.id.dashboard_campuslife_container_id);
        tileViewHolder.secondaryView = tileViewHolder.primaryView.findViewById(R.id.sliding_expander_title_id);
        tileViewHolder.secondaryView.setOnClickListener((View.OnClickListener)this);
        final TextView textView = (TextView)tileViewHolder.secondaryView.findViewById(R.id.sliding_expander_title_text_id);
        textView.setTextColor(TabletDashboardScreen.accentColor);
        textView.setText((CharSequence)string2);
        final ImageView imageView = (ImageView)tileViewHolder.secondaryView.findViewById(R.id.widget_arrow_indicator);
        imageView.setImageResource(R.drawable.img_btn_collapse);
        imageView.getDrawable().setColorFilter(TabletDashboardScreen.accentColor, PorterDuff.Mode.MULTIPLY);
        imageView.setVisibility(View.GONE);
        final TextView textView2 = (TextView)tileViewHolder.secondaryView.findViewById(R.id.sliding_expander_option_text_id);
        if (textView2 != null) {
            // The option text is parsed into expandedTitleCount. Text that is not a number logs a
            // stack trace and keeps the previous count.
            final String s = (String)textView2.getText();
            if (!HttpUtil.isBlank(s)) {
                try {
                    TabletDashboardScreen.expandedTitleCount = Integer.parseInt(s);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        tileViewHolder.secondaryView.setTag(R.id.sliding_parent_container_id, tileViewHolder);
        tileViewHolder.secondaryView.setTag(string);
        tileViewHolder.secondaryView.setVisibility(View.GONE);
        // This is the same four-section test as in updateSectionWeights. With no usable section,
        // the pager is hidden and the header stays hidden.
        if ((!this.showNews || !this.isWidgetEnabled(NewsModule.moduleName, NewsModule.rootVcName, Tracker.TRACK_NEWS)) && (!this.showEvents || !this.isWidgetEnabled(EventsModule.moduleName, EventsModule.rootVcName, Tracker.TRACK_EVENTS)) && (!this.showVideos || !this.isWidgetEnabled(VideosModule.moduleName, VideosModule.rootVcName, Tracker.TRACK_VIDEOS)) && (!this.showSports || !this.isWidgetEnabled(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, Tracker.TRACK_SPORTS))) {
            (this.dashboardPager = (ViewPager)this.findViewById(R.id.dashboard_pager)).setVisibility(View.GONE);
        }
        else {
            // populateSections fills the tags, titles and feed lists before the pager adapter is
            // built and attached.
            this.populateSections();
            this.pagerAdapter = new DashboardPagerAdapter(this, this.getSupportFragmentManager());
            (this.dashboardPager = (ViewPager)this.findViewById(R.id.dashboard_pager)).setVisibility(View.VISIBLE);
            // Keeps up to four pages on each side of the current one alive, so with at most four
            // sections every page stays loaded while the user switches tabs.
            this.dashboardPager.setOffscreenPageLimit(4);
            this.dashboardPager.setAdapter(this.pagerAdapter);
            // One tab text colour is used for both the tab labels and the colorizer.
            final int z = ThemeColors.getTabTextColor(this);
            (this.slidingTabs = (SlidingTabLayout)this.findViewById(R.id.dashboard_sliding_tabs)).setTextColor(z);
            this.slidingTabs.setDistributeEvenly(true);
            this.slidingTabs.setBackgroundDrawable(BackgroundLayout.getCornerBackground(this));
            this.slidingTabs.setCustomTabColorizer(new ConstantSpanProvider(this, z));
            // The tabs are bound to the pager only after the pager has its adapter, so one tab can
            // be built for each page.
            this.slidingTabs.setViewPager(this.dashboardPager);
            this.slidingTabs.setVisibility(View.VISIBLE);
            tileViewHolder.secondaryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes a null password preference, then, in the sidebar layout, asks the sidebar activity to
     * track the route named by this intent's "track" extra. Any exception is logged and swallowed,
     * so the caller carries on.
     */
    private void openNotificationsRoute() {
        try {
            AppState.setPreference(this, IntentExtras.authPassword, (String)null);
            if (this.isSidebarLayout() && AppState.sideBarActivity != null) {
                AppState.sideBarActivity.trackRoute(this.getIntent().getStringExtra("track"));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches the label case-insensitively against the four section strings and returns the live
     * list that populateSections filled. Any other label, including notifications, returns null,
     * and a null label throws.
     */
    @Override
    public ArrayList search(final String s) {
        if (s.equalsIgnoreCase(this.getString(R.string.news))) {
            return this.newsItems;
        }
        if (s.equalsIgnoreCase(this.getString(R.string.sports))) {
            return this.sportsItems;
        }
        if (s.equalsIgnoreCase(this.getString(R.string.videos))) {
            return this.videosItems;
        }
        if (s.equalsIgnoreCase(this.getString(R.string.events))) {
            return this.eventsItems;
        }
        return null;
    }

    /**
     * The loader is created in onCreate, so this works only after that has run.
     */
    @Override
    public void loadImage(final String s, final ImageView imageView) {
        this.imageLoader.loadImage(s, imageView);
    }

    /**
     * A second task under the same key replaces the first entry.
     */
    @Override
    public void onTaskStarted(final String s, final TaskBase task) {
        this.pendingTasks.put(s, new WeakReference(task));
    }

    /**
     * Returns null when no task was registered under the key. A returned reference may already be
     * cleared once its task has been collected.
     */
    @Override
    public WeakReference getTaskReference(final String s) {
        return (WeakReference)this.pendingTasks.get(s);
    }

    /**
     * The flag is set right after the task starts, so repeated calls start only one load until
     * setupNotificationsWidget clears it again.
     */
    protected void loadNotifications() {
        if (!this.notificationsLoaded) {
            new CourseLoadTask(this, this, null, false, false).execute();
            this.notificationsLoaded = true;
        }
    }

    /**
     * Delegates to openNotificationsRoute, which clears the stored password and tracks the route.
     */
    @Override
    public void syncIfNeeded() {
        this.openNotificationsRoute();
    }

    /**
     * Each section runs only when both its config flag and its module are enabled, and it adds its
     * tag in the fixed order news, events, videos, sports. Tags and titles are cleared first so a
     * disabled section leaves no tab behind. Each feed list is cleared only inside its own block,
     * so a disabled section's list keeps its earlier entries.
     */
    public void populateSections() {
        TabletDashboardScreen.dashboardTags.clear();
        this.sectionTitles.clear();
        if (this.showNews && this.isWidgetEnabled(NewsModule.moduleName, NewsModule.rootVcName, Tracker.TRACK_NEWS)) {
            this.newsItems.clear();
            // Private feeds are listed only when a non-blank password is stored.
            final boolean b = !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword));
            final ConfigNode sectionsNode = ContentLookup.newsModule.getConfig();
            sectionsNode.getAttribute("sortType");
            // A missing rssWindowDays keeps the current value, while a non-numeric one makes
            // Integer.parseInt throw NumberFormatException out of this method.
            final String attribute2 = sectionsNode.getAttribute("rssWindowDays");
            if (attribute2 != null) {
                this.newsWindowDays = Integer.parseInt(attribute2);
            }
            ConfigNode[] array;
            // A config without Items children gives an empty array, so the loop adds nothing but
            // the news tab is still added.
            if ((array = sectionsNode.getChildren("Items")) == null) {
                array = new ConfigNode[0];
            }
            if (array.length > 4) {}
            final ModuleEntry key = AppState.moduleEntries.get(Tracker.TRACK_NEWS);
            // An item is kept only when its visible attribute is exactly "true" (case-sensitive)
            // and the module entry, if any, has its title enabled as a feed.
            for (int length = array.length, i = 0; i < length; ++i) {
                final ConfigNode configNode = array[i];
                // Private feeds are only listed for signed-in users.
                if ("true".equals(configNode.getAttribute("visible")) && (key == null || key.isFeedEnabled(configNode.getAttribute("title"))) && (!"true".equals(configNode.getAttribute("private")) || b)) {
                    this.newsItems.add(configNode);
                }
            }
            // The module entry's title wins. Without an entry or a title, the localised news
            // string serves as both the key and the display title.
            String s = (key != null) ? key.getTitle() : null;
            if (s == null) {
                s = this.getString(R.string.news);
            }
            this.sectionTitles.put(this.getString(R.string.news), s);
            TabletDashboardScreen.dashboardTags.add(this.getString(R.string.news));
        }
        if (this.showEvents && this.isWidgetEnabled(EventsModule.moduleName, EventsModule.rootVcName, Tracker.TRACK_EVENTS)) {
            this.eventsItems.clear();
            final boolean b2 = !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword));
            final ConfigNode courseNode = ContentLookup.eventsModule.getConfig();
            courseNode.getAttribute("sortType");
            final String attribute4 = courseNode.getAttribute("eventsWindowDays");
            if (attribute4 != null) {
                // Events window settings are written to static fields in Constants, so they affect
                // every reader of those values, not just this screen.
                Constants.eventsWindowDays = Integer.parseInt(attribute4);
            }
            final String attribute5 = courseNode.getAttribute("eventsWindowSize");
            if (attribute5 != null) {
                Constants.eventsWindowSize = Integer.parseInt(attribute5);
            }
            ConfigNode[] array2;
            if ((array2 = courseNode.getChildren("Items")) == null) {
                array2 = new ConfigNode[0];
            }
            if (array2.length > 4) {}
            final ModuleEntry key2 = AppState.moduleEntries.get(Tracker.TRACK_EVENTS);
            for (int length2 = array2.length, j = 0; j < length2; ++j) {
                final ConfigNode configNode2 = array2[j];
                if ("true".equals(configNode2.getAttribute("visible")) && (key2 == null || key2.isFeedEnabled(configNode2.getAttribute("title"))) && (!"true".equals(configNode2.getAttribute("private")) || b2)) {
                    final String attribute6 = configNode2.getAttribute("title");
                    // Makes sure each listed category has a list in eventsByCategory without
                    // replacing one that already holds events.
                    if ((ArrayList)AppState.eventsByCategory.get(attribute6) == null) {
                        final ArrayList value3 = new ArrayList();
                        AppState.eventsByCategory.put(attribute6, value3);
                    }
                    this.eventsItems.add(configNode2);
                }
            }
            String s2 = (key2 != null) ? key2.getTitle() : null;
            if (s2 == null) {
                s2 = this.getString(R.string.events);
            }
            this.sectionTitles.put(this.getString(R.string.events), s2);
            TabletDashboardScreen.dashboardTags.add(this.getString(R.string.events));
        }
        if (this.showVideos && this.isWidgetEnabled(VideosModule.moduleName, VideosModule.rootVcName, Tracker.TRACK_VIDEOS)) {
            this.videosItems.clear();
            final boolean b3 = !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword));
            final ConfigNode searchNode = ContentLookup.videosModule.getConfig();
            searchNode.getAttribute("sortType");
            final String attribute8 = searchNode.getAttribute("rssWindowDays");
            if (attribute8 != null) {
                this.videosWindowDays = Integer.parseInt(attribute8);
            }
            ConfigNode[] array3;
            if ((array3 = searchNode.getChildren("Items")) == null) {
                array3 = new ConfigNode[0];
            }
            if (array3.length > 4) {}
            final ModuleEntry key3 = AppState.moduleEntries.get(Tracker.TRACK_VIDEOS);
            for (int length3 = array3.length, k = 0; k < length3; ++k) {
                final ConfigNode configNode3 = array3[k];
                if ("true".equals(configNode3.getAttribute("visible")) && (key3 == null || key3.isFeedEnabled(configNode3.getAttribute("title"))) && (!"true".equals(configNode3.getAttribute("private")) || b3)) {
                    final String attribute9 = configNode3.getAttribute("title");
                    // An empty FeedEntry array marks each video category as present without
                    // discarding entries already stored for it.
                    if ((FeedEntry[])AppState.videosByCategory.get(attribute9) == null) {
                        final FeedEntry[] value6 = new FeedEntry[0];
                        AppState.videosByCategory.put(attribute9, value6);
                    }
                    this.videosItems.add(configNode3);
                }
            }
            String s3 = (key3 != null) ? key3.getTitle() : null;
            if (s3 == null) {
                s3 = this.getString(R.string.videos);
            }
            this.sectionTitles.put(this.getString(R.string.videos), s3);
            TabletDashboardScreen.dashboardTags.add(this.getString(R.string.videos));
        }
        if (this.showSports && this.isWidgetEnabled(SportsNewsModule.moduleName, SportsNewsModule.rootVcName, Tracker.TRACK_SPORTS)) {
            this.sportsItems.clear();
            final boolean b4 = !HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword));
            final ConfigNode pollNode = ContentLookup.sportsNewsModule.getConfig();
            pollNode.getAttribute("sortType");
            final String attribute11 = pollNode.getAttribute("rssWindowDays");
            if (attribute11 != null) {
                this.sportsWindowDays = Integer.parseInt(attribute11);
            }
            ConfigNode[] array4;
            if ((array4 = pollNode.getChildren("Items")) == null) {
                array4 = new ConfigNode[0];
            }
            if (array4.length > 4) {}
            final ModuleEntry key4 = AppState.moduleEntries.get(Tracker.TRACK_SPORTS);
            for (int length4 = array4.length, l = 0; l < length4; ++l) {
                final ConfigNode configNode4 = array4[l];
                // Sports items pass the same visible, feed-enabled and private checks as news.
                if ("true".equals(configNode4.getAttribute("visible")) && (key4 == null || key4.isFeedEnabled(configNode4.getAttribute("title"))) && (!"true".equals(configNode4.getAttribute("private")) || b4)) {
                    this.sportsItems.add(configNode4);
                }
            }
            String s4 = (key4 != null) ? key4.getTitle() : null;
            if (s4 == null) {
                s4 = this.getString(R.string.sports);
            }
            this.sectionTitles.put(this.getString(R.string.sports), s4);
            // When enabled, sports is always the last tag in dashboardTags.
            TabletDashboardScreen.dashboardTags.add(this.getString(R.string.sports));
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with finish instead of the default back handling.
        super.finish();
    }

    @Override
    public void onClick(final View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id: {
                this.finish();
                break;
            }
            case R.id.grid_item_container_id: {
                // The match uses contains on the key set in buildGridItems. Any key that matches
                // neither assignments, grades nor discussions falls through to the announcements
                // screen.
                final DashboardItem staticGridItem = (DashboardItem)view.getTag();
                if (staticGridItem.key.contains("Dashboard Assignments")) {
                    final Intent intent2 = new Intent((Context)this, (Class)CoursesAssignmentsScreen.class);
                    // When an active term exists, it is sent under both the course-section-term
                    // extra and the class-term extra. With none, the target screen opens without a
                    // term.
                    final String activeTermKey = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isBlank(activeTermKey)) {
                        intent2.putExtra(IntentExtras.courseSectionTerm, activeTermKey);
                        intent2.putExtra(IntentExtras.classTermNo, activeTermKey);
                    }
                    intent2.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target
                    // screen and removes the screens above it, rather than stacking a second copy.
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(intent2);
                    Tracker.getInstance().track("Dashboard_Assignments");
                    break;
                }
                if (staticGridItem.key.contains("Dashboard Grades")) {
                    final Intent intent3 = new Intent((Context)this, (Class)CoursesGradesScreen.class);
                    final String activeTermKey2 = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isBlank(activeTermKey2)) {
                        intent3.putExtra(IntentExtras.courseSectionTerm, activeTermKey2);
                        intent3.putExtra(IntentExtras.classTermNo, activeTermKey2);
                    }
                    intent3.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(intent3);
                    Tracker.getInstance().track("Dashboard_Grades");
                    break;
                }
                if (staticGridItem.key.contains("Dashboard Discussions")) {
                    Intent intent4;
                    // AppState.discussionsV2 chooses between the threaded and the plain
                    // discussions screen.
                    if (AppState.discussionsV2) {
                        intent4 = new Intent((Context)this, (Class)CoursesThreadedDiscussionsScreen.class);
                    }
                    else {
                        intent4 = new Intent((Context)this, (Class)CoursesDiscussionsScreen.class);
                    }
                    final String activeTermKey3 = CampusLifeBadges.findActiveTermKey();
                    if (!HttpUtil.isBlank(activeTermKey3)) {
                        intent4.putExtra(IntentExtras.courseSectionTerm, activeTermKey3);
                        intent4.putExtra(IntentExtras.classTermNo, activeTermKey3);
                    }
                    intent4.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                    intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.startActivity(intent4);
                    Tracker.getInstance().track("Dashboard_Discussions");
                    break;
                }
                final Intent intent5 = new Intent((Context)this, (Class)CoursesAnnouncementsScreen.class);
                final String activeTermKey4 = CampusLifeBadges.findActiveTermKey();
                if (!HttpUtil.isBlank(activeTermKey4)) {
                    intent5.putExtra(IntentExtras.courseSectionTerm, activeTermKey4);
                    intent5.putExtra(IntentExtras.classTermNo, activeTermKey4);
                }
                intent5.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent5);
                Tracker.getInstance().track("Dashboard_Announcements");
                break;
            }
            case R.id.list_item_fragment_id: {
                // The row index and item come from tags on the parent of the clicked view, not on
                // the view itself. The index is stored in shared AppState before
                // NotificationDetailScreen starts.
                AppState.selectedNotificationIndex = (Integer)((View)view.getParent()).getTag(R.id.INDEX);
                final NotificationItem selectedItem = (NotificationItem)((View)view.getParent()).getTag();
                if (selectedItem != null && !HttpUtil.isBlank(selectedItem.getUniqueId())) {
                    // Course context is set only for items with a unique id; for other items it is
                    // not cleared here.
                    AppState.hasCourseContext = true;
                }
                final Intent intent6 = new Intent((Context)this, (Class)NotificationDetailScreen.class);
                intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                super.startActivity(intent6);
                Tracker.getInstance().track("Dashboard_Notification_Detail");
                break;
            }
            case R.id.dashboard_link_text_id: {
                // The tag is the section label set on the link; a blank tag does nothing.
                final String s = (String)view.getTag();
                if (!HttpUtil.isBlank(s)) {
                    if (s.equalsIgnoreCase(this.getString(R.string.news))) {
                        intent = new Intent((Context)this, (Class)NewsScreen.class);
                        if (this.sectionTitles != null && this.sectionTitles.get(this.getString(R.string.news)) != null) {
                            intent.putExtra(IntentExtras.bannerTitle, (String)this.sectionTitles.get(this.getString(R.string.news)));
                        }
                        intent.putExtra("track", Tracker.TRACK_NEWS);
                        Tracker.getInstance().track("Dashboard_News");
                    }
                    else if (s.equalsIgnoreCase(this.getString(R.string.sports))) {
                        intent = new Intent((Context)this, (Class)SportsNewsScreen.class);
                        if (this.sectionTitles != null && this.sectionTitles.get(this.getString(R.string.sports)) != null) {
                            intent.putExtra(IntentExtras.bannerTitle, (String)this.sectionTitles.get(this.getString(R.string.sports)));
                        }
                        intent.putExtra("track", Tracker.TRACK_SPORTS);
                        Tracker.getInstance().track("Dashboard_Sports");
                    }
                    else if (s.equalsIgnoreCase(this.getString(R.string.videos))) {
                        intent = new Intent((Context)this, (Class)VideosNewsScreen.class);
                        if (this.sectionTitles != null && this.sectionTitles.get(this.getString(R.string.videos)) != null) {
                            intent.putExtra(IntentExtras.bannerTitle, (String)this.sectionTitles.get(this.getString(R.string.videos)));
                        }
                        intent.putExtra("track", Tracker.TRACK_VIDEOS);
                        Tracker.getInstance().track("Dashboard_Videos");
                    }
                    else if (s.equalsIgnoreCase(this.getString(R.string.events))) {
                        intent = new Intent((Context)this, (Class)EventsScreen.class);
                        if (this.sectionTitles != null && this.sectionTitles.get(this.getString(R.string.events)) != null) {
                            intent.putExtra(IntentExtras.bannerTitle, (String)this.sectionTitles.get(this.getString(R.string.events)));
                        }
                        intent.putExtra("track", Tracker.TRACK_EVENTS);
                        Tracker.getInstance().track("Dashboard_Events");
                    }
                    else if (s.equalsIgnoreCase(this.getString(R.string.notifications))) {
                        // The notifications link opens the full list screen without a banner
                        // title.
                        intent = new Intent((Context)this, (Class)NotificationsScreen.class);
                        intent.putExtra("track", Tracker.TRACK_NOTIFICATIONS);
                        Tracker.getInstance().track("Dashboard_Notifications");
                    }
                    // In the sidebar layout, the intent is given to the sidebar activity with
                    // routeViaSideBar set instead of being started here.
                    if (this.isSidebarLayout() && AppState.sideBarActivity != null) {
                        intent.putExtra("routeViaSideBar", true);
                        AppState.sideBarActivity.routeIntent(intent);
                        break;
                    }
                    this.startActivity(intent);
                    break;
                }
                break;
            }
            case R.id.list_item_2_id: {
                // The tapped entry is stored in AppState before the link check, so it stays stored
                // even when the link is blank and nothing opens.
                AppState.selectedNewsItem = (FeedEntry)view.getTag();
                final String link = AppState.selectedNewsItem.getLink();
                if (!HttpUtil.isBlank(link)) {
                    final Intent intent7 = new Intent((Context)this, (Class)WebScreenNew.class);
                    intent7.putExtra(IntentExtras.webUrl, link);
                    intent7.putExtra(IntentExtras.bannerTitle, this.getString(R.string.detail));
                    intent7.putExtra(IntentExtras.shareTitle, AppState.selectedNewsItem.getTitle());
                    // With CLEAR_TOP alone, a standard-mode web screen already in the task is
                    // finished and recreated, along with clearing the screens above it.
                    intent7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(intent7);
                    Tracker.getInstance().track("Dashboard_News_Detail");
                    break;
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        final boolean b = true;
        super.onCreate(bundle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.screen_dashboard);
        // A missing banner title falls back to the dashboard string.
        this.screenTitle = this.getIntent().getStringExtra(IntentExtras.bannerTitle);
        if (this.screenTitle == null) {
            this.screenTitle = this.getString(R.string.dashboard);
        }
        // Sidebar layouts get a plain header and other layouts a header with a home action. Both
        // send header clicks to onClick.
        if (this.isSidebarLayout()) {
            this.setHeader(this.screenTitle, (View.OnClickListener)this);
        }
        else {
            this.setHeaderWithActions(this.screenTitle, this.getString(R.string.home), (View.OnClickListener)this);
        }
        this.setHeaderButtons(false, false, false);
        TabletDashboardScreen.isTablet = this.getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);
        TabletDashboardScreen.accentColor = ThemeColors.getAccentColor(this);
        this.getIntent().getBooleanExtra(IntentExtras.refresh, false);
        // Each widget flag is true only when its attribute is present and not "false" in any case,
        // so a missing attribute hides that widget. The courses flag also needs at least one
        // course feature enabled, so "true" with all four features off still hides the grid.
        // Without a dashboard config every flag stays false.
        if (ContentLookup.dashboardModule.getConfig() != null) {
            final String attribute = ContentLookup.dashboardModule.getConfig().getAttribute("coursesWidgetVisible");
            this.showCourses = (attribute != null && !attribute.equalsIgnoreCase("false") && (CampusLifeBadges.areAnnouncementsVisible() || CampusLifeBadges.isAssignmentsEnabled() || CampusLifeBadges.isDiscussionsEnabled() || CampusLifeBadges.isGradesEnabled()));
            final String attribute2 = ContentLookup.dashboardModule.getConfig().getAttribute("notificationsWidgetVisible");
            this.showNotifications = (attribute2 != null && !attribute2.equalsIgnoreCase("false"));
            final String attribute3 = ContentLookup.dashboardModule.getConfig().getAttribute("newsWidgetVisible");
            this.showNews = (attribute3 != null && !attribute3.equalsIgnoreCase("false"));
            final String attribute4 = ContentLookup.dashboardModule.getConfig().getAttribute("eventsWidgetVisible");
            this.showEvents = (attribute4 != null && !attribute4.equalsIgnoreCase("false"));
            final String attribute5 = ContentLookup.dashboardModule.getConfig().getAttribute("videosWidgetVisible");
            this.showVideos = (attribute5 != null && !attribute5.equalsIgnoreCase("false"));
            final String attribute6 = ContentLookup.dashboardModule.getConfig().getAttribute("sportsWidgetVisible");
            this.showSports = (attribute6 != null && !attribute6.equalsIgnoreCase("false") && b);
        }
        // Thumbnails go through a cache named "thumbs" attached to the loader. The loader shows
        // the news icon as a placeholder and loads without fading in.
        final ImageCache cache = new ImageCache(this, "thumbs");
        cache.configure(this, 0.25f);
        (this.imageLoader = new ImageLoader(this, 100, 80)).setPlaceholder(R.drawable.icon_news_item);
        this.imageLoader.setImageFadeIn(false);
        this.imageLoader.addImageCache(this, cache);
        // Weights are set first so panel widths are fixed before the widgets fill. The order of
        // the setup calls matters: they read accentColor set above, and setupNotificationsWidget
        // assigns emptyText, which setLoading needs.
        this.updateSectionWeights();
        this.setupCoursesWidget();
        this.setupNotificationsWidget();
        this.setupCampusLifeWidget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        view.getId();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each adapter is null when its widget was never set up, hence the checks. Redrawing picks
        // up shared data that changed while the screen was paused.
        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
        if (this.notificationsAdapter != null) {
            this.notificationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
