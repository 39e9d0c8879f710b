/*
 * Android list screen where a student picks class sections and then enrolls in them, drops them,
 * or removes them from the shopping cart. The intent extra classEnroll picks the mode: "D" is
 * drop, "SC" is shopping cart, and anything else is add. Picks live in the static selectedClasses
 * map, keyed by class number. onClick applies the co-requisite rules while the user picks, then
 * sends one pick down a single-class path (confirmation dialog or ScreenLoadTask) and several
 * picks to a batch task that gets comma-joined ids. State is shared through static fields here and
 * through AppState, so onCreate must run before any click handler, because it creates
 * selectedClasses.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.ClassSection;
import com.school.model.Term;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import com.b.a.tracking.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;

/**
 * Implements three listener interfaces: clicks are routed through onClick by view id, dismissing a
 * dialog finishes the screen, and choosing from the term spinner loads that term's cart.
 */
public class EnrollmentClassesScreen extends AbstractListScreen implements DialogInterface.OnDismissListener,
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Taken from the enrollment module config key "url" in onCreate and passed to every task this
	 * screen starts.
	 */
	String serviceUrl;
	private ClassSection selectedClass;
	/**
	 * Static, so it outlives one screen instance. onCreate creates it only when null, drop and
	 * cart modes repoint it at a copy of AppState.classList, and every reload clears it and calls
	 * notifyDataSetChanged so old rows disappear before new data arrives.
	 */
	public static List classList;
	private TextView emptySearchView = null;
	/**
	 * True only when classEnroll equals "D", ignoring case. It chooses the drop header, the single
	 * drop button and the "D"/"SD" detail prefixes.
	 */
	boolean isDropMode = false;
	private boolean isAddMode = false;

	/**
	 * Set by confirmEnroll from the selected section's wait-list seat. It is static, so its value
	 * survives into openAddClasses and addClass.
	 */
	static boolean addToWaitlist = false;
	/**
	 * The most recent dialog shown by this screen. It is static and is passed to every task
	 * constructor.
	 */
	static Dialog activeDialog;
	private String title;
	private TextView headerText;
	/**
	 * Starts from the classTermNo extra, or the current term's number when that extra is blank. A
	 * spinner selection replaces it, and addClass forwards it to the co-requisite screen.
	 */
	private String termId;
	/**
	 * True only when classEnroll equals "SC", ignoring case. "SCA", which is sent to the detail
	 * screen, does not match.
	 */
	boolean isDropShoppingCart = false;
	/**
	 * Read only by openEnrollmentDetail, where it selects the "SDSC" prefix.
	 */
	boolean isAddShoppingCart = false;
	/**
	 * Copied from EnrollmentScreen.isShoppingCartEnabled() in onCreate. When false,
	 * checkClassStatus, reloadShoppingCart and loadTermClasses all do nothing.
	 */
	private boolean enrollmentEnabled = false;
	/**
	 * Static and may stay null when the layout has no spinner. onResume uses it in cart mode.
	 */
	private static Spinner termSpinner = null;
	private ArrayAdapter termAdapter = null;
	/**
	 * Reset to false in onCreate. onItemSelected only arms it on its first call, so the selection
	 * made while the spinner is being set up does not start a load.
	 */
	private boolean spinnerReady = false;
	/**
	 * Term descriptions in AppState.terms order, so a spinner position equals the index of the
	 * term's label.
	 */
	private ArrayList termLabels = new ArrayList();
	LinearLayout emptySectionLayout;
	private TextView emptySectionDetails;

	/**
	 * Static flag set to true just before a LoadClassesTask starts and reset to false in every
	 * onResume.
	 */
	static boolean loadingClasses = false;
	/**
	 * The progress indicator is shown for the first shopping cart load only.
	 */
	boolean firstLoad = true;
	/**
	 * Set when a class was removed from the shopping cart.
	 */
	boolean cartChanged = false;
	/**
	 * Read by ClassesDialogJoinListener: what the OK of the message dialog goes on with.
	 */
	boolean addRequested = false;
	boolean updateRequested = false;
	
	/**
	 * Raw map from class number to ClassSection. HashMap iteration order is the hash order, not
	 * the order of picking, and that order decides the id string and the "last" section in the
	 * batch methods.
	 */
	public static Map selectedClasses;
	
	/**
	 * True when the section has any co-requisite signal: a non-null classAutoEnrollList array, or
	 * hasAutoEnroll or hasRelatedEnrollClasses containing "Y". For example, hasAutoEnroll "N" with
	 * hasRelatedEnrollClasses "Y" gives true, and since contains is used, "YES" also counts.
	 */
	protected boolean requiresCoRequisite(ClassSection section) 
	{
        Object [] autoEnrollList = section.getArray("classAutoEnrollList");
        String hasAutoEnroll  = section.getString("hasAutoEnroll");
        String hasRelatedEnrollClasses  = section.getString("hasRelatedEnrollClasses");
        return (autoEnrollList != null) || (!HttpUtil.isBlank(hasAutoEnroll) && hasAutoEnroll.contains("Y")) ||
        	(!HttpUtil.isBlank(hasRelatedEnrollClasses) && hasRelatedEnrollClasses.contains("Y"));
	}

	/**
	 * Builds a multi-line status: statusMsg plus a newline, then each non-blank string from the
	 * response's responseMessage list, each followed by a newline. For example, "Failed" with
	 * messages ["Full", ""] gives "Failed\nFull\n". With no responseMessage the result is
	 * statusMsg plus "\n". If any cast or access throws, the fallback text is returned instead.
	 */
	String buildErrorMessage(Hashtable enrollResponse, String statusMsg, String text) 
	{
		statusMsg += "\n";
 	
		try {
			ObjectList jgroup = (ObjectList) enrollResponse.get("responseMessage");
		
			if (jgroup != null) {
				for (int i = 0; i < jgroup.size(); i++) {
					String response = (String) jgroup.get(i);
					if (!HttpUtil.isBlank(response))
					{
						statusMsg = statusMsg + response + "\n";
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			statusMsg = text;
		}
		
		return statusMsg;
	}

	/**
	 * EnrollmentClassesAdapter created in onCreate. Each change to classList or selectedClasses is
	 * followed by notifyDataSetChanged on it.
	 */
	BaseAdapter adapter = null;

	/**
	 * In the sidebar layout the hosting sidebar activity is finished instead of this one, so
	 * closing this screen closes the host. onBackPressed and onDismiss follow the same route.
	 */
	@Override
	public void finish()
	{
		if (isSidebarLayout() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.finish();
		}
		else
		{
			super.finish();
		}
	}
	
	/**
	 * No request codes are handled; results go only to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Same routing as finish, except the non-sidebar branch calls super.finish() directly.
		if (isSidebarLayout() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.finish();
		}
		else
		{
			super.finish();
		}
	}
	
	/**
	 * Dispatches on the clicked view's id. The row and radio views carry their ClassSection as the
	 * view tag.
	 */
	public void onClick(final View target) {
		switch (target.getId()) {
		// Toggles the tapped section in selectedClasses. A picked class is unpicked. A class that
		// needs co-requisites may only be the sole pick. While the sole pick needs co-requisites
		// nothing else may join. Otherwise any number of picks is allowed. For example, with {A}
		// picked and A needing co-requisites, tapping B shows the co-requisite warning and B is
		// not added. With {A, B} picked, tapping a co-requisite class C shows the general warning.
		case R.id.radio_selected_id:
		{
			// Taps are ignored while a progress indicator is showing, so picks cannot change
			// during a running task.
			if (!isProgressShowing()) {
				String warnedMsg = getString(R.string.multi_enroll_warning_statement);
				
				if (isDropMode)
					warnedMsg = getString(R.string.multi_drop_warning_statement);
							
				ClassSection selectedItem = (ClassSection) target.getTag();
				// A section with no class number cannot be a map key, so it only triggers a
				// redraw.
				if (selectedItem.getClassNo() != null)
				{
					if (selectedClasses.containsKey(selectedItem.getClassNo()))
					{
						selectedClasses.remove(selectedItem.getClassNo());
					}
					else
					{
						if (requiresCoRequisite(selectedItem))
						{
							if (selectedClasses.isEmpty()) // Add the first one
							{
								selectedClasses.put(selectedItem.getClassNo(), selectedItem);
							}
							else
							{
								showInfoDialog(warnedMsg);
							}
						}
						else if (selectedClasses.size() == 1)
						{
							// With exactly one pick, its own co-requisite need decides whether a
							// second plain class may be added.
							Entry<String, ClassSection> existingSection = (Entry<String, ClassSection>) selectedClasses.entrySet().iterator().next();
							
							if (requiresCoRequisite(existingSection.getValue()))
							{
								warnedMsg = getString(R.string.multi_coreq_enroll_warning_statement);
								if (isDropMode)
									warnedMsg = getString(R.string.multi_coreq_drop_warning_statement);								
								showInfoDialog(warnedMsg);
							}
							else
							{
								selectedClasses.put(selectedItem.getClassNo(), selectedItem);
							}
						}
						else // Add any amount that don't need coreq
						{
							selectedClasses.put(selectedItem.getClassNo(), selectedItem);
						}
					}
				}
				
				// Redraws the rows so the radio states match the map.
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Both navigation ids close the screen through the overridden finish.
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
			finish();
			break;
		// Enroll action. A single pick becomes selectedClass and is also stored in
		// AppState.selectedSection and AppState.currentClass before ScreenLoadTask runs with mode
		// 1. Several picks go to the batch add in addSelectedClasses.
		case R.id.enrollment_action_container_id:
			if (!isProgressShowing() && !selectedClasses.isEmpty())
			{
				if (selectedClasses.size() == 1)
				{
					Entry<String, ClassSection> selectedSection;
					selectedSection = (Entry<String, ClassSection>) selectedClasses.entrySet().iterator().next();
					selectedClass = selectedSection.getValue();
					AppState.selectedSection = selectedClass;
					AppState.currentClass = selectedClass;
					new ScreenLoadTask(
							this, 
							this, 
							1).execute();							
				}
				else
					addSelectedClasses();
			}
			break;
		// Drop action. A single pick goes through confirmDrop's dialogs. Several picks get one
		// yes/no dialog listing their titles, answered by removeListener.
		case R.id.classes_drop_action_container_id:
			if (!isProgressShowing() && !selectedClasses.isEmpty())
			{
				if (selectedClasses.size() == 1)
				{
					Entry<String, ClassSection> selectedSection;
					selectedSection = (Entry<String, ClassSection>) selectedClasses.entrySet().iterator().next();
					selectedClass = selectedSection.getValue();
					AppState.selectedSection = selectedClass;
					confirmDrop();					
				}
				else
				{
					String msg = getString(R.string.multi_drop_warning_msg) + "\n" + getSelectedClassNames();
					activeDialog = DialogFactory.showDialog(this, msg, getString(R.string.yes),
							getString(R.string.no), removeListener);
					activeDialog.show();
				}
			}	
			break;
		// Delete-from-cart action. A single pick is removed by SingleRemoveFromCartTask, using the
		// section's acadCareer or the current term's career when that value is blank. Several
		// picks go to removeSelectedFromCart.
		case R.id.classes_delete_shoppingcart_container_id:
			if (!isProgressShowing() && !selectedClasses.isEmpty())
			{
				if (selectedClasses.size() == 1)
				{
					Entry<String, ClassSection> selectedSection;
					selectedSection = (Entry<String, ClassSection>) selectedClasses.entrySet().iterator().next();
					selectedClass = selectedSection.getValue();
					AppState.selectedSection = selectedClass;
					String acadCareer = (String) selectedClass.getValue("acadCareer");
					acadCareer = HttpUtil.isBlank(acadCareer) ?
							AppState.currentTerm.getAcadCareer() : acadCareer;
					new SingleRemoveFromCartTask(
							this, activeDialog, serviceUrl, selectedClass, acadCareer).execute();							
				}
				else
					removeSelectedFromCart();							
			}
			break;
		// Row tap opens the detail screen for the tagged section, with a fresh ClassSection in
		// AppState.selectedCourse built from its data. The classEnroll extra is "D" in drop mode,
		// "SCA" in cart mode, and "A" otherwise.
		case R.id.classes_list_item_id:
			AppState.selectedSection = (ClassSection) target.getTag();
			if (AppState.selectedSection != null) {
				AppState.selectedCourse = new ClassSection(
						AppState.selectedSection.getData());
				Intent intent = new Intent(this,
						EnrollmentDetailScreen.class);
				
				if (isDropMode) {
					intent.putExtra(IntentExtras.classEnroll, "D");
					// In drop mode the detail screen also receives the serialized related section,
					// but only when one is found in AppState.classList.
					ClassSection relatedClass = findRelatedClass(AppState.selectedSection);
					if (relatedClass != null) {
						String data = relatedClass.serialize();
						intent.putExtra(IntentExtras.classObject, data);
					}
				}
				else if (isDropShoppingCart)
				{
					intent.putExtra(IntentExtras.classEnroll, "SCA");
				}
				else
				{
					intent.putExtra(IntentExtras.classEnroll, "A");
				}

				intent.putExtra("track", "Enrollment Detail");
				startActivity(intent);
				Tracker.getInstance().track("Enrollment Detail");
			}
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Remove title bar
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, because Android only accepts
		// window feature requests before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_enrollment_classes);
		View layout = findViewById(R.id.top_main_layout);
		layout.setOnClickListener(null);
		if (classList == null) {
			classList = new ArrayList();
		}

		// Read once here, so a later change in EnrollmentScreen does not reach an open screen.
		enrollmentEnabled = EnrollmentScreen.isShoppingCartEnabled();
		ConfigNode config = ContentLookup.enrollmentModule.getConfig();
		getIntent().getFlags();
		// A missing or unrecognised extra leaves both mode flags false, which is add mode.
		String className = getIntent().getStringExtra(
				IntentExtras.classEnroll);
		isDropMode = className == null ? false : className
				.equalsIgnoreCase("D");
		isDropShoppingCart = className == null ? false : className
				.equalsIgnoreCase("SC");
		title = getIntent().getStringExtra(IntentExtras.bannerTitle);
		title = title == null ? getString(R.string.enrollment_title) : title;
		// A blank extra falls back to AppState.currentTerm, which must therefore be set before
		// this screen opens.
		termId = getIntent().getStringExtra(IntentExtras.classTermNo);
		if (HttpUtil.isBlank(termId))
			termId = AppState.currentTerm.getTermNo();

		showActionHeader(title, "", this);
		CourseFormatter.loadConfigByName(this, "enrollment_sc_list");
		emptySearchView = (TextView) findViewById(R.id.empty_search);
		emptySearchView.setVisibility(View.GONE);
		View searchBar = findViewById(R.id.search_title_id);
		headerText = (TextView) searchBar
				.findViewById(R.id.detail_header_text_id);
		headerText.setTextColor(ThemeColors.getPrimaryTextColor(this));
		headerText.setVisibility(View.VISIBLE);
		searchBar.setOnClickListener(null);

		adapter = new EnrollmentClassesAdapter(this);
		setListAdapter(adapter);
		serviceUrl = config.getString("url");

		findViewById(R.id.classes_delete_shoppingcart_container_id).setOnClickListener(
				this);
		findViewById(R.id.enrollment_action_container_id).setOnClickListener(
				this);
		findViewById(R.id.classes_drop_action_container_id).setOnClickListener(
				this);

		( findViewById(R.id.classes_drop_action_container_id)).
			setContentDescription(getString(R.string.enrollment_drop_button_content_desc));
		( findViewById(R.id.enrollment_action_container_id)).
			setContentDescription(getString(R.string.enrollment_enroll_button_content_desc));
		( findViewById(R.id.classes_delete_shoppingcart_container_id)).
			setContentDescription(getString(R.string.enrollment_delete_shopping_cart_item_button_content_desc));
		
		// LightingColorFilter with add 0 multiplies each icon's RGB channels by the theme colour.
		// One filter is shared by all three action icons.
		LightingColorFilter filter = new LightingColorFilter(
				ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		ImageView actionIcon = (ImageView) findViewById(R.id.classes_drop_action_image_id);
		Drawable icon = getResources().getDrawable(R.drawable.drop_icon);
		icon.setColorFilter(filter);
		actionIcon.setImageDrawable(icon);
		actionIcon = (ImageView) findViewById(R.id.enrollment_action_image_id);
		icon = getResources().getDrawable(R.drawable.enroll_icon);
		icon.setColorFilter(filter);
		actionIcon.setImageDrawable(icon);
		actionIcon = (ImageView) findViewById(R.id.classes_delete_shoppingcart_image_id);
		icon = getResources().getDrawable(R.drawable.delete_shoppingcart);
		icon.setColorFilter(filter);
		actionIcon.setImageDrawable(icon);
		((TextView) findViewById(R.id.classes_delete_shoppingcart_text_id))
				.setTextColor(ThemeColors.getPrimaryTextColor(this));
		((TextView) findViewById(R.id.enrollment_action_text_id))
				.setTextColor(ThemeColors.getPrimaryTextColor(this));
		((TextView) findViewById(R.id.classes_drop_action_text_id))
				.setTextColor(ThemeColors.getPrimaryTextColor(this));

		LinearLayout layoutSet = (LinearLayout) findViewById(R.id.classes_navigator_id);
		layoutSet.setVisibility(View.VISIBLE);
		// Must run after the mode flags are set, because the button weights depend on them.
		layoutActionButtons();

		emptySectionLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		emptySectionLayout.setVisibility(View.GONE);
		emptySectionDetails = (TextView) findViewById(R.id.empty_section_details_id);

		// Set up the spinner
		spinnerReady = false;
		// The whole spinner setup is skipped when the layout has no spinner view. Labels are added
		// in AppState.terms order.
		termSpinner = (Spinner) findViewById(R.id.shoppingcart_spinner_id);
		if (termSpinner != null) {
			// Set up the spinner options
			for (Term term : AppState.terms) {
				String label = term.getTermDescr();
				termLabels.add(label);
			}
			termAdapter = new ArrayAdapter (getBaseContext(),
				R.layout.holo_simple_spinner_item, termLabels);
				
			termAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			termSpinner.setAdapter(termAdapter);

			termSpinner.setPrompt(getString(R.string.select_enrollment_term));
			termSpinner.setOnItemSelectedListener(this);
		}

		// selectedClasses is static, so picks carry from one instance of this screen to the next
		// unless cleared below.
		if (selectedClasses == null)
			selectedClasses = new HashMap();
		
		// Clear any selected sections once the classes list has been loaded
		if (ClassesScreen.listLoaded)
			selectedClasses.clear();
		
		// Drop mode either reuses AppState's already loaded list or, when there is none and a
		// current term exists, starts a fresh enrollments load. With neither, the list stays as it
		// was.
		if (isDropMode) {
			headerText.setText(getString(R.string.multi_drop_statement));

			// Reuse the already loaded class list if there is one
			if (!ClassesScreen.listLoaded && !AppState.classList.isEmpty())
			{
				// The old list is emptied, then classList points at a copy of AppState.classList,
				// so later changes to one do not reach the other.
				classList.clear();
				classList = new ArrayList(AppState.classList);
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// Setting listLoaded here makes the next onCreate of this screen clear any picks
				// still in selectedClasses.
				ClassesScreen.listLoaded = true;
			} else if (AppState.currentTerm != null) {
				// Do a classes load
				new LoadCurrentEnrollmentsTask(this, this, serviceUrl,
						AppState.currentTerm.getTermNo(), false, false)
						.execute();
			}
		} else if (isDropShoppingCart) {
			// Cart mode always shows a copy of AppState.classList here. Switching terms later
			// reloads it through onItemSelected.
			headerText
					.setText(getString(R.string.multi_add_shoppingcart_statement));
			classList.clear();
			classList = new ArrayList(AppState.classList);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDismiss(final DialogInterface arg0) {
		finish();
	}

	/**
	 * Maps the chosen description to a term number through EnrollmentScreen.termsByName, makes the
	 * matching AppState term current, clears the list and loads that term's classes. When no term
	 * number matches, AppState.currentTerm is left unchanged.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (spinnerReady) {
			String termDesc = parent.getItemAtPosition(position).toString();
			if (!HttpUtil.isBlank(termDesc)) {
				termId = (String) EnrollmentScreen.termsByName.get(termDesc);
				for (int i = 0; i < AppState.terms.size(); i++) {
					Term term = AppState.terms.get(i);
					String tid = term.getTermNo();
					if (tid.equalsIgnoreCase(termId)) {
						AppState.currentTerm = term;
						break;
					}
				}
				classList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				loadingClasses = true;
				// Get the classes data list
				new LoadClassesTask(this, serviceUrl, termId, true).execute();
			}
		}
		// Set after the check, so the first callback only arms later selections.
		spinnerReady = true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
		// A long press of the Menu key is consumed here. All other keys get the default handling.
		return (keyCode == KeyEvent.KEYCODE_MENU && msg.isLongPress()) ? true
				: super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Nothing to do when the spinner loses its selection.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Each time the screen resumes, the term selector and separator are hidden. In cart mode the
	 * header or empty-state panel is shown, the spinner moves to termId's term, and the selector
	 * is shown only when more than one term exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clears AppState.pendingProfile and AppState.purchaseFilter whenever this screen comes
		// back.
		AppState.pendingProfile = null;
		AppState.purchaseFilter = null;
		emptySectionLayout.setVisibility(View.GONE);
		headerText.setVisibility(View.VISIBLE);
		LinearLayout termSelect = (LinearLayout) findViewById(R.id.shoppingcart_term_id);
		loadingClasses = false;

		if (termSelect != null) {
			termSelect.setVisibility(View.GONE);
			findViewById(R.id.spinner_separator_id).setVisibility(View.GONE);
		}

		if (isDropShoppingCart) {
			termSpinner.setEnabled(true);
			if (classList.isEmpty()) {
				headerText.setVisibility(View.GONE);
				headerText.setText(getString(R.string.empty_msg));
				emptySectionLayout.setVisibility(View.VISIBLE);
			} else {
				headerText
						.setText(getString(R.string.multi_add_shoppingcart_statement));
			}
			if (termAdapter != null) {
				// Takes the label position of the term whose number equals termId. Once a nonzero
				// position is found it is kept. For example, with terms [Fall, Spring] and termId
				// set to Spring's number, position becomes 1.
				int position = 0;
				for (Term term : AppState.terms) {
					position = position == 0 
						&& term.getTermNo().equals(termId) ? 
							termAdapter.getPosition(term.getTermDescr()) : 
							position;
				}

				// Only selects positions below the label count.
				if (position < termLabels.size())
					termSpinner.setSelection(position);
			}

			if (AppState.terms.size() > 1) {
				termSelect.setVisibility(View.VISIBLE);
				findViewById(R.id.spinner_separator_id).setVisibility(
						View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the single-pick section whenever the screen starts. The multi-pick map is left as
		// it is.
		selectedClass = null;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the detail screen for AppState.selectedSection with prefix "SD" in drop mode, "SDSC"
	 * when isAddShoppingCart is set, and "SA" otherwise. The wait-list flag is put in htmlText
	 * only when true, so the extra is absent otherwise.
	 */
	final void openEnrollmentDetail(boolean waitListSeat) {
		if (AppState.selectedSection != null) {
			AppState.selectedCourse = new ClassSection(
					AppState.selectedSection.getData());
			Intent intent = new Intent(this, EnrollmentDetailScreen.class);
			String enrollmentPrefix = "SA";

			if (isDropMode)
				enrollmentPrefix = "SD";
			else if (isAddShoppingCart)
				enrollmentPrefix = "SDSC";
			intent.putExtra(IntentExtras.classEnroll, enrollmentPrefix);
			intent.putExtra("track", "Enrollment Detail");
			if (waitListSeat)
				intent.putExtra(IntentExtras.htmlText, waitListSeat);
			startActivity(intent);
			Tracker.getInstance().track("Enrollment Detail");
		}
	}

	/**
	 * Gives the visible action buttons equal weight and collapses the rest to width 0 and weight
	 * 0. The count is 1 in drop mode and 3 otherwise, minus one in cart mode. For example, cart
	 * mode gives 3 - 1 = 2, so delete and enroll get 0.50 each and drop is collapsed. Drop mode
	 * gives 1, so only drop gets weight 1.
	 */
	private void layoutActionButtons()
	{
	    float buttonWeightValue = 1;
	    int actionCount = isDropMode ? 1 : 3;
	    actionCount = isDropShoppingCart ? actionCount-1 : actionCount;

	    LinearLayout.LayoutParams defaultWeight =
	           new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        switch (actionCount) 
        {
        case 3:  
        	buttonWeightValue = 0.33F;
        	break;
        case 2: 
        	buttonWeightValue = 0.50F;
        	break;
        case 1:     
        default:
        	buttonWeightValue = 1;      	      
        	break;
        }

        LinearLayout.LayoutParams tabWeight =
                new LinearLayout.LayoutParams( 0, 
                		LinearLayout.LayoutParams.WRAP_CONTENT, buttonWeightValue);
    	if (isDropMode)
    	{
    		findViewById(R.id.classes_drop_action_container_id).setLayoutParams(tabWeight);
    		findViewById(R.id.enrollment_action_container_id).setLayoutParams(defaultWeight);
    		findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(defaultWeight);
    	}
		else if (isDropShoppingCart)
		{
    		findViewById(R.id.classes_drop_action_container_id).setLayoutParams(defaultWeight);
    		findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(tabWeight);
    		findViewById(R.id.enrollment_action_container_id).setLayoutParams(tabWeight);			
		}
    	else
    	{
    		findViewById(R.id.classes_drop_action_container_id).setLayoutParams(defaultWeight);
    		findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(defaultWeight);
    		findViewById(R.id.enrollment_action_container_id).setLayoutParams(tabWeight);    		
    	}
	}
	
	final void checkClassStatus() {
		// Runs only with a single-picked class and enrollment enabled. The academic career falls
		// back to the current term's value when the section's is blank.
		if (selectedClass != null && enrollmentEnabled) {
			AppState.selectedSection = selectedClass;
			String acadCareer = (String) selectedClass.getValue("acadCareer");
			acadCareer = HttpUtil.isBlank(acadCareer) ? AppState.currentTerm
					.getAcadCareer() : acadCareer;
			new ClassStatusTask(this, activeDialog, serviceUrl, selectedClass,
					acadCareer).execute();
		}
	}

	@Override
	public void startActivity(final Intent intent) {
		// In the sidebar layout every intent this screen starts, including the detail and
		// co-requisite screens, is handed to the sidebar host's openTrack instead.
		if (isSidebarLayout() && AppState.sideBarActivity != null)
		{
			AppState.sideBarActivity.openTrack(intent);
		}
		else
		{
			super.startActivity(intent);
		}
	}
	/**
	 * Starts an enrollments load for the current term on TaskBase.THREAD_POOL_EXECUTOR without
	 * clearing the current list first.
	 */
	final void loadClasses() {
		new LoadCurrentEnrollmentsTask(this, this, serviceUrl,
				AppState.currentTerm.getTermNo(), true, false)
		.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Like loadClasses, but it clears the list and redraws first and passes true for the last task
	 * argument.
	 */
	final void reloadClasses() {

		classList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		new LoadCurrentEnrollmentsTask(this, this, serviceUrl,
				AppState.currentTerm.getTermNo(), true, true)
		.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Looks up the section whose class number equals this section's relatedClassNo, ignoring case.
	 * It searches AppState.classList, not this screen's classList, and returns the first match. It
	 * returns null for a blank number, no match, or any exception such as a non-String value.
	 */
	private ClassSection findRelatedClass(ClassSection selectedSection) {
		try {
			String classNo = (String) selectedSection
					.getValue("relatedClassNo");

			if (!HttpUtil.isBlank(classNo)) {

				Iterator m = AppState.classList.iterator();
				while (m.hasNext()) {
					ClassSection section = (ClassSection) m.next();
					String sectionNo = section.getClassNo();
					if (!HttpUtil.isBlank(sectionNo)
							&& sectionNo.equalsIgnoreCase(classNo))
						return section;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears the list and redraws, sets loadingClasses, then loads the current term's cart.
	 * Nothing happens when enrollment is disabled.
	 */
	final void reloadShoppingCart()
	{
		if (enrollmentEnabled) {
			classList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			loadingClasses = true;
			// Get the classes data list
			new LoadClassesTask(this, serviceUrl,
					AppState.currentTerm.getTermNo(), true)
					.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
		}	
	}
	/**
	 * Same load as reloadShoppingCart, but it neither clears the list nor sets loadingClasses.
	 */
	final void loadTermClasses()
	{
		if (enrollmentEnabled) {
			// Get the classes data list
			new LoadClassesTask(this, serviceUrl,
					AppState.currentTerm.getTermNo(), true)
					.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
		}	
	}
	/**
	 * When the selected section names a related class that can be found, one dialog lists both
	 * names and submitListener answers it. When the related class cannot be found, no dialog
	 * appears. Without a related number a plain drop dialog answered by dropListener is shown. Any
	 * exception is printed and no dialog appears.
	 */
	final void confirmDrop() {
		try {
			String corequiteClassNo = AppState.selectedSection
					.getString("relatedClassNo");
			if (!HttpUtil.isBlank(corequiteClassNo)) {
				ClassSection correquiteClass = findRelatedClass(AppState.selectedSection);
				if (correquiteClass != null) {
					String[] terms = AppState.selectedSection.getClassTitle()
							.split(" ");
					String section = AppState.selectedSection.getClassSection();
					// Shortens the title to its first three words plus the section, or the fourth
					// word when the section is null. For example, "MATH 101 LEC 01 Calculus" with
					// section "002" gives "MATH 101 LEC 002". A title of three words or fewer is
					// used whole.
					String selectedSectionName = terms.length > 3 ? terms[0]
							+ " "
							+ terms[1]
							+ " "
							+ terms[2]
							+ " "
							+ (section == null ? terms[3] : section)
							: AppState.selectedSection.getClassTitle();
					terms = correquiteClass.getClassTitle().split(" ");
					section = correquiteClass.getClassSection();
					String correquiteClassName = terms.length > 3 ? terms[0]
							+ " "
							+ terms[1]
							+ " "
							+ terms[2]
							+ " "
							+ (section == null ? terms[3] : section)
							: correquiteClass.getClassTitle();
					activeDialog = DialogFactory.showDialog(this, getString(
							R.string.coreq_drop_warning_msg)
							+ "    "
							+ selectedSectionName
							+ "\n    "
							+ correquiteClassName, getString(R.string.yes),
							getString(R.string.no), submitListener);
					activeDialog.show();
				}
			} else {
				// This branch uses selectedClass rather than AppState.selectedSection. onClick
				// sets both to the same section before calling here.
				String msg = getString(R.string.drop_warning_msg) + " "
						+ selectedClass.getClassTitle();
				activeDialog = DialogFactory.showDialog(this, msg + "?",
						getString(R.string.yes), getString(R.string.no),
						dropListener);
				activeDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A relatedCount above 1 stops the add with an OK dialog, and a non-numeric count counts as no
	 * restriction. For example, "2" blocks and "1" proceeds. A section with a wait-list seat that
	 * is open for enrollment asks for confirmation through enrollListener. Otherwise the wait-list
	 * flag is forced false and the add starts at once.
	 */
	final void confirmEnroll() {
		addToWaitlist = CurrentEnrollmentsTask
				.hasWaitListSeat(AppState.selectedSection);
		
		boolean tooManyCoReqClasses = false;
		String numRelated = AppState.selectedSection.getString("relatedCount");
		if (!HttpUtil.isBlank(numRelated))
		{
			try
			{
				tooManyCoReqClasses = Integer.parseInt(numRelated) > 1;
			}
			catch (NumberFormatException npe)
			{
				tooManyCoReqClasses = false;	
			}
		}
		
		if (tooManyCoReqClasses)
		{
			showOkDialog(getString(R.string.two_coreq_restriction_msg));
		}		
		else if (addToWaitlist
				&& CurrentEnrollmentsTask
						.isOpenForEnrollment(AppState.selectedSection)) {
			activeDialog = DialogFactory.showDialog(this,
					AppState.selectedSection.getClassTitle() + " "
							+ getString(R.string.waiting_confirmation_msg)
							+ "?", getString(R.string.yes),
					getString(R.string.no), enrollListener);
			activeDialog.show();
		} else {
			addToWaitlist = false;
			addClass();
		}
	}

	/**
	 * Decides whether the section is multi-component. Any flag sends the user to
	 * CoReqClassesScreen, and with no flag AddClassTask runs with selectedClass and addToWaitlist.
	 * Any exception, such as a record that is not a Hashtable, is printed and nothing further
	 * happens.
	 */
	final void addClass() {
		try {
			if (AppState.selectedSection != null) {
				boolean isMcomponentSelect = false;
				boolean isMcomponentRelated = false;
				boolean isMcomponentAll = false;
				boolean isMcomponentCourse = false;
				String hasRelatedAutoEnrollClasses = AppState.selectedSection
						.getString("hasRelatedEnrollClasses");
				String hasAutoEnrollClasses = AppState.selectedSection
						.getString("autoEnrollEnabled");
				// With a related class number and either field present, "Y" in autoEnrollEnabled
				// sets the all flag, otherwise "Y" in hasRelatedEnrollClasses sets the related
				// flag. When neither contains "Y", no flag is set and no records are read.
				if (!HttpUtil.isBlank(AppState.selectedSection
						.getString("relatedClassNo"))
						&& (!HttpUtil.isBlank(hasAutoEnrollClasses)
								|| !HttpUtil.isBlank(hasRelatedAutoEnrollClasses)))
				{
					if (!HttpUtil.isBlank(hasAutoEnrollClasses) && hasAutoEnrollClasses.contains("Y")) {
						isMcomponentAll = true;
					} else if (!HttpUtil.isBlank(hasRelatedAutoEnrollClasses) && hasRelatedAutoEnrollClasses.contains("Y")) {
						isMcomponentRelated = true;
					}
				}
				else
				{
					// Are the autoenroll fields set?
					Object[] enrollRecords = AppState.selectedSection
							.getArray("classAutoEnrollList");

					// Otherwise each record's recordType, ignoring case, sets a flag: AUTO for
					// all, COURSE for course, CLASS for select and RELATED for related. Several
					// records can set several flags.
					if (enrollRecords != null) {
						for (int i = 0; i < enrollRecords.length; i++) {
							Hashtable obj = (Hashtable) enrollRecords[i];
							if (obj != null) {
								String entryType = (String) obj
										.get("recordType");
								if (!HttpUtil.isBlank(entryType)) {
									if (entryType.equalsIgnoreCase("AUTO")) {
										isMcomponentAll = true;
									} else if (entryType
											.equalsIgnoreCase("COURSE")) {
										isMcomponentCourse = true;
									} else if (entryType
											.equalsIgnoreCase("CLASS")) {
										isMcomponentSelect = true;
									} else if (entryType
											.equalsIgnoreCase("RELATED")) {
										isMcomponentRelated = true;
									}
								}
							}
						}
					}
				}

				if (isMcomponentCourse || isMcomponentSelect
						|| isMcomponentRelated || isMcomponentAll) // It's an
																	// mcomponent
				{
					// Earlier co-requisite picks are cleared before the co-requisite screen opens,
					// so it starts empty.
					CoReqClassesScreen.clearSelections();
					Intent intent = new Intent(this, CoReqClassesScreen.class);
					intent.putExtra(IntentExtras.classEnroll, "A");

					// Related or all groups get the multi-component banner texts. Course or
					// class-only groups get the co-requisite texts.
					if (isMcomponentRelated || isMcomponentAll)
					{
						intent.putExtra(IntentExtras.bannerTitle,
								getString(R.string.enrollment_add_course));
						intent.putExtra(
								IntentExtras.bannerSecondTitle,
								getString(R.string.enroll_top_msg_course_mcomponents));
						intent.putExtra(
								IntentExtras.bannerThirdTitle,
								getString(R.string.enroll_low_msg_course_mcomponents));
					} else
					{
						intent.putExtra(IntentExtras.bannerTitle,
								getString(R.string.enrollment_add_course));
						intent.putExtra(IntentExtras.bannerSecondTitle,
								getString(R.string.enroll_top_msg_all_corequisites));
						intent.putExtra(IntentExtras.bannerThirdTitle,
								getString(R.string.coreq_search_result_statement));
					}
					// The term number is forwarded only when it is non-blank.
					if (!HttpUtil.isBlank(termId))
						intent.putExtra(IntentExtras.classTermNo, termId);
					intent.putExtra("track", "CoRequisite");
					startActivity(intent);
					Tracker.getInstance().track("CoRequisite");
				} else
					new AddClassTask(this, activeDialog, serviceUrl, selectedClass,
							addToWaitlist).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: selectedClasses is not empty. Class numbers are joined with commas in the
	 * map's iteration order, e.g. keys 1001 and 1002 give "1001,1002". The last section visited is
	 * sent as the representative class. The wait-list flag is set if any section has a wait-list
	 * seat.
	 */
	private void addSelectedClasses() {
		try
		{
			String ids = null;
			ClassSection classes = null;
			boolean hasWaitList = false;
			
			Iterator<Entry<String, ClassSection>> iterator = selectedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, ClassSection> section = iterator.next();
				ids = ids == null ? section.getKey() : ids + "," + section.getKey();
				classes = section.getValue();
				if (CurrentEnrollmentsTask.hasWaitListSeat(classes))
					hasWaitList = true;
			}
			
			ids = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
	   		new MultiAddTask(this, activeDialog, serviceUrl, classes,
	   				ids, hasWaitList).execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Joins the picked titles with ",\n" in map order. For an empty map, names stays null,
	 * endsWith throws, the exception is printed and null is returned.
	 */
	static String getSelectedClassNames()
	{
		String names = null;
		
		try
		{
			Iterator<Entry<String, ClassSection>> iterator = selectedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, ClassSection> section = iterator.next();
				// Concatenate each course name
				names = names == null ? section.getValue().getClassTitle() : names + ",\n" + section.getValue().getClassTitle();
			}			
			names = names.endsWith(",\n") ? names.substring(0, names.length() - 2) : names;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return names;
	}
	
	/**
	 * Builds the same comma-joined id list as addSelectedClasses. It sends MultiDropTask a new
	 * ClassSection built from the last visited section's data, with a null last argument.
	 */
	final void removeSelectedClass() {
		try
		{
			String ids = null;
			ClassSection classes = null;
			Iterator<Entry<String, ClassSection>> iterator = selectedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, ClassSection> section = iterator.next();
				ids = ids == null ? section.getKey() : ids + "," + section.getKey();
				classes = section.getValue();
			}	
			
			ids = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
			ClassSection course = new ClassSection (classes.getData());
	   		new MultiDropTask(this, activeDialog, serviceUrl, course,
	   				ids, null).execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same comma-joined ids and takes the academic career from the last visited
	 * section, falling back to the current term's career when blank.
	 */
	private void removeSelectedFromCart() {
		try
		{
			String ids = null;
			ClassSection classes = null;
			Iterator<Entry<String, ClassSection>> iterator = selectedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, ClassSection> section = iterator.next();
				ids = ids == null ? section.getKey() : ids + "," + section.getKey();
				classes = section.getValue();
			}	
			
			ids = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
			String acadCareer = (String) classes.getValue("acadCareer");
			acadCareer = HttpUtil.isBlank(acadCareer) ? AppState.currentTerm.getAcadCareer() : acadCareer;
			new MultiRemoveFromCartTask(this, activeDialog, serviceUrl, classes, ids, acadCareer).execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	/**
	 * Shows a message with an OK button.
	 */
	final void showMessage(final String msg) {
		showOkDialog(msg);
	}

	/**
	 * Drops the single selected class after the user confirmed it.
	 */
	final void dropSelectedClass() {
		new DropClassTask(this, activeDialog, serviceUrl, new ClassSection(selectedClass.getData()), null).execute();
	}

	/**
	 * Goes straight to addClass, so the current addToWaitlist value is kept rather than reset as
	 * in confirmEnroll.
	 */
	final void addSelectedClass() {
		addClass();
	}

	/**
	 * Does nothing unless a single-picked class exists and enrollment is enabled, the conditions
	 * checked in checkClassStatus.
	 */
	final void updateSelectedClass() {
		checkClassStatus();
	}

	/**
	 * The section dropped together with the given one: its related (co-requisite) class.
	 */
	final ClassSection toClassSection(ClassSection section) {
		return findRelatedClass(section);
	}

	/**
	 * Called by ScreenLoadTask once the picked class is loaded (mode 1: the enroll action).
	 */
	final void openShoppingCart() {
		confirmEnroll();
	}

	/**
	 * Called by ScreenLoadTask once the picked class is loaded (mode 2: its details).
	 */
	final void openAddClasses() {
		// addToWaitlist is static and holds whatever the last confirmEnroll set. It is false
		// before any confirmEnroll has run.
		openEnrollmentDetail(addToWaitlist);
	}

	/**
	 * An add or a drop went through: the enrollment screen reloads when it shows again, and the
	 * picks are cleared.
	 */
	final void onClassAdded() {
		EnrollmentScreen.pendingRefresh = true;
		selectedClasses.clear();
	}

	/**
	 * A drop has the same effect as an add: EnrollmentScreen refreshes and the picks are cleared.
	 */
	final void onClassDropped() {
		onClassAdded();
	}

	/**
	 * After an add or a drop the list is loaded again: the enrolled classes in drop mode, the
	 * shopping cart otherwise.
	 */
	final void refreshClasses(boolean waiting) {
		if (isDropMode)
			reloadClasses();
		else
			reloadShoppingCart();
	}

	/**
	 * Answers the multi-drop yes/no dialog built in onClick.
	 */
	private DialogInterface.OnClickListener removeListener = new ClassesDialogRemoveListener(
			this);

	/**
	 * Single-button dialog answered by joinListener. It replaces activeDialog.
	 */
	private void showOkDialog(final String msg) {
		activeDialog = DialogFactory.showDialog(this, msg, getString(R.string.ok),
				null, joinListener);
		activeDialog.show();
	}
	
	/**
	 * Shows an icon dialog and schedules a DismissDialogTask 4500 ms later on a new Timer. The
	 * task receives both this screen and that timer.
	 */
	private void showInfoDialog(final String msg) {
		activeDialog = DialogFactory.createIconDialog(this, msg,
				R.drawable.action_information);
		activeDialog.show();
		final Timer timer = new Timer();
		timer.schedule(new DismissDialogTask(this, timer), 4500);
	}
	
	/**
	 * Answers the wait-list confirmation in confirmEnroll.
	 */
	private DialogInterface.OnClickListener enrollListener = new ClassesDialogEnrollListener(
			this);

	/**
	 * Answers the OK dialog from showOkDialog.
	 */
	private DialogInterface.OnClickListener joinListener = new ClassesDialogJoinListener(
			this);
	/**
	 * Answers the co-requisite drop confirmation in confirmDrop.
	 */
	private DialogInterface.OnClickListener submitListener = new ClassesDialogSubmitListener(
			this);
	/**
	 * Answers the single-class drop confirmation in confirmDrop.
	 */
	private DialogInterface.OnClickListener dropListener = new ClassesDialogDropListener(
			this);

}
