/*
 * Shows one term's course discussions as one titled list per course and opens a detail screen for
 * a tapped entry, with optional avatar images. onCreate builds courseNames from
 * AppState.coursesByTerm and starts a DiscussionsLoadTask only when AppState.discussionsByCourse
 * is empty. When no load is pending, onResume rebuilds the container and calls
 * populateDiscussions, which reads each course's FeedEntry array from that shared map.
 * pendingLoads, changed through updateProgress, tells isLoading when to skip rebuilds. The static
 * avatarLoader is created in onCreate, paused and resumed with the activity, and released in
 * onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import static com.net.http.util.HttpUtil.isBlank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.b.a.tracking.Tracker;
import com.b.a.recurrence.JsonParser;
import com.school.model.CourseInfo;
import com.school.model.FeedEntry;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Shows the discussions of the courses of a term, grouped by course.
 */
public class CoursesDiscussionsScreen extends AbstractScreen implements
		View.OnClickListener {
	
	private LayoutInflater inflater;

	/**
	 * The course combinations.
	 */
	private Map courseNames = new TreeMap();

	/**
	 * The course views.
	 */
	private Map courseViews = new HashMap(); //1 to 1 mapping.

	/**
	 * Term number from the intent, or when that is blank, the term of the first course read in
	 * onCreate.
	 */
	String selectedTerm;

	/**
	 * Loads started through updateProgress and not yet ended; it is clamped at zero.
	 */
	private int pendingLoads;

	private LinearLayout emptyLayout;
	/**
	 * Placeholder text re-added at index 0 before each rebuild; it stays visible only when no
	 * course has discussions.
	 */
	TextView emptyView;

	private static int primaryTextColor;

	LinearLayout coursesContainer;

	/**
	 * Reads from preferences only while the shared map is empty, so an empty stored map is read
	 * again on every call.
	 */
	public static Map getCourseMap(Context ctx)
	{
		if(AppState.notificationMap.isEmpty()) {
			AppState.notificationMap = loadStoredTable(ctx, IntentExtras.mapNotification);
		}

		return AppState.notificationMap;
	}

	/**
	 * A key equal to "filtered", ignoring case, selects the filtered map entry; any other key
	 * selects the plain map entry. A blank value, or a parse result that is not a Hashtable, gives
	 * a new empty Hashtable, never null.
	 */
	private static Hashtable loadStoredTable(Context cx, String key)
	{
		Hashtable storedHash = null;
		JsonParser parser = new JsonParser();
		SharedPreferences pref = cx.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);
		if(key.equalsIgnoreCase("filtered")) {
			String filter = pref.getString(IntentExtras.filteredMapNotification, null);
			if(isBlank(filter))
				storedHash = null;
			else {
				Object obj = parser.parse(filter); //parse map 
				storedHash = (obj instanceof Hashtable) ? ((Hashtable) obj) : null;
			}
		} else {
			String filter = pref.getString(IntentExtras.mapNotification, null);
			if(isBlank(filter))
				storedHash = null;
			else {
				Object obj = parser.parse(filter); //parse map 
				storedHash = (obj instanceof Hashtable) ? ((Hashtable) obj) : null;
			}
		}
		return (storedHash == null) ? new Hashtable() : storedHash;
	}

	/**
	 * Adjusts the count of pending loads and shows or hides the progress views.
	 */
	void updateProgress(boolean loading){
		Activity atv=this;
		if(!atv.isFinishing()){

			// Visibility tracks only this call's argument: with two loads pending, one ending
			// leaves the count at 1 yet hides the progress views.
			if(loading){
				pendingLoads += 1;
			}
			else{
				pendingLoads -= 1;

			}
			// negative values are not allowed
			if (pendingLoads < 0) {
				pendingLoads = 0;
			}
			atv.findViewById(R.id.progress).setVisibility(loading?View.VISIBLE:View.GONE);
			atv.findViewById(R.id.lblMsg).setVisibility(loading?View.VISIBLE:View.GONE);
			emptyLayout.setVisibility(loading?View.VISIBLE:View.GONE);
		}
	}

	/**
	 * Returns defaultValue when value is blank by HttpUtil.isBlank, else value itself.
	 */
	private String valueOrDefault(String value, String defaultValue) {
		return (!isBlank(value)) ? value : defaultValue;
	}

	/**
	 * Populates the course lists from the already loaded discussions.
	 */
	final void populateDiscussions()
	{
		// Cleared once any course has discussions; at the end it decides whether emptyView shows.
		boolean show = true;
		FeedEntry[] discussionArray = null;
		try{
			for(Iterator index=courseNames.entrySet().iterator();index.hasNext();){
				Map.Entry current=(Map.Entry)index.next();
				// Courses with no entry in the shared map or an empty array are skipped. Unlike
				// assignments, the entries keep their stored order.
				discussionArray=(FeedEntry[])AppState.discussionsByCourse.get(current.getKey());
				if(discussionArray==null){
					continue;
				}
				if(discussionArray.length<=0){
					continue;
				}
				// Cleared before the views are built, so emptyView hides even if building that
				// course's views then fails.
				show=false;

				// An earlier call's views are reused by swapping the adapter, so no second list is
				// added for this course.
				DetailViews views=(DetailViews)this.courseViews.get(current.getKey());
				if(views!=null){
					try{
						((ListView)views.headerView.findViewById(android.R.id.list)).setAdapter(new CoursesDiscussionsAdapter(this, discussionArray));
						Collections.addAll(AppState.discussionsList,discussionArray);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else{
					try{
						views = new DetailViews();
						views.headerView = inflater.inflate(R.layout.widget_dashboard_course_list, null);
						views.contentView = views.headerView.findViewById(R.id.course_list_expander_title_id);
						TextView txtTitle = (TextView) views.contentView.findViewById(R.id.course_list_expander_title_text_id);

						txtTitle.setText(current.getValue().toString());
						txtTitle.setOnClickListener(this);
						ListView lv  = (ListView)views.headerView.findViewById(android.R.id.list);
						// The ListView is tagged on both the title row and the title text, so a
						// click on either can reach the list.
						views.contentView.setTag(R.id.list_parent_container_id, lv);
						lv.setVisibility(View.VISIBLE);
						txtTitle.setTag(R.id.list_parent_container_id, lv);
						lv.setAdapter(new CoursesDiscussionsAdapter(this, discussionArray));
						coursesContainer.addView(views.headerView);
						// Keys are Strings, so the toString form matches the raw key used by the
						// next lookup.
						courseViews.put(current.getKey().toString(), views);
						Collections.addAll(AppState.discussionsList,discussionArray);
					} catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isLoading() {		
		// True while any load counted by updateProgress has not ended.
		return pendingLoads!=0;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch(id){
		// Refresh clears only courseViews before starting DiscussionsLoadTask; the container and
		// discussionsList keep their contents.
		case R.id.header_refresh_view_id:
			if(!isLoading()){
				courseViews.clear();
				DiscussionsLoadTask task = new DiscussionsLoadTask(this,this, DashboardScreen.feedUrl,true);
				task.execute();
			}
			break;
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
		case R.id.tablet_modal_frame:
			finish();
			break;
		case R.id.list_item_fragment_id:
			// The parent view's tag holds the FeedEntry. A null tag leaves selectedFeed null, and
			// nothing opens.
			AppState.selectedFeed=((FeedEntry)((View)view.getParent()).getTag());

			if(AppState.selectedFeed != null) {
				// selectedAnnouncements is reset so it holds only the tapped entry.
				AppState.selectedAnnouncements.clear();
				AppState.selectedAnnouncements.add(AppState.selectedFeed);
				Intent intent = new Intent(this,
						CourseAnnouncementDetailScreen.class);
				intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
				intent.putExtra(IntentExtras.bannerTitle, getString(R.string.empty_msg));
				intent.putExtra(IntentExtras.isDefaultToday, false);
				// CLEAR_TOP with SINGLE_TOP reuses a detail screen already on the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("viaScreen", "Courses");
				startActivity(intent);
				Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_dashboard_courses);

		String b = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
		b = b == null ? getString(R.string.courses) : b;
		// Modal mode begins here on a tablet modal launch, and onDestroy ends it under the same
		// test.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().beginModal();
			setupHeader(getString(R.string.discussions), getString(R.string.close), this);
		} else {
			setupHeader(getString(R.string.discussions), b, this);
		}
		setHeaderButtonsVisible(false, true, false);
	    primaryTextColor = ThemeColors.getPrimaryTextColor(this);
		inflater = getLayoutInflater();
		coursesContainer = (LinearLayout)findViewById(R.id.dashboard_courses_container_id);
		emptyLayout = (LinearLayout) findViewById(R.id.dashboard_courses_empty);
		emptyView = (TextView) findViewById(R.id.dashboard_empty_text);
		emptyView.setText(getString(R.string.msg_no_discussions));

		// Start loading the dynamic view
		courseNames.clear();
		// With no term extra, or no courses for it, courseNames stays empty and nothing loads.
		String t = getIntent().getStringExtra(IntentExtras.courseSectionTerm);
		selectedTerm = getIntent().getStringExtra(IntentExtras.classTermNo);
		if (t != null) {
			TreeSet cs = (TreeSet) AppState.coursesByTerm.get(t);

			if (cs != null) {
				CourseInfo[] courses = (CourseInfo[]) cs.toArray(new CourseInfo[0]);
				for (int i = 0; i < courses.length; i++) {

					String key ;
					String value;

					// For example, short name "ENG 2" with name "Writing" gives "ENG 2 - Writing",
					// and a blank name gives "ENG 2 - ". Without a short name, the name alone is
					// used.
					String shortName = courses[i].getShortName();
					if (shortName == null) {
						value = courses[i].getName();
					} else {
						value = shortName+" - "+valueOrDefault(courses[i].getName(), "");
					}

					// Blank keys fall back to the alternate key; a repeated key overwrites the
					// earlier title.
					key = courses[i].getKey();
					if(isBlank(key)) {
						key = courses[i].getAltKey();
					}

					if(isBlank(selectedTerm)) {
						selectedTerm = courses[i].getTerm();
					}
					courseNames.put(key, value);
				}

				// Loads only when no discussions are cached; otherwise onResume builds the lists
				// from the cache.
				if(AppState.discussionsByCourse.isEmpty()){
					courseViews.clear();
					AppState.discussionsList.clear();
					coursesContainer.removeAllViews();
					coursesContainer.addView(emptyView, 0);
					DiscussionsLoadTask task = new DiscussionsLoadTask(this,this, DashboardScreen.feedUrl,true);
					task.execute();
				}
			}
		}

		//Load image avatars
		showAvatars = isAvatarEnabled();
		// The loader gets a "thumbs" image cache, the avatar drawable as its placeholder, and no
		// fade-in, so images appear at once.
		ImageCache cache = new ImageCache(this, "thumbs");
		cache.configure(this, .25f);
		avatarLoader = new ImageLoader(this, 100, 80);
		avatarLoader.setLoadingImage(R.drawable.avatar);
		avatarLoader.setImageFadeIn(false);
		avatarLoader.attachCache(this, cache);

	    // Close modal on background click
	    View modalFrame = findViewById(R.id.tablet_modal_frame);
	    View modalContent = findViewById(R.id.tablet_modal_content);
	    // A tap on the backdrop closes the screen; a tap on the content matches no case in onClick
	    // and does nothing.
	    if (modalFrame != null && modalContent != null) {
	    	modalFrame.setOnClickListener(this);
	    	modalContent.setOnClickListener(this);
	    }
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		coursesContainer.removeAllViews();
		AppState.discussionsList.clear();
		if (DeviceUtils.isTablet(this)
				&& DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().endModal();
		}
		// The loader is static, so releasing it here affects every instance of this screen.
		if (avatarLoader != null) {
			avatarLoader.release();
	    }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Views are removed only when finishing, not on an ordinary pause.
		if (isFinishing()) {
			coursesContainer.removeAllViews();  
		}
		// Avatar loading is paused while the screen is not in front and resumed in onResume.
		if (avatarLoader != null) {
			avatarLoader.setPaused(true);
	    }
		super.onPause();
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while a load is pending; otherwise the lists are rebuilt from cached data each
		// time the screen returns.
		if(!isLoading()){
			courseViews.clear();
			AppState.discussionsList.clear();
			coursesContainer.removeAllViews();
			coursesContainer.addView(emptyView, 0);

			populateDiscussions();
		}
		if (avatarLoader != null) {
			avatarLoader.setPaused(false);
	    }
	}

	/**
	 * Shared by every instance of this screen. showAvatars is reset in each onCreate from
	 * isAvatarEnabled.
	 */
	static ImageLoader avatarLoader;
	static boolean showAvatars = true;

	/**
	 * A missing showAvatar setting gives false; otherwise Boolean.parseBoolean gives true only for
	 * "true" in any letter case.
	 */
	public static boolean isAvatarEnabled() {
		return (ContentLookup.coursesModule.getConfig().getSetting("showAvatar") == null) ? false : 
			Boolean.parseBoolean(ContentLookup.coursesModule.getConfig().getSetting("showAvatar"));
	}
}
