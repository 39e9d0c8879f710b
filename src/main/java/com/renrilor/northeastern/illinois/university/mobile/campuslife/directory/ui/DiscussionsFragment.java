/*
 * Shows the feed entries of one section in a list and loads them in the background. onCreate reads
 * the section id, base URL and private flag from the fragment arguments. onActivityCreated then
 * builds the adapter and calls onLogin, which starts a DiscussionsFragmentLoadTask unless one is
 * still running. The host activity must implement both TaskListener and ImageCallback.
 * cacheDiscussions stores each loaded entry's unique key in the persisted notification map.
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
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.net.http.app.AppContext;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

public class DiscussionsFragment extends ListFragment implements LoginCallback {

	/**
	 * Holds FeedEntry items; cacheDiscussions casts every element to FeedEntry, so nothing else
	 * may be stored here.
	 */
	protected Vector discussions;// FeedEntry objects

	TaskListener host;

	BaseAdapter adapter;

	boolean isPrivate = false;
	String sectionId;
	static int DAYS_IN_YEAR = 365;


    /**
     * Blank ids are skipped; otherwise the id is stored as both key and value in the map returned
     * by getNotificationMap, and AppState.notificationMap is then saved under the mapNotification
     * key.
     */
    private static void cacheValue(final String id)
    {
        if (!HttpUtil.isBlank(id))
        {
            Hashtable< String, String > notificationMap = CampusLifeBadges.getNotificationMap(AppContext.context);
            notificationMap.put(id, id);
            CampusLifeBadges.saveNotificationMap(AppContext.context, IntentExtras.mapNotification, (Hashtable) AppState.notificationMap);
        }
    }

    /**
     * A missing attribute yields false; otherwise Boolean.parseBoolean applies, so any value other
     * than "true" (case-insensitive) also yields false.
     */
    public static boolean shouldShowAvatar()
    {
        // reads the showAvatar flag from the discussion configuration
        return ContentLookup.coursesModule.getElement().getAttribute("showAvatar") == null
            ? false
            : Boolean.parseBoolean(ContentLookup.coursesModule.getElement().getAttribute("showAvatar"));
    }

    /**
     * Checks to see if currently running loadTask is running
     * @return true if loadTask in progress
     */
    private boolean isLoading()
    {
        // A cleared weak reference counts as not loading, and a task that is PENDING or RUNNING
        // counts as loading.
        return this.loadTask != null && this.loadTask.get() != null &&
                !this.loadTask.get().getStatus().equals( AsyncTask.Status.FINISHED );
    }

    /**
     * Stays true only until onActivityCreated replaces it with the configured value.
     */
    boolean showAvatar = true;

	private View.OnLongClickListener longClickListener = new DiscussionsLongClickListener(this);

	private View.OnClickListener clickListener = new DiscussionsClickListener(this);

	/**
	 * Stores the unique key of every loaded discussion.
	 */
	public void cacheDiscussions()
	{
		//mark all discussions as read
        if ( this.discussions != null && this.discussions.size() > 0)
        {
            // Each entry must be a FeedEntry; an entry with a blank unique key is ignored by
            // cacheValue.
            for ( int i = 0; i < this.discussions.size(); i++ )
            {
                cacheValue(((FeedEntry) this.discussions.get(i)).getField(IntentExtras.uniqueKey));
            }
        }
	}

	ImageCallback directoryListener = null;

    /**
     * Held weakly so the fragment does not keep a finished task alive; isLoading treats a
     * collected task as finished.
     */
    private WeakReference< DiscussionsFragmentLoadTask > loadTask;

    @Override
    public void onLogin(
        final String a_baseUrl, final String a_sectionID,
        final boolean refresh, final boolean a_isPrivate)
    {
        // While a load is in flight, repeated calls are ignored, so two tasks never fill the list
        // at once.
        if ( ! isLoading() )
        {
            try
            {
                // Hides the list, and so shows the progress indicator, until the task makes the
                // list visible again.
                setListShown( false );
                setEmptyText(getString(R.string.msg_no_discussions));
                DiscussionsFragmentLoadTask o = new DiscussionsFragmentLoadTask(
                        this, this, a_baseUrl, a_sectionID, refresh, a_isPrivate);
                this.loadTask = new WeakReference< DiscussionsFragmentLoadTask >( o );
                o.executeOnExecutor(
                        TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
            } catch ( Exception e )
            {
                // Any failure while starting the task is printed and swallowed, which leaves the
                // list hidden.
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Built here rather than in onCreate because it needs the activity's layout inflater.
		adapter = new CoursesAdapter(
            this, getActivity().getLayoutInflater(), clickListener, longClickListener);

		setListAdapter(adapter);
		setEmptyText(getString(R.string.msg_no_discussions));
		// Clears any click handler on the empty view so tapping "no discussions" does nothing.
		getListView().getEmptyView().setOnClickListener(null);

        showAvatar = shouldShowAvatar();

        // The first load uses the values read in onCreate and passes refresh as false.
        onLogin( baseUrl, sectionId, false, isPrivate );
	}

 	@Override
	public void onAttach(Activity a)
	{
		super.onAttach(a);

		try
		{
			// Both casts must succeed; either failure is rethrown as a ClassCastException naming
			// the activity.
			host = (TaskListener) a;
            directoryListener = (ImageCallback) a;
		}
		catch ( ClassCastException e )
		{
			throw new ClassCastException(a.toString()+" must implement Listener");
		}
	}

    private String baseUrl;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRetainInstance(false);

		sectionId = getArguments().getString("sectionID");
		// Defaults to true when the argument is absent.
		isPrivate = getArguments().getBoolean("isPrivate", true);
        baseUrl = getArguments().getString("baseUrl");

        // Keeps an existing list if one was already created, and otherwise starts empty.
        if ( discussions == null ) discussions = new Vector();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
