/*
 * Shows directory contacts as the results of a search. The host activity must implement
 * ResultListener, which onAttach enforces. onCreate reads the "position" and "query" arguments.
 * onActivityCreated installs ContactListAdapter, picks the empty text, removes advisor entries
 * from the shared AppState.contactsByKey when no password is stored, and starts a search through
 * onOpenItem with AppState.directoryUrl and AppState.selectedScope. onOpenItem runs a
 * ContactSearchTask on TaskBase's pool, holds it through a WeakReference, and ignores new requests
 * while that task is unfinished.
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
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.OpenItemListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ResultListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.school.model.DirectoryEntry;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Timer;

public class MyContactsDirectoryFragment extends ListFragment implements OpenItemListener {
	
	
	BaseAdapter adapter;
	ResultListener listener;
	
	public int page = 1;
	
	private static int pageSize = 50;

	// Current search.
	String searchType;
	String query;
	
	
	private View.OnLongClickListener longClickListener = new ContactLongClickListener(this);
	private View.OnClickListener clickListener = new ContactClickListener(this);
	
	
	/**
	 * Returns searchType with every "dirSearch/audience/" replaced; for example,
	 * "x/dirSearch/audience/y" becomes "x/courseSearch/courses/advisory". A null searchType throws
	 * inside the try, so null is returned.
	 */
	final String rewriteUrl(String searchType, String _endpoint, String _scope) {
		
		String endpoint = null;
		try {
			endpoint = searchType.replace("dirSearch/audience/", "courseSearch/courses/advisor");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return endpoint;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure that container activity implement the callback interface
		try {
			// A host that is not a ResultListener makes attaching fail with a ClassCastException
			// naming the activity.
			this.listener = (ResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}
	
	final void showProgress(String message) {
		
		// The dialog is kept in the static progressDialog field, which all instances share.
		progressDialog = DialogFactory.create(getActivity(), message);
		progressDialog.show();
		
		Timer timer = new Timer();
	    // A DismissTimerTask, given this fragment and the timer, runs once after 1500 ms.
	    timer.schedule(new DismissTimerTask(this, timer), 1500);
		
	}
	
	private boolean isSearchRunning() {
		// True only while the referenced task still exists and is PENDING or RUNNING. A collected
		// or finished task allows a new search.
		return ( this.searchTask != null && this.searchTask.get() != null && !((ContactSearchTask) this.searchTask.get()).getStatus().equals(AsyncTask.Status.FINISHED) );
	}

	// Iterate over the hash and remove advisors/primary advisors.
	private void removeAdvisors(){
		// Mutates the shared AppState.contactsByKey, removing through the iterator so the map can
		// change during the loop. A category that matches either advisor label, ignoring case, is
		// removed.
		Iterator iter = AppState.contactsByKey.keySet().iterator();
		
		while(iter.hasNext()){
			String nextKey = (String)iter.next();
			DirectoryEntry de = (DirectoryEntry)AppState.contactsByKey.get(nextKey);
			
			String category = de.getField("category");
			
			if(category.equalsIgnoreCase(getString(R.string.directory_primary_advisor_label))
					|| category.equalsIgnoreCase(getString(R.string.directory_advisor_label)))
			{
				iter.remove();
			}
		}
	}	
	
	@Override
	public void onOpenItem(final String searchType, final String query, final String scope, final int page, boolean isPrivateDir)
	{
		if(this.isSearchRunning()) {
			return;
		}

		// Show loader.
		this.setListShown(false);
		this.setEmptyText(getString(R.string.no_search_results_directory));
		
		// Clears the shared static contact before each new search.
		contact = null;

		// Perform Search.
		this.query = query;
		this.searchType = scope;

		ContactSearchTask task = new ContactSearchTask(this, this, searchType, query, scope, page, isPrivateDir);
		this.searchTask = new WeakReference<ContactSearchTask>(task);
		// Runs on TaskBase's pool rather than the default serial executor.
		task.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void)null);

		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		adapter = new ContactListAdapter(this, getActivity().getLayoutInflater(), clickListener, longClickListener);
		setListAdapter(adapter);

		// An empty scope cache gets the no-contacts message; otherwise the no-results message is
		// shown.
		if (DirectoryScreen.getScopeCache(getActivity()).isEmpty())
		{
				setEmptyText(getString(R.string.directory_mycontacts_empty_msg));
		}else{
			setEmptyText(getString(R.string.no_search_results_directory));
		}


		// Without a stored password value, advisors are not shown in the bookmarks list.
		boolean hideAdvisors = HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword)) ? true : false;

		if(hideAdvisors){
			removeAdvisors();
		}

		getListView().getEmptyView().setOnClickListener( null);
		
		// The first search uses the query from the arguments and page 1.
		this.onOpenItem(AppState.directoryUrl, this.query, AppState.selectedScope, this.page, DirectoryScreen.privateDirectory);

	}
	

	private int position;
	static DirectoryEntry contact;

	
	static Dialog progressDialog;
	private WeakReference searchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only phones retain the instance across configuration changes; tablets recreate it.
		if(DeviceUtils.isTablet(getActivity()))
			setRetainInstance(false);
		else
			setRetainInstance(true);

		this.position = getArguments().getInt("position");
		this.query = getArguments().getString("query");
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
}
