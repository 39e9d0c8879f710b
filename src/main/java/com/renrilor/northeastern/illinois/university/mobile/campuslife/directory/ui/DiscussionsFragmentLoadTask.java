/*
 * Loads discussion entries for a section and shows them in the fragment. Before the load,
 * onPreExecute tells the host there is no current entry. Afterwards, showDiscussions checks that
 * the fragment is still attached and clears the list. It then either shows the empty view or fills
 * the list, caches the results in AppState.discussionsBySection under the section id, and reports
 * the first entry to the host.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.school.model.FeedEntry;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;

import java.lang.ref.WeakReference;

/**
 * Internal use only. Subclass of EventListTask.
 */
class DiscussionsFragmentLoadTask extends EventListTask {

	final DiscussionsFragment fragment;
	private WeakReference fragmentRef;
	
	DiscussionsFragmentLoadTask(DiscussionsFragment fragment, DiscussionsFragment f2, String sectionId,
            String token, boolean prompt, boolean isPrivate) {
		// Entries are requested in descending order over DiscussionsFragment.DAYS_IN_YEAR.
		super(sectionId, prompt, isPrivate, "descending",DiscussionsFragment.DAYS_IN_YEAR);
		this.fragment = fragment;
		this.fragmentRef = new WeakReference(f2);
	}

	protected void showDiscussions(FeedEntry[] results) {
        try {
            if(!fragment.isAdded() || fragmentRef.get() == null) return;
            fragment.setListShown(true);
            // The list is cleared before the private check, so a private fragment without a saved
            // password ends up empty while the host is asked to sync.
            fragment.discussions.clear();
            //handle the authentication
            if(fragment.isPrivate){
                String x = PreferenceStore.getInstance().getString(IntentExtras.authPassword);
                if(HttpUtil.isBlank(x)){
                    fragment.host.syncIfNeeded();
                    return;
                }

            }

            if (results == null || results.length ==0) {
                fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                fragment.host.onSuccess(null, 4);
            } else {
                // The results array is cached per section id, replacing any earlier array for that
                // section.
                AppState.discussionsBySection.put(fragment.sectionId, results);
                for(int a=0; a < results.length; a++)
                    fragment.discussions.add(results[a]);
                // The host first receives the first entry, then onCancelled.
                if(!fragment.discussions.isEmpty()) {
                    fragment.host.onSuccess(fragment.discussions.get(0), 4);
                    fragment.host.onCancelled();
                }
            }
            fragment.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	protected void onPostExecute(Object result) {
		showDiscussions((FeedEntry[]) result);
	}

    //clear the previously shown result before loading
    protected void onPreExecute(){
        fragment.host.onSuccess(null,4);
    }
	
}
