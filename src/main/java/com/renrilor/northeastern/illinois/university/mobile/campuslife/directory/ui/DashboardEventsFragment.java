/*
 * The fragment is built through newInstance, and onCreate reads back the footer threshold and the
 * reload flag from that bundle. onAttach requires the host to be a SearchProvider.
 * onActivityCreated asks the host for the event calendars, fills the adapter from
 * AppState.eventsByCalendar where it can, and starts an EventsLoadTask for each other calendar.
 * onEventsLoaded then expands every group and redraws the footer.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.SearchProvider;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.school.model.EventItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Events tab of the dashboard: the upcoming events of every visible calendar of the events module
 * in one "All" group, capped at maxItems, with a footer link to the full events screen.
 */
public class DashboardEventsFragment extends Fragment implements View.OnClickListener {

	/**
	 * updateFooter uses this when maxItems is 0 or negative: 3 visible events keep the link
	 * hidden, and 4 show it.
	 */
	static final int DEFAULT_MAX_ITEMS = 3;

	/**
	 * Comes from the "reload" argument; when true, every calendar is fetched again even if
	 * AppState.eventsByCalendar already holds its events.
	 */
	private boolean reload = false;
	/**
	 * Read from "extendedrows"; a missing key gives 0, which updateFooter replaces with
	 * DEFAULT_MAX_ITEMS.
	 */
	int maxItems = 0;
	/**
	 * Created in onActivityCreated; onEventsLoaded uses it without a null check, so that callback
	 * must not run earlier.
	 */
	EventsExpandableAdapter eventsAdapter;
	/**
	 * Stays null until onActivityCreated inflates it, and updateFooter does nothing while it is
	 * null.
	 */
	private RelativeLayout footer;
	/**
	 * Set in onAttach; onActivityCreated calls it without a check and relies on attach coming
	 * first.
	 */
	private SearchProvider searchProvider = null;

	/**
	 * The argument keys must match those read in onCreate.
	 */
	public static DashboardEventsFragment newInstance(ConfigNode config,
			int extendedRows, String sortOrder,
			boolean imageThreadHold,
			boolean reload,
			int eventsWindowDays) {
		DashboardEventsFragment f = new DashboardEventsFragment();
		Bundle bb = new Bundle();
		bb.putString("sortOrder", sortOrder);
		bb.putBoolean("imageSerialThreadHold", imageThreadHold);
		bb.putBoolean("reload", reload);
		bb.putInt("eventsWindowDays", eventsWindowDays);
		bb.putInt("extendedrows", extendedRows);
		// The config must be Serializable at runtime, otherwise this cast throws
		// ClassCastException.
		bb.putSerializable("item", (Serializable) config);
		f.setArguments(bb);
		return f;
	}

