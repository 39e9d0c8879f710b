/*
 * Runs the tablet course-detail tab strip: five tabs (roster, grades, announcements, assignments,
 * discussions) plus a buy-books cell, backed by an EnablePagingViewPager whose pages are
 * LoginCallback fragments. onActivityCreated builds the pager, reads the courses module config
 * into static visibility flags, picks a default tab and then either follows a pending
 * TabletCoursesScreen.courseExtra target or shows the default page. A tab click builds a course
 * URL from TabletCoursesScreen.coursesUrl, passes it to that page's onLogin, switches the page and
 * restyles the strip, which also refreshes the new-item badges. Moving onto grades sets the static
 * pagingLocked and calls the host's onCompleted(false); moving to another tab clears it with
 * onCompleted(true). Row clicks from the pages store the chosen item in AppState and open an
 * assignment, news or directory detail screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.school.model.AssignmentList;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.DirectoryEntry;
import com.school.model.FeedEntry;
import com.school.model.RosterEntry;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AnnouncementsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AssignmentsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAnnouncementsScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAssignmentsDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DirectoryDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiscussionsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.GradesFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.NewsDetailScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RoasterFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.EnablePagingViewPager;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * Also acts as the click listener for the tab cells and for list rows inside the pager pages;
 * onClick dispatches on view id. All views are found through getActivity().findViewById, so they
 * are searched in the whole activity layout, and the lookups only work once this fragment's view
 * is attached.
 */
