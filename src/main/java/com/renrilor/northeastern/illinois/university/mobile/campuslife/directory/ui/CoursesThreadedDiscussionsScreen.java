/*
 * Lists the discussions of each course in one term, with one expandable block per course. onCreate
 * gathers the term's courses from AppState.coursesByTerm into courseEntries, sets termCode, and
 * starts a DiscussionsPrefetchTask when AppState.discussionLists is still empty. onResume rebuilds
 * the container through populateCourses unless a load is pending, pairing each course with its
 * list in discussionLists. setLoading keeps a counter that drives the progress views, and tapping
 * a discussion row opens ThreadDiscussionScreen for that course. The avatar loader and theme color
 * are static, so all instances of the screen share them.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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
import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCache;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CoursesThreadedDiscussionsScreen extends AbstractScreen implements View.OnClickListener {
	private static int themeResId;
	static boolean showAvatars = true;
	
	/**
	 * Created in each onCreate, paused and resumed with this screen and released in onDestroy.
	 * Because it is static, a newer instance replaces it.
	 */
	static ImageLoader avatarLoader;

	String termCode;
	private LinearLayout emptyView;
	TextView emptyText;
	LinearLayout coursesContainer;
	private LayoutInflater inflater;
	/**
	 * Number of pending loads; setLoading keeps it at zero or above, and isLoading reports whether
	 * it is non-zero.
	 */
	private int loadingCount3;
	/**
	 * Course key to CourseInfo; as a TreeMap it makes populateCourses visit courses in key order.
	 */
	private Map courseEntries = new TreeMap();
	/**
	 * Course key to the holder already added to coursesContainer, so populateCourses can reuse
	 * that holder instead of inflating a second block.
	 */
	private Map courseViews = new HashMap();

	/**
	 * Fills AppState.courseCache from shared preferences only while the cache is empty, then
	 * returns the cache itself, so callers share AppState's map. An empty stored table leaves the
	 * cache empty, so preferences are read again on the next call.
	 */
	public static Map loadCourses(Context context) {
		if (AppState.courseCache.isEmpty()) {
			Hashtable map = readPrefsTable(context, IntentExtras.mapNotification);
			AppState.courseCache = map;
		}
		return AppState.courseCache;
	}

	/**
	 * Returns fall when preferred is blank; populateCourses passes "" so that a missing full name
	 * prints nothing.
	 */
	private String firstNonEmpty(String preferred, String fall) {
		if (!HttpUtil.isBlank(preferred)) {
			return preferred;
		} else {
			return fall;
		}
	}

	/**
	 * Reads a JSON string from the push-service preferences and parses it. It reads the
	 * filteredMapNotification key when type equals "filtered" ignoring case, and the
	 * mapNotification key for any other type. A missing or blank string, or JSON that does not
	 * parse to a Hashtable, gives a new empty Hashtable, so the result is never null.
	 */
	private static Hashtable readPrefsTable(Context context, String type) {
		JsonParser parser = new JsonParser();
		SharedPreferences settings = context.getSharedPreferences(IntentExtras.pushServicePref, Context.MODE_MULTI_PROCESS);

		Hashtable stored = null;
		if (type.equalsIgnoreCase("filtered")) {
			String locationsStr = settings.getString(IntentExtras.filteredMapNotification, null);
			if (!HttpUtil.isBlank(locationsStr)) {
				Object object = parser.parse(locationsStr);
				if (object instanceof Hashtable) {
					stored = (Hashtable) object;
				}
			}
		} else {
			String locationsStr = settings.getString(IntentExtras.mapNotification, null);
			if (!HttpUtil.isBlank(locationsStr)) {
				Object object = parser.parse(locationsStr);
				if (object instanceof Hashtable) {
					stored = (Hashtable) object;
				}
			}
		}
		if (stored == null) {
			stored = new Hashtable();
		}
		return stored;
	}

	/**
	 * Counts overlapping loads: true adds one, false subtracts one, and the count is clamped at
	 * zero. The spinner, message and empty view show while the count is above zero. Example: two
	 * starts and then one finish leave 1, so the views stay visible; a finish at 0 stays at 0 and
	 * hides them. Calls made after the activity starts finishing are ignored.
	 */
	void setLoading(boolean loading) {
		if (!isFinishing()) {
			loadingCount3 = loadingCount3 + (loading ? 1 : -1);
			if (loadingCount3 < 0) {
				loadingCount3 = 0;
			}
			loading = loadingCount3 > 0;

			findViewById(R.id.progress).setVisibility(loading ? View.VISIBLE : View.GONE);
			findViewById(R.id.lblMsg).setVisibility(loading ? View.VISIBLE : View.GONE);
			emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A missing showAvatar setting gives false; otherwise Boolean.parseBoolean returns true only
	 * for "true", in any letter case.
	 */
	public static boolean isAvatarEnabled() {
		return ContentLookup.coursesModule.getSettings().getSetting("showAvatar") == null ? false : Boolean.parseBoolean(ContentLookup.coursesModule.getSettings().getSetting("showAvatar"));
	}

	/**
	 * Visits each course in key order whose discussion list has at least one entry. It either sets
	 * a fresh DiscussionsAdapter on the existing holder's list, or inflates a new block, titles
	 * it, sets the adapter and adds the block to coursesContainer. Courses without discussions get
	 * no block. The empty message shows only when no course had discussions, and an exception in
	 * one course is logged while the loop goes on to the next.
	 */
	final void populateCourses() {
		boolean empty_course = true;
		try {
			Iterator iterator = this.courseEntries.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry pair = (Map.Entry) iterator.next();
				DiscussionList list = (DiscussionList) AppState.discussionLists.get(pair.getKey());
				if (list != null && list.getDiscussions() != null && list.getDiscussions().length > 0) {
					empty_course = false;
					CourseItemHolder holder = (CourseItemHolder) courseViews.get(pair.getKey());
					if (holder != null) {
						try {
							ListView listView = (ListView) holder.primaryView.findViewById(android.R.id.list);
							listView.setAdapter(new DiscussionsAdapter(this, (CourseInfo) pair.getValue(), list.getDiscussions()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							holder = new CourseItemHolder();
							holder.primaryView = inflater.inflate(R.layout.widget_dashboard_course_list, null);
							holder.secondaryView = holder.primaryView.findViewById(R.id.course_list_expander_title_id);

							TextView labelView = (TextView) holder.secondaryView.findViewById(R.id.course_list_expander_title_text_id);
							CourseInfo info = (CourseInfo) pair.getValue();

							String shortName = info.getShortName();
							String fullName = info.getFullName();
							// Example: short name "BIO 101" and full name "Biology" give "BIO 101
							// - Biology". A null short name shows the full name alone, and a blank
							// full name with a short name gives "BIO 101 - ".
							labelView.setText(shortName != null ? shortName + " - " + firstNonEmpty(fullName, "") : fullName);
							labelView.setOnClickListener(this);

							ListView listView = (ListView) holder.primaryView.findViewById(android.R.id.list);
							holder.secondaryView.setTag(R.id.list_parent_container_id, listView);
							listView.setVisibility(View.VISIBLE);
							labelView.setTag(R.id.list_parent_container_id, listView);
							listView.setAdapter(new DiscussionsAdapter(this, (CourseInfo) pair.getValue(), list.getDiscussions()));
							coursesContainer.addView(holder.primaryView);
							// Keyed by the string form of the entry key; keys put in by onCreate
							// are already strings, so the lookup above finds this holder next
							// time.
							courseViews.put(pair.getKey().toString(), holder);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (empty_course) {
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isLoading() {
		return this.loadingCount3 != 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tablet_modal_frame: {
			finish();
			break;
		}
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id: {
			finish();
			break;
		}
		// Only starts a fetch when no load is pending; clearing courseViews makes the next
		// populateCourses inflate new blocks.
		case R.id.header_refresh_view_id: {
			if (!isLoading()) {
				courseViews.clear();
				(new DiscussionsPrefetchTask(this, this, DashboardScreen.feedUrl, true)).execute();
			}
			break;
		}
		// The tapped row's parent carries the Discussion as its plain tag and the CourseInfo under
		// courses_map_id, and both must be present. Both are published in AppState before the
		// activity starts. The URL is feedUrl + "/" + encoded course key +
		// "/discussions2?termcode=" + encoded termCode.
		case R.id.list_item_fragment_id: {
			AppState.currentDiscussion = (Discussion) ((View) v.getParent()).getTag();
			CourseInfo info = (CourseInfo) ((View) v.getParent()).getTag(R.id.courses_map_id);
			if (AppState.currentDiscussion != null && info != null) {
				AppState.currentCourse = info;
				String webURL = DashboardScreen.feedUrl + "/" + HttpUtil.urlEncode(info.getKey()) + "/discussions2?termcode=" + HttpUtil.urlEncode(termCode);

				Intent intent = new Intent(this, ThreadDiscussionScreen.class);
				intent.putExtra(IntentExtras.bannerButtonLabel, getString(R.string.back));
				intent.putExtra(IntentExtras.bannerTitle, getString(R.string.empty_msg));
				intent.putExtra(IntentExtras.courseSectionTerm, info.getSectionId());
				intent.putExtra(IntentExtras.webUrl, webURL);
				// CLEAR_TOP with SINGLE_TOP reuses a ThreadDiscussionScreen already on the back
				// stack instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(intent);

				Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
			}
			break;
		}
		}
	}

	/**
	 * On a tablet with a modal intent, a modal is started and the header's left button says close;
	 * onDestroy ends the modal under the same test.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_dashboard_courses);

		String label = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);
		if (label == null) {
			label = getString(R.string.courses);
		}

		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().startModal();
			setupHeader(getString(R.string.discussions), getString(R.string.close), this);
		} else {
			setupHeader(getString(R.string.discussions), label, this);
		}
		setHeaderButtonsVisible(false, true, false);

		themeResId = ThemeColors.getPrimaryTextColor(this);
		this.inflater = this.getLayoutInflater();
		this.coursesContainer = (LinearLayout) findViewById(R.id.dashboard_courses_container_id);
		this.emptyView = (LinearLayout) findViewById(R.id.dashboard_courses_empty);
		this.emptyText = (TextView) findViewById(R.id.dashboard_empty_text);
		this.emptyText.setText(getString(R.string.msg_no_discussions));

		// Entries are keyed by course key, or by section id when the key is blank, and courses
		// sharing a key keep only the last one. termCode comes from the intent, or else from the
		// first course, in set order, that has a non-blank term code.
		courseEntries.clear();
		String sectionId = getIntent().getStringExtra(IntentExtras.courseSectionTerm);
		this.termCode = getIntent().getStringExtra(IntentExtras.classTermNo);
		if (sectionId != null) {
			TreeSet courses = (TreeSet) AppState.coursesByTerm.get(sectionId);
			if (courses != null) {
				CourseInfo[] courseArray = (CourseInfo[]) courses.toArray(new CourseInfo[0]);
				for (int i = 0; i < courseArray.length; ++i) {
					String key = courseArray[i].getKey();
					if (HttpUtil.isBlank(key)) {
						key = courseArray[i].getSectionId();
					}
					if (HttpUtil.isBlank(this.termCode)) {
						this.termCode = courseArray[i].getTermCode();
					}
					courseEntries.put(key,courseArray[i]);
				}

				// Fetches only when no discussion lists are cached; otherwise onResume builds the
				// blocks from the cached lists. The empty text is put back at the top of the
				// cleared container.
				if (AppState.discussionLists.isEmpty()) {
					courseViews.clear();
					coursesContainer.removeAllViews();
					coursesContainer.addView(emptyText,0);
					(new DiscussionsPrefetchTask(this, this, DashboardScreen.feedUrl, true)).execute();
				}
			}
		}

		// The avatar cache and loader are rebuilt each time the screen is created.
		showAvatars = isAvatarEnabled();
		ImageCache avatarCache = new ImageCache(this, "thumbs");
		avatarCache.configure(this, 0.25f);

		avatarLoader = new ImageLoader(this, 100, 80);
		avatarLoader.setLoadingImage(R.drawable.avatar);
		avatarLoader.setImageFadeIn(false);
		avatarLoader.addImageCache(this, avatarCache);

		//Setup tablet modal
		View tabletModalFrame = findViewById(R.id.tablet_modal_frame);
		// Both modal views send taps to onClick: a tap on the frame closes the screen, while the
		// content has no case there, so its taps change nothing.
		View tabletModalContent = findViewById(R.id.tablet_modal_content);
		if (tabletModalFrame != null && tabletModalContent != null) {
			tabletModalFrame.setOnClickListener(this);
			tabletModalContent.setOnClickListener(this);
		}
	}

	/**
	 * Empties the container, ends the tablet modal started in onCreate, and releases the shared
	 * avatar loader.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.coursesContainer.removeAllViews();

		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().endModal();
		}

		if (avatarLoader != null) {
			avatarLoader.release();
		}
	}

	/**
	 * Views are removed early only when the activity is finishing; the avatar loader is paused
	 * either way and resumed in onResume.
	 */
	@Override
	protected void onPause() {
		if (this.isFinishing()) {
			this.coursesContainer.removeAllViews();
		}
		if (avatarLoader != null) {
			avatarLoader.setPaused(true);
		}
		super.onPause();
	}

	/**
	 * When no load is pending, the container is emptied, the empty text is put back first, and
	 * every block is rebuilt from the current discussion lists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!this.isLoading()) {
			courseViews.clear();
			coursesContainer.removeAllViews();
			coursesContainer.addView(emptyText,0);
			this.populateCourses();
		}
		if (avatarLoader != null) {
			avatarLoader.setPaused(false);
		}
	}
}
