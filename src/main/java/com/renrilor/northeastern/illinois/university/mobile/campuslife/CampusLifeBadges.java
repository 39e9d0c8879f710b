package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import android.content.Context;
import android.content.SharedPreferences;

import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;
import com.school.model.Assignment;
import com.school.model.AssignmentList;
import com.school.model.ConfigNode;
import com.school.model.CourseInfo;
import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.school.model.FeedEntry;
import com.school.model.Grade;
import com.school.model.Gradebook;
import com.net.http.util.HttpUtil;
import com.b.a.tracking.Tracker;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.CoursesAnnouncementsScreen;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;

/**
 * Counts unseen course items for badges. An item is unseen when its key is blank or absent from
 * AppState.notificationMap. The countAll* methods add this up over the courses of the term that
 * findActiveTermKey picks.
 */
public class CampusLifeBadges {
    /**
     * Adds up unseen assignments, grades, discussions and announcements for one course alias. Each
     * part is 0 when its visibility flag in the config is not "true".
     */
    public static int countNewItems(String alias, Context context) {
        int count = 0;
        count = count + countNewAssignments(alias, context);
        count = count + countNewGrades(alias, context);

        // Only one discussion counter runs, chosen by AppState.discussionsV2, so
        // discussions are never counted twice.
        if (AppState.discussionsV2) {
            count = count + countNewThreadedDiscussions(alias, context);
        } else {
            count = count + countNewDiscussions(alias, context);
        }

        count = count + countNewAnnouncements(alias, context);
        return count;
    }

    /**
     * Picks the term whose courses drive the badges, in three passes: a running term, then one
     * that has not started, then the last key after sorting. Returns null only when
     * AppState.coursesByTerm is empty. A term is judged by the dates on the first CourseInfo in
     * its TreeSet.
     */
    public static String findActiveTermKey() {
        String termKey = null;
        long curTime = HttpUtil.gmtMidnightMillis();
        int tIdx;
        if (!AppState.coursesByTerm.isEmpty()) {
            // The first two passes walk the keys in the map's own key order. When two terms
            // qualify, the earlier key wins, not the nearer date.
            String[] termKeys = AppState.coursesByTerm.keySet().toArray(new String[0]);
            tIdx = 0;

            // first choice: the term that is running now
            while (tIdx < termKeys.length) {
                // Every pass skips terms that map to null.
                if (AppState.coursesByTerm.get(termKeys[tIdx]) != null) {
                    CourseInfo ci = (CourseInfo) ((TreeSet) AppState.coursesByTerm.get(termKeys[tIdx])).first();
                    long stDate = Logger.parseDate(ci.getValue("SectionTermStartDate"));
                    long enDate = Logger.parseDate(ci.getValue("SectionTermEndDate"));
                    // Both bounds are inclusive, so a term whose end date equals curTime still
                    // counts as running.
                    if (stDate <= curTime && enDate >= curTime) {
                        termKey = termKeys[tIdx];
                        break;
                    }
                }

                ++tIdx;
            }

            // otherwise a term that has not started yet
            if (termKey == null) {
                tIdx = 0;

                while (tIdx < termKeys.length) {
                    if (AppState.coursesByTerm.get(termKeys[tIdx]) != null) {
                        CourseInfo ci = (CourseInfo) ((TreeSet) AppState.coursesByTerm.get(termKeys[tIdx])).first();
                        long stDate = Logger.parseDate(ci.getValue("SectionTermStartDate"));
                        long enDate = Logger.parseDate(ci.getValue("SectionTermEndDate"));
                        // Takes the first key in map order that starts after curTime, which need
                        // not be the term that starts soonest.
                        if (stDate > curTime && enDate >= curTime) {
                            termKey = termKeys[tIdx];
                            break;
                        }
                    }

                    ++tIdx;
                }
            }

            // otherwise the last term after sorting
            if (termKey == null && termKeys.length > 0) {
                // Reached only when no term is running or upcoming. Returns the key that sorts
                // last under SectionTermStartDateComparator. The sort does not change the order
                // the two passes above used, since they have already run.
                Arrays.sort(termKeys, new SectionTermStartDateComparator());
                termKey = termKeys[termKeys.length - 1];
            }
        }

        return termKey;
    }

