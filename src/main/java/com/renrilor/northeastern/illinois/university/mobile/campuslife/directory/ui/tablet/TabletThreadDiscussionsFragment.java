/*
 * Runs a tablet discussion screen on a pager that the user cannot swipe, with page 0 for a
 * thread's discussions, page 1 for a single post with its reply box, and page 2 for writing a new
 * post. The subheader's back, new, send, overflow and refresh buttons, the popup menu and the
 * reply field all report to this one fragment. It then switches pages, shows or hides buttons, or
 * starts a submit task. Shared state lives in static AppState fields: the current course,
 * discussion and post, the discussions URL, and pendingPost. pendingPost is filled in here just
 * before each post or reply task is started. onActivityCreated must run before showThread,
 * showPost or showNewPost, because it creates the pager and adapter those methods check and use.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.PostThreadDiscussionFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ThreadDiscussionFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.EnablePagingViewPager;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.school.model.CourseInfo;
import com.school.model.DataObject;
import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;

/**
 * A single instance serves as the click, list-item, editor-action and login listener, so all
 * subheader and reply actions are dispatched by view id in onClick and onEditorAction.
 */
public class TabletThreadDiscussionsFragment extends Fragment implements
		OnClickListener, OnItemClickListener, OnEditorActionListener,
		LoginCallback {

	/**
	 * Discussions URL copied from AppState.discussionsUrl and passed to every task and page load;
	 * showThread copies it again each time it runs.
	 */
	String sectionId;

	private EnablePagingViewPager pager;
	private Hashtable cache;

	TaskListener taskListener;

	private boolean loading = false;
	public boolean active = false;

	/**
	 * A limit of 3 covers the page indices 0 to 2 that this class switches between, so the pager
	 * keeps the other pages alive when it changes page.
	 */
	private final int offscreenPageLimit = 3;

	TabletThreadDiscussionsPagerAdapter pagerAdapter;

	CourseInfo course;
	/**
	 * Index of the visible pager page: 0 thread, 1 post, 2 new post.
	 */
	int currentTab;

	/**
	 * Created anew by each showMenu call; onClick's popup branch reads it, so that branch only
	 * works after the menu has been shown once.
	 */
	protected MenuPopup menuPopup;

	protected static String trueValue = "true";

	/**
	 * A blank string gives defVal; any other string is true only when it equals "true" ignoring
	 * case, so "TRUE" gives true and "yes" or "1" give false.
	 */
	public static boolean parseBooleanOrDefault(String str, boolean defVal) {
		if (!HttpUtil.isBlank(str)) {
			return trueValue.equalsIgnoreCase(str);
		} else {
			return defVal;
		}
	}

	@Override
	public void onLogin(String authToken, String path, boolean isOAuth,
			boolean waitForListener) {

	}

	private EditText replyText;

	private boolean postingDisabled = false;

	private LinearLayout replyContainer;

	public TabletThreadDiscussionsFragment() {
		cache = new Hashtable();
		pager = null;
	}

	/**
	 * Views are looked up through the activity rather than this fragment's own view, so the
	 * activity's layout must already contain them when this runs. It wires the subheader, tints
	 * the send icon, reads the posting switch, then builds the pager and opens page 0.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		replyContainer = (LinearLayout) this.getActivity().findViewById(
				R.id.post_reply_container_id);

		this.replyContainer.setVisibility(View.GONE);

		if (AppState.currentDiscussion != null) {
			AppState.currentDiscussion.getDate();
		}

		this.setSubheader("", this);
		int focusColor = ThemeColors.getTextButtonFocusColor(this.getActivity());
		// A multiply of 0 and an add of the focus color turns every pixel of the send icon to
		// the theme's focus color while keeping its alpha.
		LightingColorFilter titleColor = new LightingColorFilter(0, focusColor);

		ImageView replyImage = (ImageView) getActivity().findViewById(
				R.id.reply_to_discussion);

		Drawable drawable = getResources()
				.getDrawable(R.drawable.ic_send_action);
		drawable.setColorFilter(titleColor);

		replyImage.setImageDrawable(drawable);

		replyImage.setOnClickListener(this);

		this.replyText = (EditText) this.getActivity().findViewById(
				R.id.reply_discussion_text_id);

		this.replyText.setOnEditorActionListener(this);

		// A missing or blank config value leaves posting enabled; this flag later hides the
		// new-post button and the reply box.
		this.postingDisabled = parseBooleanOrDefault(
				ContentLookup.coursesModule.getConfig().getString(
						"postReplyDiscussionsDisabled"), false);

		this.setHeaderVisible(false);

		course = AppState.currentCourse;
		this.sectionId = AppState.discussionsUrl;
		currentTab = 0;

		this.pagerAdapter = new TabletThreadDiscussionsPagerAdapter(this,
				this.getChildFragmentManager());

		this.pager = (EnablePagingViewPager) this.getActivity().findViewById(
				R.id.threaded_discussions_pager);

		// With swiping off, only the pager.setCurrentItem calls in the show methods can change the
		// page.
		this.pager.setPagingEnabled(false);
		this.pager.setOffscreenPageLimit(offscreenPageLimit);
		this.pager.setAdapter(pagerAdapter);

		pager.setCurrentItem(currentTab, true);
	}

	/**
	 * Casts the host to TaskListener straight away, so a host that does not implement it fails at
	 * attach time with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			taskListener = (TaskListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * Routes every registered click by view id; each case matches one subheader icon, the popup
	 * menu item, or the reply send icon.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.subheader_optional_view_id: {
			this.showNewPost();
			break;
		}

		case R.id.popup_list_item_id: {
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			}
			String tag = (String) view.getTag();
			// A popup item is identified by its tag, which here is the localized refresh label set
			// by showMenu.
			if (getString(R.string.refresh).equals(tag)) {
				FragmentActivity fragmentActivity = (FragmentActivity) this
						.getActivity();
				if (!fragmentActivity.isProgressShowing()
						&& AppState.currentDiscussion != null) {

					// This expects course to be set, since it is dereferenced to build the task;
					// with no current thread nothing is refreshed.
					new TabletThreadDiscussionSubmitTask(this,
							(FragmentActivity) this.getActivity(),
							sectionId, course.getId(),
							AppState.currentDiscussion.getThreadId(), true,
							true).execute();

				}
			}
			break;
		}

		case R.id.subheader_overflow_view_id: {
			this.showMenu(view);
			break;
		}

		// Back button: when no thread is selected, the first discussion of the current course's
		// list becomes current, so showThread has something to show; if the list is missing or
		// empty, showThread runs without a thread.
		case R.id.action_subheader_navigation_id: {

			hideKeyboard();

			if (AppState.currentDiscussion == null) {
				DiscussionList dlst = (DiscussionList) AppState.discussionLists
						.get(course.getId());

				if (dlst != null) {
					// get the first discussion
					Discussion[] list = dlst.getDiscussions();

					if (list != null && list.length > 0) {
						AppState.currentDiscussion = list[0];
					}
				}
			}

			showThread();
			break;
		}

		// On the new-post page this icon carries the send image (see setSubheader). A thread is
		// created only when the discussions URL is set and both title and body hold non-blank
		// text; otherwise a required-field toast is shown.
		case R.id.subheader_search_view_id: {
			FragmentActivity fragmentActivity = (FragmentActivity) this
					.getActivity();
			if (!fragmentActivity.isProgressShowing()) {

				hideKeyboard();

				if (!HttpUtil.isBlank(sectionId)) {

					TextView title = (TextView) this.getActivity()
							.findViewById(R.id.new_discussion_title_id);
					TextView message = (TextView) this.getActivity()
							.findViewById(R.id.new_discussion_body_id);

					String titleStr = null;

					if (title != null) {
						titleStr = title.getText().toString();
					}

					String messageStr = null;

					if (message != null) {
						messageStr = message.getText().toString();
					}

					if (!(HttpUtil.isBlank(titleStr) || HttpUtil
							.isBlank(messageStr))) {
						this.createThread(titleStr.trim(),
								messageStr.trim());
					} else {
						Toast.makeText(getActivity(),
								this.getString(R.string.required_field_msg),
								Toast.LENGTH_LONG).show();
					}
				}
			}

			break;
		}

		// The reply field is cleared before postReply runs, so the text is gone from the box even
		// if postReply then sends nothing.
		case R.id.reply_to_discussion: {
			FragmentActivity fragmentActivity = (FragmentActivity) this
					.getActivity();
			if (!fragmentActivity.isProgressShowing()) {

				hideKeyboard();

				String content = ((EditText) this.getActivity()
						.findViewById(R.id.reply_discussion_text_id))
						.getText().toString();

				if (!HttpUtil.isBlank(content)) {

					((EditText) this.getActivity().findViewById(
							R.id.reply_discussion_text_id)).setText("");

					this.postReply(content.trim());
				}
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.widget_threaded_discussions_fragment, null);

		return view;
	}

	/**
	 * Accepts action id 110 or IME_ACTION_SEND and follows the same path as the reply send icon.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == 110 || actionId == EditorInfo.IME_ACTION_SEND) {

			if (!((FragmentActivity) this.getActivity()).isProgressShowing()) {
				String content = ((EditText) this.getActivity().findViewById(
						R.id.reply_discussion_text_id)).getText().toString();

				if (!HttpUtil.isBlank(content)) {
					hideKeyboard();
					((EditText) this.getActivity().findViewById(
							R.id.reply_discussion_text_id)).setText("");
					this.postReply(content.trim());
				}
			}
			// The action is consumed even when a task is already running or the text is blank, so
			// the keyboard does not fall back to its default action.
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView list, View item, int pos, long id) {

		item.getId();
	}

	/**
	 * Moves to page 2 and sets the subheader for writing: back and send are shown, new and
	 * overflow are hidden. The title and body fields are emptied so text from an earlier draft
	 * does not carry over.
	 */
	public void showNewPost() {
		if (pagerAdapter != null) {
			currentTab = 2;
			pager.setCurrentItem(currentTab, true);
			this.setSubheaderTitle(this
					.getString(R.string.new_post_threaded_discussion));

			this.setNavigationVisible(true);
			this.setOptionalVisible(false);
			this.setSearchVisible(true);
			this.setOverflowVisible(false);

			TextView title = (TextView) this.getActivity().findViewById(
					R.id.new_discussion_title_id);
			TextView message = (TextView) this.getActivity().findViewById(
					R.id.new_discussion_body_id);

			if (title != null) {
				title.setText("");
			}

			if (message != null) {
				message.setText("");
			}
		}
	}

	/**
	 * currentDiscussion is cleared after the page switch, so the next createThread sends no
	 * threadId.
	 */
	public void showNewForum() {
		this.setHeaderVisible(true);
		this.showNewPost();
		this.setSubheaderTitle(getString(R.string.new_threaded_discussion_forum));
		AppState.currentDiscussion = null;
	}

	protected void setOptionalVisible(boolean visible) {
		if (visible) {
			this.getActivity().findViewById(R.id.subheader_optional_view_id)
					.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().findViewById(R.id.subheader_optional_view_id)
					.setVisibility(View.GONE);
		}
	}

	protected void setHeaderVisible(boolean visible) {
		if (visible) {
			this.getActivity().findViewById(R.id.threaded_discussion_header_id)
					.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().findViewById(R.id.threaded_discussion_header_id)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * The back icon view and its clickable container are always shown or hidden together.
	 */
	protected void setNavigationVisible(boolean visible) {
		RelativeLayout navigation = ((RelativeLayout) this.getActivity()
				.findViewById(R.id.action_subheader_navigation_id));
		if (visible) {
			this.getActivity().findViewById(R.id.subheader_icon_view_id)
					.setVisibility(View.VISIBLE);
			navigation.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().findViewById(R.id.subheader_icon_view_id)
					.setVisibility(View.GONE);
			navigation.setVisibility(View.GONE);
		}
	}

	protected void setSearchVisible(boolean visible) {
		if (visible) {
			this.getActivity().findViewById(R.id.subheader_search_view_id)
					.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().findViewById(R.id.subheader_search_view_id)
					.setVisibility(View.GONE);
		}
	}

	protected void setOverflowVisible(boolean visible) {
		if (visible) {
			this.getActivity().findViewById(R.id.subheader_overflow_view_id)
					.setVisibility(View.VISIBLE);
		} else {
			this.getActivity().findViewById(R.id.subheader_overflow_view_id)
					.setVisibility(View.GONE);
		}
	}

	protected void setSubheaderTitle(String title) {

		TextView titleView = ((TextView) this.getActivity().findViewById(
				R.id.subheader_title_id));
		titleView.setText(title);
	}

	/**
	 * Offsets are in dp scaled to pixels with +0.5 before the int cast. At density 2.0 the x
	 * offset is -140+0.5 = -139.5, which truncates toward zero to -139, and the y offset is
	 * -72+0.5 = -71.5, which truncates to -71.
	 */
	private void showMenu(View anchor) {
		float density = this.getResources().getDisplayMetrics().density;

		menuPopup = new MenuPopup(getActivity(), this);
		String[] popdata = new String[] { getString(R.string.refresh) };

		menuPopup.setItems(popdata);
		menuPopup.showAsDropDown(anchor, (int) (-70.0f * density + 0.5f),
				(int) (density * -36.0f + 0.5f));
	}

	/**
	 * Sets the title and the back-button listener, then gives every subheader icon its image and
	 * the same gray tint. The overflow, new, send and refresh icons send their clicks to this
	 * fragment.
	 */
	protected void setSubheader(String title, OnClickListener listener) {
		try {

			TextView titleView = ((TextView) this.getActivity().findViewById(
					R.id.subheader_title_id));
			titleView.setText(title);

			titleView.setTextColor(Color.parseColor("#555555"));

			((RelativeLayout) this.getActivity().findViewById(
					R.id.action_subheader_navigation_id))
					.setOnClickListener(listener);

			ImageView itemSpot;
			Drawable drawable;

			// A multiply of 0x555555 and an add of 0 scale each color channel by 0x55/0xFF, so a
			// white icon becomes 0x555555 gray and darker pixels get darker still.
			LightingColorFilter color = new LightingColorFilter(
					Color.parseColor("#555555"), 0);

			((LinearLayout) this.getActivity().findViewById(
					R.id.subheader_overflow_id)).setVisibility(View.VISIBLE);

			itemSpot = (ImageView) this.getActivity().findViewById(
					R.id.subheader_overflow_view_id);
			drawable = getResources().getDrawable(
					R.drawable.icon_action_overflow);
			drawable.setColorFilter(color);
			itemSpot.setImageDrawable(drawable);
			itemSpot.setOnClickListener(this);

			itemSpot = (ImageView) this.getActivity().findViewById(
					R.id.subheader_icon_view_id);
			drawable = getResources().getDrawable(R.drawable.ic_action_back);
			drawable.setColorFilter(color);
			itemSpot.setImageDrawable(drawable);

			itemSpot = (ImageView) this.getActivity().findViewById(
					R.id.subheader_optional_view_id);
			drawable = getResources().getDrawable(R.drawable.ic_action_new);
			drawable.setColorFilter(color);
			itemSpot.setImageDrawable(drawable);
			itemSpot.setOnClickListener(this);

			// Set the send button's icon.
			itemSpot = (ImageView) this.getActivity().findViewById(
					R.id.subheader_search_view_id);
			drawable = getResources().getDrawable(R.drawable.ic_send_action);
			drawable.setColorFilter(color);
			itemSpot.setImageDrawable(drawable);
			itemSpot.setOnClickListener(this);

			itemSpot = (ImageView) this.getActivity().findViewById(
					R.id.subheader_refresh_view_id);
			drawable = getResources().getDrawable(R.drawable.ic_action_refresh);
			drawable.setColorFilter(color);
			itemSpot.setImageDrawable(drawable);
			itemSpot.setOnClickListener(this);

		} catch (Exception e) {

			// Any failure, such as a missing view, is only logged, and the icons after it in this
			// method are left unset.
			e.printStackTrace();
		}
	}

	/**
	 * Returns to page 0 and reloads the current thread's discussions. The header and the date
	 * title show only when a discussion is selected, and the reply box is always hidden here.
	 */
	public void showThread() {
		if (pagerAdapter != null) {
			currentTab = 0;
			sectionId = AppState.discussionsUrl;
			if (this.replyContainer != null) {
				replyContainer.setVisibility(View.GONE);
			}

			this.setHeaderVisible(false);

			if (AppState.currentDiscussion != null) {
				this.setHeaderVisible(true);
				this.setSubheaderTitle(AppState.currentDiscussion != null ? AppState.currentDiscussion
						.getDate() : " ");

				// The new-post button is shown only when the thread is unlocked and posting is
				// enabled.
				if (!AppState.currentDiscussion.isLocked() && !postingDisabled)
					this.setOptionalVisible(true);
			}

			this.setNavigationVisible(false);
			this.setSearchVisible(false);
			this.setOverflowVisible(true);

			pager.setCurrentItem(currentTab, true);

			ThreadDiscussionFragment frag = (ThreadDiscussionFragment) pagerAdapter
					.getItem(currentTab);

			if (frag != null) {
				// The adapter's page 0 is expected to be a ThreadDiscussionFragment; the two
				// trailing true flags are passed through to loadDiscussions.
				frag.loadDiscussions(TabletCoursesScreen.coursesUrl, sectionId, true, true);
			}

		}
	}

	void reloadThreads() {
		showThread();
	}

	/**
	 * Moves to page 1, titles it with the current post's date (a blank when there is no post), and
	 * loads that post's thread. Reply posting is allowed only when posting is enabled.
	 */
	public void showPost() {
		if (pagerAdapter != null) {
			currentTab = 1;
			pager.setCurrentItem(currentTab, true);

			this.setSubheaderTitle(AppState.currentPost != null ? AppState.currentPost
					.getDate() : " ");
			this.setNavigationVisible(true);
			this.setOptionalVisible(false);
			this.setSearchVisible(false);
			this.setOverflowVisible(false);

			PostThreadDiscussionFragment frag = (PostThreadDiscussionFragment) pagerAdapter
					.getItem(currentTab);

			if (frag != null) {
				frag.loadThread(TabletCoursesScreen.coursesUrl, sectionId, TabletCoursesScreen.isPrivate, !postingDisabled);

				if (this.replyContainer != null) {
					// AppState.currentPost must be set by this point, since its lock state is read
					// with no null check. The reply box is shown only for an unlocked post with
					// posting enabled.
					if (!AppState.currentPost.isLocked() && !postingDisabled) {
						replyContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Uses the window token of the activity's decor view, so the keyboard is hidden whichever
	 * field has focus; any failure is only logged.
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) this
					.getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(this.getActivity()
						.getWindow().getDecorView().getWindowToken(), 0);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing unless both a current course and a current discussion are set. The body is the
	 * trimmed reply, the title is the current post's date, and the thread and message ids tie the
	 * reply to its parent. Errors are printed, not rethrown.
	 */
	private void postReply(String content) {
		try {
			if (AppState.currentCourse != null
					&& AppState.currentDiscussion != null) {
				// Each reply replaces AppState.pendingPost; the request title is the current
				// post's date, so currentPost must be set as well.
				AppState.pendingPost = new DataObject(new Hashtable());

				AppState.pendingPost.setString("title",
						AppState.currentPost.getDate());

				AppState.pendingPost
						.setString("body", content);

				AppState.pendingPost.setString("threadId",
						AppState.currentDiscussion.getThreadId());

				AppState.pendingPost.setString("messageId",
						AppState.currentPost.getMessageId());

				new TabletPostDiscussionTask(this,
						(FragmentActivity) this.getActivity(), sectionId,
						AppState.currentCourse.getId(), true).execute();

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Requires a current course. The request carries a threadId only when a discussion is
	 * selected, so after showNewForum, which clears it, the post goes out with no thread id.
	 */
	private void createThread(String title, String message) {
		try {
			if (AppState.currentCourse != null) {
				AppState.pendingPost = new DataObject(new Hashtable());
				AppState.pendingPost
						.setString("title", title);
				AppState.pendingPost.setString("body",
						message);

				if (AppState.currentDiscussion != null) {
					AppState.pendingPost.setString(
							"threadId",
							AppState.currentDiscussion.getThreadId());
				}

				new TabletTreadedPostTask(this,
						(FragmentActivity) this.getActivity(), sectionId,
						AppState.currentCourse.getId(), true).execute();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
