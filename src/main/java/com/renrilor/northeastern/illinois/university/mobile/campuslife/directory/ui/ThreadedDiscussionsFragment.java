/*
 * Lists a section's discussions. onActivityCreated sets a CourseItemAdapter and calls onLogin,
 * which runs a ThreadedDiscussionsLoadTask on TaskBase's thread pool with this fragment as both of
 * its first two arguments. A WeakReference to the last task lets isTaskRunning refuse a second
 * load while one is pending or running. onResume reloads when AppState.discussionsNeedRefresh is
 * set, a flag ThreadDiscussionScreen raises after a thread changes. markAllNotified records the
 * unique key of each discussion in the badge notification map.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.net.http.app.AppContext;
import com.school.model.Discussion;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Discussions fragment.
 *
 */
public class ThreadedDiscussionsFragment extends ListFragment implements
        LoginCallback {

    private static int HISTORY_DAYS = 365;
    /**
     * Defaults to true through onCreate's argument lookup and is passed to onLogin as
     * refreshForumDetails.
     */
    boolean isPrivate = false;
    private String sectionId;
    private String baseUrl;
    /**
     * markAllNotified casts each element to Discussion, so the vector must hold only Discussion
     * objects.
     */
    protected Vector discussions;
    /**
     * Adapter.
     */
    BaseAdapter adapter;
    /**
     * Task listener.
     */
    TaskListener listener;
    boolean showAvatar = true;
    /**
     * Image callback.
     */
    ImageCallback imageCallback = null;
    /**
     * Task.
     */
    private WeakReference taskRef;

    /**
     * Mark a notification as notified.
     *
     * @param unitId The unit id.
     */
    private static void markNotified(String unitId) {
        // Null or empty ids are ignored rather than stored as keys.
        if (HttpUtil.isEmpty(unitId))
            return;

        // Key and value are both the unit id, so the map works as a set and a repeated id
        // overwrites the same entry.
        CampusLifeBadges.getNotificationMap(AppContext.context).put(unitId, unitId);
        // Saves AppState.notificationMap under IntentExtras.mapNotification after every single
        // entry.
        CampusLifeBadges.saveNotificationMap(AppContext.context,
                IntentExtras.mapNotification, (Hashtable) AppState.notificationMap);
    }

    /**
     * Get if should display avatars.
     *
     * @return true to show, false to hide
     */
    public static boolean getShowAvatar() {
        // Same rule as the thread fragment: a missing setting gives false, otherwise only a
        // case-insensitive "true" gives true.
        return ContentLookup.coursesModule.getConfig().getSetting("showAvatar") == null ? false : Boolean.parseBoolean(ContentLookup.coursesModule.getConfig().getSetting("showAvatar"));
    }

    /**
     * Determine if we have a running task.
     *
     * @return true if loading
     */
    private boolean isTaskRunning() {
        // A PENDING or RUNNING task counts as running; no task, a task already collected through
        // the weak reference, or a FINISHED one does not.
        return this.taskRef != null  && this.taskRef.get() != null && !((ThreadedDiscussionsLoadTask) this.taskRef.get())
                .getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Mark all notifications read.
     */
    public void markAllNotified() {
        // A null or empty vector does nothing; otherwise there is one markNotified call, and one
        // save, per discussion.
        if (this.discussions != null && this.discussions.size() > 0) {
            for (int i = 0; i < this.discussions.size(); i++) {

                Discussion discussion = (Discussion) this.discussions.get(i);
                markNotified(discussion.getString(IntentExtras.uniqueKey));
            }


        }
    }

    @Override
    public void onLogin(String discussionsUrl, String sectionId, boolean refreshAnnouncements, boolean refreshForumDetails) {
        // A call made while a load is active is dropped, not queued.
        if (!isTaskRunning()) {
            try {
                // An empty URL leaves the previously stored AppState.discussionsUrl in place.
                if (!HttpUtil.isEmpty(discussionsUrl))
                    AppState.discussionsUrl = discussionsUrl;

                // Hides the list behind the progress indicator until the task's results are
                // applied.
                this.setListShown(false);
                this.setEmptyText(getString(R.string.msg_no_discussions));
                ThreadedDiscussionsLoadTask task = new ThreadedDiscussionsLoadTask(
                        this, this, discussionsUrl,
                        sectionId, refreshAnnouncements, refreshForumDetails);
                this.taskRef = new WeakReference(task);

                // The single null fills the task's Void varargs; executeOnExecutor runs the load
                // on TaskBase's pool rather than through the default serial executor.
                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
                        (Void) null);
            } catch (Exception ex) {
                // Errors are printed and swallowed; if the constructor throws, no task reference
                // is stored.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.adapter = new CourseItemAdapter(this, getActivity().getLayoutInflater(), this.clickListener,
                this.longClickListener);
        this.setListAdapter(this.adapter);

        this.setEmptyText(getString(R.string.msg_no_discussions));
        this.showAvatar = getShowAvatar();
        // The first load passes refreshAnnouncements as false; onResume passes true.
        this.onLogin(baseUrl, this.sectionId, false, this.isPrivate);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception

        try {
            // Both casts must succeed, or the rethrown ClassCastException names the host activity.
            this.listener = (TaskListener) activity;
            this.imageCallback = (ImageCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Listener");
        }
    }

    /**
     * Long click listener.
     */
    private View.OnLongClickListener longClickListener = new ThreadedLongClickListener(this);

    /**
     * Click listener.
     */
    private View.OnClickListener clickListener = new ThreadedClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(false);

        // getArguments() is used without a null check, so this fragment must be created with an
        // arguments bundle.
        this.sectionId = getArguments().getString("sectionID");
        this.isPrivate = getArguments().getBoolean("isPrivate", true);
        this.baseUrl = getArguments().getString("baseUrl");

        // create vector for the discussion items
        if (this.discussions == null)
            this.discussions = new Vector();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared even when onLogin drops the call because a load is already running.
        if (AppState.discussionsNeedRefresh) {
            onLogin(baseUrl, this.sectionId, true, this.isPrivate);
            AppState.discussionsNeedRefresh = false;
        }

    }

}
