/*
 * Runs a directory search and places the results in the fragment's items list. The constructor
 * builds the request URL through the fragment, saves the search text and scope to the preference
 * store, and records a tracking event. When the fetch finishes, showResults discards the results
 * unless the fragment is still attached and the search still matches the fragment's current query
 * and AppState.selectedScope. This keeps an older, slower search from overwriting a newer one.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.school.model.DirectoryEntry;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ListFetchTask;

import java.lang.ref.WeakReference;

/**
 * Specialization of ListFetchTask for use loading Directory entries.
 * Just implements the display behavior.
 */
class DirectoryLoadTask extends ListFetchTask {

	final DirectoryFragment directory;
	/**
	 * Held weakly. Once the fragment is collected, showResults returns without touching the list.
	 */
	private WeakReference fragmentRef;
	private String searchTerm;
    private String searchScope;
	
	/**
	 * Create a new task searching {@code url} for {@code searchTerm} within
	 * {@code searchScope}. The search text and scope are saved to the
	 * preference store.
	 */
	DirectoryLoadTask(DirectoryFragment directory, DirectoryFragment fragment, 
			String url,  String searchTerm, String searchScope, 
			int addParamFlags, boolean includePassword ) {
		super(directory.buildSearchUrl(url, searchTerm, searchScope), includePassword);
		this.directory = directory;
		this.fragmentRef = new WeakReference(fragment);
		this.searchTerm = searchTerm;
		this.searchScope = searchScope;
		
		PreferenceStore store = PreferenceStore.getInstance();
		store.putString(IntentExtras.directorySearchText,  searchTerm);
		store.putString(IntentExtras.directorySearchScopingField, searchScope);
		Tracker.getInstance().track(Tracker.DIRECTORY_SEARCH);
	}
	
	protected void showResults(DirectoryEntry[] results) {
            try {
                // Nothing is shown if the fragment is detached or its weak reference has been
                // cleared.
                if(!directory.isAdded() || fragmentRef.get() == null) return;
                directory.setListShown(true);
                DirectoryEntry entry;
                int index;

                // The term is compared ignoring case and the scope exactly, so results for "smith"
                // still show when the query is now "Smith".
                if (searchTerm.equalsIgnoreCase(directory.query) && searchScope.equals(AppState.selectedScope)) {
                    // For a private directory with no saved password, the listener is asked to
                    // sync and the list is left unchanged.
                    if (DirectoryScreen.privateDirectory) {
                        String x = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                        if (HttpUtil.isBlank(x)) {
                            directory.listener.syncIfNeeded();
                            return;
                        }
                    }

                    directory.items.clear();
                    if (results == null || results.length == 0) {
                        directory.getListView().getEmptyView().setVisibility(View.VISIBLE);
                        directory.listener.onResult(null, 0);
                    } else {
                        // Entries with a null or empty uid are skipped, so the list can be shorter
                        // than results.
                        for (int i = 0; i < results.length; i++) {
                            entry = results[i];
                            String uid = entry.getUid();
                            if (uid != null && uid.length() > 0) {
                                directory.items.add(results[i]);
                            }


                        }
                        // Only the first entry that has a uid is reported to the listener. If no
                        // entry has one, onResult is not called and the empty view is not shown.
                        for (index = 0; index < results.length; index++) {
                            entry = results[index];
                            String uid = entry.getUid();
                            if (uid != null && uid.length() > 0) {
                                directory.listener.onResult(results[index], 0);
                                break;
                            }
                        }

                    }

                    directory.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
	}
	
	protected void onPostExecute(Object result) {
		showResults((DirectoryEntry[]) result);
	}
	
}