public class TabletCoursesListFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The host activity, cast in onAttach; receives paging lock changes (onCompleted), the
     * bookstore action (onProgressChanged) and the new-discussion request (onWarning).
     */
    private TaskListener navigationListener;

    /**
     * Created in onActivityCreated; setCourse, loadTab and loadTabWithFlag all read pages from it,
     * so none of them may run before that callback.
     */
    private TabletCoursesPagerAdapter coursesPagerAdapter;
    /**
     * Stays null until onActivityCreated; the methods that move the pager check for null first.
     */
    private EnablePagingViewPager viewPager = null;
    private Hashtable extras = new Hashtable();
    private boolean unusedFlag = false;

    /**
     * Sent as the last argument of every onLogin call. applyVisibilitySettings sets it from the
     * "private" setting, which counts as true when the setting is blank.
     */
    public static boolean isPrivate = false;

    /**
     * Compared case-insensitively by parseBooleanSetting, so "TRUE" and "True" both match.
     */
    protected static String trueString = "true";

    /**
     * Static, so every instance and every static helper reads the same course; setCourse and
     * onActivityCreated copy it from AppState.currentCourse.
     */
    public static CourseInfo currentCourse;

    /**
     * Set from the "showDefaultGradeValue" setting in applyVisibilitySettings.
     */
    public static boolean showDefaultGrade = false;

    /**
     * Static tab flags, set to true by applyVisibilitySettings when the matching "...visible"
     * setting is true. The badge methods, refreshBadges and handlePendingNavigation skip any tab
     * whose flag is false.
     */
    public static boolean rosterVisible = false;
    public static boolean assignmentsVisible = false;
    public static boolean discussionsVisible = false;
    public static boolean gradesVisible = false;
    public static boolean announcementsVisible = false;
    /**
     * Tab index chosen as the default; -1 means none yet. applyVisibilitySettings fills it only
     * while it is negative, so the first visible tab it checks wins.
     */
    private int selectedTab = -1;

    /**
     * Static, so the lock survives when a new fragment instance is created. True while the grades
     * tab is current; each change is reported once to the host through onCompleted, with false on
     * locking and true on unlocking.
     */
    private static boolean pagingLocked = false;

    /**
     * Passed to setOffscreenPageLimit, so the pager keeps up to six pages on each side of the
     * current one instead of destroying them.
     */
    private final int pageLimit = 6;

    /**
     * True only when the course's "IsInstructor" string, trimmed, equals "true" ignoring case;
     * together with postReplyDisabled it decides whether styleTabs shows the discussions footer.
     */
    private boolean isInstructor = false;
    /**
     * Read from the "postReplyDiscussionsDisabled" setting in onActivityCreated before the first
     * styleTabs call; when true, the discussions footer stays hidden.
     */
    private boolean postReplyDisabled = false;


    public TabletCoursesListFragment() {
        super();
    }

    /**
     * Loads and shows the roster page; the roster URL uses the course identifier and has no
     * termcode query, unlike the other tabs.
     */
    private void onRosterSelected() {
        if(viewPager != null) {
            loadTab(TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getIdentifier()) + "/roster", TabletCoursesListFragment.ROSTER_TAB_INDEX);
        }
        // Styling and tracking run even when the pager is null, so the strip still reflects the
        // click.
        styleTabs(TabletCoursesListFragment.ROSTER_TAB_INDEX);
        Tracker.getInstance().track(Tracker.COURSES_ROSTER);
    }

    private void onGradesSelected() {
        if(viewPager != null) {
            // Course code and term code are URL-encoded into the path and query; for code BIO101
            // and term F1 the URL is coursesUrl + "/BIO101/grades?termcode=F1".
            loadTab(TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/grades?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode()), TabletCoursesListFragment.GRADES_TAB_INDEX);
        }
        styleTabs(TabletCoursesListFragment.GRADES_TAB_INDEX);
        Tracker.getInstance().track(Tracker.COURSES_GRADES);
    }

    private void onAnnouncementsSelected() {
        if(viewPager != null) {
            loadTab(TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/announcements?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode()), TabletCoursesListFragment.ANNOUNCEMENTS_TAB_INDEX);
        }
        styleTabs(TabletCoursesListFragment.ANNOUNCEMENTS_TAB_INDEX);
        Tracker.getInstance().track(Tracker.COURSES_ANNOUNCEMENT);
    }

    private void onAssignmentsSelected() {
        if(viewPager != null) {
            loadTab(TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/assignments?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode()), TabletCoursesListFragment.ASSIGNMENTS_TAB_INDEX);
        }
        styleTabs(TabletCoursesListFragment.ASSIGNMENTS_TAB_INDEX);
        Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT);
    }

    private void onDiscussionsSelected() {
        if(viewPager != null) {
            String discussionsPath = "discussions";
            // The AppState.discussionsV2 flag switches the path segment from "discussions" to
            // "discussions2"; setCourse builds the same URL, so the two must change together.
            if(AppState.discussionsV2) {
                discussionsPath = "discussions2";
            }
            loadTab(TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/" + discussionsPath + "?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode()), TabletCoursesListFragment.DISCUSSIONS_TAB_INDEX);
        }
        styleTabs(TabletCoursesListFragment.DISCUSSIONS_TAB_INDEX);
        Tracker.getInstance().track(Tracker.DISCUSSIONS);
    }


    private void onBuyBooksSelected() {
        // Buy books is handed to the host with TabletCoursesScreen.bookstoreAction.
        navigationListener.onProgressChanged(TabletCoursesScreen.bookstoreAction);
    }

    /**
     * Hands the new-thread request to the host with a null first argument and the code 6; what 6
     * selects is decided by the host.
     */
    private void onNewDiscussionSelected() {
        navigationListener.onWarning(null, 6);
    }

    /**
     * Recolours the whole strip for one selected tab: every label and icon gets the tab colour
     * first, then the switch gives the selected tab the selected colour. An index outside 0–4,
     * such as -1 when no tab is visible, leaves every tab unselected. Any exception, for example a
     * missing view giving a NullPointerException, is printed and ends the method early, which also
     * skips the badge refresh at the end.
     */
    private void styleTabs(int tabIndex) {
        try {
             int deepCharcoal = ThemeColors.getSelectedTabColor(getActivity());
             int headerBgColor = ThemeColors.getTabColor(getActivity());

            // Each filter multiplies an icon's colour channels by the given theme colour, so white
            // parts of an icon take exactly that colour.
            LightingColorFilter whiteFilter = new LightingColorFilter(deepCharcoal, 0);
            LightingColorFilter lightGrayFilter = new LightingColorFilter(headerBgColor, 0xFF000000);

            // Resets all six labels to the unselected colour so the previously selected tab loses
            // its highlight before the new one is set.
            TextView tv = (TextView) getActivity().findViewById(R.id.roaster_action_text_id);
            tv.setTextColor(headerBgColor);
            tv = (TextView) getActivity().findViewById(R.id.grades_action_text_id);
            tv.setTextColor(headerBgColor);
            tv = (TextView) getActivity().findViewById(R.id.announcements_action_text_id);
            tv.setTextColor(headerBgColor);
            tv = (TextView) getActivity().findViewById(R.id.assignments_action_text_id);
            tv.setTextColor(headerBgColor);
            tv = (TextView) getActivity().findViewById(R.id.discussions_action_text_id);
            tv.setTextColor(headerBgColor);
            tv = (TextView) getActivity().findViewById(R.id.buybooks_action_text_id);
            tv.setTextColor(headerBgColor);

            // Hidden on every call and shown again only in the discussions case, so the footer
            // disappears as soon as another tab is picked.
            LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.discussions_details_footer_id);
            footer.setVisibility(View.GONE);

            // the selected tab's icon gets whiteFilter, all other icons lightGrayFilter
            LightingColorFilter rosterFilter = lightGrayFilter;
            LightingColorFilter gradesFilter = lightGrayFilter;
            LightingColorFilter announcementsFilter = lightGrayFilter;
            LightingColorFilter assignmentsFilter = lightGrayFilter;
            LightingColorFilter discussionsFilter = lightGrayFilter;

            // The case values 0–4 must match the *_TAB_INDEX constants at the end of the class.
            switch(tabIndex) {
                case 0:
                    tv = (TextView) getActivity().findViewById(R.id.roaster_action_text_id);
                    tv.setTextColor(deepCharcoal);
                    rosterFilter = whiteFilter;
                    break;
                case 1:
                    tv = (TextView) getActivity().findViewById(R.id.grades_action_text_id);
                    tv.setTextColor(deepCharcoal);
                    gradesFilter = whiteFilter;
                    break;
                case 2:
                    tv = (TextView) getActivity().findViewById(R.id.announcements_action_text_id);
                    tv.setTextColor(deepCharcoal);
                    announcementsFilter = whiteFilter;
                    break;
                case 3:
                    tv = (TextView) getActivity().findViewById(R.id.assignments_action_text_id);
                    tv.setTextColor(deepCharcoal);
                    assignmentsFilter = whiteFilter;
                    break;
                case 4:
                    tv = (TextView) getActivity().findViewById(R.id.discussions_action_text_id);
                    tv.setTextColor(deepCharcoal);
                    // The footer appears only when all three hold: discussionsV2 is on, the user
                    // is an instructor, and post/reply is not disabled.
                    if(AppState.discussionsV2 && isInstructor && !postReplyDisabled) {
                        footer.setVisibility(View.VISIBLE);
                    }
                    discussionsFilter = whiteFilter;
                    break;
                default:
                    break;
            }


            // A fresh drawable is loaded for each icon before its filter is set, so every icon
            // carries only the filter chosen for it in this call.
            ImageView iv = (ImageView) getActivity().findViewById(R.id.roaster_action_image_id);
            Drawable img = getResources().getDrawable(R.drawable.img_ico_roster);
            img.setColorFilter(rosterFilter);
            iv.setImageDrawable(img);

            iv = (ImageView) getActivity().findViewById(R.id.grades_action_image_id);
            img = getResources().getDrawable(R.drawable.img_ico_grades);
            img.setColorFilter(gradesFilter);
            iv.setImageDrawable(img);

            iv = (ImageView) getActivity().findViewById(R.id.announcements_action_image_id);
            img = getResources().getDrawable(R.drawable.img_ico_announcements);
            img.setColorFilter(announcementsFilter);
            iv.setImageDrawable(img);

            iv = (ImageView) getActivity().findViewById(R.id.assignments_action_image_id);
            img = getResources().getDrawable(R.drawable.img_ico_assignments);
            img.setColorFilter(assignmentsFilter);
            iv.setImageDrawable(img);

            iv = (ImageView) getActivity().findViewById(R.id.discussions_action_image_id);
            img = getResources().getDrawable(R.drawable.img_ico_dicussions);
            img.setColorFilter(discussionsFilter);
            iv.setImageDrawable(img);

            // The buy-books icon always gets the unselected filter; it is never a pager tab, so it
            // never shows as selected.
            iv = (ImageView) getActivity().findViewById(R.id.buybooks_action_image_id);
            img = getResources().getDrawable(R.drawable.tab_ic_bookstore);
            img.setColorFilter(lightGrayFilter);
            iv.setImageDrawable(img);

            // The new-forum icon is tinted from a fixed colour string rather than a theme colour,
            // so it looks the same whichever tab is selected.
            LightingColorFilter darkGreyFilter = new LightingColorFilter(Color.parseColor("#555555"), 0x0);
            iv = (ImageView) getActivity().findViewById(R.id.new_forum_action_image_id);
            img = getResources().getDrawable(R.drawable.ic_action_new);
            img.setColorFilter(darkGreyFilter);
            iv.setImageDrawable(img);

            // Labels are set again from string resources on every call, so text and colour always
            // match after any restyle.
            TextView lbl = (TextView) getActivity().findViewById(R.id.roaster_action_text_id);
            lbl.setText(getString(R.string.roster));

            lbl = (TextView) getActivity().findViewById(R.id.grades_action_text_id);
            lbl.setText(getString(R.string.grades));

            lbl = (TextView) getActivity().findViewById(R.id.announcements_action_text_id);
            lbl.setText(getString(R.string.announcements));

            lbl = (TextView) getActivity().findViewById(R.id.assignments_action_text_id);
            lbl.setText(getString(R.string.assignments));

            lbl = (TextView) getActivity().findViewById(R.id.discussions_action_text_id);
            lbl.setText(getString(R.string.discussions));

            lbl = (TextView) getActivity().findViewById(R.id.buybooks_action_text_id);
            lbl.setText(getString(R.string.buybooks));

            // Each badge method checks its own visibility flag and currentCourse, so calling all
            // four is harmless for hidden tabs.
            updateGradesBadge();
            updateAnnouncementsBadge();
            updateAssignmentsBadge();
            updateDiscussionsBadge();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a config flag: a blank value gives defaultValue, and anything else is true only when
     * it equals "true" ignoring case. For example "TRUE" gives true, "yes" gives false, and a
     * blank value with default true gives true.
     */
    public static boolean parseBooleanSetting(String value, boolean defaultValue) {
        boolean result = defaultValue;
        if(!HttpUtil.isBlank(value)) {
            result = trueString.equalsIgnoreCase(value);
        }
        return result;
    }

    /**
     * Reads the "showAvatar" setting: null gives false, and any other value goes through
     * Boolean.parseBoolean, so only "true" in any case gives true. Unlike parseBooleanSetting
     * there is no default for blank values; a blank string also gives false.
     */
    public static boolean shouldShowAvatar() {
        boolean result = false;
        if(ContentLookup.coursesModule.getConfig().getSetting("showAvatar") == null) {
            result = false;
        }
        else {
            result = Boolean.parseBoolean(ContentLookup.coursesModule.getConfig().getSetting("showAvatar"));
        }
        return result;
    }

    /**
     * Applies the courses module config to the strip: it sets the static flags, gives each visible
     * tab an accessibility description and click listener, picks the default tab, sizes the cells
     * by layout weight, enables buy-books only for a current course, and finally styles the strip
     * for the chosen tab.
     */
    private void applyVisibilitySettings() {
        LinearLayout cell;
        LinearLayout linearLayout;
        ConfigNode config = ContentLookup.coursesModule.getConfig();
        // The "private" setting defaults to true, so a blank setting still marks requests as
        // private.
        if(parseBooleanSetting(config.getSetting("private"), true)) {
            isPrivate = true;
        }

        // The checks run in the order announcements, assignments, discussions, grades, roster, and
        // that order decides the default tab. With only grades and roster visible, grades is
        // checked first, so selectedTab becomes 1.
        if(parseBooleanSetting(config.getSetting("announcementsvisible"), false)) {
            announcementsVisible = true;
            cell = (LinearLayout)getActivity().findViewById(R.id.announcements_container_id);
            // The description joins the tab name and the "open" string around " ? ", which screen
            // readers read aloud for the cell.
            cell.setContentDescription(getString(R.string.announcements) + " ? " +
                    getString(R.string.talkback_global_open_string));
            cell.setOnClickListener(this);
            // Fills the default only when no earlier tab in this pass has claimed it.
            if(selectedTab < 0) {
                selectedTab = ANNOUNCEMENTS_TAB_INDEX;
            }
        }
        if(parseBooleanSetting(config.getSetting("assignmentsvisible"), false)) {
            assignmentsVisible = true;
            cell = (LinearLayout)getActivity().findViewById(R.id.assignments_container_id);
            cell.setContentDescription(getString(R.string.assignments) + " ? " +
                    getString(R.string.talkback_global_open_string));
            cell.setOnClickListener(this);
            if(selectedTab < 0) {
                selectedTab = ASSIGNMENTS_TAB_INDEX;
            }
        }
        if(parseBooleanSetting(config.getSetting("discussionsvisible"), false)) {
            discussionsVisible = true;
            cell = (LinearLayout)getActivity().findViewById(R.id.discussions_container_id);
            cell.setContentDescription(getString(R.string.discussions) + " ? " +
                    getString(R.string.talkback_global_open_string));
            cell.setOnClickListener(this);
            if(selectedTab < 0) {
                selectedTab = DISCUSSIONS_TAB_INDEX;
            }
            // The new-thread button gets its click listener only when discussions are visible.
            cell = (LinearLayout)getActivity().findViewById(R.id.new_threaded_discussion_container_id);
            cell.setOnClickListener(this);
        }

        if(parseBooleanSetting(config.getSetting("gradesvisible"), false)) {
            gradesVisible = true;
            cell = (LinearLayout)getActivity().findViewById(R.id.grades_container_id);
            cell.setContentDescription(getString(R.string.grades) + " ? " +
                    getString(R.string.talkback_global_open_string));
            cell.setOnClickListener(this);
            if(selectedTab < 0) {
                selectedTab = GRADES_TAB_INDEX;
            }
        }

        if(parseBooleanSetting(config.getSetting("rostervisible"), false)) {
            rosterVisible = true;
            cell = (LinearLayout)getActivity().findViewById(R.id.roaster_container_id);
            cell.setContentDescription(getString(R.string.roster) + " ? " +
                    getString(R.string.talkback_global_open_string));
            cell.setOnClickListener(this);
            if(selectedTab < 0) {
                selectedTab = ROSTER_TAB_INDEX;
            }
        }

        // Only switches the flag on; a false or blank setting leaves it as it was.
        if(parseBooleanSetting(config.getSetting("showDefaultGradeValue"), false)) {
            showDefaultGrade = true;
        }

        // Both use a height of 0 so that the weight decides the height: hidden cells (weight 0)
        // take no space and visible cells (weight 1) share the free height equally. With three
        // visible cells, each gets a third.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.0f);
        LinearLayout.LayoutParams activeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

        // Every cell gets one of the two layouts on each call, so a cell hidden by a later config
        // loses its space again.
        if(!rosterVisible) {
            getActivity().findViewById(R.id.roaster_container_id).setLayoutParams(layoutParams);
        }
        else {
            getActivity().findViewById(R.id.roaster_container_id).setLayoutParams(activeParams);
        }

        if(!gradesVisible) {
            getActivity().findViewById(R.id.grades_container_id).setLayoutParams(layoutParams);
        } else {
            getActivity().findViewById(R.id.grades_container_id).setLayoutParams(activeParams);
        }

        LinearLayout.LayoutParams activeParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        if(!announcementsVisible) {
            getActivity().findViewById(R.id.announcements_container_id).setLayoutParams(layoutParams);
        } else {
            getActivity().findViewById(R.id.announcements_container_id).setLayoutParams(activeParams2);
        }

        if(!assignmentsVisible) {
            getActivity().findViewById(R.id.assignments_container_id).setLayoutParams(layoutParams);
        } else {
            getActivity().findViewById(R.id.assignments_container_id).setLayoutParams(activeParams);
        }

        if(!discussionsVisible) {
            getActivity().findViewById(R.id.discussions_container_id).setLayoutParams(layoutParams);
        } else {
            getActivity().findViewById(R.id.discussions_container_id).setLayoutParams(activeParams);
        }

        // Buy-books takes space and responds to clicks only when isCourseCurrent is true;
        // otherwise it collapses and its listener is removed.
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.buybooks_container_id);
        if(isCourseCurrent() && linearLayout != null) {
            linearLayout.setLayoutParams(activeParams);
            linearLayout.setOnClickListener(this);

        }
        else {
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOnClickListener(null);
        }


        // Applies the highlight for the chosen default tab; with no visible tab, selectedTab is
        // still -1 and every tab is drawn unselected.
        styleTabs(selectedTab);
    }

    /**
     * Shows or clears the announcements badge background based on the number of new items counted
     * by CoursesAnnouncementsScreen.countNewAnnouncements in the cached feed. Only the background
     * changes; with a total of 0 it becomes transparent.
     */
    private void updateAnnouncementsBadge() {
        if(currentCourse != null) {
            int total = 0;
            if(announcementsVisible) {
                // The cache key is the course code, or the identifier when the code is blank, so
                // this lookup must use the same key the cache was filled with.
                String id = currentCourse.getCourseCode();
                if (HttpUtil.isBlank(id)) {
                    id = currentCourse.getIdentifier();
                }
                // When nothing is cached for the course, or the cached array is null, the total
                // stays 0 and the badge is cleared.
                if(AppState.announcementsByCourse.containsKey(id)) {
                    FeedEntry[] news = AppState.announcementsByCourse.get(id);
                    if(news != null) {
                        total += CoursesAnnouncementsScreen.countNewAnnouncements(getActivity(), news);
                    }
                }

                TextView tv = (TextView) getActivity().findViewById(R.id.announcements_count);
                if(tv != null) {
                    // A non-zero count gets the count_shape drawable, tinted with the theme badge
                    // colour in SRC_IN mode so only its opaque pixels take the colour, plus a thin
                    // shadow in the badge shadow colour.
                    if (total == 0) {
                        tv.setBackgroundDrawable(null);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        // The drawable is loaded fresh here before the filter is set, so the tint
                        // is applied only to the drawable this badge uses.
                        Drawable background = getResources().getDrawable(R.drawable.count_shape);
                        background.setColorFilter(ThemeColors.getBadgeColor(getActivity()), PorterDuff.Mode.SRC_IN);
                        tv.setBackgroundDrawable(background);
                        tv.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getBadgeShadowColor(getActivity()));
                    }
                }
            }
        }
    }

    /**
     * Same badge logic as announcements, but the count comes from CampusLifeBadges.countNewGrades
     * keyed by the course identifier.
     */
    private void updateGradesBadge() {
        if(currentCourse != null) {
            if(gradesVisible) {
                int count = CampusLifeBadges.countNewGrades(currentCourse.getIdentifier(), getActivity());

                TextView tv = (TextView) getActivity().findViewById(R.id.grades_count);
                if(tv != null) {
                    if (count == 0) {
                        tv.setBackgroundDrawable(null);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        Drawable background = getResources().getDrawable(R.drawable.count_shape);
                        background.setColorFilter(ThemeColors.getBadgeColor(getActivity()), PorterDuff.Mode.SRC_IN);
                        tv.setBackgroundDrawable(background);
                        tv.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getBadgeShadowColor(getActivity()));
                    }
                }
            }
        }
    }

    /**
     * Same badge logic, with the count from CampusLifeBadges.countNewAssignments for the course
     * identifier.
     */
    private void updateAssignmentsBadge() {
        if(TabletCoursesListFragment.currentCourse != null) {
            if(assignmentsVisible) {
                int count = CampusLifeBadges.countNewAssignments(TabletCoursesListFragment.currentCourse.getIdentifier(), getActivity());

                TextView tv = (TextView) getActivity().findViewById(R.id.assignments_count);
                if(tv != null) {
                        if (count == 0) {
                            tv.setBackgroundDrawable(null);
                            tv.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            Drawable background = getResources().getDrawable(R.drawable.count_shape);
                            background.setColorFilter(ThemeColors.getBadgeColor(getActivity()), PorterDuff.Mode.SRC_IN);
                            tv.setBackgroundDrawable(background);
                            tv.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getBadgeShadowColor(getActivity()));
                        }
                }
            }
        }
    }

    /**
     * Same badge logic, with the count from CampusLifeBadges.countNewDiscussions for the course
     * identifier.
     */
    private void updateDiscussionsBadge() {
        if(currentCourse != null) {
            if(discussionsVisible) {
                int count = CampusLifeBadges.countNewDiscussions(currentCourse.getIdentifier(), getActivity());

                TextView tv = (TextView) getActivity().findViewById(R.id.discussions_count);
                if(tv != null) {
                    if (count == 0) {
                        tv.setBackgroundDrawable(null);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        Drawable background = getResources().getDrawable(R.drawable.count_shape);
                        background.setColorFilter(ThemeColors.getBadgeColor(getActivity()), PorterDuff.Mode.SRC_IN);
                        tv.setBackgroundDrawable(background);
                        tv.setShadowLayer(0.1f, 0.0f, 0.0f, ThemeColors.getBadgeShadowColor(getActivity()));
                    }
                }
            }
        }
    }

    /**
     * Returns the pager's current page, or 0 when the pager is not yet created.
     */
    public int getCurrentTab() {
        int result = 0;
        if(viewPager != null) {
            result = viewPager.getCurrentItem();
        }
        return result;
    }

    /**
     * Reloads every page for the course in AppState.currentCourse, works out the instructor flag
     * again, then reapplies the config and moves to the new default tab. Any exception is printed
     * and ends the method; for example a null course fails while building the first URL, so the
     * tabs are not restyled.
     */
    public void setCourse(CourseInfo course) {
        try {
            // The course is taken from AppState.currentCourse and written to the static field, so
            // every instance sees it.
            this.currentCourse = AppState.currentCourse;
            // Reset before parsing so a course without an "IsInstructor" value never inherits true
            // from the previous course. " True " is trimmed and counts as true.
            isInstructor = false;
            if(currentCourse != null) {
                String isInstructorStr = currentCourse.getString("IsInstructor");
                if(!HttpUtil.isBlank(isInstructorStr)) {
                    isInstructorStr = isInstructorStr.trim();
                    if("true".equalsIgnoreCase(isInstructorStr)) {
                        isInstructor = true;
                    }
                }
            }
            String url = null;
            // Every adapter item must implement LoginCallback. The loop dispatches by fragment
            // type, not page position, and passes TabletCoursesScreen.isRefreshing as the reload
            // flag.
            for(int i=0; i < coursesPagerAdapter.getCount(); i++) {
                LoginCallback fragment = (LoginCallback)coursesPagerAdapter.getItem(i);
                url = null;

                if(fragment instanceof RoasterFragment) {
                    url = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getIdentifier()) + "/roster";
                }
                else if(fragment instanceof GradesFragment) {
                    url = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/grades?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode());
                }
                else if(fragment instanceof AnnouncementsFragment) {
                    url = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/announcements?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode());
                }
                else if(fragment instanceof AssignmentsFragment) {
                    url = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/assignments?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode());
                }
                else if(fragment instanceof DiscussionsFragment) {
                    String discussionsPath = "discussions";
                    if(AppState.discussionsV2) {
                        discussionsPath = "discussions2";
                    }
                    url = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(this.currentCourse.getCourseCode()) + "/" + discussionsPath + "?termcode=" + HttpUtil.urlEncode(this.currentCourse.getTermCode());
                }
                // Pages of any other type get no URL and so no onLogin call.
                if(!HttpUtil.isBlank(url)) {
                    fragment.onLogin(url, currentCourse.getIdentifier(), TabletCoursesScreen.isRefreshing, isPrivate);
                }
            }


            // Reset so applyVisibilitySettings chooses a fresh default for the new course instead
            // of keeping the old tab.
            selectedTab = -1;
            applyVisibilitySettings();
            // The host is notified only on a change of lock state: locking when the default is
            // grades, unlocking when it was locked and the default is another tab.
            if(selectedTab == 1){
                pagingLocked = true;
                navigationListener.onCompleted(false);
            }
            else if(pagingLocked){
                pagingLocked = false;
                navigationListener.onCompleted(true);
            }
            // Switches without animation (false) so the page change is immediate.
            if(viewPager != null) {
                viewPager.setCurrentItem(selectedTab, false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a page by adapter position, so position i must hold the fragment for tab index i. The
     * page gets onLogin with refresh false; for the grades tab it then gets a second onLogin with
     * refresh true. Finally the pager moves to that tab. Exceptions are printed and swallowed.
     */
    public void loadTab(String url, int tabIndex) {
        try {
            // A blank url skips the load but still switches the page.
            LoginCallback fragment = (LoginCallback) coursesPagerAdapter.getItem(tabIndex);
            if(fragment != null && !HttpUtil.isBlank(url)) {
                fragment.onLogin(url, currentCourse.getIdentifier(), false, isPrivate);
            }

            if(viewPager != null) {
                // The grades reload runs only when the pager exists and the page really is a
                // GradesFragment.
                if(tabIndex == GRADES_TAB_INDEX) {
                    if(fragment != null && fragment instanceof GradesFragment) {
                        GradesFragment gradesFragment = (GradesFragment) fragment;
                        gradesFragment.onLogin(url, currentCourse.getIdentifier(), true, isPrivate);
                    }
                }
                // Moved last so the page already has its URL when it becomes visible.
                viewPager.setCurrentItem(tabIndex, false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadTab, but the caller chooses the refresh flag, and it neither reloads grades again
     * nor moves the pager.
     */
    public void loadTabWithFlag(String url, boolean isRefreshing, int tabIndex) {
        try {
            LoginCallback fragment = (LoginCallback) coursesPagerAdapter.getItem(tabIndex);
            if(fragment != null && !HttpUtil.isBlank(url)) {
                fragment.onLogin(url, currentCourse.getIdentifier(), isRefreshing, isPrivate);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the badges of visible tabs only; it can be called while the strip is showing without
     * restyling the tabs.
     */
    public void refreshBadges() {
        if(gradesVisible) {
            updateGradesBadge();
        }
        if(announcementsVisible) {
            updateAnnouncementsBadge();
        }
        if(assignmentsVisible) {
            updateAssignmentsBadge();
        }
        if(discussionsVisible) {
            updateDiscussionsBadge();
        }
    }

    /**
     * Pager positions of the tabs. They must match the adapter's page order, the case labels in
     * styleTabs and the literal 1 used for grades in setCourse, onActivityCreated and
     * handlePendingNavigation.
     */
    public static final int GRADES_TAB_INDEX = 1;
    public static final int ROSTER_TAB_INDEX = 0;
    public static final int DISCUSSIONS_TAB_INDEX = 4;
    public static final int ASSIGNMENTS_TAB_INDEX = 3;
    public static final int ANNOUNCEMENTS_TAB_INDEX = 2;

    /**
     * Consumes a one-shot navigation request left in the static TabletCoursesScreen.courseExtra:
     * the first visible tab whose IntentExtras.typeAbbreviations entry matches it
     * (case-insensitive) becomes current, styled and recorded in selectedTab. The page is only
     * switched; no URL is loaded here.
     */
    public void handlePendingNavigation() {
        try {
            // see what page we are navigating to...
            if(!HttpUtil.isBlank(TabletCoursesScreen.courseExtra)) {
                // Each branch needs both the tab's visibility flag and a matching abbreviation; a
                // match for a hidden tab falls through to the next branch.
                if(gradesVisible &&
                        TabletCoursesScreen.courseExtra.equalsIgnoreCase(IntentExtras.typeAbbreviations[9])) {
                    // Jumping to grades locks paging and notifies the host each time, even if it
                    // was already locked.
                    pagingLocked = true;
                    navigationListener.onCompleted(false);
                    if(viewPager != null) {
                        viewPager.setCurrentItem(1, false);
                    }
                    styleTabs(GRADES_TAB_INDEX);
                    selectedTab = GRADES_TAB_INDEX;
                    Tracker.getInstance().track(Tracker.COURSES_GRADES);
                }
                else if(announcementsVisible &&
                        TabletCoursesScreen.courseExtra.equalsIgnoreCase(IntentExtras.typeAbbreviations[1])) {
                    if(viewPager != null) {
                        viewPager.setCurrentItem(ANNOUNCEMENTS_TAB_INDEX, false);
                    }
                    styleTabs(ANNOUNCEMENTS_TAB_INDEX);
                    selectedTab = ANNOUNCEMENTS_TAB_INDEX;
                    Tracker.getInstance().track(Tracker.COURSES_ANNOUNCEMENT);
                }
                else if(assignmentsVisible &&
                        TabletCoursesScreen.courseExtra.equalsIgnoreCase(IntentExtras.typeAbbreviations[2])) {
                    if(viewPager != null) {
                        viewPager.setCurrentItem(ASSIGNMENTS_TAB_INDEX, false);
                    }
                    styleTabs(ASSIGNMENTS_TAB_INDEX);
                    selectedTab = ASSIGNMENTS_TAB_INDEX;
                    Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT);
                }
                else if(discussionsVisible &&
                        (TabletCoursesScreen.courseExtra.equalsIgnoreCase(IntentExtras.typeAbbreviations[4]) || TabletCoursesScreen.courseExtra.equalsIgnoreCase(IntentExtras.typeAbbreviations[5]))) {
                    if(viewPager != null) {
                        viewPager.setCurrentItem(DISCUSSIONS_TAB_INDEX, false);
                    }
                    styleTabs(DISCUSSIONS_TAB_INDEX);
                    selectedTab = DISCUSSIONS_TAB_INDEX;
                    Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
                }
                // Cleared whether or not a branch matched, so a request is acted on at most once.
                TabletCoursesScreen.courseExtra = null;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // true when textbooks are shown and the course's term matches a campus whose dates include today
    public boolean isCourseCurrent() {
        // The starting value is always replaced by the final check. As a side effect, each call
        // clears AppState.courseCache when it exists.
        boolean result = true;
        long now = Calendar.getInstance().getTimeInMillis();
        if(AppState.courseCache != null) {
            AppState.courseCache.clear();
        }

        boolean current = false;
        if(currentCourse != null) {
            String sectionCode = currentCourse.getValue("SectionTermDescription");
            String code = currentCourse.getTermCode();
            // When either the term code or the section term description is blank, no campus is
            // checked and the course is never current.
            if(!HttpUtil.isBlank(code) && !HttpUtil.isBlank(sectionCode)) {
                try {
                    for(BookstoreCampus campus : AppState.bookstoreCampuses) {
                        // A campus with a term id or any non-zero date is matched by id and date
                        // window; a campus with no id and both dates 0 falls back to
                        // TabletCoursesScreen.bookstoreTermId with no date check.
                        if(!HttpUtil.isBlank(campus.termId) || campus.termStart != 0 || campus.termEnd != 0) {
                            if(code.equalsIgnoreCase(campus.termId) || sectionCode.equalsIgnoreCase(campus.termId))                             {
                                // The end gets one extra day, 86,400,000 ms, so a term whose
                                // termEnd is midnight at the start of its last day still counts
                                // until the following midnight.
                                if (campus.termStart <= now && (campus.termEnd + (24 * 60 * 60 * 1000)) >= now) {
                                    current = true;
                                    break;
                                }
                            }
                        }
                        else {
                            // The fallback matches bookstoreTermId against the term code, or
                            // against the section description; the first match ends the loop.
                            if(!HttpUtil.isBlank(TabletCoursesScreen.bookstoreTermId)) {
                                if(TabletCoursesScreen.bookstoreTermId.equalsIgnoreCase(code) ||
                                        !HttpUtil.isBlank(sectionCode)
                                                && TabletCoursesScreen.bookstoreTermId.equalsIgnoreCase(sectionCode)) {
                                    current = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A current term counts only when TabletCoursesScreen.purchasedTextbooksVisible is also on.
        if(TabletCoursesScreen.purchasedTextbooksVisible && current) {
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the pager and adapter come first, then the instructor and post-reply
        // flags that styleTabs reads, then applyVisibilitySettings, which picks and styles the
        // default tab.
        super.onActivityCreated(savedInstanceState);
        this.currentCourse =  AppState.currentCourse;
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        coursesPagerAdapter = new TabletCoursesPagerAdapter(TabletCoursesListFragment.this, getChildFragmentManager());
        viewPager =  (EnablePagingViewPager) getActivity().findViewById(R.id.pager);
        // setPagingEnabled(false) is set on the custom pager; tab changes happen through
        // setCurrentItem calls in this class.
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(pageLimit);
        viewPager.setAdapter(coursesPagerAdapter);

        // Same instructor parse as in setCourse: a trimmed, case-insensitive "true" from
        // "IsInstructor".
        isInstructor = false;
        if(currentCourse != null) {
            String isInstructorStr = currentCourse.getString("IsInstructor");
            if(!HttpUtil.isBlank(isInstructorStr)) {
                isInstructorStr = isInstructorStr.trim();
                if("true".equalsIgnoreCase(isInstructorStr)) {
                    isInstructor = true;
                }
            }
        }

        // Cleared so the default tab is chosen from the current config.
        selectedTab = -1;
        this.postReplyDisabled = parseBooleanSetting(ContentLookup.coursesModule.getConfig().getSetting("postReplyDiscussionsDisabled"), false);
        applyVisibilitySettings();
        // Unlike setCourse, this only locks for a grades default and never sends an unlock.
        if(selectedTab == 1){
            pagingLocked = true;
            navigationListener.onCompleted(false);
        }
        // A pending courseExtra takes priority over the default tab; when no branch of
        // handlePendingNavigation matches, the pager stays where it is.
        if(viewPager != null) {
            if(!HttpUtil.isBlank(TabletCoursesScreen.courseExtra)) {
                handlePendingNavigation();
            }
            else {
                viewPager.setCurrentItem(selectedTab, false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a TaskListener fails here with a ClassCastException, so the listener
        // is never null after attach.
        try {
            // Make sure that container activity implement the callback interface
            navigationListener = (TaskListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(View v) {
        // The tab cases keep the lock in step with the tab: grades locks when unlocked, and the
        // other four tabs unlock when locked, each time telling the host once through onCompleted.
        switch(v.getId()) {
            case R.id.roaster_container_id:
                if(pagingLocked) {
                    pagingLocked = false;
                    navigationListener.onCompleted(true);
                }
                onRosterSelected();
                break;
            case R.id.grades_container_id:
                if(!pagingLocked) {
                    pagingLocked = true;
                    navigationListener.onCompleted(false);
                }
                onGradesSelected();
                break;
            case R.id.announcements_container_id:
                if(pagingLocked) {
                    pagingLocked = false;
                    navigationListener.onCompleted(true);
                }
                onAnnouncementsSelected();
                break;
            case R.id.assignments_container_id:
                if(pagingLocked) {
                    pagingLocked = false;
                    navigationListener.onCompleted(true);
                }
                onAssignmentsSelected();
                break;
            case R.id.discussions_container_id:
                if(pagingLocked) {
                    pagingLocked = false;
                    navigationListener.onCompleted(true);
                }
                onDiscussionsSelected();
                break;
            // Buy-books and new-thread clicks arrive only when applyVisibilitySettings attached
            // this listener to those cells.
            case R.id.buybooks_container_id:
                onBuyBooksSelected();
                break;
            case R.id.new_threaded_discussion_container_id:
                onNewDiscussionSelected();
                break;
            // Rows tagged with an AssignmentList open the assignment detail screen, and rows
            // tagged with a FeedEntry open the news detail screen; any other tag does nothing.
            case R.id.list_item_id:
                Object tag = v.getTag();
                if(tag instanceof AssignmentList) {
                    AppState.assignments = ((AssignmentList)tag).getAssignments();
                    Intent intent = new Intent(getActivity(), CoursesAssignmentsDetailScreen.class);
                    // The row's position comes from a second tag under R.id.INDEX and defaults to
                    // 0 when absent.
                    Integer index = ((Integer)v.getTag(R.id.INDEX));
                    if(index == null) {
                        index = 0;
                    }
                    intent.putExtra(IntentExtras.index, index.intValue());
                    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the screen,
                    // removing the activities above it, instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
                }
                else if(tag instanceof FeedEntry) {
                    // The screen reads the chosen item from AppState.selectedNews, so it must be
                    // set before startActivity.
                    AppState.selectedNews = (FeedEntry) v.getTag();
                    Intent intent = new Intent(getActivity(), NewsDetailScreen.class);
                    if(shouldShowAvatar()) {
                        intent.putExtra(IntentExtras.iconId, R.drawable.avatar);
                    }
                    // The banner shows the back label and the discussions title.
                    intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.discussions));
                    intent.putExtra(IntentExtras.isDefaultToday, false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
                }
                break;
            case R.id.list_text_id:
                // The row's tag must be a RosterEntry; any other tag type throws a
                // ClassCastException here.
                RosterEntry entry = (RosterEntry) v.getTag();
                String address = entry.getUserName();
                // The username is required because it becomes the contact's "id"; without one,
                // only a short toast is shown.
                if(!HttpUtil.isBlank(address)) {
                    Hashtable details = new Hashtable();
                    String firstName = entry.getFirstName();
                    String lastName = entry.getLastName();
                    // Blank name parts are stored as empty strings, so the DirectoryEntry never
                    // gets null values for these keys.
                    details.put("LastName", HttpUtil.isBlank(lastName) ? "" : lastName);
                    details.put("FirstName", HttpUtil.isBlank(firstName) ? "" : firstName);
                    // Missing name parts become empty strings, so FullName always contains
                    // the separating space: first name "A" with no last name gives "A ".
                    details.put("FullName", (HttpUtil.isBlank(firstName) ? "" : firstName) + " " + (HttpUtil.isBlank(lastName) ? "" : lastName));
                    details.put("id", entry.getUserName());
                    // Handed over through AppState.selectedContact, which DirectoryDetailScreen is
                    // opened to show.
                    AppState.selectedContact = new DirectoryEntry(details);
                    Intent intent = new Intent(getActivity(), DirectoryDetailScreen.class);
                    if(shouldShowAvatar()) {
                        intent.putExtra(IntentExtras.iconId, R.drawable.avatar);
                    }
                    intent.putExtra(IntentExtras.bannerTitle, getString(R.string.contact_detail));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Tracker.getInstance().track("Courses Roster Detail");
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.no_username_found_msg), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the strip and pager are looked up later through the activity in
        // onActivityCreated, after this view is attached.
        View view = inflater.inflate(R.layout.widget_courses_detail_list_fragment, null);
        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        view.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
