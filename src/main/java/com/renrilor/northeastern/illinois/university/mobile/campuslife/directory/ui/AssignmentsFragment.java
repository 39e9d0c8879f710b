/*
 * Shows the list of assignments for one section, loading them in a background task and handing the
 * results to its adapter. Setup follows lifecycle order: onAttach requires a TaskListener host,
 * and onCreate reads the section, privacy, reload and base URL from the arguments.
 * onActivityCreated then attaches the adapter and calls onLogin to start the load. Keys of seen
 * items live in the notification map shared through AppState, which loadPreferences reads from
 * preferences and CampusLifeBadges saves.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.b.a.recurrence.JsonParser;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AssignmentsFragment extends android.support.v4.app.ListFragment
        implements LoginCallback {

    /**
     * Reads a JSON string from the push-service preferences and never returns null: a missing or
     * blank string, or a parse result that is not a Hashtable, yields an empty table.
     */
    private static Hashtable loadPreferences(Context context, String argType) {
        Hashtable hashmap;
        JsonParser jsonparser = new JsonParser();
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                IntentExtras.pushServicePref, 4);

        // The comparison ignores case; an argType of "filtered" reads the filtered map, and any
        // other value reads the full notification map.
        if (argType.equalsIgnoreCase("filtered")) {
            String str = sharedpreferences.getString(
                    IntentExtras.filteredMapNotification, null);

            if (!HttpUtil.isBlank(str)) {
                Object temp = jsonparser.parse(str);
                if (temp instanceof Hashtable)
                    hashmap = (Hashtable) temp;
                else
                    hashmap = null;
            } else {
                hashmap = null;
            }
        } else {

            String str = sharedpreferences.getString(
                    IntentExtras.mapNotification, null);

            if (!HttpUtil.isBlank(str)) {
                Object temp = jsonparser.parse(str);
                if (temp instanceof Hashtable)
                    hashmap = (Hashtable) temp;
                else
                    hashmap = null;

            } else {
                hashmap = null;
            }
        }

        if (hashmap == null)
            hashmap = new Hashtable();
        return hashmap;
    }

    BaseAdapter adapter;
    private String baseUrl;

    boolean isPrivate = false;

    protected Vector items;

    private View.OnClickListener clickListener = new AssignmentClickListener(
            this);
    private View.OnLongClickListener longClickListener = new AssignmentsLongClickListener(
            this);

    TaskListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AssignmentsAdapter(this, getActivity()
                .getLayoutInflater(), clickListener, longClickListener);
        setListAdapter(adapter);

        // The empty text is set before loading so that an empty result shows the assignments
        // message.
        setEmptyText(getString(R.string.msg_no_assignments));

        // The base URL, section id, reload flag and privacy flag go to onLogin in argument order,
        // and reload is then cleared so a later onActivityCreated on this instance does not force
        // a reload.
        onLogin(baseUrl, sectionId, reload, isPrivate);
        reload = false;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        try {
            // The host activity must implement TaskListener, or attaching fails with a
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
        // Requires non-null arguments; isPrivate defaults to true and reload to false when they
        // are absent, and items is only created while it is still null.
        sectionId = getArguments().getString("sectionID");
        isPrivate = getArguments().getBoolean("isPrivate", true);

        reload = getArguments().getBoolean("reload", false);
        baseUrl = getArguments().getString("baseUrl");

        if (items == null)
            items = new Vector();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    } // onDestroy

    public static Map loadCache(Context context) {
        // The saved map is read only while the shared map is empty; once it holds entries, the
        // in-memory copy is returned without reading storage.
        if (AppState.notificationMap.isEmpty()) {
            AppState.notificationMap = loadPreferences(context,
                    IntentExtras.mapNotification);
        }
        return AppState.notificationMap;
    }

    private WeakReference taskRef;

    private String sectionId;
    private boolean reload = false;

    /**
     * True while the last task is still reachable and not FINISHED, which includes a PENDING task;
     * a collected task counts as finished, so a new load may start.
     */
    private boolean isLoading() {
        return taskRef != null
                && taskRef.get() != null
                && !((AssignmentsFragmentLoadTask) taskRef.get()).getStatus().equals(
                        AsyncTask.Status.FINISHED);
    }

    /**
     * Blank keys are dropped; each key is stored mapped to itself, and the shared map is saved
     * right away.
     */
    static void addToCache(String str) {
        if (HttpUtil.isBlank(str))
            return;
        CampusLifeBadges.getNotificationMap(AppContext.context).put(str, str);
        CampusLifeBadges.saveNotificationMap(AppContext.context,
                IntentExtras.mapNotification,
                (Hashtable) AppState.notificationMap);
    }

    @Override
    public void onLogin(String username, String password, boolean status,
            boolean status2) {
        // A new task starts only when none is running, so repeated calls during a load do nothing.
        if (!isLoading()) {
            AssignmentsFragmentLoadTask task = null;

            try {
                setListShown(false);
                setEmptyText(getString(R.string.msg_no_assignments));
                task = new AssignmentsFragmentLoadTask(this, this, username, password,
                        status, status2);
                // The weak reference lets the task be collected after it ends, since the fragment
                // does not hold it.
                taskRef = new WeakReference(task);

                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
                        (Void) null);
            } catch (Exception e) {
                // Errors while starting the task are printed and swallowed, so the list stays
                // hidden.
                e.printStackTrace();
            }
        }
    }

}
