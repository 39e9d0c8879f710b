/*
 * Coordinates a tablet courses screen made of a tab list child at R.id.courses_detail_list and a
 * details pane at R.id.detailscontainer whose fragment is swapped by tag. The selection methods
 * act only when the given type matches the list's current tab. They first reset or set the shared
 * AppState selection fields, then find the details fragment by tag, create it through
 * showDetailsFragment when it is absent, look it up again and call its show method. Tab types
 * handled here are 0 roster, 1 and 4 via showDiscussions or the thread view, 2 announcements and 3
 * assignments, with 5 and 6 arriving only while tab 4 is current. The selection and refresh
 * methods catch and print exceptions, so a failed lookup or cast leaves the screen as it was.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.school.model.Assignment;
import com.school.model.CourseInfo;
import com.school.model.Discussion;
import com.school.model.FeedEntry;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;

/**
 * ChildFragment for Courses
 */
public class TabletCoursesFragment extends Fragment {

	/**
	 * Builds the discussions link from TabletCoursesScreen.coursesUrl, the URL-encoded course id
	 * and the encoded term code, then has the list load it into tab 4 with checkBadgeCount passed
	 * through. For base "B", id "7" and term "T" the link is "B/7/discussions2?termcode=T".
	 * Nothing happens if the list fragment is missing or not added, and a null course throws
	 * inside the try and is only printed.
	 */
	public void loadDiscussions(CourseInfo course, boolean checkBadgeCount) {
		try {
			TabletCoursesListFragment listFragment = (TabletCoursesListFragment) getChildFragmentManager()
					.findFragmentById(R.id.courses_detail_list);
			if (listFragment != null && listFragment.isAdded()) {
				String discussionLink = TabletCoursesScreen.coursesUrl
						+ "/"
						+ HttpUtil.urlEncode(course.getCourseId())
						+ "/discussions2?termcode="
						+ HttpUtil.urlEncode(course.getTermCode());

				// 4 is the discussions tab
				listFragment
						.loadTabWithFlag(
								discussionLink,
								checkBadgeCount,
								4);
			}
		} // end try
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the details fragment that matches the tag into R.id.detailscontainer with replace, so
	 * the previous occupant is removed, and registers it under that same tag so later
	 * findFragmentByTag calls find it. Tags are compared ignoring case, and an unknown tag commits
	 * nothing.
	 */
	private void showDetailsFragment(String tag) {

		if ("TabletCoursesDetailsFragment".equalsIgnoreCase(tag)) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();

			// attach a new view to replace
			ft.replace(R.id.detailscontainer,
					new TabletCoursesDetailsFragment(),
					tag);
			ft.commit();
		}

		else if ("TabletDirectoryDetailsFragment".equalsIgnoreCase(tag)) {
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();

			// The roster details fragment is built around IntentExtras.roasterDetail and gets
			// activateContacts false, as the thread discussions fragment below does.
			TabletDirectoryDetailsFragment tabletDirectoryFrag = new TabletDirectoryDetailsFragment(
					IntentExtras.roasterDetail);

			// set arguments
			Bundle args = new Bundle();
			args.putBoolean("activateContacts", false);

			// set default course arguments
			tabletDirectoryFrag.setArguments(args);

			// attach a new view to replace
			ft.replace(R.id.detailscontainer, tabletDirectoryFrag,
					tag);
			ft.commit();
		}

		else if ("TabletDiscussionDetailsFragment".equalsIgnoreCase(tag)) {
			// The tag "TabletDiscussionDetailsFragment" names a TabletThreadDiscussionsFragment in
			// thread mode and a TabletCoursesDetailsFragment otherwise. Callers cast the lookup to
			// the type that matches AppState.discussionsV2.
			if (AppState.discussionsV2) {
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();

				TabletThreadDiscussionsFragment discussionFrag = new TabletThreadDiscussionsFragment();

				// set arguments
				Bundle args = new Bundle();
				args.putBoolean("activateContacts", false);

				// set default discussion arguments
				discussionFrag.setArguments(args);

				// attach a new view to replace
				ft.replace(R.id.detailscontainer, discussionFrag,
						tag);
				ft.commit();
			} else {
				FragmentTransaction ft = getChildFragmentManager()
						.beginTransaction();

				// attach a new view to replace
				ft.replace(R.id.detailscontainer,
						new TabletCoursesDetailsFragment(),
						tag);
				ft.commit();
			}
		}

		// Runs the commit just made at once instead of on a later main-loop pass; callers look the
		// tag up again right after this returns, and without this that lookup would still return
		// null and the show call would be skipped.
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * Reports the list's current tab, falling back to 0 when the list fragment is missing, not
	 * added or throws; because 0 is also the roster tab, the roster branches can still run with no
	 * list present.
	 */
	public int getSelectedListPosition() {
		try {
			TabletCoursesListFragment listFragment = (TabletCoursesListFragment) getChildFragmentManager()
					.findFragmentById(R.id.courses_detail_list);
			if (listFragment != null && listFragment.isAdded()) {
				return listFragment.getCurrentTab();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Resets the details pane for a tab with nothing picked: it clears that tab's AppState
	 * selection and calls the details fragment's show method with -1 or with the cleared fields. A
	 * call for a tab other than the current one does nothing.
	 */
	public void showDetailsForType(int type) {
		try {
			// Tab 1 clears both the single selected entry and the selected-entries list before
			// calling showDiscussions with -1.
			if (getSelectedListPosition() == type
					&& type == 1) {
				AppState.selectedEntry = null;
				AppState.selectedEntries.clear();

				// Lookup, create if absent, look up again: the second lookup picks up the fragment
				// committed by showDetailsFragment, and the isAdded check skips the show call if
				// it is still not attached.
				TabletCoursesDetailsFragment coursesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (coursesDetailFragment == null) {
					showDetailsFragment("TabletCoursesDetailsFragment");
				}

				coursesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (coursesDetailFragment != null
						&& coursesDetailFragment.isAdded()) {
					coursesDetailFragment
							.showDiscussions(-1);
				}
			}

			/**************** Discussions ****************/
			else if (getSelectedListPosition() == type
					&& type == 4) {
				if (AppState.discussionsV2) {
					AppState.currentDiscussion = null;

					TabletThreadDiscussionsFragment discussionDetailFragment = (TabletThreadDiscussionsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment == null) {
						showDetailsFragment("TabletDiscussionDetailsFragment");
					}

					discussionDetailFragment = (TabletThreadDiscussionsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment != null
							&& discussionDetailFragment.isAdded()) {
						discussionDetailFragment.showThread();
					}
				} else {
					AppState.selectedEntry = null;
					AppState.selectedEntries.clear();

					TabletCoursesDetailsFragment discussionDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment == null) {
						showDetailsFragment("TabletDiscussionDetailsFragment");
					}

					discussionDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment != null
							&& discussionDetailFragment.isAdded()) {
						// The legacy discussions view gets the avatar drawable id here, whereas
						// the item path in onItemSelected passes -1.
						discussionDetailFragment
								.showDiscussions(R.drawable.avatar);
					}
				}

				Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
			}

			/**************** Directory ****************/
			if (getSelectedListPosition() == type
					&& type == 0) {
				AppState.selectedContact = null;

				TabletDirectoryDetailsFragment directoryDetailFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletDirectoryDetailsFragment");

				if (directoryDetailFragment == null) {
					showDetailsFragment("TabletDirectoryDetailsFragment");
				}

				directoryDetailFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletDirectoryDetailsFragment");

				if (directoryDetailFragment != null
						&& directoryDetailFragment.isAdded()) {
					// The roster pane is shown with its first flag false and the courses module's
					// showAvatar setting.
					directoryDetailFragment.showUser(false, isAvatarEnabled(),
							IntentExtras.roasterDetail);
				}

				Tracker.getInstance().track("Courses Roster Detail");
			}

			/**************** Assignment ****************/
			else if (getSelectedListPosition() == type
					&& type == 3) {
				// Both the selected assignment and the assignment array are nulled, whereas
				// onItemSelected sets them to one assignment.
				AppState.selectedAssignment = null;
				AppState.assignments = null;

				TabletCoursesDetailsFragment assignmentDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (assignmentDetailFragment == null) {
					showDetailsFragment("TabletCoursesDetailsFragment");
				}

				assignmentDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (assignmentDetailFragment != null
						&& assignmentDetailFragment.isAdded()) {
					assignmentDetailFragment.showAssignments();
				}

				Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
			}

			/**************** Announcements ****************/
			else if (getSelectedListPosition() == type
					&& type == 2) {
				AppState.selectedEntry = null;
				AppState.selectedEntries.clear();

				TabletCoursesDetailsFragment filesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (filesDetailFragment == null) {
					showDetailsFragment("TabletCoursesDetailsFragment");
				}

				filesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletCoursesDetailsFragment");

				if (filesDetailFragment != null
						&& filesDetailFragment.isAdded()) {
					filesDetailFragment.showAnnouncements(-1);
				}

				Tracker.getInstance().track("Courses Announcements Details");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param course CourseInfo
	 */
	public void selectCourse(CourseInfo course) {
		// A null course is ignored; otherwise the course is handed to the list only when that list
		// fragment is attached.
		if (course != null) {
			try {
				// change course
				TabletCoursesListFragment listFragment = (TabletCoursesListFragment) getChildFragmentManager()
						.findFragmentById(R.id.courses_detail_list);
				if (listFragment != null && listFragment.isAdded()) {
					listFragment.setCourse(course);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root's layout_ attributes from XML are not
		// applied; the two panes inside it are the ones setSplitLayout resizes.
		return inflater.inflate(R.layout.widget_courses_fragment, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation, registers the default details fragment under the tag that the
		// selection methods look up first.
		if (savedInstanceState == null) {
			addCoursesDetailsFragment();
		}
	}

	/**
	 * Shows details for a tapped item, first storing it in AppState as a single field plus a
	 * one-element list or array. The same tab-match guard as in showDetailsForType applies.
	 */
	public void onItemSelected(Object item, int type) {
		try {

			if (getSelectedListPosition() == type
					&& type == 1) {

				if (item != null) {
					// For tab 1 the entry list is cleared but the item itself is not stored, so
					// selectedEntry keeps its previous value.
					AppState.selectedEntries.clear();

					TabletCoursesDetailsFragment announcementDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletCoursesDetailsFragment");

					if (announcementDetailFragment == null) {
						showDetailsFragment("TabletCoursesDetailsFragment");
					}

					announcementDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag("TabletCoursesDetailsFragment");

					if (announcementDetailFragment != null
							&& announcementDetailFragment.isAdded()) {
						announcementDetailFragment.showDiscussions(-1);
					}
				}

			} else if (getSelectedListPosition() == type
					&& type == 4
					|| getSelectedListPosition() == 4
					&& (type == 5
							|| type == 6)) {
				// 5 and 6 come from the discussions tab (replies and more replies)
				if (AppState.discussionsV2) {
					// && binds before ||, so this branch runs for tab 4 with type 4, or for tab 4
					// with type 5 or 6. Only type 4 stores its item as the Discussion, so types 5
					// and 6 keep AppState.currentDiscussion from the earlier thread pick.
					if (type == 4) {
						if (item != null) {
							AppState.currentDiscussion = (Discussion) item;
						}
					}

					TabletThreadDiscussionsFragment discussionDetailFragment = (TabletThreadDiscussionsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment == null) {
						showDetailsFragment("TabletDiscussionDetailsFragment");
					}

					discussionDetailFragment = (TabletThreadDiscussionsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletDiscussionDetailsFragment");

					if (discussionDetailFragment != null
							&& discussionDetailFragment.isAdded()) {
						if (type == 5) {
							discussionDetailFragment.showPost();
						} else if (type == 6) {
							discussionDetailFragment.showNewPost();
						} else {
							discussionDetailFragment.showThread();
						}
					}

				} else {

					if (item != null) {
						// The legacy path expects a FeedEntry and makes selectedEntries hold
						// exactly that one entry; a null item shows nothing, yet the tracking call
						// below still fires.
						AppState.selectedEntry = (FeedEntry) item;

						AppState.selectedEntries.clear();
						AppState.selectedEntries.add(AppState.selectedEntry);

						TabletCoursesDetailsFragment discussionDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
								.findFragmentByTag(
										"TabletDiscussionDetailsFragment");

						if (discussionDetailFragment == null) {
							showDetailsFragment("TabletDiscussionDetailsFragment");
						}

						discussionDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
								.findFragmentByTag(
										"TabletDiscussionDetailsFragment");

						if (discussionDetailFragment != null
								&& discussionDetailFragment.isAdded()) {
							discussionDetailFragment.showDiscussions(-1);
						}
					}
				}

				Tracker.getInstance().track(Tracker.COURSES_DISCUSSION_DETAIL);
			}

			/**************** Directory ****************/
			else if (getSelectedListPosition() == type
					&& type == 0
					&& AppState.selectedContact != null) {

				// This branch never reads item; it runs only once AppState.selectedContact has
				// already been set.
				TabletDirectoryDetailsFragment directoryDetailFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletDirectoryDetailsFragment");

				if (directoryDetailFragment == null) {
					showDetailsFragment("TabletDirectoryDetailsFragment");
				}

				directoryDetailFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
						.findFragmentByTag("TabletDirectoryDetailsFragment");

				if (directoryDetailFragment != null
						&& directoryDetailFragment.isAdded()) {
					directoryDetailFragment.showUser(false,
							isAvatarEnabled(),
							IntentExtras.roasterDetail);
				}

				Tracker.getInstance().track("Courses Roster Detail");

			}

			/**************** Assignment ****************/
			else if (getSelectedListPosition() == type
					&& type == 3) {
				if (item != null) {
					AppState.selectedAssignment = (Assignment) item;
					// AppState.assignments holds an array, so the single selection becomes
					// a one-element array.
					ArrayList<Assignment> arrays = new ArrayList<Assignment>();
					arrays.add(AppState.selectedAssignment);

					// Yields a one-element array holding selectedAssignment.
					AppState.assignments = arrays
							.toArray(new Assignment[0]);

					TabletCoursesDetailsFragment assignmentDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag("TabletCoursesDetailsFragment");

					if (assignmentDetailFragment == null) {
						showDetailsFragment("TabletCoursesDetailsFragment");
					}

					assignmentDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag("TabletCoursesDetailsFragment");

					if (assignmentDetailFragment != null
							&& assignmentDetailFragment.isAdded()) {
						assignmentDetailFragment.showAssignments();
					}

					// Tracking sits inside the null check here, so a null assignment is not
					// tracked, while the announcements branch below tracks even a null item.
					Tracker.getInstance().track(Tracker.COURSES_ASSIGNMENT_DETAIL);
				}

			}

			/**************** Announcements ****************/
			else if (getSelectedListPosition() == type
					&& type == 2) {
				if (item != null) {
					AppState.selectedEntry = (FeedEntry) item;

					AppState.selectedEntries.clear();
					AppState.selectedEntries.add(AppState.selectedEntry);

					TabletCoursesDetailsFragment filesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag(
									"TabletCoursesDetailsFragment");

					if (filesDetailFragment == null) {
						showDetailsFragment("TabletCoursesDetailsFragment");
					}

					filesDetailFragment = (TabletCoursesDetailsFragment) getChildFragmentManager()
							.findFragmentByTag("TabletCoursesDetailsFragment");

					if (filesDetailFragment != null
							&& filesDetailFragment.isAdded()) {
						filesDetailFragment.showAnnouncements(-1);
					}
				}

				Tracker.getInstance().track("Courses Announcements Details");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the row between the details pane and the list by LinearLayout weights with zero
	 * widths. Split mode gives details 2.5 of 4 parts (62.5%) and the list 1.5 (37.5%); single
	 * mode gives details weight 0, collapsing it, and the list the whole width. Both views are
	 * found through the activity, so this must run while attached and after the view exists, and
	 * their parent must be a LinearLayout.
	 */
	public void setSplitLayout(boolean isSplit) {
		if (isSplit) {
			// details beside the list
			LinearLayout.LayoutParams firstpanel = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 2.5f);
			LinearLayout.LayoutParams secondpanel = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);

			this.getActivity().findViewById(R.id.detailscontainer)
					.setLayoutParams(firstpanel);
			this.getActivity().findViewById(R.id.courses_detail_list)
					.setLayoutParams(secondpanel);

		} else {
			// list takes the whole width
			LinearLayout.LayoutParams firstpanel = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
			LinearLayout.LayoutParams secondpanel = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);

			this.getActivity().findViewById(R.id.detailscontainer)
					.setLayoutParams(firstpanel);
			this.getActivity().findViewById(R.id.courses_detail_list)
					.setLayoutParams(secondpanel);
		}
	}

	/**
	 * Reads the courses module's showAvatar setting; a missing setting means false, otherwise
	 * Boolean.parseBoolean applies, so "TRUE" gives true and "yes" gives false.
	 */
	public boolean isAvatarEnabled() {
		return ContentLookup.coursesModule.getConfig().getSetting(
				"showAvatar") == null ? false : Boolean
				.parseBoolean(ContentLookup.coursesModule.getConfig().getSetting(
						"showAvatar"));
	}

	public void refreshCoursesList() {
		try {
			// protect against crash
			TabletCoursesListFragment listFragment = (TabletCoursesListFragment) getChildFragmentManager()
					.findFragmentById(R.id.courses_detail_list);
			if (listFragment != null && listFragment.isAdded()) {
				// Only the badges are refreshed; tab content and selection are left as they are.
				listFragment.refreshBadges();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds rather than replaces the initial TabletCoursesDetailsFragment under the tag the
	 * selection methods look up; this commit is asynchronous, unlike showDetailsFragment, which
	 * flushes its commit.
	 */
	private void addCoursesDetailsFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		ft.add(R.id.detailscontainer, new TabletCoursesDetailsFragment(),
				"TabletCoursesDetailsFragment");

		ft.commit();
	}
}
