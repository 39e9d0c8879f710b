/*
 * Task that loads event entries through EventListTask, also passing the fragment's rssWindowDays,
 * and shows them grouped by date in the fragment's expandable list. fetchEvents fills itemsByGroup
 * in the background, and onResult reads that field afterwards. onResult also stores or removes the
 * grouping in AppState.itemsCache under the fragment title, depending on whether any entries came
 * back.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.EventListTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class VideosNewsBookmarkLoadTask extends EventListTask {

    private Map itemsByGroup = new HashMap();

    private int listMode;

    final VideosNewsChildFragment fragment;
    
    public VideosNewsBookmarkLoadTask(VideosNewsChildFragment owner, VideosNewsChildFragment fragment, int mode, boolean unreadOnly) {

        // privateFlag must be non-null because equals is called on it, and only the exact string
        // true marks the list as private.
        super(owner.url,
                unreadOnly,
                owner.privateFlag.equals("true"),
                owner.sortOrder,
                owner.rssWindowDays);

        this.fragment=owner;
        // The second fragment is kept only as a weak reference, and onResult checks it before
        // using any view.
        fragmentRef = new WeakReference(fragment);
        listMode = mode;
    }

    private WeakReference fragmentRef = null;

    protected void onResult(FeedEntry[] items) {

        View view = null;

        if(items != null && items.length > 0) {
            // The cached value is the grouped map built in fetchEvents, keyed by the fragment
            // title.
            AppState.itemsCache.put(fragment.title, itemsByGroup);
        } else {
            AppState.itemsCache.remove(fragment.title);
        }

        if(fragmentRef.get() != null) {
            view = ((VideosNewsChildFragment) fragmentRef.get()).getView();
            if(view != null) {
                // The loading state is cleared only when the fragment's view still exists. With no
                // groups, the list is left as it was.
                fragment.setLoading(false, view);
                if(!itemsByGroup.isEmpty()){
                    ExpandableListView listView = ((ExpandableListView) view.findViewById(android.R.id.list));

                    // Each result gets a fresh adapter, replacing whatever the list showed before.
                    VideosNewsExpandableAdapter a = new VideosNewsExpandableAdapter(fragment, fragment.getActivity(), itemsByGroup, listMode);

                    listView.setAdapter(a);
                    listView.setVisibility(View.VISIBLE);
                    fragment.expandAllGroups();
                }
            }
        }
    }

    @Override
    protected FeedEntry[] fetchEvents(Object... params) {

        FeedEntry[] entries = super.fetchEvents(params);

        // Grouping happens here so onResult only has to bind the prepared map.
        itemsByGroup = fragment.groupByDate(entries);

        return entries;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchEvents(params);
	}

    @Override
    protected void onPostExecute(Object result) {

        onResult((FeedEntry[]) result);
    }
    
}
