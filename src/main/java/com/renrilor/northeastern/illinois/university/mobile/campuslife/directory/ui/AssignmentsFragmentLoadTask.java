/*
 * Loads an assignment list through AssignmentListTask and publishes it into the fragment's items
 * and adapter. Before loading, it may drop the AppState.cache entry under its key and tells the
 * listener onSuccess(null, 3). On completion it clears the items, then either asks the listener to
 * sync, for a private fragment with no stored auth password, or sorts the assignments by due date
 * and copies them in. On tablets it selects the first assignment; for a null or empty list it
 * shows the empty view. Exceptions are printed and dropped.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DueDateComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AssignmentListTask;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.Assignment;
import com.school.model.AssignmentList;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class AssignmentsFragmentLoadTask extends AssignmentListTask {

    /**
     * Held weakly; displayResults does nothing once it has been cleared.
     */
    private WeakReference fragmentRef;

    private String cacheKey;

    boolean useCache;

    final AssignmentsFragment fragment;

    /**
     * The superclass takes trustAllCerts before clear, unlike this constructor. key doubles as the
     * cache key, and clear also decides whether the cached entry is removed.
     */
    AssignmentsFragmentLoadTask(AssignmentsFragment fragment,
                         AssignmentsFragment assignmentsFragment, String url, String key, boolean clear, boolean trustAllCerts) {
        super(url, key, trustAllCerts, clear);
        this.fragment = fragment;
        cacheKey = key;
        useCache = clear;
        fragmentRef = new WeakReference(assignmentsFragment);
    }

    protected void displayResults(AssignmentList list) {
        try {

            // A result that arrives after the fragment is detached or released changes nothing on
            // screen.
            if (!fragment.isAdded() || fragmentRef.get() == null)
                return;

            fragment.setListShown(true);

            // Cleared before either branch, so the sync branch shows an empty list instead of old
            // rows.
            fragment.items.clear();

            // A private list with no stored password shows nothing and asks the listener to sync
            // instead.
            if (fragment.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().getValue(IntentExtras.authPassword))) {
                fragment.adapter.notifyDataSetChanged();
                fragment.listener.syncIfNeeded();
            } else {

                if (list != null) {
                    Assignment[] items = list.getAssignments();
                    if (items != null && items.length > 0) {
                        // Sorted in place, so the list order is the DueDateComparator order.
                        Arrays.sort(items, new DueDateComparator());
                        for (int i = 0; i < items.length; i++) {
                            fragment.items.add(items[i]);
                        }
                        if (!fragment.items.isEmpty()) {
                            // On tablets the first assignment becomes the shared selection and is
                            // reported with code 3; onCancelled is called on both phones and
                            // tablets.
                            if (DeviceUtils.isTablet(fragment.getActivity())) {
                                AppState.selectedAssignment = (Assignment) fragment.items.get(0);
                                fragment.listener.onSuccess(AppState.selectedAssignment, 3);
                            }

                            fragment.listener.onCancelled();
                        }
                    } else {
                        // A null list and an empty array take the same path: empty view shown and
                        // onSuccess(null, 3).
                        fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                        fragment.listener.onSuccess(null, 3);
                    }
                } else {
                    fragment.getListView().getEmptyView().setVisibility(View.VISIBLE);
                    fragment.listener.onSuccess(null, 3);
                }
                // Runs only on the non-sync path. The sync path notifies the adapter in its own
                // branch.
                fragment.adapter.notifyDataSetChanged();

            }

        } catch (Exception e) {
            // Steps after a failing one do not run, so the adapter may be left un-notified.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result reaches displayResults as null and takes the empty-view path.
        displayResults((AssignmentList) result);
    }

    @Override
    protected void onPreExecute() {

        // The entry is removed only when the key is non-blank and the clear flag is set; otherwise
        // the cache is left as it is.
        if (!HttpUtil.isBlank(cacheKey) && useCache) {
            if (AppState.cache.containsKey(cacheKey)) {
                AppState.cache.remove(cacheKey);
            }
        }

        // Reports null with code 3 before loading, the same call made for an empty result.
        fragment.listener.onSuccess(null, 3);
    }

}
