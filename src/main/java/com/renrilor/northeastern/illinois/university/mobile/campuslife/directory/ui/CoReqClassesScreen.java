/*
 * Shows the co-requisite classes linked to one selected section and lets the user pick one to
 * enroll in, swap to, or open in detail. onCreate reads the mode and labels from the launching
 * intent and takes the section from AppState.selectedSection, or AppState.currentClass if that is
 * null. loadEnrollmentItems then sorts the section's "classAutoEnrollList" entries into auto,
 * course, class and related lists and builds a pipe-joined string of class numbers. That string,
 * or the subject and catalog number, goes to CoReqSearchTask or CoReqClassListLoadTask. Static
 * fields (selectedSections, savedCampus, waitlisted, dialog3) and AppState fields outlive a single
 * instance and carry selections between screens. Campus filtering goes through
 * SearchSelectorScreen, and the choice comes back in onActivityResult.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.Campus;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.ClassSection;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Class CoReqClassesScreen.
 */
public class CoReqClassesScreen extends AbstractListScreen implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/** The adapter. */
	CoReqClassAdapter adapter = null;
	
	/** The empty search. */
	TextView emptySearch = null;
	
	/** The is drop mode. */
	boolean isDropMode = false;
	
	/** The is add mode. */
	private boolean isAddMode = false;
	
	/** The is swap mode. */
	private boolean isSwapMode = false;
	
	/** The class numbers. */
	private String classNumbers = null;
	
	/** The subject. */
	String subject = null;
	
	/** The catalog no. */
	String catalogNo = null;
	
	/** The campus. */
	String campus = null;
	
	/**
	 * These three labels are read from the launching intent in onCreate; each falls back to
	 * R.string.coreq_title when its extra is absent.
	 */
	private String headerTitle;
	private String toastMessage;
	private String emptyMessage;

	/** The auto enroll listener. */
	private DialogInterface.OnClickListener autoEnrollListener = new CoReqEnrollClickListener(this);
	
	/** The ok listener. */
	private DialogInterface.OnClickListener okListener = new CoReqDismissClickListener(this);
	
	/** The cancel listener. */
	private DialogInterface.OnClickListener cancelListener = new CoReqSelectClickListener(this);

	/** The enroll listener. */
	private DialogInterface.OnClickListener enrollListener = new CoReqConfirmClickListener(this);

	/** The term code. */
	private String termCode;

	/** The base url. */
	String baseUrl;

	/** The section info. */
	ClassSection sectionInfo;

	/** The selected item. */
	ClassSection selectedItem;

	/** The auto enroll items. */
	List autoEnrollItems;

	/** The course items. */
	List courseItems;

	/** The class items. */
	List classItems;

	/** The related items. */
	List relatedItems;

	/** The detail header. */
	TextView detailHeader;

	/** The empty section. */
	private LinearLayout emptySection;

	/** The empty section details. */
	private TextView emptySectionDetails;

	/** The dialog3. */
	static Dialog dialog3;

	/** The selected sections. */
	static List selectedSections;

	/** The waitlisted. */
	static boolean waitlisted = false;

	/** The saved campus. */
	static String savedCampus;

	/** The campus spinner. */
	TextView campusSpinner;

	/** The filter icon. */
	ImageView filterIcon;

	/**
	 * Show message.
	 *
	 * @param message the message
	 */
	void showMessage(String message) {
		// The dialog is kept in the static dialog3 so onDestroy can dismiss it; it has only an OK
		// button, wired to okListener, because the second label is null.
		dialog3 = DialogFactory.showDialog(
				this,  
				message, 
				getString(R.string.ok), null,
				okListener);
		dialog3.show();
	}

	/**
	 * Show info dialog.
	 *
	 * @param message the message
	 */
	final void showInfoDialog(String message) {
		// The icon dialog gets no button listener here; it also goes into dialog3 so onDestroy can
		// dismiss it.
		dialog3 = DialogFactory.createIconDialog(
				this,  
				message, 
				R.drawable.action_information);
		dialog3.show();
		// Posts a CoReqDismissRunnable for this screen on the main looper, 4500 ms (4.5 seconds)
		// after the dialog is shown.
		new Handler(Looper.getMainLooper())
		.postDelayed(new CoReqDismissRunnable(this), 4500);
	}

	/**
	 * Clear selections.
	 */
	public static void clearSelections() {
		// selectedSections is created lazily in onCreate, so it may still be null if no instance
		// has been created yet.
		if (CoReqClassesScreen.selectedSections != null)
			CoReqClassesScreen.selectedSections.clear();
		AppState.selectedCampuses.clear();
		// Clearing savedCampus stops onStart and onCreate from restoring an earlier campus filter.
		CoReqClassesScreen.savedCampus = null;
	}

	/**
	 * Layout action buttons.
	 */
	private void layoutActionButtons() {
		// Starts from two action slots and removes one for each active mode. Drop only gives
		// 2-1=1, so the weight is 1.0. Neither mode gives 2, so the weight is 0.5. Both modes give
		// 0, which matches no case, so w keeps its initial 1.0.
		int numberActions = 2;
		LinearLayout.LayoutParams zeroParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.00f);

		if (isDropMode) 
			numberActions--;

		if (isAddMode) 
			numberActions--;

		float w = 1.0f;
		switch (numberActions) { 
		case 1: w = 1.0f; break;
		case 2: w = 0.50f; break;
		case 3: w = 0.33f; break;
		case 4: w = 0.25f; break;
		}
		LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, w);

		// Exactly one container gets the computed weight; the other gets zero width. The drop
		// container wins in drop mode, and the enrollment container in every other mode.
		if (isDropMode) {
			findViewById(R.id.classes_drop_action_container_id).setLayoutParams(weightParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(zeroParams);		
		} else {
			findViewById(R.id.classes_drop_action_container_id).setLayoutParams(zeroParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(weightParams);
		}
	}

	/**
	 * Reset enrollment state.
	 */
	private void resetEnrollmentState() {

		// Clears the cached enrollment lists and sets the refresh flags that AppState,
		// ClassesScreen and EnrollmentScreen expose, before another enrollment screen is opened.
		AppState.enrollmentClasses.clear();
		AppState.enrollmentSections.clear();
		AppState.refreshRequired = true;
		ClassesScreen.listLoaded = true;
		EnrollmentScreen.pendingRefresh = true;

	}

	/**
	 * Load enrollment items.
	 */
	private void loadEnrollmentItems() {
		String relatedNumbers = null;
		String allNumbers = null;
		String classNo = null;
		String courseId = null;
		String classNumber = null;
		String itemRecordType = null;
		// Resets every output of this method, including campus below, so a repeated call never
		// mixes in results from an earlier section.
		classNumbers = null;
		autoEnrollItems.clear();
		courseItems.clear();
		classItems.clear();
		relatedItems.clear();

		campus = null;

		try {

			// Each entry is expected to be a Hashtable whose "recordType" (AUTO, COURSE, CLASS or
			// RELATED, matched case-insensitively) picks its target list; any other type adds
			// nothing.
			Object[] objects = sectionInfo.getArray("classAutoEnrollList");
			if (objects != null) {

				int index = 0;
				while (index < objects.length) {    		
					Hashtable t = (Hashtable) objects[index];
					if (t != null) {
						ClassSection candidate = null;
						itemRecordType = (String) t.get("recordType");
						Log.e(" CoReqClassesScreen ", " itemRecordType = " + itemRecordType);
						// The index must be advanced before continue; without it, a blank record
						// type would loop forever on the same entry.
						if (HttpUtil.isBlank(itemRecordType)) {
							index++;
							continue;
						}
						if (itemRecordType.equalsIgnoreCase("AUTO")) {
							candidate = new ClassSection(t);
							// AUTO Rule
							autoEnrollItems.add(candidate);
							classNo = (String) t.get("classNo");
							courseId = (String) t.get("courseId");
							if (! HttpUtil.isBlank(classNo)) {
								// A classNo of "0" with a nonblank courseId uses the course id
								// instead. For example, classNo "0" with courseId "12345" gives
								// "12345", while "2210" stays "2210". Successive numbers are
								// joined as "2210|12345".
								classNumber = (classNo.equalsIgnoreCase("0") && (! HttpUtil.isBlank(courseId))) ? courseId : classNo;
								if (HttpUtil.isBlank(allNumbers)) 
									allNumbers = classNumber;
								else 
									allNumbers += "|" + classNumber;
							}
						} else if (itemRecordType.equalsIgnoreCase("COURSE")) {
							// COURSE 
							candidate = new ClassSection(t);
							courseItems.add(candidate);
							// COURSE and CLASS entries overwrite subject and catalogNo, so the
							// last such entry wins. onCreate and reloadData use these two fields
							// to decide whether a course search runs.
							subject = (String) t.get("subject");
							catalogNo = (String) t.get("catalogNo");
							classNo = (String) t.get("classNo");
							courseId = (String) t.get("courseId");
							if (! HttpUtil.isBlank(classNo)) {
								classNumber = (classNo.equalsIgnoreCase("0") && (! HttpUtil.isBlank(courseId))) ? courseId : classNo;
								if (HttpUtil.isBlank(allNumbers)) 
									allNumbers = classNumber;
								else 
									allNumbers += "|" + classNumber;
							}
						} else if (itemRecordType.equalsIgnoreCase("CLASS")) {
							// CLASS 
							candidate = new ClassSection(t);
							classItems.add(candidate);
							subject = (String) t.get("subject");
							catalogNo = (String) t.get("catalogNo");
							classNo = (String) t.get("classNo");
							courseId = (String) t.get("courseId");
							if (! HttpUtil.isBlank(classNo)) {
								classNumber = (classNo.equalsIgnoreCase("0") && (! HttpUtil.isBlank(courseId))) ? courseId : classNo;
								if (HttpUtil.isBlank(allNumbers)) 
									allNumbers = classNumber;
								else 
									allNumbers += "|" + classNumber;
							}
						} else if (itemRecordType.equalsIgnoreCase("RELATED")) {
							// RELATED 
							candidate = new ClassSection(t);
							relatedItems.add(candidate);
							classNo = (String) t.get("classNo");
							courseId = (String) t.get("courseId");
							// A RELATED number is appended to both relatedNumbers and allNumbers,
							// with the same "0"-to-courseId substitution as the other types.
							classNumber = classNo;
							if (! HttpUtil.isBlank(classNumber)) {
								if (classNumber.equalsIgnoreCase("0") && (! HttpUtil.isBlank(courseId)))
									classNumber = courseId;
								if (HttpUtil.isBlank(relatedNumbers)) 
									relatedNumbers = classNumber;
								else 
									relatedNumbers += "|" + classNumber;
							}
							if (! HttpUtil.isBlank(classNumber)) {
								if (HttpUtil.isBlank(allNumbers)) 
									allNumbers = classNumber;
								else 
									allNumbers += "|" + classNumber;
							}
						}

						// related class numbers take precedence over all others
						if (! HttpUtil.isBlank(relatedNumbers))
							classNumbers = relatedNumbers;
						else if (! HttpUtil.isBlank(allNumbers))
							classNumbers = allNumbers;
					}
					// classNumbers is chosen again after each entry. After the loop it holds
					// relatedNumbers if any RELATED entry had a number, and allNumbers otherwise.
					// For example, AUTO "100" and RELATED "200" give "200"; AUTO "100" and CLASS
					// "300" give "100|300".
					index++;
				} // end while

				// The campus is read from the source section only when a COURSE entry exists;
				// otherwise it stays null from the reset above.
				if (! courseItems.isEmpty()) {
					campus = sectionInfo.getString("campus");
				}

			}
		} catch (Exception e) {
			// A bad entry, such as one that is not a Hashtable, is only printed; the lists keep
			// whatever was added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Launch intent.
	 *
	 * @param intent the intent
	 * @param advance the advance
	 */
	public void launchIntent(Intent intent, boolean advance) {
		// In embedded mode the sidebar host opens the intent, with advance choosing openTrack over
		// openTrackIntent. Otherwise the intent replaces this screen.
		AppState.selectedCourse = null;
		AppState.selectedCampuses.clear();
		if (isEmbedded() && AppState.sideBarActivity != null) {
			if (advance)
				AppState.sideBarActivity.openTrack(intent);
			else 
				AppState.sideBarActivity.openTrackIntent(intent);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Calls super directly, bypassing this class's startActivity override, which would
			// send the intent to the sidebar host.
			super.startActivity(intent);
			// This calls the overridden finish, which clears the course and campus selection again
			// and, when embedded, finishes the sidebar host.
			this.finish();
		}
	} 

	/** Reload. */
	public void reloadData() {

		// Clears the shared selections and redraws at once, so the old rows' selection state is
		// gone before the new load starts.
		CoReqClassesScreen.selectedSections.clear();
		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();

		// Uses the same branch as onCreate. With COURSE entries and a nonblank subject and catalog
		// number, it runs a course search; otherwise it loads the classes in classNumbers.
		if ( (! courseItems.isEmpty()) && ( (! HttpUtil.isBlank(subject)) && (! HttpUtil.isBlank(catalogNo)))) {
			(new CoReqSearchTask(this,baseUrl,termCode,true)).execute();
		} else {
			// The academic career comes from the section itself; if that is blank, it comes from
			// the current term.
			String acdmCrr = (String) sectionInfo.getValue("acadCareer");
			if (HttpUtil.isBlank(acdmCrr)) {
				acdmCrr = AppState.currentTerm.getAcadCareer();
			}
			(new CoReqClassListLoadTask(this,baseUrl,termCode,sectionInfo,classNumbers,acdmCrr)).execute();
		}
	}

	/**
	 * Hide keyboard.
	 */
	protected void hideKeyboard() {
		// Hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view holds
		// focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

	}	

	/**
	 * Open enrollment screen.
	 */
	public void openEnrollmentScreen() {
		Intent intent = new Intent(this, EnrollmentScreen.class);
		// The reset must run before launch so the enrollment screen starts from cleared lists with
		// its refresh flags set.
		resetEnrollmentState();
		AppState.enrollmentList.clear();
		intent.putExtra("track","Course Registration");
		intent.putExtra("reuse", true);
		intent.putExtra(IntentExtras.CURRENT_SELECTION,true);
		// advance=true makes the sidebar host use openTrack rather than openTrackIntent in
		// embedded mode.
		launchIntent(intent,true);
	}
	
	@Override
	public void finish() {
		// Clears the course and campus selection on every finish. When embedded, it closes the
		// sidebar host rather than just this activity.
		AppState.selectedCourse = null;
		AppState.selectedCampuses.clear();
		if (isEmbedded() && AppState.sideBarActivity != null) {
			AppState.sideBarActivity.finish();
		} else {
			super.finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.os.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1001 is acted on; any other result leaves the campus filter and label
		// unchanged.
		if (resultCode == 1001) {
			hideKeyboard();
			String newSelection = data.getStringExtra("newSelection");
			if (! HttpUtil.isBlank(newSelection)) {
				if (this.campusSpinner != null) {
					// all selections
					if (newSelection.equalsIgnoreCase(getString(R.string.all))) {
						// The label shows the choice and the size of AppState.selectedCampuses.
						// For example, choosing "Downtown" with three campuses shows "Downtown
						// (3)", and choosing all shows the all-campuses text with "(3)".
						this.campusSpinner.setText(getString(R.string.enrollment_all_campuses) + " (" + AppState.selectedCampuses.size() + ")");
					} else {
						this.campusSpinner.setText(newSelection + " (" +  AppState.selectedCampuses.size() + ")");
					}
					// The tag keyed by R.id.searchable_spinner holds the current campus choice;
					// onClick, onStart and onCreate read it back from there.
					this.campusSpinner.setTag(R.id.searchable_spinner, newSelection);

					// Filter the list by the selected campus.
					this.adapter.filterByCampus(newSelection);
				}
			}
		} 
	} // end onActivityResult

	/**
	 * onBackPressed.
	 *
	 * This method is executed when the user presses the back-button on the device.
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Unlike finish, this also sets ClassesScreen.listLoaded to false. In the non-embedded
		// case it calls super.finish directly.
		ClassesScreen.listLoaded = false;
		AppState.selectedCourse = null;
		AppState.selectedCampuses.clear();
		if (isEmbedded() && AppState.sideBarActivity != null) {
			AppState.sideBarActivity.finish();
		} else {
			super.finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id; ids not listed fall to the default branch and are
		// ignored.
		int id = view.getId();
		switch (id) {
		// A tap on the tablet modal backdrop closes only this activity, through super.finish, even
		// when embedded.
		case R.id.tablet_modal_frame:
			AppState.selectedCourse = null;
			AppState.selectedCampuses.clear();
			super.finish();
			return;

		case R.id.enrollment_action_container_id:
			String description = null;
			if (selectedItem != null) {
				// Swap mode goes straight to SwapScreen with the serialized choice and shows no
				// confirmation dialog.
				if (isSwapMode) {
					Intent intent = new Intent(this,SwapScreen.class);
					intent.putExtra(IntentExtras.SECTION_DATA, selectedItem.serialize());
					intent.putExtra("track","Swap Summary");
					startActivity(intent);
				} else {
					// Shortens the source title to its first three nonblank words plus the class
					// section. For example, "INTRO TO COMPUTER SCIENCE" with section "01" becomes
					// "INTRO TO COMPUTER 01".
					String topDesc = "";
					int count = 3;
					String[] tokens = sectionInfo.getTitle().split(" ");
					for (int i = 0; i < tokens.length; i++) {
						if (! HttpUtil.isBlank(tokens[i])) {
							topDesc += tokens[i] + " ";
							count --;
						}
						if (count < 1) 
							break;
					}

					// If no nonblank word was found, the full title is used and no section is
					// appended.
					if (HttpUtil.isBlank(topDesc))
						topDesc = sectionInfo.getTitle();
					else 
						topDesc += sectionInfo.getClassSection();

					description = topDesc;

					String bottomDesc = "";
					count = 3;
					tokens = selectedItem.getTitle().split(" ");
					for (int i = 0; i < tokens.length; i++) {
						if (! HttpUtil.isBlank(tokens[i])) {
							bottomDesc += tokens[i] + " ";
							count --;
						}
						if (count < 1) 
							break;
					}

					// The selected co-requisite is shortened the same way and appended on a
					// second, indented line of the dialog text.
					if (HttpUtil.isBlank(bottomDesc))
						bottomDesc = selectedItem.getTitle();
					else 
						bottomDesc += selectedItem.getClassSection();

					description += "\n    " + bottomDesc;

					// A "hasRelatedEnrollClasses" value containing "Y", or any related, course or
					// class entry, sends confirmation to enrollListener. Only when none of these
					// apply is the auto-enroll route below checked.
					String related = this.sectionInfo.getString("hasRelatedEnrollClasses");
					String info = getString(R.string.coreq_enroll_warning_msg);

					if (
							( (! HttpUtil.isBlank(related)) && (related.contains("Y")))
							|| (! relatedItems.isEmpty()) 
							|| (! courseItems.isEmpty()) 
							|| (! classItems.isEmpty())) 
					{
						// waitlisted is set in onCreate when the source section holds a wait-list
						// seat; it swaps in the wait-list warning text.
						if (waitlisted) {
							info = getString(R.string.coreq_enroll_wailist_warning_msg);
						}
						dialog3 = DialogFactory.showDialog(
								this,  
								info + "    " + description, 
								getString(R.string.yes),
								getString(R.string.cancel), 
								enrollListener
								);
						dialog3.show();
					} else {
						// This branch uses autoEnrollListener. If neither route applies, the tap
						// shows no dialog and does nothing.
						related = this.sectionInfo.getString("hasAutoEnroll");
						if (
								( (! HttpUtil.isBlank(related)) && (related.contains("Y")))
								|| (! autoEnrollItems.isEmpty())) 
						{
							if (waitlisted) {
								info = getString(R.string.coreq_enroll_wailist_warning_msg);
							}
							dialog3 = DialogFactory.showDialog(
									this,  
									info + "    " + description, 
									getString(R.string.yes),
									getString(R.string.cancel), 
									autoEnrollListener
									);
							dialog3.show();
						}
					}
				}


			}
			return;

		case R.id.header_refresh_view_id:
			// A refresh tap is ignored while a load is in progress, so two loads are never started
			// together.
			if (isLoading())
				return;
			reloadData();
			return;

		case R.id.classes_list_item_id:
			// The row's tag carries its ClassSection. The current campus is saved statically so
			// onStart can restore the filter when the user returns from the detail screen.
			selectedItem = (ClassSection) view.getTag();
			if (selectedItem != null) {
				CoReqClassesScreen.savedCampus = (String) this.campusSpinner.getTag(R.id.searchable_spinner);
				// EnrollmentDetailScreen receives the chosen class through a copy in
				// AppState.selectedCourse, not through the intent.
				AppState.selectedCourse = new ClassSection(selectedItem.getData());

				// Without a current term, the detail screen is not opened.
				if ((AppState.selectedCourse == null) || (AppState.currentTerm == null)) {
					return;
				}

				Intent intent = new Intent(this, EnrollmentDetailScreen.class);
				intent.putExtra(IntentExtras.TITLE,getString(R.string.coreq_detail_title));
				intent.putExtra("track","Coreq Enrollment Detail");
				intent.putExtra(IntentExtras.ACTION_MODE, "COREQ");
				startActivity(intent);
				Tracker.getInstance().track("Enrollment Detail");
			}

			return;

		case R.id.header_optional_view_id:
		case R.id.header_search_view_id:
			// Opens the campus selector with the current campus preselected; the choice returns
			// through onActivityResult.
			String currCampus = (String) this.campusSpinner.getTag(R.id.searchable_spinner);
			Intent intent = new Intent(this, SearchSelectorScreen.class);
			String title = null;
			if (!HttpUtil.isBlank(title))
				intent.putExtra(IntentExtras.TITLE, getString(R.string.select_stmt));
			if (! HttpUtil.isBlank(currCampus)) 
				intent.putExtra(IntentExtras.CURRENT_SELECTION, currCampus);

			startActivityForResult(intent, 1001);
			return;

		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
			// Marks the class list as not loaded, then uses the overridden finish, which closes
			// the sidebar host when embedded.
			ClassesScreen.listLoaded = false;
			finish();
			return;

		case R.id.radio_selected_id:
			// The radio button's tag carries its section; the list is redrawn so the row state
			// follows selectedItem.
			selectedItem = (ClassSection) view.getTag();
			CoReqClassesScreen.this.adapter.notifyDataSetChanged();
			return;
		default: return;
		}
	} // end onClick

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Android, window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_coreq_classes);

		// The shared selection list is created only once and is reused by later instances, so
		// earlier selections survive a new screen.
		if (CoReqClassesScreen.selectedSections == null) 
			CoReqClassesScreen.selectedSections = new ArrayList<ClassSection>();

		ConfigNode config = ContentLookup.enrollmentModule.getConfig();
		autoEnrollItems = new ArrayList();
		courseItems = new ArrayList();
		classItems = new ArrayList();
		relatedItems = new ArrayList();

		String backLabel = getIntent().getStringExtra(IntentExtras.BACK_LABEL);
		getIntent().getFlags();
		String actionMode = getIntent().getStringExtra(IntentExtras.ACTION_MODE);
		// The mode codes "D" (drop), "A" (add) and "SW" (swap) are matched case-insensitively; a
		// missing extra sets no mode.
		isDropMode = (actionMode == null) ? false : actionMode.equalsIgnoreCase("D");
		isAddMode = (actionMode == null) ? false : actionMode.equalsIgnoreCase("A");
		isSwapMode = (actionMode == null) ? false : actionMode.equalsIgnoreCase("SW");
		// waitlisted is static, so it is reset here for each new screen and set again only if this
		// section holds a wait-list seat.
		waitlisted = false;
		if (backLabel == null)
			backLabel = getString(R.string.enrollment_back_label_button);

		headerTitle = getIntent().getStringExtra(IntentExtras.TITLE);
		headerTitle = (headerTitle == null) ? getString(R.string.coreq_title) : headerTitle;

		toastMessage = getIntent().getStringExtra(IntentExtras.TOAST_MESSAGE);
		toastMessage = (toastMessage == null) ? getString(R.string.coreq_title) : toastMessage;

		emptyMessage = getIntent().getStringExtra(IntentExtras.HEADER_MESSAGE);
		emptyMessage = (emptyMessage == null) ? getString(R.string.coreq_title) : emptyMessage;

		termCode = getIntent().getStringExtra(IntentExtras.TERM_CODE);
		// A blank term code in the intent falls back to the current term's code.
		termCode = HttpUtil.isBlank(termCode) ? AppState.currentTerm.getTermCode() : termCode;

		if (DeviceUtils.isTablet(this) && DeviceUtils.hasModalIntent(getIntent())) {
			// This increment pairs with the decrement in onDestroy, which checks the same
			// tablet-and-modal condition.
			DeviceUtils.getInstance().increaseActiveCount();
		}
		
		setupHeader(headerTitle, getString(R.string.back), this);
		setHeaderButtonsVisible(false, true, false);

		CourseFormatter.loadConfigByName(this, "enrollment_coreq_list");

		emptySearch = (TextView)findViewById(R.id.empty_search);
		// Make the empty list result text invisible 	 	
		emptySearch.setVisibility(View.GONE);

		campusSpinner = (TextView) findViewById(R.id.searchable_spinner);

		View cView = findViewById(R.id.coreq_title_id);
		TextView textView = (TextView) cView.findViewById(R.id.coreq_warning_header_text_id);
		textView.setTextColor(ThemeColors.getPrimaryTextColor(this));
		textView.setText(this.getString(R.string.coreq_main_drop_statement));
		textView = (TextView) cView.findViewById(R.id.coreq_detail_header_text_id);
		textView.setTextColor(ThemeColors.getPrimaryTextColor(this));
		textView.setVisibility(View.VISIBLE);
		textView.setText(this.getString(R.string.coreq_main_statement));

		cView = findViewById(R.id.search_title_id);
		cView.setBackgroundColor(Color.RED);
		detailHeader = (TextView) cView.findViewById(R.id.detail_header_text_id);
		detailHeader.setTextColor(ThemeColors.getPrimaryTextColor(this));
		detailHeader.setVisibility(View.VISIBLE);

		this.adapter = new CoReqClassAdapter(this);
		setListAdapter(this.adapter);

		// The enrollment module's "url" setting is the base URL passed to both load tasks.
		baseUrl = config.getString("url");

		findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);  
		findViewById(R.id.classes_drop_action_container_id).setOnClickListener(this);  

		ImageView v;
		Drawable drawable;
		TextView textTxt;
		// A single LightingColorFilter multiplies each icon by the theme's overflow color with no
		// added color; it is shared by the drop, enroll and filter icons.
		LightingColorFilter cFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
		v = (ImageView) findViewById(R.id.classes_drop_action_image_id);
		drawable = getResources().getDrawable(R.drawable.drop_icon);
		drawable.setColorFilter(cFilter);
		v.setImageDrawable(drawable);

		v = (ImageView) findViewById(R.id.enrollment_action_image_id);
		drawable = getResources().getDrawable(R.drawable.enroll_icon);
		drawable.setColorFilter(cFilter);
		v.setImageDrawable(drawable);

		filterIcon = (ImageView) findViewById(R.id.header_optional_view_id);
		drawable = getResources().getDrawable(R.drawable.icon_filter);
		drawable.setColorFilter(cFilter);
		filterIcon.setImageDrawable(drawable);
		filterIcon.setVisibility(View.VISIBLE);
		filterIcon.setOnClickListener(this);

		textTxt = (TextView)findViewById(R.id.enrollment_action_text_id);
		textTxt.setTextColor(ThemeColors.getPrimaryTextColor(this));
		
		textTxt = (TextView)findViewById(R.id.classes_drop_action_text_id);
		textTxt.setTextColor(ThemeColors.getPrimaryTextColor(this));

		// Must run after the mode flags are read above, since those flags set the button widths.
		layoutActionButtons();

		emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		emptySection.setVisibility(View.GONE);
		emptySectionDetails = (TextView) findViewById(R.id.empty_section_details_id);


		// A selected section takes priority over the current class as the source for
		// co-requisites.
		if (AppState.selectedSection != null) {
			sectionInfo = AppState.selectedSection;
		} else {
			sectionInfo = AppState.currentClass;
		}

		// When the section holds a wait-list seat, the enroll button text changes and the
		// wait-list warning is used later.
		if (CurrentEnrollmentsTask.hasWaitListSeat(sectionInfo)) {
			waitlisted = true;
			((TextView)findViewById(R.id.enrollment_action_text_id)).setText(
					this.getString(R.string.coreq_enroll_wailist_label));
		}

		// Must run after sectionInfo is set and before the load below, because it fills subject,
		// catalogNo, classNumbers and the four lists that choose the task.
		this.loadEnrollmentItems();

		CourseFormatter.loadConfigByName(this, "enrollment_coreq");
		Map fields = CourseFormatter.getFieldMapByName(this, "enrollment_coreq");
		RelativeLayout row = (RelativeLayout) findViewById(R.id.coreq_classes_list_item_id);
		View item = row.findViewById(R.id.classes_list_item_id);
		TextView txt1 = (TextView) item.findViewById(R.id.courses_list_item_text1_id);

		TableLayout table = (TableLayout) item.findViewById(R.id.courses_list_table_id);

		if (table != null) {
			table.removeAllViews();
			if (fields == null) {
				txt1.setText(sectionInfo.getTitle());
			} else {							
				// Each map value is a list of one or two VersionRecord entries. A record with
				// index 1 fills the main text line; the others become table rows, as a pair when
				// the list has two records.
				Iterator it = fields.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry pairs = (Map.Entry)it.next();
					ArrayList list = (ArrayList) pairs.getValue();
					
		    		// A fresh ClassSection copy of the source data is formatted for each field
		    		// entry.
		    		ClassSection c = new ClassSection(sectionInfo.getData());

		    		if (list.size() > 1) {
						String label1 = CourseFormatter.formatCourseColumnValue(this,c, (VersionRecord) list.get(0),true);
						String label2 = CourseFormatter.formatCourseColumnValue(this,c, (VersionRecord) list.get(1),true);
						if (((VersionRecord) list.get(0)).index == 1)
							txt1.setText(label1);
						else
							CourseFormatter.addCourseTableRowPair(this, 
									table, 
									R.layout.widget_flex_list_item, 
									c, 
									label1,
									label2,
									(VersionRecord) list.get(0),
									(VersionRecord) list.get(1)
									);

					} else if (list.size() == 1) {
						String label1 = CourseFormatter.formatCourseColumnValue(this,c, (VersionRecord) list.get(0),true);
						if (((VersionRecord) list.get(0)).index == 1)
							txt1.setText(label1);
						else
							CourseFormatter.addCourseTableRow(this, 
									table, 
									R.layout.widget_flex_list_item, 
									c, 
									label1,
									(VersionRecord) list.get(0)
									);
					}
				} // end while
			}
		}

		// On the summary row of the source section, the waiting icon appears only when that
		// section is wait-listed.
		ImageView img = (ImageView) item.findViewById(R.id.waiting_image_id);
		if (img != null) {
			img.setVisibility(View.GONE);
			if (waitlisted)
				img.setVisibility(View.VISIBLE);
		}

		// The summary row of the source section hides its radio button, so that row cannot be
		// chosen as a co-requisite.
		RadioButton rb = (RadioButton) row.findViewById(R.id.radio_selected_id);
		if (rb != null)
			rb.setVisibility(View.GONE);

		// The intent's header message is used if it is nonblank; otherwise the text depends on
		// whether auto-enroll entries exist.
		if (! autoEnrollItems.isEmpty()) {
			if (! HttpUtil.isBlank(emptyMessage))
				detailHeader.setText(emptyMessage);
			else 
				detailHeader.setText(getString(R.string.coreq_autoenroll_result_statement));
		}
		else { 
			if (! HttpUtil.isBlank(emptyMessage))
				detailHeader.setText(emptyMessage);
			else 
				detailHeader.setText(getString(R.string.coreq_search_result_statement));
		}	


		String acdmCrr = (String) sectionInfo.getValue("acadCareer");
		if (HttpUtil.isBlank(acdmCrr)) {
			acdmCrr = AppState.currentTerm.getAcadCareer();
		}

		// If selections survive from an earlier instance, no load is started. Instead the campus
		// list is rebuilt from those sections' campus codes, mapped to descriptions, with
		// duplicates dropped and the result sorted.
		if (! CoReqClassesScreen.selectedSections.isEmpty()) {
			if (AppState.selectedCampuses.isEmpty()) {
				ClassSection[] sections = (ClassSection[]) CoReqClassesScreen.selectedSections.toArray(new ClassSection[0]);
				for (ClassSection section : sections) {
					String campusName = section.getString("campus");
					String campusDescription = null;
					if (! HttpUtil.isBlank(campusName)) {
						Iterator it = AppState.campusesByCode.values().iterator();
						while (it.hasNext()) {
							Campus c = (Campus) it.next();
							if (campusName.equalsIgnoreCase(c.getCampus())) {
								campusDescription = c.getCampusDescr();
								break;
							}
						}
					}

					if ((! HttpUtil.isBlank(campusDescription)) && (! AppState.selectedCampuses.contains(campusDescription)))
						AppState.selectedCampuses.add(campusDescription);
				}
				Collections.sort(AppState.selectedCampuses);
			}

			// The campus label is restored in this order: the spinner tag, then savedCampus, then
			// the description of the source section's own campus.
			String lastSelection = null;

			if (this.campusSpinner != null) {
				lastSelection = (String) this.campusSpinner.getTag(R.id.searchable_spinner);
				if ( (HttpUtil.isBlank(lastSelection)) && (! HttpUtil.isBlank(CoReqClassesScreen.savedCampus))) 
					lastSelection = CoReqClassesScreen.savedCampus;

				if (HttpUtil.isBlank(lastSelection)) {
					String campusCode = sectionInfo.getString("campus");
					Iterator it = AppState.campusesByCode.values().iterator();
					while (it.hasNext()) {
						Campus c = (Campus) it.next();
						if (campusCode != null && campusCode.equalsIgnoreCase(c.getCampus())) {
							lastSelection = c.getCampusDescr();
							break;
						}
					}

					if (! HttpUtil.isBlank(lastSelection))
						this.campusSpinner.setTag(R.id.searchable_spinner, lastSelection);
				}

				// A null choice or the "all" string shows the all-campuses label with the campus
				// count.
				if (lastSelection == null || lastSelection.equalsIgnoreCase(getString(R.string.all))) {
					this.campusSpinner.setText(getString(R.string.enrollment_all_campuses) + " (" + AppState.selectedCampuses.size() + ")");
				} else 
					this.campusSpinner.setText(lastSelection + " (" +  AppState.selectedCampuses.size() + ")");
			}
			if (this.adapter != null)
				this.adapter.notifyDataSetChanged();
		} else {
			// With no surviving selections, this starts the same load that reloadData chooses and
			// shows toastMessage as a long, centered toast.
			if ( (! this.courseItems.isEmpty()) && ( (! HttpUtil.isBlank(subject)) && (! HttpUtil.isBlank(catalogNo)))) {
				(new CoReqSearchTask(this,baseUrl,termCode,true)).execute();
				Toast toast = Toast.makeText(this, this.toastMessage, Toast.LENGTH_LONG);
				View view = toast.getView();
				view.setBackgroundColor(Color.RED);
				TextView text = (TextView) view.findViewById(android.R.id.message);
				if( text != null) text.setGravity(Gravity.CENTER);
				toast.show();
			} else {
				(new CoReqClassListLoadTask(this,baseUrl,termCode,sectionInfo,classNumbers,acdmCrr)).execute();
				Toast toast = Toast.makeText(this, this.toastMessage, Toast.LENGTH_LONG);
				View view = toast.getView();
				view.setBackgroundColor(Color.RED);
				TextView text = (TextView) view.findViewById(android.R.id.message);
				if( text != null) text.setGravity(Gravity.CENTER);
				toast.show();
			}
		}

		// Both modal views get this listener. Backdrop taps close the screen, while taps on the
		// content fall to the default branch of onClick and do nothing.
		View modal = findViewById(R.id.tablet_modal_frame);
		View content = findViewById(R.id.tablet_modal_content);
		if (null != modal && null != content) {
			modal.setOnClickListener(this);
			content.setOnClickListener(this);
		}

	} // end onCreate

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the increment from onCreate under the same condition, keeping the active count
		// balanced.
		if (DeviceUtils.isTablet(this) && DeviceUtils.hasModalIntent(getIntent())) {
			DeviceUtils.getInstance().decreaseActiveCount();
		}
		// dialog3 is static and is cleared here so no instance keeps showing a dialog from a
		// destroyed screen.
		if (dialog3 != null) {
			dialog3.dismiss();
			dialog3 = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing any dialog that uses this listener closes the screen through the overridden
		// finish.
		this.finish();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		Log.e(" CoreqClassesScreen :: ", " onKeyDown mustRefresh " + ClassesScreen.listLoaded );
		// A long press of the menu key is consumed so it has no further effect.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		emptySection.setVisibility(View.GONE);
		detailHeader.setVisibility(View.VISIBLE);
		// The filter icon appears only when more than one campus is selected; the campus label
		// stays hidden in both branches.
		if (AppState.selectedCampuses.size() > 1) {
			filterIcon.setVisibility(View.VISIBLE);
			if (campusSpinner != null)
				campusSpinner.setVisibility(View.GONE);

		} else {
			filterIcon.setVisibility(View.GONE);
			if (campusSpinner != null)
				campusSpinner.setVisibility(View.GONE);
		}

	} // end onResume

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Selection starts empty each time the screen becomes visible. A campus saved before
		// opening the detail screen is restored into the tag once, then cleared.
		selectedItem = null;
		if (this.campusSpinner != null) {
			if (HttpUtil.isBlank((String) this.campusSpinner.getTag(R.id.searchable_spinner))) {
				if (! HttpUtil.isBlank(CoReqClassesScreen.savedCampus)) {						
					this.campusSpinner.setTag(R.id.searchable_spinner, CoReqClassesScreen.savedCampus);
					CoReqClassesScreen.savedCampus = null;
				}

			}
		}
		if (this.adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#startActivity(android.content.Intent)
	 */
	/**
	 * Start activity.
	 *
	 * @param intent the intent
	 */
	@Override
	public void startActivity(Intent intent) {

		// Every startActivity call on this screen, including those for the detail and swap
		// screens, goes to the sidebar host when embedded.
		if (isEmbedded() && AppState.sideBarActivity != null) {
			AppState.sideBarActivity.openTrackIntent(intent);
		} else {
			super.startActivity(intent);
		}
	}

} // end class
