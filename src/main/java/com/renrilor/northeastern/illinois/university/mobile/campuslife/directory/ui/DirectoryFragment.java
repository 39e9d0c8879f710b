/*
 * A list fragment that runs directory searches on a background DirectoryLoadTask and shows the
 * results through a DirectoryListAdapter. onCreate reads the position and query from the
 * arguments. onActivityCreated installs the adapter and at once starts a search with that query.
 * onOpenItem, which the hosting screen also calls, starts a new task only when the task held by
 * the weak reference is gone or finished. The host activity must implement ResultListener, which
 * onAttach enforces. highlightedEntry and loadingDialog are static, so every instance shares them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.OpenItemListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;
import com.school.model.DirectoryEntry;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.Vector;

public class DirectoryFragment extends ListFragment implements OpenItemListener
{
	/**
	 * Page size sent as the n parameter of every search URL.
	 */
	private static int pageSize = 50;
	protected Vector items;
	BaseAdapter adapter;
	private int position;
	String query;
	String category;
	
	ResultListener listener;
	
	private View.OnLongClickListener longClickListener = new ListItemLongClickListener(this);
	private View.OnClickListener clickListener = new ListItemClickListener(this);
	
	/** Weak reference to the running search task. */
	private WeakReference searchTaskRef;
	
	static DirectoryEntry highlightedEntry;
	static Dialog loadingDialog;

	/**
	 * Sent as the s parameter of the search URL, and passed as the scope by onActivityCreated's
	 * first search.
	 */
	public int searchScope = 1;
	
	/**
	 * Appends the URL-encoded key mapped to the field's display string, then "&" or "/?" depending
	 * on whether the base url already has a query, then q, s and n. For example, searchText "ann
	 * lee" with the defaults gives a tail of "q=ann+lee&s=1&n=50".
	 */
	final String buildSearchUrl(String url, String searchText, String field)
	{
        try
        {
            StringBuilder b = new StringBuilder(url);

            b.append(HttpUtil.isBlank(field) ? "" : HttpUtil.urlEncode(AppState.scopeKeys.get(field)));
            b.append(url.contains("?") ? "&" : "/?");
            b.append("q=");
            String query = URLEncoder.encode(searchText, "UTF-8");
            b.append(query);
            b.append("&s=").append(searchScope);
            b.append("&n=").append(pageSize);

            url = b.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // On an encoding failure the method returns null, so callers must handle a null URL.
            url = null;
        }
        
		return url;
	}

	/**
	 * The dialog goes into the static loadingDialog, and a DismissFragmentProgressTask is
	 * scheduled 1500 ms later with this fragment and the timer.
	 */
	final void showTimedDialog(String text)
	{
		loadingDialog = DialogFactory.createMessageDialog(getActivity(), text);
		loadingDialog.show();
		
		Timer timer = new Timer();
		timer.schedule(new DismissFragmentProgressTask(this, timer), 1500);
	}	
	/**
	 * True only while the task still exists and has not reached FINISHED. Once the weak reference
	 * is cleared, a new search may start.
	 */
	private boolean isSearching()
    {
        return searchTaskRef != null
        		&& searchTaskRef.get() != null
            && !((DirectoryLoadTask)searchTaskRef.get()).getStatus().equals(AsyncTask.Status.FINISHED);
    }
	/**
	 * Stores name and field in query and category before starting the task. Calls made while a
	 * search is running are dropped, not queued.
	 */
	@Override
	public void onOpenItem(String url, String name, String field, int scope, boolean mustCheckURL)
	{
        // only do a search if there isn't one currently in progress
        if (!isSearching())
        {
        	// highlightedEntry is static and shared by every instance, so each new search clears it
        	// for all of them.
        	highlightedEntry = null;
        	
			// Hides the list until the task delivers results.
			setListShown(false);
			setEmptyText(getString(R.string.no_search_results_directory));
			
			query = name;
			category = field;
			
			DirectoryLoadTask task = new DirectoryLoadTask(this, this, url, name, field, scope, mustCheckURL);
			searchTaskRef = new WeakReference(task);
			// Runs on TaskBase's pool instead of the default serial executor, so the tasks of
			// different pages do not wait on each other.
			task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		
		adapter =  new DirectoryListAdapter(this, getActivity().getLayoutInflater(), clickListener, longClickListener);
		setListAdapter(adapter);
        setEmptyText(getString(R.string.no_search_results_directory));
        getListView().getEmptyView().setOnClickListener(null);
		// First search uses the query from the arguments, the globally selected scope and
		// DirectoryScreen's static privateDirectory flag.
		onOpenItem(AppState.directoryUrl, query, AppState.selectedScope, searchScope, DirectoryScreen.privateDirectory);
	}
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		
	    try
	    {
	    	listener = (ResultListener)activity;
	    }
	    catch (ClassCastException e)
	    {
	        // A host that is not a ResultListener fails at attach time.
	        throw new ClassCastException(activity.toString()
	                + " must implement OnHeadlineSelectedListener");
	    }		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The instance is retained across configuration changes only on non-tablet devices.
		if (DeviceUtils.isTablet(getActivity()))
		{
			setRetainInstance(false);
		}
		else
		{
			setRetainInstance(true);
		}

		// Requires an arguments bundle; without one, getArguments() returns null and this line
		// throws.
		position = getArguments().getInt("position");
		query = getArguments().getString("query");
		
		// Keeps an existing items vector rather than replacing it.
		if (this.items == null)
		{
			this.items = new Vector();
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
