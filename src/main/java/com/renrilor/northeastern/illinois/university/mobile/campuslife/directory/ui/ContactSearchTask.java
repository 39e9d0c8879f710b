/*
 * Runs a directory search through the base task and merges each returned entry into
 * AppState.myContacts, keyed by email, where an existing entry wins. It then returns every cached
 * contact. The constructor rewrites the URL through the fragment, stores the query and scoping
 * field in PreferenceStore, and tracks the search. When the task finishes, showResults touches the
 * fragment only if it is still added and the query and scope are still current. For a private
 * directory with no stored password it asks the listener to sync; otherwise it refreshes the
 * adapter and reports the first row.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.tracking.Tracker;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.DirectoryEntry;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;

// Internal Class to handle directory searches and merge the results into the contact cache
class ContactSearchTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.ContactSearchTask {
    private String query;
    /**
     * Only a weak reference to the owner is kept, so a finished task does not keep a closed
     * fragment reachable; a cleared reference makes showResults return early.
     */
    private WeakReference fragmentRef;
    final MyContactsDirectoryFragment fragment;

    private String category;

    ContactSearchTask(MyContactsDirectoryFragment fragment, MyContactsDirectoryFragment owner, String url, String search, String field,
                      int maxResults, boolean doCache) {
        // The URL is rewritten from the search text and field before the base task is built.
        super((fragment.rewriteUrl(url, search, field)), doCache);
        this.fragment = fragment;
        this.fragmentRef = new WeakReference(owner);
        this.query = search;
        this.category = field;
        PreferenceStore.getInstance().put(IntentExtras.directorySearchText, search);
        PreferenceStore.getInstance().put(IntentExtras.directorySearchScopingField, field);
        // Track the new directory search
        Tracker.getInstance().track(Tracker.DIRECTORY_SEARCH);
    }

    protected void showResults(DirectoryEntry[] entries) {
        try {
            if (!this.fragment.isAdded() || ((MyContactsDirectoryFragment) this.fragmentRef.get() == null)) {
                // Fail fast, the fragment may be detached or already collected.
                return;
            }
            if (AppState.myContacts.isEmpty()) {
                this.fragment.setEmptyText(this.fragment.getString(R.string.directory_mycontacts_empty_msg));
            } else {
                this.fragment.setEmptyText(this.fragment.getString(R.string.no_search_results_directory));
            }
            this.fragment.setListShown(true);
            // Make sure we haven't navigated on to another category
            // and present contacts
            if (query.equalsIgnoreCase(this.fragment.query) && category.equals(AppState.selectedScope)) {
                if (DirectoryScreen.privateDirectory
                        && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword))) {
                    this.fragment.listener.syncIfNeeded();
                } else {
                    if (entries == null || entries.length == 0) {
                        this.fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                    }
                    this.fragment.adapter.notifyDataSetChanged();
                    // getItem(0) returns null when the filtered list is empty, and that null is
                    // what the listener receives.
                    this.fragment.listener.onResult((DirectoryEntry) this.fragment.adapter.getItem(0), 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected DirectoryEntry[] fetchContacts(Object... args) {
        // Call base class method, and append results to hash table if not already in contact cache
        DirectoryEntry[] arr = super.fetchContacts(args);
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                DirectoryEntry entry = arr[i];
                String email = entry.getEmail();
                // The first entry seen for an email is kept, and later results with the same email
                // do not replace it.
                if (!AppState.myContacts.containsKey(email)) {
                    AppState.myContacts.put(email, entry);
                }
            }
        }
        // Return persisted contacts, not just the ones received in this request
        return (DirectoryEntry[]) AppState.myContacts.values().toArray(new DirectoryEntry[0]);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // This runs off the main thread and writes to the static AppState.myContacts map.
        return this.fetchContacts(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        DirectoryEntry[] entries = (DirectoryEntry[]) result;

        this.showResults(entries);
    }

}