    /**
     * Reads a notification map stored as JSON in the push-service preferences. A key equal to
     * "filtered", in any case, selects the filtered map; any other key selects the plain one.
     * Never returns null: a missing or blank value, or JSON that does not parse to a Hashtable,
     * gives a new empty Hashtable.
     */
    public static Hashtable loadNotificationMap(Context activity, String key) {
        Hashtable maps = null;
        JsonParser jsonParser = new JsonParser();
        // With MODE_MULTI_PROCESS, values written by another process of the app
        // are reloaded.
        SharedPreferences pPref = activity.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        if (key.equalsIgnoreCase("filtered")) {
            String mapString = pPref.getString(IntentExtras.filteredMapNotification, null);
            if (!HttpUtil.isBlank(mapString)) {
                Object o = jsonParser.parse(mapString);
                if (o instanceof Hashtable) {
                    maps = (Hashtable) o;
                }
            }
        } else {
            String mapString = pPref.getString(IntentExtras.mapNotification, null);
            if (!HttpUtil.isBlank(mapString)) {
                Object o = jsonParser.parse(mapString);
                if (o instanceof Hashtable) {
                    maps = (Hashtable) o;
                }
            }
        }

        if (maps == null) {
            maps = new Hashtable();
        }

        return maps;
    }

    /**
     * Fills AppState.notificationMap from preferences when it is empty. The argument is
     * IntentExtras.mapNotification, which is not "filtered", so the plain map loads. An empty map
     * is reloaded on every call. A non-empty map is reused, and saveNotificationMap does not
     * refresh it. AppState.notificationMap must not be null.
     */
    public static Hashtable getNotificationMap(Context activity) {
        if (AppState.notificationMap.isEmpty()) {
            AppState.notificationMap = loadNotificationMap(activity, IntentExtras.mapNotification);
        }

        return (Hashtable) AppState.notificationMap;
    }

    public static void saveNotificationMap(Context activity, String key, Hashtable maps) {
        JsonWriter jsonWriter = new JsonWriter();
        String mapString = jsonWriter.toJson(maps);
        // A null JSON result is stored as "", and loadNotificationMap reads that back as an empty
        // map.
        if (mapString == null) {
            mapString = "";
        }

        SharedPreferences pPref = activity.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
        if (key.equalsIgnoreCase("filtered")) {
            SharedPreferences.Editor prefEdit = pPref.edit();
            prefEdit.putString(IntentExtras.filteredMapNotification, mapString);
            // commit writes synchronously, so a load right after this call sees the new value.
            prefEdit.commit();
        } else {
            SharedPreferences.Editor prefEdit = pPref.edit();
            prefEdit.putString(IntentExtras.mapNotification, mapString);
            prefEdit.commit();
        }
    }

    /**
     * A blank value gives defVal. Any other text except "true", in any case, gives false; for
     * example "yes" or "1" gives false.
     */
    private static boolean parseBoolean(String value, boolean defVal) {
        return !HttpUtil.isBlank(value) ? "true".equalsIgnoreCase(value) : defVal;
    }

    /**
     * Sums countNewItems over every course of the active term. Gives 0 when there is no term or
     * the term's course set is null.
     */
    public static int countAllNewItems(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int i = 0;

            while (i < courseCount) {
                CourseInfo cInfo = crs[i];
                count += countNewItems(cInfo.getAlias(), context);
                ++i;
            }
        }

