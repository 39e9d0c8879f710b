/*
 * List fragment that shows roster entries loaded by RosterLoadTask. onCreate reads the section id,
 * privacy flag and base URL from the arguments, which must be present. onAttach requires the host
 * to be a TaskListener. onActivityCreated installs RoasterAdapter and starts the first load
 * through onLogin. onLogin starts a new task only when none is running, tracking it through a weak
 * reference. showLoading shows a progress dialog that is dismissed automatically after 1.5
 * seconds.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.DirectoryEntry;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

 public class RoasterFragment extends ListFragment implements LoginCallback{

    private  View.OnLongClickListener longClickListener = new RoasterLongClickListener(this);
    private  View.OnClickListener clickListener = new RoasterClickListener(this);

    String filterText;
    /**
     * Static, so it is shared by every instance; it is reset to null each time a load starts.
     */
    static DirectoryEntry currentRoster;
    protected Vector items;

	private String sectionId;
	private String baseUrl;

     /**
      * Any dialog already showing is dismissed first, so only one is visible at a time.
      */
     void showLoading(String caption) {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            loadingDialog = DialogFactory.createProgressDialog(getActivity(), caption);
             loadingDialog.show();

            final Timer t = new Timer();
            // dismisses the loading dialog after a short delay
            t.schedule(new TimerTask() {
                         public void run() {

                             if (getActivity() != null)
                                 getActivity().runOnUiThread(new Runnable() {
                                     public void run() {

                                         if (loadingDialog!=null&&loadingDialog.isShowing()) {
                                             try {
                                                 loadingDialog.dismiss();
                                              }
                                             catch (Exception ex)
                                             {
                                                 ex.printStackTrace();
                                             }

                                         }
                                     }
                                 });

                             // The timer is cancelled after its single run so that its thread
                             // ends.
                             t.cancel();
                         }
                     }
                    , 1500);

    }

    /**
     * Static, so it is shared across instances and can outlive the fragment that created it.
     */
    static Dialog loadingDialog;
    BaseAdapter adapter;
    TaskListener listener;

     boolean isPrivate=false;

    /**
     * A reference to a running {@link RosterLoadTask} task (if exists)
     */
    private WeakReference loadTask;

    /**
     * Indicates if another {@link RosterLoadTask} task is currently running.
     */
    private boolean isLoading() {
        // Counts as loading while the task exists and its status is PENDING or RUNNING.
        return loadTask != null && loadTask.get() != null && !((RosterLoadTask) loadTask.get()).getStatus().equals(AsyncTask.Status.FINISHED);
    }

    @Override
    public void onLogin(String url, String sectionId, boolean isPrivate, boolean notify) {
        // A call made while loading is dropped along with its arguments, not queued.
        if (!isLoading()) {
            try {
                currentRoster = null;
                setListShown(false);
                setEmptyText(getString(R.string.no_results));
                RosterLoadTask task = new RosterLoadTask(this, this, url, sectionId, isPrivate, notify);
                this.loadTask = new WeakReference(task);
                // The task runs on the executor that TaskBase exposes, not the default one.
                task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,(Void) null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
         adapter = new RoasterAdapter(this, getActivity().getLayoutInflater(), clickListener, longClickListener);
        setListAdapter(adapter);
        setEmptyText(getString(R.string.no_results));
                onLogin(baseUrl, sectionId, false, isPrivate);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with a ClassCastException when the host is not a TaskListener.
            this.listener = (TaskListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);

        // getArguments must not be null here; isPrivate defaults to true when the key is missing.
        sectionId = getArguments().getString("sectionID");
        isPrivate = getArguments().getBoolean("isPrivate", true);
        baseUrl = getArguments().getString("baseUrl");

        // The items vector is created only once per instance.
        if (items==null) {
            items = new Vector();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