	@Override
	public void onClick(View v) {
		// The row's tag is its EventItem; the detail screen reads it from AppState.selectedEvent.
		AppState.selectedEvent = (EventItem) v.getTag();
		Intent intent = new Intent(getActivity(), EventDetailScreen.class);
		intent.putExtra(IntentExtras.bannerTitle, getString(R.string.detail));
		// Passes on the host's icon id, or -1 when the host intent has none.
		intent.putExtra(IntentExtras.iconId, getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1));
		// With both flags, an EventDetailScreen already in the task is brought forward and the
		// screens above it are closed, instead of a new one being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
		Tracker.getInstance().track("Dashboard_Events_Detail");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		maxItems = getArguments().getInt("extendedrows");
		reload = getArguments().getBoolean("reload", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.dashboard_fragment_news, null);
		ExpandableListView listview = (ExpandableListView) rootview.findViewById(android.R.id.list);
		listview.setOnGroupClickListener(new EventsGroupClickListener(this));
		return rootview;
	}

	/**
	 * Shows the spinner while calendars load, and the list once they are done.
	 */
	void setLoading(boolean yes) {
		// Loads finish asynchronously, so the view may already be gone; in that case nothing is
		// changed.
		if (!isDetached() && getView() != null) {
			getView().findViewById(R.id.progress).setVisibility(yes ? View.VISIBLE : View.GONE);
			getView().findViewById(android.R.id.list).setVisibility(yes ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Called by EventsLoadTask after it added a calendar's events to the adapter.
	 */
	void onEventsLoaded() {
		ExpandableListView listview = (ExpandableListView) getView().findViewById(android.R.id.list);
		for (int index = 0; index < eventsAdapter.getGroupCount(); index++) {
			listview.expandGroup(index);
		}
		// Only the events of group 0 are counted for the footer.
		updateFooter(eventsAdapter.getVisibleEventCount(0));
	}

	/**
	 * Up to maxItems events hide the link; more show the label with the count appended.
	 */
	private void updateFooter(int visibleCount) {
		if (footer == null) {
			return;
		}
		// For example, with maxItems 5 and 7 visible events, 7 > 5, so the link shows the label
		// followed by " (7)".
		if (visibleCount <= (maxItems > 0 ? maxItems : DEFAULT_MAX_ITEMS)) {
			footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
			return;
		}
		TextView tv = (TextView) footer.findViewById(R.id.dashboard_link_text_id);
		String prefix = getString(R.string.dashboard_campuslife_footer_label) + " (" + visibleCount + ")";
		SpannableString content = SpannableString.valueOf(prefix);
		content.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(getActivity())),
				0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.setText(content);
		tv.setOnLongClickListener(new EventsLongClickListener(this));
		tv.setTag(getString(R.string.events));
		// The host activity must also be a View.OnClickListener; it receives the click with the
		// events label as the tag.
		tv.setOnClickListener((View.OnClickListener) getActivity());
		footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ExpandableListView listview = (ExpandableListView) getView().findViewById(android.R.id.list);
		getView().findViewById(R.id.progress).setVisibility(View.GONE);

		footer = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_dashboard_footer, listview, false);
		// A count of 0 never exceeds the threshold, so the link starts hidden.
		updateFooter(0);
		listview.addFooterView(footer);

		eventsAdapter = new EventsExpandableAdapter(this, getActivity(),
				getActivity().getIntent().getIntExtra(IntentExtras.iconId, -1));
		listview.setAdapter(eventsAdapter);

		TextView lblMsg = (TextView) getView().findViewById(R.id.lblMsg);
		lblMsg.setText(getString(R.string.no_events_msg));

		ArrayList calendars = searchProvider.search(getString(R.string.events));
		// A null or empty result shows the no-events message in place of the list and starts no
		// loads.
		if (calendars == null || calendars.isEmpty()) {
			listview.setVisibility(View.GONE);
			lblMsg.setVisibility(View.VISIBLE);
			return;
		}
		lblMsg.setVisibility(View.GONE);

		// The dashboard has already kept only the visible calendars the user may see. A calendar
		// loaded before is shown from the shared events map; only the others are fetched.
		boolean cachedShown = false;
		for (Object obj : calendars) {
			ConfigNode item = (ConfigNode) obj;
			String title = item.getString("title");
			ArrayList cached = (ArrayList) AppState.eventsByCalendar.get(title);
			// A calendar with cached events is shown at once unless reload is set; an empty cached
			// list is fetched like a missing one.
			if (cached != null && !cached.isEmpty() && !reload) {
				eventsAdapter.addEvents((EventItem[]) cached.toArray(new EventItem[0]));
				cachedShown = true;
				continue;
			}
			boolean isPrivate = "true".equals(item.getString("private"));
			setLoading(true);
			new EventsLoadTask(this, this, title, reload, isPrivate, item.getString("url")).execute();
		}
		// Cached calendars get no task callback, so the groups and footer are refreshed here once,
		// after all of them were added.
		if (cachedShown) {
			onEventsLoaded();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host that is not a SearchProvider; the rethrown exception names
			// the activity.
			searchProvider = (SearchProvider) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}
}
