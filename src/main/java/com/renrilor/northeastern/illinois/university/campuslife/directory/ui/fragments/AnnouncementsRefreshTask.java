/*
 * Loads one page of alerts through AlertsTask and shows it in the fragment's expandable list.
 * onPreExecute shows a footer spinner for later pages or the full loading view for the first page
 * and, on tablets, clears the selection. The background step groups the items by date, and
 * showItems binds them, restores the scroll position for later pages and selects an item on
 * tablets. It shares fragment.loading and fragment.totalResults with InfiniteScrollListener, which
 * uses them to decide when to request the next page.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.AlertsTask;
import com.net.http.util.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AnnouncementsRefreshTask extends AlertsTask {

	final NotificationActionFragment fragment;
	private Map itemsByCourse = new HashMap();
	private boolean cacheResults = false;
	private int pageIndex = 0;
	private String message;
	private WeakReference fragmentRef;                                                                

	public AnnouncementsRefreshTask(NotificationActionFragment outerFragment, NotificationActionFragment targetFragment, String url, boolean authenticate, boolean cacheResults, String message, int pageIndex) {
		super(url, authenticate, cacheResults, pageIndex);
		fragment = outerFragment;
		// context is inherited from the task base class and taken from the outer fragment's
		// activity.
		context = outerFragment.getActivity();
		fragmentRef = new WeakReference(targetFragment);
		this.cacheResults = cacheResults;
		this.message = message;
		this.pageIndex = pageIndex;
	}

	@Override
	protected List fetchAlerts(Object... params)
	{
		List annItems = super.fetchAlerts(params);
		// Grouping runs on the background thread; it needs a non-null list from super.fetchAlerts.
		this.itemsByCourse = NotificationActionFragment.groupByDate((NotificationItem[])annItems.toArray(new NotificationItem[0]),fragment.getActivity());
		return annItems;
	}

	protected void showItems(List items)

	{
		// Cleared first, even when the fragment is gone, so scrolling can start another page.
		this.fragment.loading = false;
		if(fragmentRef.get() != null){
			View view = ((NotificationActionFragment)fragmentRef.get()).getView();
			if(view != null){
				ExpandableListView listView;
				if(this.pageIndex > 0)
					fragment.setFooterVisible(false);
				else
					fragment.showLoading(false);
				// Reset to 0 so an empty page stops InfiniteScrollListener, which needs totalResults
				// above pageSize.
				fragment.totalResults = 0;
				// totalResults takes totalCount only when this page has items.
				if(items != null && items.size() > 0){
					fragment.totalResults = this.totalCount;

					listView = (ExpandableListView)view.findViewById(android.R.id.list);

					listView.addFooterView(fragment.footerView);
					listView.setAdapter(new NotificationListAdapter(fragment, itemsByCourse));
					listView.removeFooterView(fragment.footerView);

					listView.setVisibility(View.VISIBLE);
					fragment.expandAllGroups();

					NotificationItem selectedItem;
					int position;
					// For a later page the list scrolls to getPageStart of the current item count
					// and selects the item there; a result of -1, or a row that is not a
					// NotificationItem, falls back to position 0 and the first child of the first
					// group.
					if(this.pageIndex > 0)
					{
						position = fragment.getPageStart(AppState.notificationItems.size());
						if(-1 != position)
						{
							listView.setSelection(position);
							Object itemAtPosition = listView.getItemAtPosition(position);
							if( (itemAtPosition != null) && ((itemAtPosition instanceof NotificationItem)) )
							{
								selectedItem = (NotificationItem) itemAtPosition;
							}
							else
							{
								position = 0;
								selectedItem = null;
							}
						}
						else
						{
							position = 0;
							selectedItem = null;
						}
					}
					else
					{
						position = 0;
						selectedItem = null;
					}

					if(DeviceUtils.isTablet(fragment.getActivity())){
						NotificationItem item = selectedItem == null
								? (NotificationItem)listView.getExpandableListAdapter().getChild(0, 0) : selectedItem;
						fragment.listener.onResultSelected(item, Integer.valueOf(position));
					}
				}

				if( ! HttpUtil.isBlank(this.message))
					this.fragment.listener.search(this.message);
				// Notifications are refreshed only when DateFormatter reports no push sources and
				// the fragment allows announcements; the cache flag is passed on.
				if(!DateFormatter.hasPushSources() && fragment.canShowAnnouncements())
					fragment.refreshNotifications(this.cacheResults);
				// Also cleared here, after the follow-up refresh call, when the fragment and its
				// view still exist.
				this.fragment.loading = false;
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return fetchAlerts(params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showItems((List)result);
	}

	@Override
	protected void onPreExecute()
	{
		if(this.pageIndex > 0)
			fragment.setFooterVisible(true);
		else
			fragment.showLoading(true);

		// On tablets the detail pane is cleared before loading by selecting a null item at
		// position 0.
		if(DeviceUtils.isTablet(fragment.getActivity())){
			AppState.selectedPosition = 0;
			fragment.listener.onResultSelected(null, Integer.valueOf(AppState.selectedPosition));
		}
	}
}