        return count;
    }

    /**
     * Prefers the comma-separated key list stored under "assignmentKeys_" + alias. The in-memory
     * AssignmentList is used only when that stored value is blank. Example: stored "k1,k2,k3" with
     * only k2 in the notification map gives 2.
     */
    public static int countNewAssignments(String alias, Context context) {
        int count = 0;
        if (areAssignmentsVisible()) {
            String storedAssignmentKeys = PreferenceStore.getInstance().getValue("assignmentKeys_" + alias);
            if (!HttpUtil.isBlank(storedAssignmentKeys)) {
                // An empty entry inside the list, as in "k1,,k2", is blank and counts as new.
                // split drops trailing empty entries, so those are not counted.
                String[] keys = storedAssignmentKeys.split(",");
                // Loads AppState.notificationMap before the loop reads it directly; the return
                // value is not used.
                getNotificationMap(context);
                String[] keyList = keys;
                int keyCount = keys.length;

                for (int i = 0; i < keyCount; ++i) {
                    String key = keyList[i];
                    if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                        ++count;
                    }
                }
            } else {
                AssignmentList assignments = (AssignmentList) AppState.assignmentsByCourse.get(alias);
                if (assignments != null && assignments.getAssignments().length > 0) {
                    Assignment[] assignmentArray = assignments.getAssignments();
                    getNotificationMap(context);
                    int assignmentCount = assignmentArray.length;

                    for (int i = 0; i < assignmentCount; ++i) {
                        Assignment assignment = assignmentArray[i];
                        String key = assignment.getProperty(IntentExtras.assignmentKey);
                        if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                            ++count;
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * All four visibility flags come from ContentLookup.coursesModule's config. A null config
     * or a blank flag means hidden.
     */
    public static boolean areAssignmentsVisible() {
        boolean isVisible = false;
        ConfigNode conf = ContentLookup.coursesModule.getConfig();
        if (conf != null) {
            String val = conf.getValue("assignmentsvisible");
            isVisible = parseBoolean(val, isVisible);
        }

        return isVisible;
    }

    public static int countAllNewGrades(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int n = 0;

            while (n < courseCount) {
                CourseInfo cInfo = crs[n];
                count += countNewGrades(cInfo.getAlias(), context);
                ++n;
            }
        }

        return count;
    }

    public static int countNewDiscussions(String alias, Context context) {
        int count = 0;
        if (areDiscussionsVisible()) {
            // Uses the same "discussionKeys_" preference as countNewThreadedDiscussions, so a
            // stored list gives the same count in either discussion mode.
            String storedDiscussionTimes = PreferenceStore.getInstance().getValue("discussionKeys_" + alias);
            if (!HttpUtil.isBlank(storedDiscussionTimes)) {
                String[] discussionTimes = storedDiscussionTimes.split(",");
                getNotificationMap(context);
                String[] keyList = discussionTimes;
                int keyCount = discussionTimes.length;

                for (int i = 0; i < keyCount; ++i) {
                    String key = keyList[i];
                    if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                        ++count;
                    }
                }
            } else {
                FeedEntry[] discussions = (FeedEntry[]) AppState.discussionsByCourse.get(alias);
                if (discussions != null && discussions.length > 0) {
                    getNotificationMap(context);
                    FeedEntry[] discussionArray = discussions;
                    int discussionCount = discussions.length;

                    for (int i = 0; i < discussionCount; ++i) {
                        FeedEntry discussion = discussionArray[i];
                        String key = discussion.getString(IntentExtras.uniqueKey);
                        if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                            ++count;
                        }
                    }
                }
            }
        }

        return count;
    }

    public static boolean areAnnouncementsVisible() {
        boolean isVisible = false;
        ConfigNode conf = ContentLookup.coursesModule.getConfig();
        if (conf != null) {
            String val = conf.getValue("announcementsvisible");
            isVisible = parseBoolean(val, isVisible);
        }

        return isVisible;
    }

    public static int countAllNewDiscussions(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int i = 0;

            while (i < courseCount) {
                CourseInfo cInfo = crs[i];
                count += countNewDiscussions(cInfo.getAlias(), context);
                ++i;
            }
        }

        return count;
    }

    public static int countNewGrades(String alias, Context context) {
        int count = 0;
        if (areGradesVisible()) {
            String storedGradeKeys = PreferenceStore.getInstance().getValue("gradeKeys_" + alias);
            if (!HttpUtil.isBlank(storedGradeKeys)) {
                String[] keys = storedGradeKeys.split(",");
                getNotificationMap(context);
                String[] keyList = keys;
                int keyCount = keys.length;

                for (int i = 0; i < keyCount; ++i) {
                    String key = keyList[i];
                    if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                        ++count;
                    }
                }
            } else {
                Gradebook gradebook = (Gradebook) AppState.gradesByCourse.get(alias);
                if (gradebook != null && gradebook.getGrades().length > 0) {
                    Grade[] gradeArray = gradebook.getGrades();
                    getNotificationMap(context);
                    int gradeCount = gradeArray.length;

                    for (int i = 0; i < gradeCount; ++i) {
                        Grade grade = gradeArray[i];
                        String key = grade.getString(IntentExtras.gradeKey);
                        if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                            ++count;
                        }
                    }
                }
            }
        }

        return count;
    }

    public static boolean areGradesVisible() {
        boolean isVisible = false;
        ConfigNode conf = ContentLookup.coursesModule.getConfig();
        if (conf != null) {
            String val = conf.getValue("gradesvisible");
            isVisible = parseBoolean(val, isVisible);
        }

        return isVisible;
    }

    public static int countAllNewAssignments(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int i = 0;

            while (i < courseCount) {
                CourseInfo cInfo = crs[i];
                count += countNewAssignments(cInfo.getAlias(), context);
                ++i;
            }
        }

        return count;
    }

    public static int countNewThreadedDiscussions(String alias, Context context) {
        int count = 0;
        if (areDiscussionsVisible()) {
            String storedDiscussionTimes = PreferenceStore.getInstance().getValue("discussionKeys_" + alias);
            if (!HttpUtil.isBlank(storedDiscussionTimes)) {
                String[] discussionTimes = storedDiscussionTimes.split(",");
                getNotificationMap(context);
                String[] keyList = discussionTimes;
                int keyCount = discussionTimes.length;

                for (int i = 0; i < keyCount; ++i) {
                    String key = keyList[i];
                    if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                        ++count;
                    }
                }
            } else {
                // A missing DiscussionList and a null discussions array both count as zero.
                DiscussionList dList = (DiscussionList) AppState.threadedDiscussionsByCourse.get(alias);
                if (dList != null) {
                    Discussion[] discussions = dList.getDiscussions();
                    if (discussions != null && discussions.length > 0) {
                        getNotificationMap(context);
                        Discussion[] discussionArray = discussions;
                        int discussionCount = discussions.length;

                        for (int i = 0; i < discussionCount; ++i) {
                            Discussion discussion = discussionArray[i];
                            String key = discussion.getString(IntentExtras.uniqueKey);
                            if (HttpUtil.isBlank(key) || !AppState.notificationMap.containsKey(key)) {
                                ++count;
                            }
                        }
                    }
                }
            }
        }

        return count;
    }

    public static boolean areDiscussionsVisible() {
        boolean isVisible = false;
        ConfigNode conf = ContentLookup.coursesModule.getConfig();
        if (conf != null) {
            String val = conf.getValue("discussionsvisible");
            isVisible = parseBoolean(val, isVisible);
        }

        return isVisible;
    }

    public static int countAllNewDiscussionsThreaded(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int i = 0;

            while (i < courseCount) {
                CourseInfo cInfo = crs[i];
                count += countNewThreadedDiscussions(cInfo.getAlias(), context);
                ++i;
            }
        }

        return count;
    }

    /**
     * There is no stored-key path here; CoursesAnnouncementsScreen.countNewAnnouncements does the
     * counting. A course with no announcement array gives 0.
     */
    public static int countNewAnnouncements(String alias, Context context) {
        int count = 0;
        if (areAnnouncementsVisible()) {
            FeedEntry[] announcements = AppState.announcementsByCourse.get(alias);
            if (announcements != null) {
                count += CoursesAnnouncementsScreen.countNewAnnouncements(context, announcements);
            }
        }

        return count;
    }

    public static int countAllNewAnnouncements(Context context) {
        int count = 0;
        String termKey = findActiveTermKey();
        if (!HttpUtil.isBlank(termKey) && AppState.coursesByTerm.get(termKey) != null) {
            CourseInfo[] crs = (CourseInfo[]) ((TreeSet) AppState.coursesByTerm.get(termKey)).toArray(new CourseInfo[0]);
            int courseCount = crs.length;
            int i = 0;

            while (i < courseCount) {
                CourseInfo cInfo = crs[i];
                count += countNewAnnouncements(cInfo.getAlias(), context);
                ++i;
            }
        }

        return count;
    }

    /**
     * COURSE_LIST is matched case-sensitively and the other two names in any case. Unknown names
     * give 0. The stored financial-aid and holds counts must be decimal integers, because
     * Integer.parseInt throws NumberFormatException on anything else.
     */
    public static int countNewBadgeCount(String badgeName, Context context) {
        int count = 0;
        if (badgeName.equals(Tracker.COURSE_LIST)) {
            count = countAllNewItems(context);
        } else if (badgeName.equalsIgnoreCase("Financial Aid")) {
            String finAidBadgeCount = PreferenceStore.getInstance().getValue(IntentExtras.financialAidCountKey);
            if (!HttpUtil.isBlank(finAidBadgeCount)) {
                count = Integer.parseInt(finAidBadgeCount);
            }
        } else if (badgeName.equalsIgnoreCase("Holds")) {
            String holdsBadgeCount = PreferenceStore.getInstance().getValue(IntentExtras.holdsCountKey);
            if (!HttpUtil.isBlank(holdsBadgeCount)) {
                count = Integer.parseInt(holdsBadgeCount);
            }
        }

        return count;
    }

    public static boolean isAssignmentsEnabled() { return areAssignmentsVisible(); }

    public static boolean isGradesEnabled() { return areGradesVisible(); }

    public static boolean isDiscussionsEnabled() { return areDiscussionsVisible(); }
}
