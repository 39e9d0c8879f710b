/*
 * Activity that shows the enrolled classes of one term and launches the search, planner,
 * shopping-cart, drop and swap screens. onCreate reads the enrollment module config (service URL
 * and the shopping cart, planner and swap flags), sizes the action buttons, resolves termId from
 * AppState.selectedTerm or AppState.currentTerm, and then starts a SectionSelectionTask when no
 * term code is stored, or an EnrollmentTermTask otherwise. Later term changes from the spinner,
 * the refresh button, menu item 100 or a new intent all go through reloadTerms. reloadTerms starts
 * a TermEnrollmentTask, or shows the enrollment opening date when the term's Appointment start is
 * still ahead. Much state is static or lives in AppState lists, which the click handlers copy from
 * before opening the next screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.school.core.common.Logger;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.ClassSection;
import com.school.model.ConfigNode;
import com.school.model.ClassSection;
import com.school.model.Term;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen showing the enrolled classes of the selected term.
 */

public class EnrollmentScreen extends AbstractListScreen implements
		DialogInterface.OnDismissListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Static, so the last non-blank title passed in an intent is kept for later instances;
	 * onCreate falls back to the enrollment_title resource only while this is still null.
	 */
	private static String title2;
	/**
	 * onItemSelected looks up the chosen spinner label here to get the new termId; a label with no
	 * entry gives a null termId.
	 */
	public static Map termsByName;// spinner entry ---> term number
	/**
	 * Created empty by onCreate when null and static, so it outlives single activity instances;
	 * loadEnrollmentData starts a LoadEnrollmentsTask only while this map is empty.
	 */
	public static Map termCache;

	/**
	 * Shared by all instances; onPause, and both paths that find no term or an unopened
	 * enrollment, dismiss it and set it to null.
	 */
	public static Dialog progressDialog;

	/**
	 * Set in onCreate; reloadTerms and onStart re-enable it.
	 */
	static Spinner termSpinner = null;

	private static long startTime = HttpUtil.currentMillis();
	/**
	 * Reset to false at the start of every onCreate, then set only when the config value
	 * "shoppingCart" equals "true" ignoring case.
	 */
	private static boolean shoppingCartEnabled = false;

	/**
	 * Set to true by onCreate when the sidebar layout is in use.
	 */
	public static boolean embedded = false;

	/**
	 * True when the term list is already loaded, so a reload shows the header progress instead of
	 * the progress dialog.
	 */
	static boolean showInlineProgress = false;

	/**
	 * True when the module is private: without a signed-in user the screen goes back.
	 */
	static boolean requiresLogin = false;

	/**
	 * Read from the ALTERNATE_ENTRY intent extra in onCreate, defaulting to false.
	 */
	static boolean fromAlternateEntry = false;
	/**
	 * One-shot flag: onCreate turns it into refreshOnResume = true and clears it.
	 */
	public static boolean pendingRefresh = false;

	/**
	 * When false, updateLayoutWeights gives the search, cart and planner buttons zero weight and
	 * hides the first header button, the overflow click does nothing, and the detail intent
	 * carries no ED_CODE "D".
	 */
	public static boolean detailsEnabled = true;

	/**
	 * Text and container of the "no classes" message, filled in loadEnrollmentData and onResume.
	 */
	TextView emptyMessage;
	LinearLayout emptySection;

	/**
	 * Read from TRACK_HINT and DETAIL_HINT extras; onCreate resets both to null before reading.
	 */
	String trackHint;
	String detailHint;
	/**
	 * Term number of the term being shown; it comes from AppState.selectedTerm,
	 * AppState.currentTerm or the spinner selection, and every load task is given it.
	 */
	String termId;

	/**
	 * Value of the config key "url", passed to every task this screen starts.
	 */
	private String serviceUrl;

	BaseAdapter listAdapter = null;
	ArrayAdapter spinnerAdapter = null;

	/**
	 * Stays false in this code; when true, the back/navigation click opens HomeScreen before
	 * finishing.
	 */
	private boolean navigatesHome = false;

	/**
	 * The list's android.R.id.empty view; it shows the enrollment opening date and time when the
	 * appointment has not started.
	 */
	TextView emptyView = null;
	/**
	 * onCreate sets this to false so the first onItemSelected callback only sets it true; Android
	 * spinners report their initial selection, and without this guard that report would trigger a
	 * reload.
	 */
	private boolean spinnerReady = false;
	/**
	 * Passed to the term and enrollment tasks; taken from the REFRESH extra (default false in
	 * onCreate, true in onNewIntent) or forced on by pendingRefresh.
	 */
	private boolean refreshOnResume = false;
	private boolean plannerEnabled = false;
	private boolean swapEnabled = false;
	private int maxColumns = 4;

	// added to the appointment start when the appointment has no end
	private final long endGraceMillis = 1778065408L;

	public EnrollmentScreen() {
		super();
	}

	/**
	 * Reads the course's "relatedClassNo" attribute and scans AppState.enrolledClasses for the
	 * first class whose class number matches it, ignoring case. Returns null when the attribute is
	 * blank, nothing matches or any exception is thrown (the exception is printed). For example,
	 * relatedClassNo "1234" matches a section whose getClassNo() is "1234".
	 */
	private ClassSection findRelatedClass(ClassSection course) {
		ClassSection relatedClass = null;

		try {
			String bundleClassNo = course.getAttribute("relatedClassNo");

			if (!HttpUtil.isBlank(bundleClassNo)) {
				Iterator<ClassSection> listIter = AppState.enrolledClasses
						.iterator();
				ClassSection section;
				String scn;

				while (listIter.hasNext()) {
					section = listIter.next();
					scn = section.getClassNo();
					if (!HttpUtil.isBlank(scn)
							&& scn.equalsIgnoreCase(bundleClassNo)) {

						// Wraps the match's data in a new ClassSection instead of returning the
						// list element itself.
						relatedClass = new ClassSection(section.getData());
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return relatedClass;
	}

	/**
	 * Builds the overflow popup with "drop", plus "swap" when swapEnabled, and stores it in
	 * headerWidget. The popup_list_item click in onClick dismisses it and compares the clicked tag
	 * against these same resource strings.
	 */
	private void showPopupMenu(View v) {

		headerWidget = new MenuPopup(this);
		List<String> items = new ArrayList<String>();

		items.add(getString(R.string.drop_class_enrollment));
		if (swapEnabled) {
			items.add(getString(R.string.swap_class_enrollment));
		}

		String[] itemArray = items.toArray(new String[0]);

		headerWidget.setItems(itemArray);

		headerWidget.showInCorner(v);
	}

	/**
	 * Lazily fills AppState.termCode from PreferenceStore when it is blank and returns the cached
	 * value. The result can still be blank, and onCreate then starts a SectionSelectionTask
	 * instead of loading terms.
	 */
	public static String getTermCode() {
		if (HttpUtil.isBlank(AppState.termCode)) {
			AppState.termCode = PreferenceStore.getInstance()
					.getString(IntentExtras.TERM_CODE);
		}

		return AppState.termCode;
	}

	public static boolean isShoppingCartEnabled() {
		return shoppingCartEnabled;
	}


	/**
	 * Splits the row width among the enabled search, cart and planner buttons. cols starts at 3
	 * and loses one each for a disabled cart or planner, so it is always 1 to 3. Example: cart on
	 * and planner off gives cols 2 and weight 0.5 for search and cart, with 0 for planner. With
	 * detailsEnabled false all three get weight 0.
	 */
	final void updateLayoutWeights() {

		LinearLayout.LayoutParams zeroWeightLayout = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);

		int cols = 3;
		if (!shoppingCartEnabled) {
			cols--;
		}
		if (!plannerEnabled) {
			cols--;
		}
		float ww = 1;
		switch (cols) {
		case 1:
			ww = 1.f;
			break;
		case 2:
			ww = 0.5f;
			break;
		case 3:
			ww = 0.33f;
			break;
		default:
			break;
		}

		LinearLayout.LayoutParams oneThirdWeightLayout = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, ww);
		if (!detailsEnabled) {
			oneThirdWeightLayout = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
		}

		findViewById(R.id.enrollment_search_container_id).setLayoutParams(
				oneThirdWeightLayout);

		if (!shoppingCartEnabled) {
			findViewById(R.id.enrollment_shoppingcart_container_id)
					.setLayoutParams(zeroWeightLayout);
		} else {
			findViewById(R.id.enrollment_shoppingcart_container_id)
					.setLayoutParams(oneThirdWeightLayout);
		}

		if (!plannerEnabled) {
			findViewById(R.id.enrollment_planner_container_id).setLayoutParams(
					zeroWeightLayout);
		} else {
			findViewById(R.id.enrollment_planner_container_id).setLayoutParams(
					oneThirdWeightLayout);
		}

		// The drop container always gets zero weight; dropping is reached through the overflow
		// popup instead.
		findViewById(R.id.enrollment_drop_container_id).setLayoutParams(
				zeroWeightLayout);

		// The first header button shows only when details are enabled and at least one enrolled
		// class is loaded.
		if (!detailsEnabled) {
			setHeaderButtonsVisible(false, true, false);
		} else if (AppState.enrolledClasses
				.size() > 0) {
			setHeaderButtonsVisible(true, true, false);
		} else {
			setHeaderButtonsVisible(false, true, false);
		}

	}

	
	/**
	 * With no termId and no current term number, shows the "no enrollment" message and dismisses
	 * progress. Otherwise it fills termId and selectedTerm, starts a LoadEnrollmentsTask when
	 * termCache is empty, and checks the term's appointment window before loading classes with the
	 * stored refreshOnResume flag.
	 */
	final void loadEnrollmentData() {
		detailsEnabled = true;

		if (HttpUtil.isBlank(termId)
				&& (AppState.currentTerm == null || HttpUtil
						.isBlank(AppState.currentTerm.getTermNo()))) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;

            showInlineProgress = false;
            emptyView.setVisibility(View.GONE);

            if (emptyMessage != null) {

                String noTerm = getString(R.string.msg_no_enrollment_term);

                // Falls back to the msg_no_enrollment_term text when no term is selected.
                String termDesc = AppState.selectedTerm != null ? AppState.selectedTerm
                        .getTermDescr() : noTerm;

                emptyMessage.setText(getString(R.string.msg_no_enrollment_classes)
                        + " " + termDesc);
            }

            emptySection.setVisibility(View.VISIBLE);

		} else {
			// Only a null termId is replaced with the current term's number.
			if (termId == null)
				termId = AppState.currentTerm.getTermNo();

			if (AppState.selectedTerm == null) {
				AppState.selectedTerm = AppState.currentTerm;
			}

			if (termCache.isEmpty()) {
				new LoadEnrollmentsTask(this, serviceUrl, getTermCode(), termId,
						false).executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
						(Void) null);
			}

			// The term's "Appointment" table supplies "start" and "end" values, which
			// Logger.toMillis turns into epoch milliseconds.
			Hashtable<String, String> apptInfo = (Hashtable<String, String>) AppState.selectedTerm
					.parseTable("Appointment");

			if (apptInfo != null) {

				long startMillis = Logger.toMillis(apptInfo
						.get("start"));
				long endMillis = Logger.toMillis(apptInfo
						.get("end"));
				// A zero end is treated as missing, so the window ends endGraceMillis after the
				// start.
				if (endMillis == 0) {
					endMillis = startMillis + endGraceMillis;
				}

				// The inside-window and past-start branches start the same task. Only a start
				// still in the future takes the third branch, which shows the opening date instead
				// of loading.
				if (System.currentTimeMillis() > startMillis
						&& System.currentTimeMillis() <= endMillis) {

					new TermEnrollmentTask(this, this, serviceUrl, termId,
							refreshOnResume)
							.executeOnExecutor(
									TaskBase.THREAD_POOL_EXECUTOR,
									(Void) null);

				} else if (System.currentTimeMillis() > startMillis) {

					new TermEnrollmentTask(this, this, serviceUrl, termId,
							refreshOnResume)
							.executeOnExecutor(
									TaskBase.THREAD_POOL_EXECUTOR,
									(Void) null);

				} else {
					// enrollment has not opened yet: show when it does
					SimpleDateFormat sdf = new SimpleDateFormat();

					sdf.applyPattern("MM/dd/yyyy");
					String dateText = sdf.format(new Date(startMillis));

					sdf.applyPattern("HH:mm a");
					sdf.format(new Date(startMillis));

					new DateFormat();

					boolean is24HourFormat = DateFormat.is24HourFormat(this);

					// The time pattern follows the device's 24-hour setting: a start at 14:05
					// shows "02:05 PM", or "14:05" when 24-hour format is on.
					sdf.applyPattern("hh:mm a");
					if (is24HourFormat) {
						sdf.applyPattern("HH:mm");
					}

					String timeText = sdf.format(new Date(startMillis));

					// {0} in msg_enrollment_date takes the MM/dd/yyyy date and {1} takes the time.
					emptyView.setText(getString(R.string.msg_enrollment_date)
							.replace("{0}", dateText)
							.replace("{1}", timeText));
					// The overflow (drop/swap) menu is hidden while enrollment has not opened.
					findViewById(R.id.header_overflow_view_id).setVisibility(
							View.GONE);

					detailsEnabled = true;
					updateLayoutWeights();

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					progressDialog = null;

				}

			} else {
				// A term without an Appointment table loads its enrollments right away.
				new TermEnrollmentTask(this, this, serviceUrl, termId,
						refreshOnResume)
						.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
								(Void) null);
			}
		}

	}

	/**
	 * First step of a fall-through chain: loads the planner when it is enabled and a term is
	 * selected, otherwise goes on to loadShoppingCart. Nothing happens while termId is blank.
	 */
	final void loadPlannerOrCart() {
		if (!HttpUtil.isBlank(termId)) {

			if (plannerEnabled && AppState.selectedTerm != null) {

				new CourseFetchLoadTask(this, serviceUrl, getTermCode(),
						AppState.selectedTerm.getAcadCareer(), termId, true).execute();

			} else {
				loadShoppingCart();
			}
		}
	}

	/**
	 * Loads the cart when it is enabled, otherwise falls through to loadEnrollments.
	 */
	final void loadShoppingCart() {
		if (!HttpUtil.isBlank(termId)) {
			if (shoppingCartEnabled) {
				new EnrollmentCartLoadTask(this, serviceUrl, termId, true)
						.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
								(Void) null);
			} else {
				loadEnrollments();
			}
		}
	}

	/**
	 * Last link of the chain; starts a CourseDetailTask for the stored term code.
	 */
	final void loadEnrollments() {
		if (!HttpUtil.isBlank(termId)) {
			new CourseDetailTask(this, serviceUrl, getTermCode())
					.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
							(Void) null);
		}
	}

	/**
	 * Fills AppState.classList with copies of the enrolled classes and clears previous
	 * checks before opening the drop list ("D"). Any exception is printed and the screen is not
	 * opened. Nothing happens with no enrolled classes.
	 */
	private void openDropScreen() {
		Intent intent;
		try {

			if (!AppState.enrolledClasses.isEmpty()) {

				// Clearing first leaves classList holding only copies of this term's enrolled
				// classes.
				AppState.classList.clear();

				// copy the enrolled classes for the drop screen
				for (ClassSection c : AppState.enrolledClasses) {

					ClassSection section = new ClassSection(
							c.getData());
					AppState.classList.add(section);
				}

				if (EnrollmentClassesScreen.selectedClasses != null) {
					EnrollmentClassesScreen.selectedClasses.clear();
				}

				intent = new Intent(this, EnrollmentClassesScreen.class);
				intent.putExtra(IntentExtras.ED_CODE, "D");

				intent.putExtra("track", "Enrollment Classes");
				intent.putExtra(IntentExtras.TITLE,
						getString(R.string.drop_enrollment_title) + " - "
								+ AppState.selectedTerm.getTermDescr());
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the saved LAST_MODULE setting. In the sidebar layout it tells the sidebar that this
	 * track ended; otherwise it hands this intent to HomeScreen.pendingIntent and closes the
	 * screen. Exceptions are printed and swallowed.
	 */
	final void returnToPreviousScreen() {
		try {
			AppState.saveSetting(this,
					IntentExtras.LAST_MODULE, (String) null);

			if (isSidebarLayout()
					&& AppState.sideBarActivity != null) {
				AppState.sideBarActivity.onTrackDestroyed(getIntent()
						.getStringExtra("track"));
			} else {
				HomeScreen.pendingIntent = getIntent();

				// finish is overridden below, so this closes the screen only outside the sidebar
				// layout, which is the only branch that reaches it.
				finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the first enrolled class whose section equals section, or whose "uniqueId" equals
	 * number, both ignoring case. It then makes that class the selected course, clears the
	 * selected section and opens EnrollmentDetailScreen with the related class key when one
	 * exists. Nothing happens when no class matches or no term is selected.
	 */
	public void openClassDetail(String section, String number) {

		ClassSection clickedSection = null;

		ClassSection candidateSection;
		String target, tgtNumber, sectionName;

		// Iterates over an array snapshot of the enrolled classes.
		ClassSection[] sections = AppState.enrolledClasses
				.toArray(new ClassSection[0]);

		for (int i = 0; i < sections.length; i++) {
			candidateSection = sections[i];

			tgtNumber = candidateSection.getSection();

			sectionName = candidateSection.getString("uniqueId");

			target = section;

			if ((!HttpUtil.isBlank(target) && target
					.equalsIgnoreCase(tgtNumber))
					|| (!HttpUtil.isBlank(number) && number
							.equalsIgnoreCase(sectionName))) {
				clickedSection = candidateSection;
				break;
			}
		}

		if (clickedSection != null) {

			AppState.selectedCourse = clickedSection;
			AppState.selectedSection = null;

			if (AppState.selectedCourse != null
					&& AppState.selectedTerm != null) {

				Intent intent = new Intent(EnrollmentScreen.this,
						EnrollmentDetailScreen.class);

				if (detailsEnabled) {
					intent.putExtra(IntentExtras.ED_CODE, "D");
				}

				ClassSection bundleCls = findRelatedClass(AppState.selectedCourse);

				if (bundleCls != null) {
					intent.putExtra(IntentExtras.SELECTED_CLASS,
							bundleCls.getClassKey());
				}

				intent.putExtra("track", "Enrollment Detail");
				startActivity(intent);
				Tracker.getInstance().track("Enrollment Detail");
			}
		}
	}

	/**
	 * Clears the shown classes, then either fetches terms when none are loaded, or resolves
	 * selectedTerm from termId (case-insensitive match, falling back to the current term) and runs
	 * the same appointment-window check as loadEnrollmentData. Here the TermEnrollmentTask always
	 * gets refresh true.
	 */
	public void reloadTerms() {
		detailsEnabled = true;
		termSpinner.setEnabled(true);
		emptySection.setVisibility(View.GONE);
		AppState.enrolledClasses.clear();

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}

		if (AppState.terms.isEmpty()) {
			new EnrollmentTermTask(this, this, serviceUrl, false, true)
					.execute();
		} else {

			// A non-blank termId from the spinner or from onStart selects that term; a termId
			// missing from AppState.terms falls back to the current term.
			if (!HttpUtil.isBlank(termId)) {
				AppState.selectedTerm = null;
				Term term;
				for (int tt = 0; tt < AppState.terms
						.size(); tt++) {
					term = AppState.terms.get(tt);
					if (term.getTermNo().equalsIgnoreCase(termId)) {
						AppState.selectedTerm = term;
						break;
					}
				}

				if (AppState.selectedTerm == null) {
					AppState.selectedTerm = AppState.currentTerm;
				}

			} else {
				AppState.selectedTerm = AppState.currentTerm;

				termId = AppState.currentTerm.getTermNo();
			}

			// The overflow menu is shown again here and hidden below only when enrollment has not
			// opened yet.
			if (AppState.selectedTerm != null) {

				findViewById(R.id.header_overflow_view_id).setVisibility(
						View.VISIBLE);

				Hashtable<String, String> apptInfo = (Hashtable<String, String>) AppState.selectedTerm
						.parseTable("Appointment");

				if (apptInfo != null) {

					long startMillis = Logger.toMillis(apptInfo
							.get("start"));
					long endMillis = Logger.toMillis(apptInfo
							.get("end"));

					if (endMillis == 0) {
						endMillis = startMillis + endGraceMillis;
					}

					if (System.currentTimeMillis() > startMillis
							&& System.currentTimeMillis() <= endMillis) {

						new TermEnrollmentTask(this, this, serviceUrl, termId,
								true)
								.executeOnExecutor(
										TaskBase.THREAD_POOL_EXECUTOR,
										(Void) null);

					} else if (System.currentTimeMillis() > startMillis) {

						new TermEnrollmentTask(this, this, serviceUrl, termId,
								true)
								.executeOnExecutor(
										TaskBase.THREAD_POOL_EXECUTOR,
										(Void) null);

					} else {
						// enrollment has not opened yet: show when it does
						SimpleDateFormat sdf = new SimpleDateFormat();

						sdf.applyPattern("MM/dd/yyyy");
						String dateText = sdf.format(new Date(startMillis));

						sdf.applyPattern("HH:mm a");
						sdf.format(new Date(startMillis));

						new DateFormat();

						boolean is24HourFormat = DateFormat.is24HourFormat(this);

						sdf.applyPattern("hh:mm a");
						if (is24HourFormat) {
							sdf.applyPattern("HH:mm");
						}

						String timeText = sdf.format(new Date(startMillis));

						emptyView.setText(getString(
								R.string.msg_enrollment_date).replace(
								"{0}", dateText).replace("{1}", timeText));
						findViewById(R.id.header_overflow_view_id)
								.setVisibility(View.GONE);

						detailsEnabled = true;
						updateLayoutWeights();

						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						progressDialog = null;

					}

				} else {
					new TermEnrollmentTask(this, this, serviceUrl, termId, true)
							.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
									(Void) null);
				}
			}
		}

	}

	/**
	 * Hides the planner badge at zero and otherwise shows the number of planner classes as its
	 * text.
	 */
	void updatePlannerCount() {

		int count = AppState.plannerClasses.size();
		if (count == 0) {
			((TextView) findViewById(R.id.plannerCount))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.plannerCount)).setText(count + "");
			((TextView) findViewById(R.id.plannerCount))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same badge rule as updatePlannerCount, applied to AppState.shoppingCart.
	 */
	void updateShoppingCartCount() {

		int count = AppState.shoppingCart
				.size();
		if (count == 0) {
			((TextView) findViewById(R.id.shoppingcartCount))
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.shoppingcartCount)).setText(count
					+ "");
			((TextView) findViewById(R.id.shoppingcartCount))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * In the sidebar layout finish does nothing, so calls such as onDismiss leave the screen
	 * inside the sidebar; code that must close it calls super.finish.
	 */
	@Override
	public void finish() {
		if (!isSidebarLayout()) {
			super.finish();
		}
	}

	/**
	 * Calls super.finish directly, so back closes the screen even in the sidebar layout.
	 */
	@Override
	public void onBackPressed() {
		super.finish();
	}

	/**
	 * Dispatches every click this activity registers for by view id; each case that opens another
	 * screen first checks that a term is selected.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.enrollment_search_container_id:

			if (AppState.selectedTerm != null) {

				Intent intent = new Intent(this, EnrollmentSearchScreen.class);
				intent.putExtra(IntentExtras.TITLE,
						getString(R.string.enrollment_search_title));
				intent.putExtra("track", "Enrollment Search");
				intent.putExtra("cleartop", false);
				startActivity(intent);
			}
			break;

		case R.id.enrollment_planner_container_id:

			if (AppState.selectedTerm != null) {

				Intent intent = new Intent(this, EnrollmentPlannerScreen.class);

				intent.putExtra(IntentExtras.ACAD_CAREER,
						AppState.selectedTerm.getAcadCareer());
				intent.putExtra("track", "My Planner");
				startActivity(intent);

				Tracker.getInstance().track("My Planner");
			}
			break;

		case R.id.enrollment_shoppingcart_container_id:

			// The cart screen opens only while isLoading reports false.
			if (!isLoading()) {

				if (AppState.selectedTerm != null) {

					// The cart screen works on copies placed in AppState.classList, with any
					// earlier checked classes cleared and ED_CODE "SC".
					AppState.classList.clear();

					// clone the classes for shopping cart
					for (ClassSection c : (List<ClassSection>) AppState.shoppingCart) {

						ClassSection section = new ClassSection(
								c.getData());
						AppState.classList.add(section);
					}

					if (EnrollmentClassesScreen.selectedClasses != null) {
						EnrollmentClassesScreen.selectedClasses.clear();
					}

					Intent intent = new Intent(this, EnrollmentClassesScreen.class);
					intent.putExtra(IntentExtras.ED_CODE, "SC");

					intent.putExtra("track", "Enrollment ShoppingCart");
					intent.putExtra(IntentExtras.TITLE,
							getString(R.string.shopping_car_enrollment_title));
					startActivity(intent);
				}
			}

			break;

		case R.id.enrollment_drop_container_id:

			openDropScreen();
			break;

		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:

			// Navigation goes to HomeScreen through super.startActivity, bypassing the sidebar
			// routing below, then always closes this screen.
			if (navigatesHome) {
				Intent intent = new Intent(this, HomeScreen.class);
				super.startActivity(intent);
			}

			super.finish();
			break;

		case R.id.header_refresh_view_id:
			// A refresh is ignored while a load is running.
			if (!isLoading()) {
				reloadTerms();
			}
			break;

		case R.id.header_overflow_view_id:

			if (detailsEnabled) {
				showPopupMenu(view);
			}
			break;

		// Does the same as openClassDetail but takes the class from the row's tag instead of
		// searching for it.
		case R.id.courses_list_item_id:
			// Determines the class that was clicked on.
			ClassSection clickedSection = (ClassSection) view.getTag();

			AppState.selectedCourse = clickedSection;
			AppState.selectedSection = null;

			if (AppState.selectedCourse != null
					&& AppState.selectedTerm != null) {

				Intent intent = new Intent(EnrollmentScreen.this,
						EnrollmentDetailScreen.class);

				if (detailsEnabled) {
					intent.putExtra(IntentExtras.ED_CODE, "D");
				}

				ClassSection rCls = findRelatedClass(AppState.selectedCourse);

				if (rCls != null) {
					intent.putExtra(IntentExtras.SELECTED_CLASS,
							rCls.getClassKey());
				}

				intent.putExtra("track", "Enrollment Detail");

				startActivity(intent);
				Tracker.getInstance().track("Enrollment Detail");
			}
			break;

		// The tag holds the clicked popup label, compared with the same strings showPopupMenu
		// added.
		case R.id.popup_list_item_id:

			if (headerWidget.isShowing()) {
				headerWidget.dismiss();
			}

			String str = (String) view.getTag();

			if (getString(R.string.drop_class_enrollment).equals(str)) {
				openDropScreen();
			} else if (getString(R.string.swap_class_enrollment).equals(str)
					&& !AppState.enrolledClasses.isEmpty()) {

				// The swap screen receives copies of every enrolled class in AppState.swapClasses,
				// with ED_CODE "S".
				AppState.swapClasses.clear();

				for (ClassSection s : AppState.enrolledClasses) {
					ClassSection section = new ClassSection(s.getData());
					AppState.swapClasses.add(section);
				}
				Intent intent = new Intent(this, SwapClassesScreen.class);
				intent.putExtra(IntentExtras.ED_CODE, "S");

				intent.putExtra("track", "Swap Classes");
				intent.putExtra(IntentExtras.TITLE,
						getString(R.string.swap_enrollment_title));
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Sets up views, tinted icons and listeners, reads config flags and intent extras, resolves
	 * termId, and starts the first term load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title1;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_enrollments);
		// The flag is static, so it is reset here and not carried over from an earlier instance's
		// config.
		shoppingCartEnabled = false;

		ConfigNode enrollNode = ContentLookup.enrollmentModule.getConfig();

		// Retrieves the title passed in from previous class, if available.
		title1 = getIntent().getStringExtra(IntentExtras.TITLE);

		if (!HttpUtil.isBlank(title1)) {
			title2 = title1;
		}

		title2 = title2 == null ? getString(R.string.enrollment_title) : title2;

		String backLabel = getIntent()
				.getStringExtra(IntentExtras.BACK_LABEL);
		refreshOnResume = getIntent().getBooleanExtra(
				IntentExtras.REFRESH, false);

		// A pending refresh request from elsewhere overrides the REFRESH extra once.
		if (pendingRefresh) {
			refreshOnResume = true;
			pendingRefresh = false;
		}

		fromAlternateEntry = getIntent().getBooleanExtra(
				IntentExtras.ALTERNATE_ENTRY, false);
		requiresLogin = getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);

		if (backLabel == null) {
			backLabel = getString(R.string.enrollment_back_label_button);
		}

		// Sidebar layout uses showHeader and marks the screen as embedded; otherwise setupHeader
		// also gets the back label.
		if (isSidebarLayout()) {
			showHeader(title2, this);
			embedded = true;
		} else {
			setupHeader(title2, backLabel, this);
		}

		trackHint = null;
		detailHint = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			trackHint = extras.getString(IntentExtras.TRACK_HINT);
			detailHint = extras
					.getString(IntentExtras.DETAIL_HINT);
		}

		CourseFormatter.loadConfigResource(this, R.raw.enrollment_list);

		// Retrieves the Views for later use.
		emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		termSpinner = (Spinner) findViewById(R.id.enrollment_spinner_id);
		termSpinner.setOnItemSelectedListener(this);

		spinnerAdapter = new ArrayAdapter(getBaseContext(),
				R.layout.holo_simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		termSpinner.setAdapter(spinnerAdapter);
		termSpinner.setPrompt(getString(R.string.select_enrollment_term));

		emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		emptySection.setVisibility(View.GONE);
		emptyMessage = (TextView) findViewById(R.id.empty_section_details_id);
		emptyMessage.setOnClickListener(null);

		if (termCache == null) {
			termCache = new HashMap<String, List<ClassSection>>();
		}

		listAdapter = new CourseListAdapter(this);

		setListAdapter(listAdapter);

		findViewById(R.id.enrollment_search_container_id)
				.setOnClickListener(this);
		findViewById(R.id.enrollment_planner_container_id).setOnClickListener(
				this);
		findViewById(R.id.enrollment_shoppingcart_container_id)
				.setOnClickListener(this);
		findViewById(R.id.enrollment_drop_container_id)
				.setOnClickListener(this);

		// Multiplies each icon's colors by the theme's overflow color with no added color, tinting
		// all four action icons alike.
		LightingColorFilter lighting = new LightingColorFilter(
				ThemeColors.getSecondaryActionBarOverflowColor(this), 0);

		ImageView droppedImage = (ImageView) findViewById(R.id.enrollment_drop_view_id);
		Drawable droppedDrawable = getResources().getDrawable(
				R.drawable.dropicon);
		droppedDrawable.setColorFilter(lighting);
		droppedImage.setImageDrawable(droppedDrawable);

		ImageView shoppedImage = (ImageView) findViewById(R.id.enrollment_shoppingcart_view_id);
		Drawable shoppedDrawable = getResources().getDrawable(
				R.drawable.shoppingcart);
		shoppedDrawable.setColorFilter(lighting);
		shoppedImage.setImageDrawable(shoppedDrawable);

		ImageView plannerImage = (ImageView) findViewById(R.id.enrollment_planner_view_id);
		Drawable plannerDrawable = getResources().getDrawable(
				R.drawable.myplannericon);
		plannerDrawable.setColorFilter(lighting);
		plannerImage.setImageDrawable(plannerDrawable);

		ImageView searchImage = (ImageView) findViewById(R.id.enrollment_search_view_id);
		Drawable searchDrawable = getResources().getDrawable(
				R.drawable.searchicon);
		searchDrawable.setColorFilter(lighting);
		searchImage.setImageDrawable(searchDrawable);

		findViewById(R.id.enrollment_drop_container_id).setContentDescription(
				getString(R.string.enrollment_drop_button_content_desc));
		findViewById(R.id.enrollment_shoppingcart_container_id)
				.setContentDescription(
						getString(R.string.enrollment_shopping_cart_button_content_desc));
		findViewById(R.id.enrollment_planner_container_id)
				.setContentDescription(
						getString(R.string.enrollment_planner_button_content_desc));
		findViewById(R.id.enrollment_search_container_id).setContentDescription(
				getString(R.string.enrollment_search_button_content_desc));

		spinnerReady = false;

		serviceUrl = enrollNode.getValue("url");

		// Each feature flag turns on only when its config value is exactly "true", ignoring case;
		// any other or blank value leaves it off.
		String sc = enrollNode.getValue("shoppingCart");
		if (!HttpUtil.isBlank(sc) && sc.equalsIgnoreCase("true")) {
			shoppingCartEnabled = true;
		}

		plannerEnabled = false;
		sc = enrollNode.getValue("enablePlanner");
		if (!HttpUtil.isBlank(sc) && sc.equalsIgnoreCase("true")) {
			plannerEnabled = true;
		}

		// Runs after the cart and planner flags are known, since updateLayoutWeights derives the
		// column count from them.
		updateLayoutWeights();

		swapEnabled = false;
		sc = enrollNode.getValue("enableSwapClass");
		if (!HttpUtil.isBlank(sc) && sc.equalsIgnoreCase("true")) {
			swapEnabled = true;
		}

		// Prefers the already selected term and otherwise adopts the current term as the
		// selection.
		if (AppState.selectedTerm != null
				&& !HttpUtil.isBlank(AppState.selectedTerm.getTermNo())) {
			termId = AppState.selectedTerm.getTermNo();
		} else if (AppState.currentTerm != null
				&& !HttpUtil.isBlank(AppState.currentTerm.getTermNo())) {
			termId = AppState.currentTerm.getTermNo();
			AppState.selectedTerm = AppState.currentTerm;
		}

		updateLayoutWeights();

		// Without a stored term code, a SectionSelectionTask runs first. Otherwise, when terms are
		// already loaded and no refresh is asked for, showInlineProgress makes the reload use the
		// header progress.
		if (HttpUtil.isBlank(getTermCode())) {
			new SectionSelectionTask(this, this, serviceUrl, false,
					refreshOnResume).executeOnExecutor(
					TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
		} else {

			if (!AppState.terms.isEmpty() && !refreshOnResume) {
				showInlineProgress = true;
			}

			new EnrollmentTermTask(this, this, serviceUrl, false, refreshOnResume)
					.executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR,
							(Void) null);
		}

	}

	/**
	 * Adds refresh item 100 unless menus are disabled, and always returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (!AppState.menuDisabled) {
			menu.add(0, 100, 0, R.string.refresh).setIcon(
					android.R.drawable.ic_popup_sync);
		}

		return true;
	}

	/**
	 * Calls the overridden finish, so a dismissed dialog closes the screen only outside the
	 * sidebar layout.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	/**
	 * Performs no action for list item clicks; rows are handled through onClick with
	 * courses_list_item_id.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long rowID) {
		view.getId();
	}

	/**
	 * Ignores the first selection callback (see spinnerReady). After that, a non-blank label is
	 * mapped to a term number through termsByName and the screen reloads.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long rowID) {

		if (spinnerReady) {

			String term = parent.getItemAtPosition(position).toString();
			if (!HttpUtil.isBlank(term)) {

				termId = (String) termsByName.get(term);

				reloadTerms();

			}
		}

		spinnerReady = true;
	}

	/**
	 * Consumes a long press of the menu key and passes everything else to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU:

			if (event.isLongPress()) {
				return true;
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Menu item 100 reloads the terms; the event is always reported handled, even when menus are
	 * disabled.
	 */
	@Override
	public boolean onMenuItemSelected(int id, MenuItem item) {

		if (!AppState.menuDisabled) {
			switch (item.getItemId()) {
			case 100:

				reloadTerms();
				break;

			default:
				break;
			}
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);

		// Unlike onCreate, a missing REFRESH extra here defaults to true, so a new intent normally
		// forces a fresh load.
		refreshOnResume = i.getBooleanExtra(
				IntentExtras.REFRESH, true);
		reloadTerms();

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	/**
	 * Dismisses and drops the shared progress dialog whenever the screen pauses.
	 */
	@Override
	protected void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = null;

		super.onPause();
	}

	/**
	 * Clears AppState.pendingResult. When idle with no classes, it sets the empty message text for
	 * the selected term, or the no-term text, without changing visibility; otherwise it hides the
	 * empty section.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppState.pendingResult = null;

		if (!isLoading() && AppState.enrolledClasses.isEmpty()) {

			getString(R.string.msg_no_enrollment_term);
			if (AppState.selectedTerm != null) {
				String termDesc = AppState.selectedTerm.getTermDescr();
				emptyMessage.setText(getString(R.string.msg_no_enrollment_classes)
						+ " " + termDesc);
			} else {
				emptyMessage.setText(getString(R.string.enrollment_no_term_msg));
			}
		} else {
			emptySection.setVisibility(View.GONE);
		}

	}

	/**
	 * Re-resolves termId from AppState each time the screen starts, then refreshes the list and
	 * both count badges.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		termSpinner.setEnabled(true);

		if (AppState.selectedTerm != null
				&& !HttpUtil.isBlank(AppState.selectedTerm.getTermNo())) {
			termId = AppState.selectedTerm.getTermNo();
		} else if (AppState.currentTerm != null
				&& !HttpUtil.isBlank(AppState.currentTerm.getTermNo())) {
			termId = AppState.currentTerm.getTermNo();
			AppState.selectedTerm = AppState.currentTerm;
		}

		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		updatePlannerCount();
		updateShoppingCartCount();
	}

	/**
	 * In the sidebar layout every screen opened through this method becomes a sidebar track
	 * instead of a separate activity.
	 */
	@Override
	public void startActivity(Intent i) {
		if (isSidebarLayout()
				&& AppState.sideBarActivity != null) {
			AppState.sideBarActivity.openTrack(i);
		} else {
			super.startActivity(i);
		}
	}
}
