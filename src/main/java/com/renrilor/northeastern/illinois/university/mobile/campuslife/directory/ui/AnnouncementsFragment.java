/*
 * Shows a list of announcements for one section, loading them in a background task and filling the
 * list through its adapter. Setup follows lifecycle order: onAttach takes the host as a
 * TaskListener, and onCreate reads the section, privacy, reload and base URL from the arguments.
 * onActivityCreated then builds the adapter, records the current course and calls onLogin to start
 * the load. Keys of seen items are kept in the notification map shared through AppState and saved
 * through CampusLifeBadges. Static date helpers turn feed date strings into epoch milliseconds,
 * where 0 means no date was found.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.net.http.app.AppContext;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Fragment component that displays the announcements list
 */
public class AnnouncementsFragment extends android.support.v4.app.ListFragment
        implements LoginCallback {

    private String sectionId;
    private boolean reload = false;
    private String baseUrl;

    /**
     * Computed once when the class loads, so it does not move forward while the process keeps
     * running.
     */
    static long startTime = HttpUtil.gmtMidnightMillis();
    /**
     * Cleared on each onActivityCreated and then holds at most one course id, mapped to the key
     * taken from CoursesDetailScreen.
     */
    private Map courseMap = new TreeMap();

    private String courseKey;

    private static SimpleDateFormat[] dateFormats;
    /**
     * Patterns are tried in this order and the first one that parses wins, so a more specific
     * pattern must come before a looser one that would also match the start of the same text.
     */
    private static String[] dateFormatPatterns = new String[] {
            "EEE, dd MMM yyyy HH:mm:ss zzz", // rfc rssDateFormatString
            "EEE, dd MMM yyyy HH:mm:ss Z", // rssGMTDateFormatString
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", // utcDateFormatString
            "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm:ss", // isoDateFormatString
            "MMMMM dd, yyyy", "yyyy-MM-dd", "EEE, MMM dd, yyyy",
            "MM/dd/yyyy HH:mm:ss aa", "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ", "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss z", "MM/dd/yyy HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss 'Z'", "EEE, dd MMM yyyy HH:mm:ss",
            "EEE, dd MMM yyyy", "dd MMM yyyy HH:mm:ss zzz",
            "MM/dd/yyy", "dd/MM/yyy" };

    /**
     * Returns 0 both for null and for text that no pattern accepts.
     */
    public static long parseDate(String str) {
        long time;

        if (str != null)
            time = parseWithFormats(str);
        else
            time = 0;
        return time;
    }

    protected static String TRUE_VALUE = "true";

    BaseAdapter adapter;
    boolean isPrivate = false;

    protected Vector items;

    TaskListener listener;

    private View.OnClickListener clickListener = new AnnouncementClickListener(
            this);
    private View.OnLongClickListener longClickListener = new AnnouncementLongClickListener(
            this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AnnouncementsAdapter(this, getActivity()
                .getLayoutInflater(), clickListener, longClickListener);
        setListAdapter(adapter);

        setEmptyText(getString(R.string.msg_no_announcements));

        courseMap.clear();
        // Course information is only recorded when AppState has an entry for this section id.
        TreeSet ns = (TreeSet) AppState.sections.get(sectionId);

        if (ns != null) {
            String key = CoursesDetailScreen.courseInfo.getKey();
            String courseId = CoursesDetailScreen.courseInfo.getCourseId();
            // A blank course id falls back to the alternative id, and the course key is only
            // filled in when none has been set on this fragment yet.
            if (HttpUtil.isBlank(courseId)) {
                courseId = CoursesDetailScreen.courseInfo.getFallbackCourseId();
            }
            if (HttpUtil.isBlank(courseKey)) {
                courseKey = CoursesDetailScreen.courseInfo.getCourseKey();
            }

            // The mapping is stored only for a course whose id AppState.courseKeys already
            // contains.
            if (AppState.courseKeys.containsKey(courseId)) {
                courseMap.put(courseId, key);
            }

        }

        // The four values go to onLogin in argument order, and reload is cleared afterwards so a
        // later onActivityCreated on this instance does not force another reload.
        onLogin(baseUrl, sectionId, reload, isPrivate);
        reload = false;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        try {
            // The host activity must implement TaskListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            listener = (TaskListener) a;
        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString()
                    + " must implement Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);
        // getArguments() must be non-null here; isPrivate defaults to true and reload to false
        // when the arguments omit them.
        sectionId = getArguments().getString("sectionID");
        isPrivate = getArguments().getBoolean("isPrivate", true);

        reload = getArguments().getBoolean("reload", false);
        baseUrl = getArguments().getString("baseUrl");

        if (items == null)
            items = new Vector();

    }

    public static Map loadCache(Context context) {
        // The saved map is loaded only while the shared map is empty, so a filled map is returned
        // as is, while an empty saved map is read again on every call.
        if (AppState.notificationMap.isEmpty()) {
            AppState.notificationMap = CampusLifeBadges.loadNotificationMap(
                    context, IntentExtras.mapNotification);
        }
        return AppState.notificationMap;
    }

    private WeakReference taskRef;

    /**
     * A task counts as loading while it is still referenced and not FINISHED, so a PENDING or
     * RUNNING task blocks a new one; a task that has already been collected counts as finished.
     */
    private boolean isLoading() {
        return taskRef != null
                && taskRef.get() != null
                && !((AnnouncementsLoader) taskRef.get()).getStatus().equals(
                        AsyncTask.Status.FINISHED);
    }

    /**
     * Blank keys are ignored; each key is stored mapped to itself, and the shared map is written
     * straight back to storage.
     */
    static void addToCache(String key) {

        if (!HttpUtil.isBlank(key)) {
            CampusLifeBadges.getNotificationMap(AppContext.context).put(key, key);
            CampusLifeBadges.saveNotificationMap(AppContext.context,
                    IntentExtras.mapNotification,
                    (Hashtable) AppState.notificationMap);
        }
    }

    private static long parseWithFormats(String str) {
        long time = 0;

        // The formatter array is built once, on first use, all with the English locale so day and
        // month names match; patterns ending in a quoted Z get UTC because the literal Z carries
        // no zone.
        if (dateFormats == null) {
            dateFormats = new SimpleDateFormat[dateFormatPatterns.length];
            for (int i = 0; i < dateFormatPatterns.length; i++) {
                dateFormats[i] = new SimpleDateFormat(dateFormatPatterns[i],
                        Locale.ENGLISH);
                if (dateFormatPatterns[i].endsWith("'Z'")) dateFormats[i].setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }

        // Each pattern is tried with strict parsing. parse only needs the start of the text to
        // match, so any trailing text is ignored. For example, text shaped like
        // yyyy-MM-ddTHH:mm:ss fails the first three patterns, since the third needs a dot and
        // milliseconds, and is taken by the fourth. If every pattern fails, time stays 0.
        for (int i = 0; i < dateFormats.length; i++) {
            try {
                dateFormats[i].setLenient(false);
                time = dateFormats[i].parse(str).getTime();
            } catch (ParseException e) {
                continue;
            }
            break;
        }

        return time;
    }

    @Override
    public void onLogin(String username, String password, boolean status,
            boolean status2) {
        // The call does nothing while an earlier load is still in progress.
        if (!isLoading()) {
            AnnouncementsLoader task = null;

            try {
                // The list stays hidden until the loader reports back; an exception while starting
                // is only printed, which leaves the list hidden.
                setListShown(false);
                setEmptyText(getString(R.string.msg_no_announcements));
                task = new AnnouncementsLoader(this, this, username, password,
                        status, status2);
                // Only a weak reference is kept, so the fragment does not hold a finished task in
                // memory.
                taskRef = new WeakReference(task);

                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
                        (Void) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
