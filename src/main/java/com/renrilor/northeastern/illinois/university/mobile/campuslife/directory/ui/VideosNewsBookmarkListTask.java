/*
 * Task that fetches feed entries through TwitterFeedTask, groups them by date in the background,
 * and shows the groups in the fragment's expandable list. runInBackground stores the grouping in
 * itemsByGroup, and onResult reads it later, so onResult depends on runInBackground having run
 * first. onResult also caches the grouping in AppState.itemsCache under the fragment title, or
 * removes that entry when no entries came back.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TwitterFeedTask;
import com.school.model.FeedEntry;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

class VideosNewsBookmarkListTask extends TwitterFeedTask {

    private Map itemsByGroup = new HashMap();

	private int listMode;

    final VideosNewsChildFragment fragment;


    public VideosNewsBookmarkListTask(VideosNewsChildFragment owner, VideosNewsChildFragment fragment, int mode, boolean unreadOnly) {

        // privateFlag must be non-null because equals is called on it, and only the exact string
        // true counts as private.
        super(owner.url,
                unreadOnly,
                owner.privateFlag.equals("true"),
                owner.sortOrder);
        this.fragment=owner;
        listMode = mode;

        // Only this second fragment is held weakly, and onResult checks it before touching any
        // view.
        fragmentRef = new WeakReference(fragment);
	}

    private WeakReference fragmentRef = null;

    protected void onResult(FeedEntry[] items) {

        View view = null;

        if(items != null && items.length > 0) {
            // The cache stores the grouped map, not the raw array, under the fragment title.
            AppState.itemsCache.put(fragment.title, itemsByGroup);
        } else {
            AppState.itemsCache.remove(fragment.title);
        }

        if(fragmentRef.get() != null) {
            view = ((VideosNewsChildFragment) fragmentRef.get()).getView();
            if(view != null) {
                // Loading ends only if the fragment still has a view. With an empty grouping the
                // list keeps its earlier adapter and visibility.
                fragment.setLoading(false, view);
                if(!itemsByGroup.isEmpty()){
                    ExpandableListView listView = ((ExpandableListView) view.findViewById(android.R.id.list));

                    // A new adapter is built for each result, so each load replaces the whole list
                    // content.
                    VideosNewsExpandableAdapter a = new VideosNewsExpandableAdapter(fragment, fragment.getActivity(), itemsByGroup, listMode);

                    listView.setAdapter(a);
                    listView.setVisibility(View.VISIBLE);
                    fragment.expandAllGroups();
                }
            }
        }
    }

    @Override
    protected FeedEntry[] runInBackground(Object... params) {

        FeedEntry[] entries = super.runInBackground(params);

        // groupByDate runs off the UI work, and its result is kept in the field for onResult.
        itemsByGroup = fragment.groupByDate(entries);

        return entries;
    }

    @Override
    protected Object doInBackground(Object[] params) {


        return runInBackground(params);
	}

    @Override
    protected void onPostExecute(Object result) {

        onResult((FeedEntry[]) result);
    }

}
