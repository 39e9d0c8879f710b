/*
 * Task that loads discussion posts through DiscussionPostsTask and then refills the owning
 * fragment's shared discussions list, which CourseItemAdapter reads. onPreExecute clears a pending
 * entry for the course key when a refresh is forced, then calls the listener. onResult clears the
 * list. It stops early and triggers a sync when a private list has no stored password. Otherwise
 * it sorts and copies the items in, tells the listener about the first item or about none, and
 * finally notifies the adapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.TimestampNameComparator;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiscussionPostsTask;
import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class ThreadedDiscussionsLoadTask extends DiscussionPostsTask {

    final ThreadedDiscussionsFragment fragment;

    private String courseKey = null;

    boolean forceRefresh = false;

    private WeakReference fragmentRef = null;

    /**
     * The owner is held strongly for all the work, while the second fragment is held only weakly
     * and checked in onResult.
     */
    ThreadedDiscussionsLoadTask(ThreadedDiscussionsFragment owner, ThreadedDiscussionsFragment fragment, String workingInboxUrl,
                                String keyword, boolean refresh, boolean unreadOnly) {
        super(workingInboxUrl, keyword, unreadOnly, refresh);
        this.fragment=owner;
        courseKey = keyword;
        forceRefresh = refresh;
        fragmentRef = new WeakReference(fragment);
    }

    protected void onResult(DiscussionList discussions) {

        // Any exception during the UI update is printed and swallowed, so a failure leaves the
        // list as far as it got instead of crashing.
        try {
            // The result is used only while the fragment is attached and the weakly held fragment
            // still exists; otherwise it is dropped.
            if (fragment.isAdded() && fragmentRef.get() != null) {

                fragment.setListShown(true);

                // The list is cleared before any branch, so every outcome, including the early
                // return below, starts from an empty list.
                fragment.discussions.clear();

                // without a stored user password, prompt for the login instead of listing items
                if (fragment.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().getString(IntentExtras.authPassword))) {
                    // The adapter is notified here because the early return skips the final
                    // notify.
                    fragment.adapter.notifyDataSetChanged();
                    fragment.listener.syncIfNeeded();
                    return;
                }

                if (discussions != null) {
                    final Discussion[] items = discussions.getDiscussions();

                    final boolean hasItems = (items != null && items.length > 0);

                    if (hasItems) {

                        // Items are sorted in place with TimestampNameComparator before copying,
                        // so index 0 holds whatever that comparator ranks first.
                        Arrays.sort(items, new TimestampNameComparator());
                        for (int i = 0; i < items.length; i++) {
                            fragment.discussions.add(items[i]);
                        }

                        if (!fragment.discussions.isEmpty()) {

                            // prepare and show the status view for the topmost item
                            fragment.listener.onSuccess(fragment.discussions.get(0), 4);
                            fragment.listener.onCancelled();
                        }
                    } else {
                        // A null list and an empty array take the same path: the empty view
                        // appears and the listener receives null. The list must have an empty view
                        // set, or this throws and the catch above swallows it.
                        fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                        fragment.listener.onSuccess(null, 4);
                    }
                }
                else {
                    fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                    fragment.listener.onSuccess(null, 4);
                }

                // Every branch that does not return early reaches this single notify, so the rows
                // redraw once per result.
                fragment.adapter.notifyDataSetChanged();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((DiscussionList) result);
    }

    @Override
    protected void onPreExecute() {
        // Only a forced refresh with a non-blank course key removes that key from
        // AppState.pendingKeys.
        if (! HttpUtil.isBlank(courseKey) && forceRefresh) {
            if (AppState.pendingKeys.containsKey(courseKey)) {
                AppState.pendingKeys.remove(courseKey);
            }
        }

        // The listener is called with null before loading starts, the same call used for an empty
        // result.
        fragment.listener.onSuccess(null, 4);
    }
}
