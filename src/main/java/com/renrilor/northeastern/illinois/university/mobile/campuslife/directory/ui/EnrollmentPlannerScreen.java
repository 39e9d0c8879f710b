/*
 * Lists enrollment-planner courses for one term and turns a tapped course into a class search.
 * onCreate resolves the term from the intent or AppState.selectedTerm, fills the term spinner from
 * AppState.terms and starts LoadPlannerTask. Each later spinner change clears
 * AppState.plannerItems and starts a new load. A tap on a course row writes search criteria to
 * AppState.searchParams and opens ClassesScreen. When the screen is embedded and
 * AppState.sideBarActivity exists, finish, back and startActivity all go through the sidebar
 * activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.PlannerCourse;
import com.school.model.DataObject;
import com.school.model.Term;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class EnrollmentPlannerScreen extends AbstractListScreen implements
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private String url;

	/**
	 * Set from the tapped row's tag just before searchCourses runs; searchCourses reads it without
	 * a null check.
	 */
	private PlannerCourse selectedCourse;

	BaseAdapter adapter = null;

	LinearLayout emptyLayout;

	TextView emptyDetailsView;

	TextView emptyView = null;

	private boolean showEnrollment = false;

	String acadCareer = null;
	String termNo = null;
	private String termId;

	private Spinner termSpinner = null;
	private ArrayAdapter termAdapter = null;
	/**
	 * Guards against the first onItemSelected call, which arrives when the spinner gets its
	 * adapter, so that call does not trigger a second load after onCreate's load.
	 */
	private boolean spinnerReady = false;
	private ArrayList termLabels = new ArrayList();

	private void searchCourses()
	{
		// get search criteria: selectedCourse.
		Hashtable searchParams = new Hashtable();
		// Institution is always sent; every other criterion below is added only when it is
		// non-blank.
		searchParams.put("institution", EnrollmentScreen.getTermCode());

		if (!HttpUtil.isBlank(acadCareer))
		{
			searchParams.put("acadCareer", acadCareer);
		}

		// termNo
		String selectedCourseTerm = selectedCourse.getField("termNo");
		// The course's own term wins over the screen's term; for example, a course without a
		// termNo field is searched in the term the screen is showing.
		if (!HttpUtil.isBlank(selectedCourseTerm))
		{
			searchParams.put("termNo", selectedCourseTerm);
		}
		else if (!HttpUtil.isBlank(termNo))
		{
			searchParams.put("termNo", termNo);
		}

		// courseId
		String courseID = selectedCourse.getCourseId();
		if (!HttpUtil.isBlank(courseID))
		{
			searchParams.put("courseId", courseID);
		}

		// catalogNo
		String catalogNo = selectedCourse.getCatalogNo();
		if (!HttpUtil.isBlank(catalogNo))
		{
			searchParams.put("catalogNo", catalogNo);
		}

		// subject
		String subject = selectedCourse.getSubject();
		if (!HttpUtil.isBlank(subject))
		{
			searchParams.put("subject", subject);
		}

		// classType
		searchParams.put("classType", "Y");

		// Replaced with a fresh object, so criteria from an earlier search never carry over; if
		// setTable fails, the object stays empty and the search still starts.
		AppState.searchParams = new DataObject(new Hashtable());
		try
		{
			AppState.searchParams.setTable("searchparameters", searchParams);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		Log.e(" Planner Search Criteria == ", AppState.searchParams.toString());
		Intent i = new Intent(this, ClassesScreen.class);
		i.putExtra(IntentExtras.classEnroll, "A");
		i.putExtra("track", "Search Courses");
		// Goes through this class's startActivity override, so an embedded screen opens the
		// results through the sidebar's openTrack.
		startActivity(i);
		Tracker.getInstance().track("Search Courses");
	}

	public void finish()
	{
		// An embedded screen closes the sidebar activity that hosts it instead of itself.
		if (isEmbedded() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.finish();
		}
		else
		{
			super.finish();
		}
	}

	public void onBackPressed()
	{
		// Same rule as finish: an embedded screen closes the sidebar host, otherwise only this
		// activity closes.
		if (isEmbedded() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.finish();
		}
		else
		{
			super.finish();
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Both header controls close the screen the same way.
		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			finish();
			break;
		case R.id.courses_list_item_id:
			// Course rows carry their PlannerCourse in the view tag; a row without one starts no search.
			selectedCourse = (PlannerCourse) v.getTag();

			if (selectedCourse != null)
			{
				searchCourses();
			}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_enrollments_planner);

		String bannerButtonLabel = getIntent().getStringExtra(
				IntentExtras.bannerButtonLabel);

		// The refresh extra becomes the showEnrollment flag passed to every LoadPlannerTask.
		showEnrollment = getIntent().getBooleanExtra(IntentExtras.refresh,
				false);
		termNo = getIntent().getStringExtra(IntentExtras.classTermNo);
		acadCareer = getIntent().getStringExtra(IntentExtras.classAcadCareer);

		int intentFlag = getIntent().getFlags();
		termId = termNo;

		// With no term in the intent, both termId and termNo fall back to the globally selected
		// term.
		if (HttpUtil.isBlank(termNo))
		{
			termId = AppState.selectedTerm.getTermNo();
			termNo = AppState.selectedTerm.getTermNo();
		}

		if (bannerButtonLabel == null)
		{
			bannerButtonLabel = getString(R.string.back);
		}

		setupHeader(getString(R.string.enrollment_planner_title),
				bannerButtonLabel, this);

		emptyView = (TextView) findViewById(R.id.planner_empty);
		emptyView.setText(getString(R.string.msg_no_planner));
		emptyView.setVisibility(View.GONE);

		spinnerReady = false;

		// term spinner
		termSpinner = (Spinner) findViewById(R.id.planner_spinner_id);

		// A layout without the spinner skips this setup and leaves termAdapter null, which
		// onResume checks.
		if (termSpinner != null)
		{
			// Labels follow the order of AppState.terms, so adapter positions match that list.
			for (Term term : AppState.terms)
			{
				String termDescr = term.getTermDescr();
				termLabels.add(termDescr);
			}
			termAdapter = new ArrayAdapter(this.getBaseContext(),
					R.layout.holo_simple_spinner_item, termLabels);
			termAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			termSpinner.setAdapter(termAdapter);
			termSpinner.setPrompt(getString(R.string.select_enrollment_term));
			termSpinner.setOnItemSelectedListener(this);
		}

		adapter = new PlannerCoursesAdapter(this);

		setListAdapter(adapter);

		url = ContentLookup.enrollmentModule.getElement().getAttribute("url");
		emptyLayout = (LinearLayout) findViewById(R.id.enrollment_planner_empty_id);
		emptyLayout.setVisibility(View.GONE);
		emptyDetailsView = (TextView) findViewById(R.id.empty_section_details_id);

		// The initial load; spinner changes start further loads from onItemSelected.
		new LoadPlannerTask(this, url, EnrollmentScreen.getTermCode(),
				acadCareer, termNo, showEnrollment).execute();
	}

	public void onDismiss(DialogInterface arg0)
	{
		finish();
	}

	public void onItemSelected(AdapterView parent, View view, int position,
			long id)
	{
		if (spinnerReady == true)
		{
			String val = parent.getItemAtPosition(position).toString();
			if (!HttpUtil.isBlank(val))
			{
				// using the term description val, retrieve the selectedTerm.
				this.termId = (String) EnrollmentScreen.termsByName.get(val);

				for (int i = 0; i < AppState.terms.size(); i++)
				{
					Term term = AppState.terms.get(i);
					// If no term matches, AppState.selectedTerm and termNo keep their previous
					// values and the reload uses the old term.
					if (term.getTermNo().equalsIgnoreCase(termId))
					{
						AppState.selectedTerm = term;
						termNo = AppState.selectedTerm.getTermNo();
						break;
					}
				}

				// clear the array
				AppState.plannerItems.clear();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				new LoadPlannerTask(this, url, EnrollmentScreen.getTermCode(),
						acadCareer, termNo, showEnrollment).execute();
			}
		}
		// Set after the check, so only the very first call is skipped.
		spinnerReady = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_MENU:
			// swallow long presses of the menu key
			if (event.isLongPress())
			{
				// Consumes a long press of the menu key; a short press falls through to the
				// default handling.
				return true;
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	public void onNothingSelected(AdapterView arg0)
	{
		// No implementation done.
	}

	protected void onResume()
	{
		super.onResume();

		if (termAdapter != null)
		{
			int index = 0;
			for (Term term : AppState.terms)
			{
				// Once index becomes nonzero it is kept, so the position of the first term whose
				// number equals termId is used, and 0 remains when none matches.
				index = (index == 0 && term.getTermNo().equals(termId)) ? termAdapter
						.getPosition(term.getTermDescr()) : index;
			}

			if (index < termLabels.size())
			{
				termSpinner.setSelection(index);
			}
		}

		// The empty message appears only when no load is running and no planner items exist.
		if (!isLoading() && AppState.plannerItems.isEmpty())
		{
			emptyDetailsView
					.setText(getString(R.string.enrollment_no_planner_msg));
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
	}

	protected void onStart()
	{
		super.onStart();

		// Redraws rows from AppState.plannerItems, which may have changed while the screen was
		// stopped.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	public void startActivity(Intent intent)
	{
		// Every startActivity call in this class passes through here, so embedded screens open new
		// content inside the sidebar.
		if (isEmbedded() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.openTrack(intent);
		}
		else
		{
			super.startActivity(intent);
		}
	}
}
