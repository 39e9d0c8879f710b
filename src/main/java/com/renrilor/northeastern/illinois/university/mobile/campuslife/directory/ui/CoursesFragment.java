/*
 * Shows one term's courses in an expandable list, split into an enrolled group and a teaching
 * group, and can open a bookstore web page that is posted those courses. newInstance stores the
 * term id, title and buy-books flag as arguments, and onCreate reads them back. onActivityCreated
 * takes that term's TreeSet from AppState.coursesByTerm, groups it with groupByInstructor,
 * installs a CoursesExpandableAdapter and expands every group. openBookstore builds its post data
 * from buildCourseQuery, which reads the adapter's first group, and from a term chosen through
 * resolveSection and CoursesScreen settings. onResume refreshes the adapter and runs openBookstore
 * once when AppState holds a pending buy-books request for this term.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.CourseInfo;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * onClick expects the clicked view's tag to hold a CourseInfo, and acts only while
 * CoursesScreen.hasVisibleCourseTool() is true.
 */
public class CoursesFragment extends Fragment implements OnClickListener
{
	/**
	 * Holds the "termId" argument; it is the key into AppState.coursesByTerm and is compared with
	 * AppState.bookstoreTermId in onResume.
	 */
	private String sectionFor;
	private String title;

	private CourseInfo[] courseSections;
	/**
	 * Maps a group label (the enrolled or teaching string resource) to an ArrayList of CourseInfo.
	 */
	private Map coursesByGroup;
	/**
	 * When true, onResume checks for a pending bookstore request; it is reset to false after the
	 * first such open.
	 */
	private boolean forceBuyBooks = false;

	private OnClickListener itemClickListener;
	
	public CoursesFragment() {
		itemClickListener = new CoursesItemClickListener(this);
	}
	
