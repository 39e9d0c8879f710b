/*
 * Runs a tablet activity that shows one class section (the session) above a list of linked
 * sections, and lets the user confirm an enroll, drop or swap through yes/no dialogs. In onCreate,
 * it reads the mode and titles from intent extras and picks the session from AppState.
 * loadAutoEnrollData then splits the session's classAutoEnrollList into four lists and builds a
 * pipe-joined class-number string. Next it either rebuilds campus filters from the static
 * selectedItems or starts CoReqSectionSearchTask or CoReqClassesLoader. Static fields
 * (selectedItems, pendingCampus, modalDialog, waitlistMode) and AppState globals carry state
 * across instances. The pending toast flags set in onCreate are consumed later, in
 * onWindowFocusChanged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractListScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SearchSelectorScreen;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.CurrentEnrollmentsTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.Campus;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.ClassSection;
import com.net.http.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for the header buttons, both action containers, list rows, radio buttons and the
 * modal frame, dispatched by view id in onClick.
 */
public class TabletCoReqClassesScreen extends AbstractListScreen implements DialogInterface.OnDismissListener, View.OnClickListener,
	AdapterView.OnItemClickListener
{
	/**
	 * Created in onCreate and notified whenever the selection or selectedItems changes, so the
	 * rows rebind.
	 */
	CoReqClassesAdapter listAdapter = null;
	TextView detailHeaderText;
	
	TextView emptySearchText = null;
	private LinearLayout enrollmentEmptySection;
	private TextView emptySectionText;
	TextView campusSpinnerText;
	ImageView optionalFilterImage;
	/**
	 * The three mode flags come from the classEnroll extra ("D", "A" or "SW", case-insensitive). A
	 * string can equal only one of these, so at most one flag is true.
	 */
	boolean dropMode = false;
	private boolean addMode = false;
	private boolean swapMode=false;
	private boolean holdFlag = false;
	private boolean loadFlag = false;
	private boolean closeFlag = false;
	/**
	 * Pipe-joined class numbers built by loadAutoEnrollData; passed to CoReqClassesLoader as its
	 * class argument.
	 */
	private String selectedClasses = null;
	private String termId;
	String sourceUrl;
	/**
	 * The class this screen is about: AppState.pendingClass, else AppState.enrollSnapshot, else
	 * AppState.defaultSession.
	 */
	ClassSection sessionData;
	/**
	 * Set by a list-row or radio tap and reset to null in onStart, so the enroll and drop actions
	 * do nothing until the user picks again.
	 */
	ClassSection selectedItem;
	/**
	 * courseItems, classItems, relatedItems and autoEnrollItems hold the COURSE, CLASS, RELATED
	 * and AUTO records of the session. They are cleared and refilled on each loadAutoEnrollData
	 * call.
	 */
	List courseItems;
	List classItems;
	List relatedItems;
	List autoEnrollItems;
	private String screenTitle;
	private String warningText;
	private String resultStatement;
	
	/**
	 * Static, so it outlives a single screen instance. It is cleared by clearSelections,
	 * refreshData and the drop-mode path of onCreate.
	 */
	static List selectedItems;
	
	String subject = null;
	String catalogNumber = null;
	String campus = null;
	/**
	 * Set in onCreate when a load is started; positionWarningToast shows the toast once and clears
	 * the flag.
	 */
	boolean pendingDropToast = false;
	boolean pendingEnrollToast = false;
	/**
	 * Static campus description applied to the spinner tag in onStart when the tag is blank, then
	 * cleared so it is used once.
	 */
	static String pendingCampus;
	
	/**
	 * Static holder for the last dialog shown, so onDestroy can dismiss it even when a different
	 * method created it.
	 */
	static Dialog modalDialog;
	
	/**
	 * Each listener is bound to this activity; onClick chooses among them by path:
	 * enrollConfirmListener for auto-enroll, waitlistConfirmListener for related enroll and drop,
	 * dropConfirmListener for auto-enroll drop.
	 */
	private DialogInterface.OnClickListener cancelListener = new CoReqNoOpClickListener(this);
	private DialogInterface.OnClickListener enrollConfirmListener = new CoReqConfirmClickListener(this);
	private DialogInterface.OnClickListener okListener = new CoReqDismissClickListener(this);
	private DialogInterface.OnClickListener dropConfirmListener = new CoReqRetryClickListener(this);
	private DialogInterface.OnClickListener waitlistConfirmListener = new CoReqSubmitClickListener(this);
	
	/**
	 * Shows a message with a single OK button wired to okListener and keeps it in modalDialog.
	 */
	private void showDialog(String msg) {
		modalDialog = DialogFactory.createDialog(this, msg, this.getString(R.string
				.ok), null, okListener);
		modalDialog.show();
	}
	
	/**
	 * Shows an information-icon dialog, then posts CoReqDismissRunnable on the main looper to run
	 * 4500 ms later. The dialog is stored in modalDialog before showing.
	 */
	final void showTimedMessage(String msg) {
		Dialog dialog = DialogFactory.createIconDialog(this, msg, R.drawable.action_information);
		modalDialog = dialog;
		dialog.show();
		Handler timer = new Handler(Looper.getMainLooper());
		Runnable dismissHandler = new CoReqDismissRunnable(this);
		timer.postDelayed(dismissHandler, 4500);
	}
	
	/**
	 * Static reset of the shared selection, the global campus filters and the pending campus, for
	 * use without an instance.
	 */
	public static void clearSelections() {
		if (selectedItems != null) {
			selectedItems.clear();
		}
		AppState.campusFilters.clear();
		pendingCampus = null;
	}
	
	/**
	 * Static; reset to false in every onCreate and set true when the session has a waitlist seat.
	 * It switches the enroll label, the waiting icon and the enroll warning text.
	 */
	static boolean waitlistMode=false;
	
	/**
	 * Shows the warningText field as a red, centered, 16-sp long toast anchored to the navigator
	 * view. It runs only when the navigator view exists and one of the pending flags is set.
	 */
	private void positionWarningToast( ) {
		try{
			FrameLayout view = (FrameLayout)findViewById(R.id.tablet_modal_frame);
			DisplayMetrics dm = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			int screenLessDecorWidth = dm.widthPixels - view.getMeasuredWidth();

			int height =  dm.heightPixels - view.getMeasuredHeight();
			
			View adapterView = findViewById(R.id.coreq_classes_navigator_id);
			if (adapterView != null) {

				int[] adapterXY = new int[2];
				// The window position decides placement; the on-screen position is read as well.
				adapterView.getLocationInWindow(adapterXY);
				
				int[] adapterXYOnScreen = new int[2];
				adapterView.getLocationOnScreen(adapterXYOnScreen);
				
				Toast toast = Toast.makeText(this, warningText, Toast.LENGTH_LONG);
				View toastView = toast.getView();
				toastView.setBackgroundColor(Color.RED);
				
				TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
				if (textView!=null) {
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(16);
				}
				
				// The drop and enroll branches place the toast the same way; each clears only its
				// own flag after showing it.
				if (pendingDropToast) {
					// With a positive x, the toast's top-left sits 5 px right of and 80 px above
					// the navigator's top-left. For example, a navigator at (300, 200) puts the
					// toast at (305, 120). Otherwise the toast is pinned right-center, 25 px in
					// from the edge.
					if (adapterXY[0]>0) {
						int panelFudge = 5;
						toast.setGravity(Gravity.TOP|Gravity.LEFT, adapterXY[0]+panelFudge, adapterXY[1]-80);

						toastView.setPadding(7, 7, 7, 7);
					} else {
						toast.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL, 25, 0 );
					}
					toast.show();
					pendingDropToast = false;
				} else  if (pendingEnrollToast) {
					if (adapterXY[0]>0) {
						int panelFudge = 5;
						toast.setGravity(Gravity.TOP|Gravity.LEFT, adapterXY[0]+panelFudge, adapterXY[1]-80);
						toastView.setPadding(7, 7, 7, 7);
					} else {
						toast.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL, 25, 0 );
					}
					
					toast.show();
					
					pendingEnrollToast = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gives the visible action container its share of the row and collapses the other to zero
	 * width with zero weight.
	 */
	private void applyColumnWeights() {
		LinearLayout.LayoutParams zeroWthParams =
			new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

		// Starts at 2 and drops by one for drop or add mode. Because at most one mode is set, the
		// result is 1 (weight 1.0) or 2 (weight 0.5).
		int ctAdds = 2;
		if (dropMode)
			ctAdds--;
		if (addMode)
			ctAdds--;
		
		float colWgt = 1.0f;
		switch(ctAdds) {
			case 1:
				colWgt = 1.0f;
				break;
			case 2:
				colWgt = .5f;
				break;
			case 3:
				colWgt = .33f;
				break;
			case 4:
				colWgt = .25f;
				break;
		}
		LinearLayout.LayoutParams colParams =
			new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, colWgt);
		// In drop mode, the drop container gets the weight and enroll collapses. In every other
		// mode, enroll gets it: 1.0 in add mode, 0.5 in swap or no mode.
		if (dropMode) {
			findViewById(R.id.classes_drop_action_container_id).setLayoutParams(colParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(zeroWthParams);
		} else {
			findViewById(R.id.classes_drop_action_container_id).setLayoutParams(zeroWthParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(colParams);
		}
	}
	
	/**
	 * Empties the global enroll and drop selections and sets AppState.resetRequired.
	 */
	private void clearEnrollmentState() {
		AppState.enrollmentSelections.clear();
		AppState.dropSelections.clear();
		AppState.resetRequired = true;
	}
	
	/**
	 * Rebuilds the four record lists and selectedClasses from the session's classAutoEnrollList,
	 * so repeated calls never append to old data.
	 */
	private void loadAutoEnrollData() {
		String relatedArg = null;
		selectedClasses = null;
		autoEnrollItems.clear();
		courseItems.clear();
		classItems.clear();
		relatedItems.clear();
		campus = null;
		try {
			// Each element is cast to Hashtable. A failed cast or any other exception ends the
			// loop through the catch below, leaving the lists partly filled.
			Object items[] = sessionData.getArray("classAutoEnrollList");
			if (items!=null) {
				String termArg = null;
				for (int i=0;i<items.length;i++) {
					Hashtable enrollHT = (Hashtable)items[i];
					if (enrollHT!=null) {
						// recordType is compared case-insensitively; a blank type skips the
						// record, and an unknown type adds to no list.
						String itemRecordType = (String)enrollHT.get("recordType");
						Log.e(" CoReqClassesScreen " , " itemRecordType = "+itemRecordType );
						if (HttpUtil.isBlank( itemRecordType))
							continue;
						
						// termArg collects class numbers from all four record types in order;
						// relatedArg collects RELATED ones only. For example, AUTO classNo "1234"
						// plus RELATED classNo "0" with courseId "5678" gives termArg "1234|5678"
						// and relatedArg "5678".
						if (itemRecordType.equalsIgnoreCase("AUTO")) {
							autoEnrollItems.add( new ClassSection(enrollHT));
							String classNo = (String)enrollHT.get("classNo");
							String courseId= (String)enrollHT.get("courseId");
							
							if (!HttpUtil.isBlank(classNo)) {
								// Some values may have zero for classNo and matching courseId
								if (classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
									classNo = courseId;
								}
								if (HttpUtil.isBlank(termArg)) 
									termArg = classNo;
								else  {
									termArg = termArg + "|" + classNo;
								}
							}
						} else if (itemRecordType.equalsIgnoreCase("COURSE")) {
							courseItems.add( new ClassSection(enrollHT));
							// subject and catalogNumber are overwritten by each COURSE or CLASS
							// record, so the last such record wins. Both feed the
							// search-versus-loader choice.
							subject = (String)enrollHT.get("subject");
							catalogNumber = (String)enrollHT.get("catalogNo");
							
							String classNo = (String)enrollHT.get("classNo");
							String courseId= (String)enrollHT.get("courseId");
							
							if (!HttpUtil.isBlank(classNo)) {
								// Some values may have zero for classNo and matching courseId
								if (classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
									classNo = courseId;
								}
								if (HttpUtil.isBlank(termArg)) 
									termArg = classNo;
								else  {
									termArg = termArg + "|" + classNo;
								}
							}

						} else if (itemRecordType.equalsIgnoreCase("CLASS")) {
							classItems.add( new ClassSection(enrollHT));
							subject = (String)enrollHT.get("subject");
							catalogNumber = (String)enrollHT.get("catalogNo");
							
							String classNo = (String)enrollHT.get("classNo");
							String courseId= (String)enrollHT.get("courseId");
							
							if (!HttpUtil.isBlank(classNo)) {
								// Some values may have zero for classNo and matching courseId
								if (classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
									classNo = courseId;
								}
								if (HttpUtil.isBlank(termArg)) 
									termArg = classNo;
								else  {
									termArg = termArg + "|" + classNo;
								}
							}
						} else if (itemRecordType.equalsIgnoreCase("RELATED")) {
							relatedItems.add( new ClassSection(enrollHT));
							String classNo = (String)enrollHT.get("classNo");
							String courseId= (String)enrollHT.get("courseId");
							
							if (!HttpUtil.isBlank(classNo)) {
								// Some values may have zero for classNo and matching courseId
								if (classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
									classNo = courseId;
								}
								
								if (HttpUtil.isBlank(relatedArg)) 
									relatedArg = classNo;
								else  {
									relatedArg = relatedArg + "|" + classNo;
								}
							}
							if (!HttpUtil.isBlank(classNo)) {
								if (HttpUtil.isBlank(termArg)) 
									termArg = classNo;
								else  {
									termArg = termArg + "|" + classNo;
								}
							}	
							
						}
						// Recomputed after every record: a non-blank relatedArg takes priority
						// over termArg, so any RELATED class number limits selectedClasses to
						// RELATED numbers only.
						if (!HttpUtil.isBlank(relatedArg)) {
							selectedClasses = relatedArg;
						} else if (!HttpUtil.isBlank(termArg)) {
							selectedClasses = termArg;
						}
					}
				}
				// campus is read from the session only when COURSE records exist; otherwise it
				// stays null from the reset above.
				if (!courseItems.isEmpty() ) {
					campus = sessionData.getString("campus");					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds the first enrolled class (AppState.enrolledClasses) that matches a record, scanning
	 * only the first non-empty list in the order AUTO, COURSE, CLASS, RELATED. Returns null when
	 * nothing matches.
	 */
	private ClassSection findDefaultSelection() {
		ClassSection selectedClassSection =  null;
		try {
			if (!autoEnrollItems.isEmpty()) {
				Iterator<ClassSection> items = autoEnrollItems.iterator();
				while(items.hasNext()) {
					ClassSection autoEnrollItem = items.next();
					String classNo = (String)autoEnrollItem.parseTable("classNo");
					String courseId= (String)autoEnrollItem.parseTable("courseId");
					// AUTO records match an enrolled section only when both courseId and classNo
					// are equal, ignoring case.
					if (!HttpUtil.isBlank(classNo) && !HttpUtil.isBlank(courseId)) {
						Iterator<ClassSection> enrolledList = AppState.enrolledClasses.iterator();
						while(enrolledList.hasNext()) {
							ClassSection secItem = enrolledList.next();
							String secId = secItem.getCourseId();
							String secNo = secItem.getClassNo();
							if (HttpUtil.isBlank(secId) || HttpUtil.isBlank(secNo))
								continue;
							if (secId.equalsIgnoreCase(courseId) && !HttpUtil.isBlank(secNo) && secNo.equalsIgnoreCase(classNo)) {
								selectedClassSection = secItem;
								break;
							}
						}
					}
					// Stops at the first record that found a match, so earlier records take
					// precedence.
					if (selectedClassSection !=null) 
						return selectedClassSection;
				}				
			} else if (!courseItems.isEmpty()) {
				Iterator<ClassSection> items = courseItems.iterator();
				while(items.hasNext()) {
					ClassSection courseItem = items.next();
					String classNo = (String)courseItem.parseTable("classNo");
					String courseId= (String)courseItem.parseTable("courseId");
					// For COURSE, CLASS and RELATED lists, only records with classNo "0" are
					// matched, and by courseId alone. A record with a real classNo never matches
					// here.
					if (!HttpUtil.isBlank(classNo) && classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
						Iterator<ClassSection> enrolledList = AppState.enrolledClasses.iterator();
						while(enrolledList.hasNext()) {
							ClassSection secItem = enrolledList.next();
							String secId = secItem.getCourseId();
							if (HttpUtil.isBlank(secId))
								continue;
							if (secId.equalsIgnoreCase(courseId)) {
								selectedClassSection = secItem;
								break;
							}
						}
					}
					if (selectedClassSection !=null) 
						return selectedClassSection;
				}				
			} else if (!classItems.isEmpty()) {
				Iterator<ClassSection> items = classItems.iterator();
				while(items.hasNext()) {
					ClassSection courseItem = items.next();
					String classNo = (String)courseItem.parseTable("classNo");
					String courseId= (String)courseItem.parseTable("courseId");
					if (!HttpUtil.isBlank(classNo) && classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
						Iterator<ClassSection> enrolledList = AppState.enrolledClasses.iterator();
						while(enrolledList.hasNext()) {
							ClassSection secItem = enrolledList.next();
							String secId = secItem.getCourseId();
							if (HttpUtil.isBlank(secId))
								continue;
							if (secId.equalsIgnoreCase(courseId)) {
								selectedClassSection = secItem;
								break;
							}
						}
					}
					if (selectedClassSection !=null) 
						return selectedClassSection;
				}				
			} else if (!relatedItems.isEmpty()) {
				Iterator<ClassSection> items = relatedItems.iterator();
				while(items.hasNext()) {
					ClassSection courseItem = items.next();
					String classNo = (String)courseItem.parseTable("classNo");
					String courseId= (String)courseItem.parseTable("courseId");
					if (!HttpUtil.isBlank(classNo) && classNo.equalsIgnoreCase("0") && !HttpUtil.isBlank(courseId)) {
						Iterator<ClassSection> enrolledList = AppState.enrolledClasses.iterator();
						while(enrolledList.hasNext()) {
							ClassSection secItem = enrolledList.next();
							String secId = secItem.getCourseId();
							if (HttpUtil.isBlank(secId))
								continue;
							if (secId.equalsIgnoreCase(courseId)) {
								selectedClassSection = secItem;
								break;
							}
						}
					}
					if (selectedClassSection !=null) 
						return selectedClassSection;
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return selectedClassSection;
	}
	
	/**
	 * Clears the shared selection, then reloads. It uses CoReqClassesLoader (with acadCareer from
	 * the session or the term default) when there are no COURSE or CLASS records or subject or
	 * catalog is blank; otherwise it uses a section search.
	 */
	public void refreshData() {
		selectedItems.clear();
		if (listAdapter!=null)
			listAdapter.notifyDataSetChanged();
		
		if ((courseItems.isEmpty() && classItems.isEmpty()) || HttpUtil.isBlank(subject) ||  HttpUtil.isBlank(catalogNumber)) {
			String acadCareer = (String)sessionData.parseTable("acadCareer");
			if (HttpUtil.isBlank(acadCareer))
				acadCareer = AppState.termSettings.getDefaultAcadCareer();
			CoReqClassesLoader eLoader =
				new CoReqClassesLoader(this, sourceUrl, termId, sessionData, selectedClasses,acadCareer);
			eLoader.execute();
		} else {
			new CoReqSectionSearchTask(this, sourceUrl, termId,true ).execute();
		}
	}
	
	/**
	 * Hides the soft keyboard using the decor view's window token.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = 
		      (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	/**
	 * Clears the global enrollment results and selections, then finishes with result code 1000 and
	 * a refresh extra. This is distinct from the 1100 used by the swap path in onClick.
	 */
	public void finishWithEnrollment() {
		
		Intent enrollIntent = new Intent(this,TabletEnrollmentScreen.class); 
		AppState.enrollmentResults.clear();
		clearEnrollmentState();
		enrollIntent.putExtra("track", "Course Registration");
		enrollIntent.putExtra(IntentExtras.refresh, true);		
		setResult(1000, enrollIntent);
		this.finish();
	}
	
	/**
	 * Only result code 1001 is acted on. The returned newSelection becomes the spinner tag and
	 * label with the filter count, then filters the list. For example, "North" with 3 filters
	 * shows "North (3)"; the "all" string shows the all-campuses label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (resultCode)	{
		case 1001:	
			hideKeyboard();
			
			String selectedItem = intent.getStringExtra("newSelection");
			if (!HttpUtil.isBlank(selectedItem)) {
				if (campusSpinnerText!=null) {
					if (selectedItem.equalsIgnoreCase(getString(R.string.all))) {
						campusSpinnerText.setText(getString(R.string.enrollment_all_campuses)+" ("+
							AppState.campusFilters.size()+")");
					} else {
						campusSpinnerText.setText(selectedItem + " ("+AppState.campusFilters.size()+")");
					}
					campusSpinnerText.setTag(R.id.searchable_spinner, selectedItem);
					// Runs only while campusSpinnerText exists, because it sits inside that check.
					listAdapter.filterByCampus(selectedItem);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back clears the selected course and campus filters and finishes without setting a result.
	 */
	@Override public void onBackPressed()
	{
		AppState.selectedCourse = null;
		AppState.campusFilters.clear();
		this.finish();
	}
	
	@Override public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:			
			AppState.selectedCourse = null;
			AppState.campusFilters.clear();
			this.finish();
			break;
		case R.id.enrollment_action_container_id:
			// Both actions need a row picked since the last onStart; otherwise the tap is ignored.
			if (selectedItem!=null) {
				
				// Swap copies the picked section into AppState.selectedEnrollment and returns
				// result 1100 through super.finish.
				if (swapMode) {
					Intent intent = new Intent(this,TabletEnrollmentScreen.class);
					intent.putExtra("track","Course Registration");
					AppState.selectedEnrollment = new ClassSection(selectedItem.getData());
					setResult(1100,intent);
					super.finish();	
				} else {
				
					String sessionTitle = sessionData.getClassTitle();
					String selectedTitle = selectedItem.getClassTitle();
					
					// Builds a short label from the first three non-blank words plus the section.
					// Splitting "BIO  101  Lab Intro" on single spaces gives blanks between words,
					// which are skipped, so the label is "BIO 101 Lab " plus the section. An
					// all-blank title falls back to the full title with no section.
					String sessionTitleArray[] = sessionTitle.split(" ");
					
					int prefixCt = 3;
					String detailComp = "";
					int max = sessionTitleArray.length;
					for (int i=0;i<max;i++) {
						if (!HttpUtil.isBlank(sessionTitleArray[i])) {
							detailComp += sessionTitleArray[i] + " ";
							prefixCt--;
						}
						if (prefixCt<1)
							break;
					}
					if (HttpUtil.isBlank(detailComp)) {
						detailComp = sessionData.getClassTitle();
					} else {
						detailComp += sessionData.getClassSection();
					}
					
					String selectedTitleArray[] = selectedTitle.split(" ");
					
					prefixCt = 3;
					String secondDetail = "";
					max = selectedTitleArray.length;
					for (int i=0;i<max;i++) {
						if (!HttpUtil.isBlank(selectedTitleArray[i])) {
							secondDetail += selectedTitleArray[i] + " ";
							prefixCt--;
						}
						if (prefixCt<1)
							break;
					}
					if (HttpUtil.isBlank(secondDetail)) {
						secondDetail = selectedItem.getClassTitle();
					} else {
						secondDetail += selectedItem.getClassSection();
					}
					
					// This local variable hides the warningText field; the field keeps the toast
					// text, and this one holds only the dialog message.
					String warningText = getString(R.string.coreq_enroll_warning_msg);
					
					String filterHash = sessionData.getString("hasRelatedEnrollClasses");
					// The related path is checked before the auto-enroll one and uses
					// waitlistConfirmListener. When neither applies, no dialog appears.
					if ((!HttpUtil.isBlank(filterHash) && filterHash.contains("Y")) || !relatedItems.isEmpty()  || 
							!courseItems.isEmpty() || !classItems.isEmpty()) {
						if (waitlistMode)
							warningText = getString(R.string.coreq_enroll_wailist_warning_msg);
						// The message is the base text followed by two indented lines: the session
						// label, then the picked section's label.
						warningText += "    "+detailComp+"\n    "+secondDetail;
						modalDialog = DialogFactory.createDialog(this, warningText,
								this.getString(R.string.yes), this.getString(R.string.cancel), waitlistConfirmListener);
						modalDialog.show();
					} else {
						filterHash = sessionData.getString("hasAutoEnroll");
						// The auto-enroll path confirms through enrollConfirmListener; in waitlist
						// mode both paths use the waitlist warning text.
						if ((!HttpUtil.isBlank(filterHash) && filterHash.contains("Y")) || !autoEnrollItems.isEmpty()) {
							if (waitlistMode)
								warningText = getString(R.string.coreq_enroll_wailist_warning_msg);
							warningText += "    "+detailComp+"\n    "+secondDetail;
							modalDialog = DialogFactory.createDialog(this, warningText,
									this.getString(R.string.yes), this.getString(R.string.cancel), enrollConfirmListener);
							modalDialog.show();
						}				
					}
				}
			}
			break;
		case R.id.classes_drop_action_container_id:
			if (selectedItem != null) {
				// AutoEnroll takes priority over related enrollClasses.
				String filterHash = sessionData.getString("hasAutoEnroll");
				if ((!HttpUtil.isBlank(filterHash) && filterHash.contains("Y")) || !autoEnrollItems.isEmpty()) {
					// Drop labels take the first four non-blank words and add no section; an
					// all-blank title falls back to the full title.
					String sessionTitle = sessionData.getClassTitle();
					String selectedTitle = selectedItem.getClassTitle();
					
					String sessionTitleArray[] = sessionTitle.split(" ");
					
					int prefixCt = 4;
					String detailString = "";
					int max = sessionTitleArray.length;
					for (int i=0;i<max;i++) {
						if (!HttpUtil.isBlank(sessionTitleArray[i])) {
							detailString += sessionTitleArray[i] + " ";
							prefixCt--;
						}
						if (prefixCt<1)
							break;
					}
					if (HttpUtil.isBlank(detailString)) {
						detailString = sessionData.getClassTitle();
					}
					
					String selectedTitleArray[] = selectedTitle.split(" ");
					
					prefixCt = 4;
					String detailString2 = "";
					max = selectedTitleArray.length;
					for (int i=0;i<max;i++) {
						if (!HttpUtil.isBlank(selectedTitleArray[i])) {
							detailString2 += selectedTitleArray[i] + " ";
							prefixCt--;
						}
						if (prefixCt<1)
							break;
					}
					if (HttpUtil.isBlank(detailString2)) {
						detailString2 = selectedItem.getClassTitle();
					}
					
					// Auto-enroll drop lists the session then the picked section, ends with a
					// question mark and confirms through dropConfirmListener.
					String warningText = getString(R.string.coreq_drop_warning_msg)
							+"    "+detailString+"\n    "+
							detailString2+"?";
					modalDialog = DialogFactory.createDialog(this, warningText,
							this.getString(R.string.yes), this.getString(R.string.no), dropConfirmListener);
					modalDialog.show();
				} else {
					// Related drop lists the session (detailString2) then the picked section
					// (detailString) and confirms through waitlistConfirmListener.
					filterHash = sessionData.getString("hasRelatedEnrollClasses");
					if ((!HttpUtil.isBlank(filterHash) && filterHash.contains("Y")) || !relatedItems.isEmpty() ||
							!courseItems.isEmpty() || !classItems.isEmpty()) {
						String sessionTitle = sessionData.getClassTitle();
						String selectedTitle = selectedItem.getClassTitle();
						
						String sessionTitleArray[] = sessionTitle.split(" ");
						
						int prefixCt = 4;
						String detailString2 = "";
						int max = sessionTitleArray.length;
						for (int i=0;i<max;i++) {
							if (!HttpUtil.isBlank(sessionTitleArray[i])) {
								detailString2 += sessionTitleArray[i] + " ";
								prefixCt--;
							}
							if (prefixCt<1)
								break;
						}
						if (HttpUtil.isBlank(detailString2)) {
							detailString2 = sessionData.getClassTitle();
						}
						
						String selectedTitleArray[] = selectedTitle.split(" ");
						
						prefixCt = 4;
						String detailString = "";
						max = selectedTitleArray.length;
						for (int i=0;i<max;i++) {
							if (!HttpUtil.isBlank(selectedTitleArray[i])) {
								detailString += selectedTitleArray[i] + " ";
								prefixCt--;
							}
							if (prefixCt<1)
								break;
						}
						if (HttpUtil.isBlank(detailString)) {
							detailString = selectedItem.getClassTitle();
						}
						
						String warningText = getString(R.string.coreq_drop_warning_msg);
						warningText += "    "+detailString2+"\n    "+detailString;

						modalDialog = DialogFactory.createDialog(this, warningText,
								this.getString(R.string.yes), this.getString(R.string.no), waitlistConfirmListener);
						modalDialog.show();	
					}
				}
			}
			break;
		case R.id.header_search_view_id:
		case R.id.header_optional_view_id:
			// The current spinner tag is passed as the refresh extra so the selector can start on
			// it. The request code 1001 matches the case handled in onActivityResult.
			String existingSelection = (String)campusSpinnerText.getTag(R.id.searchable_spinner);
			Intent selectorIntent = new Intent (this,SearchSelectorScreen.class);
			if (!HttpUtil.isBlank((String) null)) 
				selectorIntent.putExtra(IntentExtras.bannerTitle, getString(R.string.select_stmt));
			if (!HttpUtil.isBlank(existingSelection)) 
				selectorIntent.putExtra(IntentExtras.refresh, existingSelection);
			this.startActivityForResult(selectorIntent, 1001);
			break;
		case R.id.header_refresh_view_id:
			// A refresh tap is ignored while isProgressShowing reports true, so loads don't
			// overlap.
			if (isProgressShowing())
				break;
			refreshData();
			break;
		case R.id.classes_list_item_id:
			// Each row carries its ClassSection as the view tag. A copy becomes both
			// AppState.selectedCourse and AppState.currentEnrollment before the web view screen
			// opens with sourceUrl and the class title.
			selectedItem = (ClassSection)v.getTag();
			if (selectedItem != null) {
				AppState.selectedCourse = new ClassSection(selectedItem.getData());
				if (AppState.selectedCourse != null && AppState.termSettings!= null) {
					
					AppState.currentEnrollment = AppState.selectedCourse;
					
					Intent courseDetails = new Intent(this,TabletClassesWebViewScreen.class);
					courseDetails.putExtra(IntentExtras.webUrl,sourceUrl);
					courseDetails.putExtra(IntentExtras.bannerTitle, selectedItem.getClassTitle());
					courseDetails.putExtra(IntentExtras.screenTall,true);
					courseDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Calls super.startActivity, so this launch bypasses the sidebar routing in
					// this class's startActivity override.
					super.startActivity(courseDetails);
				}
			}
			break;
		case R.id.radio_selected_id:
			// Records the picked row and notifies the adapter so every row rebinds its checked
			// state.
			selectedItem = (ClassSection)v.getTag();
			
			listAdapter.notifyDataSetChanged();
			break;
		// Tapping the frame outside the content closes the screen like Back. The content view also
		// has this listener, but its id falls to default, so taps inside it do nothing.
		case R.id.tablet_modal_frame:
			AppState.selectedCourse = null;
			AppState.campusFilters.clear();
			super.finish();
			break;
			default:
				break;
		}
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.setContentView(R.layout.screen_coreq_classes);
		
		// Created only once; later instances reuse the same static list and whatever it still
		// holds.
		if (selectedItems == null) {
			selectedItems = new ArrayList();
		}
		
		// The enrollment module's config supplies "url", used as sourceUrl for the loaders and the
		// web view.
		ConfigNode diningConfig = ContentLookup.enrollmentModule.getConfig();

		autoEnrollItems = new ArrayList();
		courseItems = new ArrayList();
		classItems = new ArrayList();
		relatedItems = new ArrayList();
		pendingDropToast = false;
		pendingEnrollToast = false;
		Intent intent = getIntent();
		String bannerButton = intent.getStringExtra(IntentExtras.bannerButtonLabel);
		int flags = intent.getFlags();
		String enrollModeArg = intent.getStringExtra(IntentExtras.classEnroll);
		dropMode = (enrollModeArg == null) ? false : enrollModeArg.equalsIgnoreCase("D");
		addMode = (enrollModeArg == null) ? false : enrollModeArg.equalsIgnoreCase("A");
		swapMode= (enrollModeArg == null) ? false : enrollModeArg.equalsIgnoreCase("SW");
		// Reset here because the flag is static and would otherwise carry over from a previous
		// screen.
		waitlistMode=false;
		if (bannerButton == null)
			bannerButton = this.getString(R.string.enrollment_back_label_button);
		
		// All three texts default to the coreq_title string when their extra is missing.
		// warningText is the toast text and resultStatement is the list header text.
		screenTitle = intent.getStringExtra(IntentExtras.bannerTitle);
		screenTitle = screenTitle == null ? this.getString(R.string.coreq_title) : screenTitle;
				
		warningText = intent.getStringExtra(IntentExtras.bannerSecondTitle);
		warningText = warningText == null ? this.getString(R.string.coreq_title) : warningText;
		
		resultStatement = intent.getStringExtra(IntentExtras.bannerThirdTitle);
		resultStatement = resultStatement == null ? this.getString(R.string.coreq_title) : resultStatement;
		
		termId = intent.getStringExtra(IntentExtras.classTermNo);
		if (HttpUtil.isBlank(termId)) {
			termId = AppState.termSettings.getDefaultTermId();
		}

		// Increments the modal count for tablet modal launches; onDestroy decrements under the
		// same condition, keeping the two calls balanced.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(intent)) {
			DeviceUtils.getInstance().increaseActiveCount();
		}
		
		setupHeader(screenTitle, this.getString(R.string.back), this);
		CourseFormatter.loadConfigByName(this, "enrollment_coreq_list" );
		setHeaderButtonsVisible(false, true, false);
		
		emptySearchText = (TextView) findViewById(R.id.empty_search);
		emptySearchText.setVisibility(View.GONE);
		
		campusSpinnerText = (TextView) findViewById(R.id.searchable_spinner);
		View searchTitle = findViewById(R.id.coreq_title_id);
		
		TextView detailHeader = (TextView) searchTitle.findViewById(R.id.coreq_warning_header_text_id);
		detailHeader.setTextColor(ThemeColors.getPrimaryTextColor(this));
		detailHeader.setText(getString(R.string.coreq_main_drop_statement));		
		
		TextView detailHeader2 = (TextView) searchTitle.findViewById(R.id.coreq_detail_header_text_id);
		detailHeader2.setTextColor(ThemeColors.getPrimaryTextColor(this));
		detailHeader2.setVisibility(View.VISIBLE);
		if (dropMode)
			detailHeader2.setText(getString(R.string.coreq_selected_statement));
		else
			detailHeader2.setText(getString(R.string.coreq_main_statement));
		
		// searchTitle is reused for a different header view, which is given a red background.
		searchTitle = findViewById(R.id.search_title_id);
		searchTitle.setBackgroundColor(Color.RED);
		detailHeaderText = (TextView) searchTitle.findViewById(R.id.detail_header_text_id);
		detailHeaderText.setTextColor(ThemeColors.getPrimaryTextColor(this));
		detailHeaderText.setVisibility(View.VISIBLE);
		
		listAdapter = new CoReqClassesAdapter(this);
		
		setListAdapter(listAdapter);
		
		sourceUrl = diningConfig.getString("url");		
		
		findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
		findViewById(R.id.classes_drop_action_container_id).setOnClickListener(this);

		Drawable icon;
		// A LightingColorFilter with this multiply color and zero add tints each icon toward the
		// theme's primary text color.
		LightingColorFilter primaryColorFilter = new LightingColorFilter(ThemeColors.getPrimaryTextColor(this),0);
		ImageView view = (ImageView) findViewById(R.id.classes_drop_action_image_id);
		icon = getResources().getDrawable(R.drawable.drop_icon);
		icon.setColorFilter(primaryColorFilter);
		view.setImageDrawable(icon);

		view = (ImageView) findViewById(R.id.enrollment_action_image_id);
		icon = getResources().getDrawable(R.drawable.enroll_icon);
		icon.setColorFilter(primaryColorFilter);
		view.setImageDrawable(icon);
		
		Drawable filter_icon;
		LightingColorFilter secondaryColorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this),0);		
		optionalFilterImage = (ImageView) findViewById(R.id.header_optional_view_id);
		filter_icon = getResources().getDrawable(R.drawable.icon_filter);		
		filter_icon.setColorFilter(secondaryColorFilter);		
		optionalFilterImage.setImageDrawable(filter_icon);		
		optionalFilterImage.setVisibility(View.VISIBLE);
		optionalFilterImage.setOnClickListener(this);
		
		TextView actionText = (TextView) findViewById(R.id.enrollment_action_text_id);
		actionText.setTextColor(ThemeColors.getPrimaryTextColor(this));
		actionText = (TextView) findViewById(R.id.classes_drop_action_text_id);
		actionText.setTextColor(ThemeColors.getPrimaryTextColor(this));
		
		// Must follow the mode flags parsed above, because the weights depend on them.
		applyColumnWeights();
		
		enrollmentEmptySection = (LinearLayout)findViewById(R.id.enrollment_empty_section_details_id);
		enrollmentEmptySection.setVisibility(View.GONE);
		emptySectionText = (TextView)findViewById(R.id.empty_section_details_id);
		
		// Cleared so a swap choice from an earlier screen is not mistaken for one made here.
		AppState.selectedEnrollment = null;
		
		// The session source is chosen in order: the class being enrolled, then the swap's class, then default.
		if (AppState.pendingClass!=null)
			sessionData = AppState.pendingClass;
		else if (AppState.enrollSnapshot!=null)
			sessionData = AppState.enrollSnapshot;
		else sessionData = AppState.defaultSession;		
		// A waitlist seat on the session switches the enroll label and, later, the waiting icon
		// and warning text.
		if (CurrentEnrollmentsTask.hasWaitListSeat(sessionData)) {
			waitlistMode=true;
			actionText = (TextView) findViewById(R.id.enrollment_action_text_id);
			actionText.setText(getString(R.string.coreq_enroll_wailist_label));
		}
		
		// Must run after sessionData is chosen and before findDefaultSelection and the loaders,
		// which read the lists and selectedClasses it fills.
		loadAutoEnrollData();
		
		CourseFormatter.loadConfigByName(this, "enrollment_coreq" );
		// Each map entry holds the VersionRecords for one column of the session header. With no
		// map, the header shows just the class title.
		Map formatMap = CourseFormatter.getFieldMapByName(this, "enrollment_coreq");
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.coreq_classes_list_item_id);
		View listItem = rl.findViewById(R.id.classes_list_item_id);
		
		TextView text = (TextView) listItem.findViewById(R.id.courses_list_item_text1_id);
		
		TableLayout table = (TableLayout) listItem.findViewById(R.id.courses_list_table_id);
		
		if (table != null) {
			table.removeAllViews();
			if (formatMap == null) {
				text.setText(sessionData.getClassTitle());
			} else {
				Iterator fmtItems = formatMap.entrySet().iterator();
				while(fmtItems.hasNext()) {
					Map.Entry pair = (Map.Entry)fmtItems.next();
					ArrayList<VersionRecord> versions = (ArrayList<VersionRecord>)pair.getValue();
					// Each entry formats a fresh ClassSection built from the session's data.
					ClassSection ses = new ClassSection(sessionData.getData());
					// Only the first two versions are used. A first version with index 1 sets the
					// title text; otherwise the two become a paired table row, or a single row
					// when only one version exists.
					if (versions.size()>1) {							
						String first = CourseFormatter.formatCourseColumnValue(this,ses,versions.get(0),true);							
						String next = CourseFormatter.formatCourseColumnValue(this,ses,versions.get(1),true);
						
						if (versions.get(0).index == 1) {
							text.setText(first);
						} else { // is a pair of version
							CourseFormatter.addCourseTableRowPair(this, table, R.layout.widget_flex_list_item,
									ses,first,next,versions.get(0),versions.get(1));
						}
					} else if (versions.size()==1) {
						String first = CourseFormatter.formatCourseColumnValue(this,ses,versions.get(0),true);
						if (versions.get(0).index == 1) {
							text.setText(first);
						} else {
							CourseFormatter.addCourseTableRow(this, table, 
								R.layout.widget_flex_list_item,ses, first,versions.get(0));							
						}
					}
				}
			}
		}
		// The waiting icon shows only in waitlist mode.
		ImageView icone = (ImageView)listItem.findViewById(R.id.waiting_image_id);		
		if (icone!=null) {
			icone.setVisibility(View.GONE);
			if (waitlistMode) {
				icone.setVisibility(View.VISIBLE);
			}
		}
		
		// The session header row reuses the list-item layout, so its radio button is hidden.
		RadioButton radioButton = (RadioButton) rl.findViewById(R.id.radio_selected_id);
		if (radioButton!=null) {			
			radioButton.setVisibility(View.GONE);			
		}
		// Drop mode resets the shared selection to the enrolled section that findDefaultSelection
		// matches, if any, and starts no load.
		if (dropMode){
			detailHeader.setVisibility(View.VISIBLE);				
			detailHeaderText.setText(getString(R.string.coreq_drop_statement));
			
			selectedItems.clear();
			ClassSection initialDetail = findDefaultSelection();
			if (initialDetail!=null)
				selectedItems.add(initialDetail);
			
			if (listAdapter!=null)
				listAdapter.notifyDataSetChanged();
			
		} else {
			// A non-blank resultStatement is preferred; otherwise the header uses the auto-enroll
			// or search text, depending on whether AUTO records exist.
			if (!autoEnrollItems.isEmpty()) {
				if (!HttpUtil.isBlank(resultStatement))
					detailHeaderText.setText(resultStatement);
				else detailHeaderText.setText(getString(R.string.coreq_autoenroll_result_statement));
			} else {
				if (!HttpUtil.isBlank(resultStatement))
					detailHeaderText.setText(resultStatement);
				else detailHeaderText.setText(getString(R.string.coreq_search_result_statement));
			}
			String acadCareer = (String)sessionData.parseTable("acadCareer");
			if (HttpUtil.isBlank(acadCareer))
				acadCareer = AppState.termSettings.getDefaultAcadCareer();
			
			// Leftover shared selections skip loading. Their campus codes are mapped to
			// descriptions through AppState.campusMap, de-duplicated, sorted and added to the
			// filters, but only when the filters are empty.
			if (!selectedItems.isEmpty()) {
				if (AppState.campusFilters.isEmpty()) {
					Object sel[] = selectedItems.toArray( new ClassSection[0]);
					for (Object item:sel) {
						ClassSection secItem = ((ClassSection)item);
						String cmp = secItem.getString("campus");
						
						String match = null;
						if (!HttpUtil.isBlank(cmp)) {				
							Collection camps = AppState.campusMap.values();
							Iterator items = camps.iterator();
							while(items.hasNext()) {
								Campus aCamp = (Campus)items.next();
								if (cmp.equalsIgnoreCase(aCamp.getCampus())) {
									match = aCamp.getCampusDescr();
									break;
								}
							}
						}
						if (!HttpUtil.isBlank(match) && !AppState.campusFilters.contains(match)) {
							AppState.campusFilters.add(match); 
						}
					}
					Collections.sort(AppState.campusFilters);
				}
				
				// The spinner default is the existing tag, else pendingCampus, else the session
				// campus's description, which is then stored as the tag. A blank value or "all"
				// shows the all-campuses label, such as "All campuses (2)".
				if (campusSpinnerText!=null) {
					String defCampus = (String)campusSpinnerText.getTag(R.id.searchable_spinner);
					if (HttpUtil.isBlank(defCampus) && !HttpUtil.isBlank(pendingCampus))
						defCampus = pendingCampus;
					
					if (HttpUtil.isBlank(defCampus)) {
						String cmp = sessionData.getString("campus");
						
						Collection camps = AppState.campusMap.values();
						Iterator items = camps.iterator();
						while(items.hasNext()) {
							Campus aCamp = (Campus)items.next();
							if (cmp != null && cmp.equalsIgnoreCase(aCamp.getCampus())) {
								defCampus = aCamp.getCampusDescr();
								break;
							}
						}
						
						if (!HttpUtil.isBlank(defCampus)) {
							campusSpinnerText.setTag(R.id.searchable_spinner, defCampus);
						}
					}
					if (HttpUtil.isBlank(defCampus) || defCampus.equalsIgnoreCase(getString(R.string.all))) {
						campusSpinnerText.setText(getString(R.string.enrollment_all_campuses)+
							" ("+AppState.campusFilters.size()+")");
					} else {
						String campusTag = defCampus;
						campusSpinnerText.setText(campusTag+" ("+AppState.campusFilters.size()+")");
					}
				}
				if (listAdapter!=null)
					listAdapter.notifyDataSetChanged();
			} else {
				// The section search runs only when COURSE records exist with subject and catalog
				// set; otherwise the loader runs. Each sets its pending flag so the warning toast
				// appears once the window gains focus.
				if (!courseItems.isEmpty() && !HttpUtil.isBlank(subject) &&  !HttpUtil.isBlank(catalogNumber)) {
					new CoReqSectionSearchTask(this, sourceUrl, termId,true ).execute();
					pendingDropToast = true;
				} else {
					CoReqClassesLoader eLoader =
						new CoReqClassesLoader(this, sourceUrl, termId, sessionData, selectedClasses,acadCareer);
					eLoader.execute();	
					pendingEnrollToast = true;
				}
			}
		}
		
		View frameLayout = findViewById(R.id.tablet_modal_frame);
		View contentView = findViewById(R.id.tablet_modal_content);
		if (frameLayout !=null && contentView!=null) {
			frameLayout.setOnClickListener(this);
			contentView.setOnClickListener(this);
		}
	}
	
	@Override protected void onDestroy()
	{
		// The dialog is static, so it is dismissed and released here to avoid showing over a
		// destroyed activity.
		if (modalDialog != null) {
			if (modalDialog.isShowing())
				modalDialog.dismiss();
			modalDialog = null;
		}
		super.onDestroy();
		
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}
	
	/**
	 * Dismissing a dialog this activity listens to closes the whole screen.
	 */
	@Override public void onDismiss(DialogInterface dialog) {
		this.finish();
	}
	
	@Override public void onItemClick(AdapterView parent, View view, int position, long id)
	{
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A long press of the menu key is consumed; all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress() ) {
			return true;
		}
		
		boolean result = super.onKeyDown(keyCode, event);
		
		return result;
	}
	
	/**
	 * Each resume hides the empty section and shows the filter icon only when more than one campus
	 * filter exists. The spinner text is hidden in both cases.
	 */
	@Override protected void onResume()
	{
		super.onResume();
		enrollmentEmptySection.setVisibility(View.GONE);
		detailHeaderText.setVisibility(View.VISIBLE);
		if (AppState.campusFilters.size()>1) {
			optionalFilterImage.setVisibility(View.VISIBLE);
			if (campusSpinnerText!=null) {
				campusSpinnerText.setVisibility(View.GONE);
			}
		} else {
			optionalFilterImage.setVisibility(View.GONE);
			if (campusSpinnerText!=null) {
				campusSpinnerText.setVisibility(View.GONE);
			}
		}
	}
	
	@Override protected void onStart() {
		super.onStart();
		// Clearing the pick on every start forces a fresh choice before enroll, drop or swap.
		selectedItem = null;
		if (campusSpinnerText!=null) {
			String existingSelection = (String)campusSpinnerText.getTag(R.id.searchable_spinner);
			if (HttpUtil.isBlank(existingSelection)) {
				if (!HttpUtil.isBlank(pendingCampus)) {
					campusSpinnerText.setTag(R.id.searchable_spinner,pendingCampus);
					pendingCampus = null;
				}
			}
		}
		// Notified so rows redraw without the cleared pick.
		if (listAdapter!=null)
			listAdapter.notifyDataSetChanged();
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Placement needs laid-out view positions, which are available once the window has focus;
		// positionWarningToast clears the flag so the toast shows only once.
		if (pendingDropToast) {
			positionWarningToast();
		} else if (pendingEnrollToast) {
			positionWarningToast();
		}
	}
	

	@Override public void startActivity(Intent intent) {
		// In the sidebar layout, launches go through the sidebar activity when one is registered;
		// otherwise the normal activity start is used.
		if (isSidebarLayout() && AppState.sideBarActivity!= null) {
			AppState.sideBarActivity.launchIntent(intent);
		} else {
			super.startActivity(intent);			
		}
	}
}
