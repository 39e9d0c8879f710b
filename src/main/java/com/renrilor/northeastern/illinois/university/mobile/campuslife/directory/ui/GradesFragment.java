/*
 * Shows a list of grades and loads them with a GradesFragmentLoadTask on TaskBase's thread pool.
 * onCreate reads the sectionID, isPrivate, reload and baseUrl arguments. onActivityCreated sets
 * the GradesAdapter and starts the first load through onLogin. The host activity must implement
 * TaskListener, which onAttach enforces. markNotified and markAllNotified record grade keys in the
 * saved notification map.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.net.http.app.AppContext;
import com.school.model.Grade;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.CampusLifeBadges;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class GradesFragment extends ListFragment implements LoginCallback {

	protected Vector grades;
	private String sectionId;
	private String baseUrl;
	/**
	 * A weak reference, so a task that has been garbage collected counts as not running.
	 */
	private WeakReference taskRef;
	private View.OnLongClickListener longClickListener = new GradesLongClickListener(this);
	private View.OnClickListener clickListener = new GradesClickListener(this);

	/**
	 * Read from the arguments with a default of true, then passed to onLogin as forceRefresh.
	 */
	boolean isPrivate = false;
	TaskListener listener;
	private boolean reload = false;
	BaseAdapter adapter;
	String title;

	/**
	 * Blank keys are ignored. Otherwise the key is added to the notification map and
	 * AppState.notificationMap is saved under mapNotification.
	 */
	public static void markNotified(String key) {
		if (!HttpUtil.isBlank(key)) {
			CampusLifeBadges.getNotificationMap(AppContext.context).put(key, key);
			CampusLifeBadges.saveNotificationMap(AppContext.context,
				IntentExtras.mapNotification, (Hashtable) AppState.notificationMap);
		}
	}

	private boolean isTaskRunning() {
		return (taskRef != null && taskRef.get() != null && !((GradesFragmentLoadTask) taskRef.get())
			.getStatus().equals(AsyncTask.Status.FINISHED));
	}

	public void markAllNotified() {
		int i;

		if (grades != null && grades.size() > 0) {
			for (i = 0; i < grades.size(); i++) {
				// Each grade's gradeKey field is the map key; blank keys are skipped inside
				// markNotified.
				markNotified(((Grade) grades.get(i)).getField(IntentExtras.gradeKey));
			}
		}
	}

	@Override
	public void onLogin(String username, String password,
		boolean reload, boolean forceRefresh) {
		GradesFragmentLoadTask task;

		// Returns without a second load while one is still running.
		if (isTaskRunning()) {
			return;
		}

		try {
			// Hides the list so ListFragment shows its progress indicator until the task updates
			// the list.
			this.setListShown(false);
			this.setEmptyText(getString(R.string.msg_no_grades));
			task = new GradesFragmentLoadTask(this, this, username,
				password, reload, forceRefresh);
			this.taskRef = new WeakReference(task);
			// Uses the pool executor so that this load can run alongside other tasks.
			task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.adapter = new GradesAdapter(this, getActivity().getLayoutInflater(), clickListener, longClickListener);
		setListAdapter(this.adapter);
		setEmptyText(getString(R.string.msg_no_grades));
		// Passes baseUrl as username, sectionId as password, reload as reload and isPrivate as
		// forceRefresh.
		onLogin(this.baseUrl, this.sectionId, this.reload, this.isPrivate);
		// The reload argument is used only for this first load.
		this.reload = false;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (TaskListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity's name in the message when the host does not implement
			// TaskListener.
			throw new ClassCastException(activity.toString()
				+ " must implement Listener");
		}
	}

	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setRetainInstance(false);
		// getArguments must be non-null, so this fragment needs an arguments bundle.
		this.sectionId = getArguments().getString("sectionID");
		this.isPrivate = getArguments().getBoolean("isPrivate", true);
		this.reload = getArguments().getBoolean("reload", false);
		this.baseUrl = getArguments().getString("baseUrl");

		if (this.grades == null)
			this.grades = new Vector();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