	/**
	 * Arguments go in a Bundle so they survive fragment recreation; onCreate reads the same three
	 * keys.
	 */
	public static CoursesFragment newInstance(String termId, String title, boolean forceBuyBooks) {
		CoursesFragment fragment = new CoursesFragment();
		
		Bundle args = new Bundle();
		args.putString("termId", termId);
		args.putString("title", title);
		args.putBoolean("forceBuyBooks", forceBuyBooks);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	// Picks the comma-separated token that matches this fragment's term, if any.
	private String resolveSection(String _unresolved) {
		// With no comma, or when no token matches, the input is returned unchanged; a null input
		// throws inside the try, and null is returned. Only the first element of the term's
		// TreeSet is consulted. Example: input "FALL,SPRING" with SectionTermDescription "SPRING"
		// returns "SPRING". Tokens are not trimmed.
		String result = _unresolved;
		
		try {
			if(_unresolved.contains(",")) {
				if(sectionFor != null) {
					CourseInfo courseInfo = AppState.coursesByTerm.get(sectionFor) != null ? (CourseInfo) ((TreeSet) AppState.coursesByTerm.get(sectionFor)).first() : null;
					String sectTerm = null;
					if(courseInfo != null) {
						sectTerm = courseInfo.getAttribute("SectionTermDescription");
						// A blank SectionTermDescription falls back to this fragment's term id.
						sectTerm = HttpUtil.isBlank(sectTerm) ? sectionFor : sectTerm;
						String sTerm = courseInfo.getTermCode();
						
						if(!HttpUtil.isBlank(sTerm) && !HttpUtil.isBlank(sectTerm)) {
							String[] tokens = _unresolved.split(",");
							for(int i = 0; i < tokens.length; i++) {
								String curTok = tokens[i];
								// Matching is by substring, and the first token containing either
								// value wins.
								if(curTok.contains(sTerm) || curTok.contains(sectTerm)) {
									result = curTok;
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private String firstNonEmpty(String _str, String _alt) {
		return !HttpUtil.isBlank(_str) ? _str : _alt;
	}

	/**
	 * A course goes to the teaching group only when IsInstructor, trimmed, equals "true" in any
	 * case; all others go to the enrolled group. Lists keep input order, and a null array gives an
	 * empty map. getString requires the fragment to be attached.
	 */
	private Map groupByInstructor(CourseInfo[] _courses) {
		Map result = new HashMap();
		
		if (_courses != null) {
			for(final CourseInfo info : _courses) {
				String isInstructor = info.getStringAttribute("IsInstructor");
				String group = getString(R.string.courses_enrolled_label);
				
				if(!HttpUtil.isBlank(isInstructor)) {
					if("true".equalsIgnoreCase(isInstructor.trim())) {
						group = getString(R.string.courses_teaching_label);
					}
				}
				
				ArrayList currentList = (ArrayList) result.get(group);
				if (currentList != null)
					currentList.add(info);
				else {
					currentList = new ArrayList();
					currentList.add(info);
					result.put(group, currentList);
				}
			}
		}

		return result;
	}

	/**
	 * Needs the view and an adapter already set, so onActivityCreated calls this only after
	 * setAdapter.
	 */
	private void expandAllGroups() {
		ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);

		CoursesExpandableAdapter adapter = (CoursesExpandableAdapter) listView.getExpandableListAdapter();
		for (int i = 0, ii = adapter.getGroupCount(); i < ii; i++)
			listView.expandGroup(i);
	}

	/**
	 * Only children of group 0 are read, so the result covers whichever group the adapter puts
	 * first. Numbering uses i+1 even for skipped children, so indexes can have gaps. Example: with
	 * useCrn set and CRN "12345" on the second child, this appends "&courseRefId2=12345". The
	 * method returns "" with no adapter or no usable course, and null on any exception;
	 * openBookstore treats both as blank.
	 */
	private String buildCourseQuery() {
		String coursequery = "";
		try
		{
			ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
			CoursesExpandableAdapter c_adapter = (CoursesExpandableAdapter) listView.getExpandableListAdapter();
			if (c_adapter != null) {
				for (int i = 0; i < c_adapter.getChildrenCount(0); i++) {
					CourseInfo cinfo = c_adapter.getCourse(0, i);
					if (cinfo != null) {
						String cnumber = cinfo.getStringAttribute("CourseNumber");
						String snumber = cinfo.getStringAttribute("SectionNumber");
						String campuscode = cinfo.getStringAttribute("CampusCode");
						String subjectcode = cinfo.getStringAttribute("SubjectCode");
						String requestNumber = cinfo.getStringAttribute("CRN");
						
						if (CoursesScreen.useCrn && !HttpUtil.isBlank(requestNumber))
							coursequery = coursequery + "&courseRefId" + (i+1) + "=" + requestNumber;
						else {
							// Without a CRN path, a child is added only when subject, course and
							// section numbers are all present.
							if (!HttpUtil.isBlank(subjectcode) && !HttpUtil.isBlank(cnumber) && !HttpUtil.isBlank(snumber))
								coursequery = coursequery + "&division" + (i+1) + "=&department" + (i+1) + "=" + subjectcode + "&course" + (i+1) + "=" + cnumber + "&section" + (i+1) + "=" + snumber;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return coursequery;
	}

	/**
	 * Does nothing when no adapter is set; exceptions, such as there being no view yet, are
	 * printed and ignored.
	 */
	public void refreshAdapter() {
		try
		{
			ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
			CoursesExpandableAdapter c_adapter = (CoursesExpandableAdapter) listView.getExpandableListAdapter();
			if (c_adapter != null)
				c_adapter.notifyDataSetChanged();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public void openBookstore()
	{
		try {
			String coursequery = buildCourseQuery();
			if (!HttpUtil.isBlank(coursequery)) {
				String termId = CoursesScreen.bookstoreActiveTermId;
				// Term precedence: CoursesScreen.bookstoreId if non-blank, else the resolved
				// AppState.bookstoreTerm, else the resolved bookstoreActiveTermId.
				String curTerm = resolveSection(!HttpUtil.isBlank(AppState.bookstoreTerm) ? AppState.bookstoreTerm : termId);
				curTerm = !HttpUtil.isBlank(CoursesScreen.bookstoreId) ? CoursesScreen.bookstoreId : curTerm;
				String _sURL = (CoursesScreen.bookstoreUrl);
				// Example body: "merfnbr=<memberId>&termDir=<term>" followed by the course query,
				// which already begins with "&".
				String up="merfnbr="+CoursesScreen.bookstoreMemberId+"&termDir="+curTerm+coursequery;
				String sTr = getString(R.string.BOOKSTORE_TRACKING);
				// A tracking resource holding the literal text "null" is treated as absent.
				if(!HttpUtil.isBlank(sTr) && !sTr.equals("null"))
				{
					up = up+"&"+sTr+CoursesScreen.bookstoreMemberId;
				}
				final Intent intent = new Intent(getActivity(), WebScreenNew.class);
				intent.putExtra(IntentExtras.bannerTitle, getString(R.string.buybooks));
				intent.putExtra(IntentExtras.shareTitle, getString(R.string.buybooks));
				intent.putExtra(IntentExtras.webSkipValidateUrl, true);
				intent.putExtra(IntentExtras.webUrl, _sURL);
				if (!HttpUtil.isBlank(up))
					intent.putExtra(IntentExtras.webPostData, up);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Tracker.getInstance().track("CoursesBookStore");
			} else {
				// An empty course query shows a dialog instead of opening the web screen.
				DialogFactory.createDialog(getActivity(),
											   getString(R.string.courses_bookstore_empty_option),
											   getString(R.string.ok), null, new CoursesDialogClickListener(this))
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reset first, so that a term with no data leaves no array from an earlier run.
		courseSections = null;

		TreeSet tempList = (TreeSet) AppState.coursesByTerm.get(sectionFor);
		if(tempList != null)
			courseSections = (CourseInfo[]) tempList.toArray(new CourseInfo[]{});

		if(courseSections != null) {
			coursesByGroup = groupByInstructor(courseSections);

			ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
			listView.setAdapter(new CoursesExpandableAdapter(this, getActivity(), coursesByGroup));
			listView.setVisibility(View.VISIBLE);
			
			// A single group needs no expand/collapse indicator.
			if (coursesByGroup.size() == 1)
				listView.setGroupIndicator(null);

			expandAllGroups();
		}
	}
	
	// To implement OnClickListener.onClick
	@Override
	public void onClick(View view) {
		if(CoursesScreen.hasVisibleCourseTool()) {
			// The selected course is kept in AppState.currentCourse for the detail screen to read.
			AppState.currentCourse = (CourseInfo) view.getTag();

			final Intent intent = new Intent(getActivity(), CoursesDetailScreen.class);

			// The banner is "CODE - Title", or only the title when there is no course code; a
			// blank title gives "CODE - ".
			String code = AppState.currentCourse.getCourseCode();
			String  value = null;
			if (code == null)
				value = AppState.currentCourse.getTitle();
			else
				value = code+" - "+firstNonEmpty(AppState.currentCourse.getTitle(), "");

			intent.putExtra(IntentExtras.bannerTitle, value);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);

			Tracker.getInstance().track("Courses Detail");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sectionFor = getArguments().getString("termId");
		title = getArguments().getString("title");
		forceBuyBooks = getArguments().getBoolean("forceBuyBooks", false);
		// Phones retain the fragment across configuration changes; tablets do not.
		if (DeviceUtils.isTablet(getActivity())) {
			setRetainInstance(false);
		} else {
			setRetainInstance(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_courses, null);

		ExpandableListView listView = (ExpandableListView) rootView.findViewById(android.R.id.list);
		listView.setEmptyView(rootView.findViewById(android.R.id.empty));
		listView.setOnGroupClickListener(new CoursesGroupClickListener(this));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshAdapter();
		// Opens the bookstore once when a pending buy-books request targets this term
		if (forceBuyBooks && AppState.pendingBuyBooks) {
			// The flags are cleared before openBookstore so a later resume does not reopen the
			// store. bookstoreTerm is cleared only afterwards because openBookstore reads it.
			if (!HttpUtil.isBlank(AppState.bookstoreTermId) && AppState.bookstoreTermId.equalsIgnoreCase(sectionFor)) {
				AppState.pendingBuyBooks = false;
				forceBuyBooks = false;
				openBookstore();
				AppState.bookstoreTermId = null;
				AppState.bookstoreTerm = null;
			}
		}
	}
}
