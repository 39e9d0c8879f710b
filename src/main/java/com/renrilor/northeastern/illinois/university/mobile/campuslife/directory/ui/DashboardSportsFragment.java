/*
 * Shows sports feeds on the dashboard as an expandable list, one group per feed. newInstance
 * stores the settings as arguments, and onCreate reads them back. onAttach captures the host
 * activity, which provides the feed configuration and tracks loader tasks. onActivityCreated
 * filters the configured feeds, shows those already cached in AppState.allSportsFeeds, and starts
 * a SportsItemsTask for each remaining feed. Task keys add "sports=true" to the feed URL so they
 * do not collide with news tasks for the same URL.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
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
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.ImageCallback;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.SearchProvider;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.TaskCallback;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.b.a.tracking.Tracker;
import com.school.model.ConfigNode;
import com.school.model.FeedEntry;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DashboardSportsFragment extends Fragment implements View.OnClickListener {

	private ConfigNode firstItem = null;
	String sortOrder = null;
	private boolean imageThreadHold = false;
	long createdAt = System.currentTimeMillis();
	private int recentDays = 28 + 1;
	private boolean reload = false;
	/**
	 * Static and shared by every instance. onCreate clears it, so each new instance queries the
	 * search provider again.
	 */
	private static ArrayList cachedItems = null;
	int rssWindowDays = 365;
	SportsExpandableAdapter adapter ;
	
	static int minRows = 3;
	private RelativeLayout footer ;

	private TaskCallback taskCallback = null;
	ImageCallback imageCallback = null;
	private SearchProvider searchProvider = null;

	private ArrayList titles = new ArrayList();
	int extendedRows = 0;

	/**
	 * The bundle keys must match the ones onCreate reads, including the spelling "rssWindowsdays".
	 */
	public static DashboardSportsFragment newInstance(ConfigNode config, 
			int extendedRows, String sortOrder,
			boolean imageThreadHold, 
			boolean reload,
			int rssWindowDays ) {
		DashboardSportsFragment f = new DashboardSportsFragment();
		Bundle bb = new Bundle();
		bb.putString("sortOrder", sortOrder);
		bb.putBoolean("imageSerialThreadHold", imageThreadHold);
		bb.putBoolean("reload", reload);
		bb.putInt("rssWindowsdays", rssWindowDays);
		bb.putInt("extendedrows", extendedRows);
		bb.putSerializable("item", (Serializable) config);
		f.setArguments(bb);
		return f;
	}
	@Override
	public void onClick(View v) {

		// The row's tag holds its FeedEntry, which is stored globally before the link check.
		FeedEntry writer = (FeedEntry) v.getTag();
		AppState.selectedFeed = writer;

		String link = AppState.selectedFeed.getLink();

		// A blank link leaves the tap untracked and opens nothing.
		if(HttpUtil.isBlank(link)) {
			return;
		}

		Intent browserIntent = new Intent(getActivity(), WebScreenNew.class);
		browserIntent.putExtra(IntentExtras.webUrl, link );
		String bannerTitle = getString(R.string.detail);
		browserIntent.putExtra(IntentExtras.bannerTitle, bannerTitle );
		browserIntent.putExtra(IntentExtras.shareTitle, AppState.selectedFeed.getTitle() );
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(browserIntent);

		Tracker.getInstance().track( "Dashboard_Sports_Detail" );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the shared list on first use and empties it, so that onActivityCreated refetches
		// the configuration.
		if ( cachedItems == null )
			cachedItems = new ArrayList();
		cachedItems.clear();
		rssWindowDays = getArguments().getInt("rssWindowsdays");
		extendedRows = getArguments().getInt("extendedrows");
		sortOrder = getArguments().getString("sortOrder");
		// Missing keys default to false, or to 0 for the int values.
		imageThreadHold = getArguments().getBoolean("imageSerialThreadHold", false);
		reload = getArguments().getBoolean("reload", false );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.dashboard_fragment_news,
				null);
		
		ExpandableListView listview = (ExpandableListView) rootview.findViewById( android.R.id.list );
		listview.setEmptyView( rootview.findViewById( R.id.lblMsg ) );
		listview.setOnGroupClickListener(new SportsGroupClickListener( this ));
		return rootview;
	}

	/**
	 * Uses the footer field, not the parameter, and does nothing before onActivityCreated inflates
	 * it. A count of three or fewer hides the link; a count of 7, for example, shows the label
	 * with " (7)". The sports title is the tag, and the tap goes to the host activity's click
	 * listener.
	 */
	private void updateFooter(View footer, int visibleNewsCount) {
		if ( this.footer!= null) {

			if ( visibleNewsCount == 0  ||
					visibleNewsCount <= 3) {
				this.footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.GONE);
				return;
			}

			TextView tv = (TextView)this.footer.findViewById(R.id.dashboard_link_text_id);

			String prefix = getString(R.string.dashboard_campuslife_footer_label);

			prefix += " (" + visibleNewsCount + ")";

			SpannableString content = SpannableString.valueOf(prefix);

			content.setSpan(new ForegroundColorSpan(ThemeColors.getTextLinkColor(getActivity())),
					0, prefix.length(), 
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.setText(content);
			enableLinks(tv);
			tv.setOnLongClickListener(new SportsLongClickListener(this));
			tv.setTag(getString(R.string.sports));
			tv.setOnClickListener((View.OnClickListener)getActivity());
			this.footer.findViewById(R.id.dashboard_link_container_id).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Adds LinkMovementMethod only if it is missing and links are clickable, so spans react to
	 * touch.
	 */
	private void enableLinks(TextView tv) {
		MovementMethod m = tv.getMovementMethod();
		if ((m == null || !(m instanceof LinkMovementMethod))) {
			if (tv.getLinksClickable()) {
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Swaps the progress indicator and the list. When loading ends, it also sets and shows the
	 * no-sports message. This is skipped once the fragment is detached.
	 */
	void showLoading(boolean yes) {
		if ( !isDetached() ) {
			View v = getView().findViewById( R.id.progress );
			v.setVisibility( yes ? View.VISIBLE : View.GONE);
			
			v = getView().findViewById(android.R.id.list);
			v.setVisibility( yes ? View.GONE : View.VISIBLE);
			
			TextView lblMsg = (TextView)getView().findViewById( R.id.lblMsg );
			if ( !yes ) {
				lblMsg.setVisibility(View.VISIBLE);
				String data = getActivity().getString(R.string.msg_no_sports);
				lblMsg.setText(data);
			}
		}
	}
	

	/**
	 * Needs the adapter set by onActivityCreated. After expanding all groups, it gives the footer
	 * the adapter's item count for group 0.
	 */
	final void expandAllGroups() {
		ExpandableListView listview = (ExpandableListView) getView().findViewById( android.R.id.list );

		SportsExpandableAdapter adapter =  (SportsExpandableAdapter) listview
				.getExpandableListAdapter();

		final int count = adapter.getGroupCount();
		for ( int index = 0; index < count; index++ )
			listview.expandGroup(index);

		updateFooter( footer, adapter.getItemCount(
				0));

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ExpandableListView listview = (ExpandableListView) getView().findViewById( android.R.id.list );
		getView().findViewById( R.id.progress ).setVisibility( View.GONE );

		LayoutInflater titleInflater = getActivity().getLayoutInflater();

		// Inflated with the list as the layout parent but attached only through addFooterView,
		// which must precede setAdapter on older ListView versions.
		footer = (RelativeLayout)titleInflater.inflate(R.layout.widget_dashboard_footer, listview, false);
		updateFooter(footer, 0);
		listview.addFooterView( footer );

		adapter = new SportsExpandableAdapter(this, getActivity(), getActivity().getIntent().
				getIntExtra(IntentExtras.iconId, -1));
		listview.setAdapter( adapter );
		listview.setVisibility( View.GONE );
		
		// Normally always runs, because onCreate emptied the shared list.
		if ( cachedItems == null || cachedItems.isEmpty() )
			cachedItems = searchProvider.search(getString(R.string.sports));
		
		// With no configuration, only the no-sports message is shown and no task starts.
		if ( cachedItems == null || cachedItems.isEmpty() ) {
			TextView lblMsg = (TextView)getView().findViewById( R.id.lblMsg );
			String data = getActivity().getString(R.string.msg_no_sports);
			lblMsg.setText(data);
			lblMsg.setVisibility(View.VISIBLE);
			return;
		} 
		
		firstItem = (ConfigNode)cachedItems.get(0);

		// is logged in then we have more items to display
		boolean isLoggedIn = !HttpUtil.isBlank( PreferenceStore.getInstance().getString( IntentExtras.authPassword ) );
		ModuleEntry entry = AppState.moduleEntries.get(Tracker.SPORTS_LIST);
		
		boolean showloading = true;
        
		// A feed passes only if "visible" is "true", the module entry leaves it enabled (or is
		// missing), and, if "private" is "true", the user is signed in.
		for ( Object obj : cachedItems ) {
			 
			ConfigNode item = (ConfigNode)obj;

			int iconId = getActivity().getIntent().
					getIntExtra(IntentExtras.iconId, -1);
			
			boolean dirty = "true".equals( item.get( "visible" ));
			
			if (dirty) {
				boolean status = entry == null || entry.isFeedEnabled( item.get( "title" ));
				
				if (!status ) {
					continue;
				}
			}
			
			
			if (dirty) {
				
					boolean isPrivate = "true".equals(item.get( "private" ));
					boolean itemCount = false;
					if (isPrivate) {
						itemCount = isLoggedIn;
					} else {
						itemCount = true;
					}
					dirty = itemCount;
			}
			
			if ( !dirty )
				continue;
	 
			String feedId = item.get( "title" );

			titles.add(feedId);
			
			// Cache key "All-" plus the title, e.g. "All-Football".
			String whichFeed = "All" + "-" + feedId;

			FeedEntry [] sportsFeeds = (FeedEntry[]) AppState.allSportsFeeds.get(whichFeed); 
			// Cached feeds are shown immediately with no task, and the first one makes the list
			// visible.
			if ( sportsFeeds != null && sportsFeeds.length > 0 ) {
				 
				adapter.appendItems(sportsFeeds);
				
				if ( showloading ) {
					listview.setVisibility( View.VISIBLE );
				}
				
				expandAllGroups();
				
				showloading  = false;
				
	            continue;
			}  
			
			TaskBase task = null;
			
			// The "sports=true" suffix separates this key from the news fragment's tasks for the
			// same URL. A cleared reference counts as no task.
			WeakReference ref = taskCallback.getTaskReference(item.get("url") + "sports=true");
			if (ref != null) {
				task = (TaskBase)ref.get();
			}
			
			// An unfinished task for this key is left running; a finished one is replaced.
			if ( task != null ) {
				if ( (!task.getStatus().equals(AsyncTask.Status.FINISHED))  ) {
					continue; // nothing to do...
				}
			}
			
			// The loading indicator appears only if no earlier feed was handled.
			if ( showloading ) {
				showLoading(true); // show loading icon..
				showloading = false;
			}
			
				task =  new SportsItemsTask(this,
								this, item, iconId, this.reload);
	 
			// Registered before execute, so a later pass finds the running task and skips the
			// feed.
			taskCallback.onTaskStarted(item.get("url") + "sports=true" , task);

			task.execute();
		}
	}

	 
	/**
	 * Fails with a ClassCastException unless the host activity implements all three callback
	 * interfaces.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.taskCallback = (TaskCallback) activity;
			imageCallback = (ImageCallback)activity;
			searchProvider = (SearchProvider)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Listener");
		}
	}
}
