/*
 * Builds a course search form from a server-supplied configuration and turns the user's choices
 * into search parameters. onCreate parses the stored XML config, reads its scopingFields, resets
 * the static lookup maps and starts a SortedListTask. buildSearchRows turns each visible field
 * into a row via createRow, tags the row with its SearchState and keeps it in fieldViews.
 * Selection changes feed the RuleSet and onPair, which enable or disable days, times and named
 * rows. doSearch reads each row with readRowValue and maps labels to codes through toCode. It then
 * adds days and times, stores AppState.searchParams, and opens or returns to the results screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NumericIdComparator;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.bookstore.RuleSet;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.StringPairListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet.TabletEnrollmentScreen;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.school.app.module.EnrollmentModule;
import com.school.model.Campus;
import com.school.model.CodeDescription;
import com.school.model.ConfigNode;
import com.school.model.DataObject;
import com.school.model.Term;
import com.b.a.a.storage.PreferenceStore;
import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.b.a.recurrence.XmlParser;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class is used to load the searching options for course.
 * It's a very large class and the layout is
 * Generated programmatically based on the result from the server side.
 */
public class EnrollmentSearchScreen extends FragmentActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, StringPairListener {

	/**
	 * Row kinds kept in SearchState.selectedIndex. createRow, readRowValue and setRowEnabled
	 * switch on them to pick the widget a row shows, reads or enables. Only the fact that the
	 * values differ matters.
	 */
	interface SearchFieldIndex {

		final int TEXT = 1;

		final int SPINNER = 3;

		final int HAS_DEFAULT = 5;

		final int BOOLEAN = 7;

	}

	private final int columnCount = 3;

	/**
	 * Field definitions read in onCreate from the config's scopingFields children. Attributes such
	 * as key, visible, populated, value, type and boolean decide how each field's row is built.
	 */
	static ConfigNode[] scopingFields;

	/**
	 * Number of showProgress(true) calls not yet matched by showProgress(false). While it is
	 * nonzero, the search button, the selector buttons and the overflow icon ignore taps.
	 */
	private int progressCount2;

	private LayoutInflater inflater;

	/**
	 * Version node of the enrollment config; it supplies the search url, the scoping fields and
	 * the full-time-range flag.
	 */
	private ConfigNode searchConfig;

	/**
	 * * The url of searching request.
	 */
	String searchUrl;

	/**
	 * termCode map, which represents the map of termcode <--> term description
	 */
	public static Map termCodes;
	/**
	 * subjectCodes map: which represents the map of subject <--> subject code
	 */
	public static Map subjectCodes;
	/**
	 * instructionModeCodes map which represents the map of intructionMode <--> intructionMode
	 * Code.
	 */
	public static Map instructionModeCodes;

	/**
	 * Holds one slot per field passed to buildSearchRows, in config order. A slot holds that
	 * field's row, or stays null when the field is hidden. Each row's tag is its SearchState,
	 * which is how onPair, onClick, onResume and doSearch find a field by its title.
	 */
	private View[] fieldViews;

	/**
	 * All keys from web side reply.
	 */
	public static String[] searchKeys = { "termNo", "college", "campus",
			"subject", "instructionMode", "acadCareer" };
	private static ArrayAdapter sharedAdapter = null;

	/**
	 * Selector button last tapped in onClick; onActivityResult writes the chosen entry onto it.
	 */
	private View pendingSpinnerView;

	/**
	 * Popup holding the reset entry. Its item taps arrive in onClick under popup_list_item_id,
	 * which dismisses it first.
	 */
	private MenuPopup overflowMenu;

	/**
	 * Header progress view, looked up on first use by showProgress.
	 */
	private View progressView3;
	private static int themeId;

	private LinearLayout searchContainer;
	private ImageView overflowView;
	private String screenTitle;
	/**
	 * Rules loaded from the enrollment_search raw resource. They receive each checkbox, radio and
	 * lookup-spinner change, and in doSearch they decide whether the collected criteria may be
	 * searched.
	 */
	private RuleSet searchController;

	/**
	 * Last dialog opened by showMessage.
	 */
	Dialog messageDialog;

	private ScrollView mainScroll;

	/**
	 * College to preselect. It starts as the first word of the stored organization preference and
	 * is replaced by any field's defaultselection attribute. populateSpinner selects the first
	 * college label that contains it, ignoring case.
	 */
	private String selectedCollege;

	/**
	 * Localized labels for the none and all choices, set in onCreate before any row is built.
	 * toCode passes them through unchanged, and doSearch leaves them out of the search parameters.
	 */
	public static String noneOption;

	public static String allOption;
	/**
	 * Set in onCreate when the subject field is a populated lookup field with no fixed value list.
	 * The same rule sets the instructionMode and career flags below.
	 */
	private boolean subjectRequired = false;

	boolean instructionModeRequired = false;

	/**
	 * When set, loadOptions also starts the career load for the current term.
	 */
	private boolean careerRequired = false;
	
	/**
	 * Set when the selector screen returns a choice.
	 */
	private boolean refreshPending = false;

	/**
	 * True when the launching intent's classEnroll extra is "SW", ignoring case. doSearch then
	 * passes "SWS" to the class list instead of "A".
	 */
	private boolean swsOnly = false;

	/**
	 * Becomes false when the config turns off the full time range search; buildSearchRows then
	 * leaves the day and time sections hidden.
	 */
	private boolean showDayAndTime = true;

	/**
	 * OK handler for dialogs created by showMessage.
	 */
	private DialogInterface.OnClickListener dialogOkListener = new SearchDialogClickListener(this);

	/**
	 * Regular expression for a literal pipe. A bare "|" passed to split would be read as an empty
	 * alternation and split between every character.
	 */
	private String valueSeparator = "[|]";

	/**
	 * create the row of searching options.
	 * @param inflater Layout Inflater
	 * @param rows layout of each Row
	 * @param searchState the searchState of this field which is used to find
	 *            out the search type, the value and index of the selection
	 *            status.
	 * @param displayTitle Display Title
	 * @param searchHint The searching hint
	 * @param searchType The searching Type
	 * @return The view, which we created dynamically;
	 */
	private View createRow(LayoutInflater inflater, LinearLayout rows,
			SearchState searchState, String displayTitle, String searchHint,
			int searchType) {
		View row = null;
		Spinner spinner = null;
		TextView text = null;
		EditText search = null;
		CheckBox checkbox = null;
		// Every row comes from one layout that holds a title, a spinner, a selector button, an
		// edit text and a checkbox. Each case below makes visible only the widget its kind needs.
		row = inflater.inflate(R.layout.widget_enrollment_search, null);
		// Passing null still marks the row clickable, so taps on its background stop at the row.
		row.setOnClickListener(null);

		text = (TextView) row.findViewById(R.id.search_request_text);
		text.setVisibility(View.VISIBLE);
		// A blank title is shown as empty text.
		if (HttpUtil.isBlank(displayTitle))
			displayTitle = "";
		text.setText(displayTitle);

		switch (searchType) {

		case SearchFieldIndex.SPINNER:
		{
			// Expanded rows show a button that opens SearchSelectorScreen over
			// AppState.searchNames. The list is cleared first, so it holds the options of the last
			// expanded row built.
			if (searchState.expanded) {
				// Use a full scrollable selector instead of a spinner for
				// these.
				AppState.searchNames.clear();
									
				// Subject options read "<value> - <key>" from subjectCodes, with one option per
				// pipe-separated part of the value. For example, value "A|B" under key "K" gives
				// "A - K" and "B - K". readRowValue later cuts the key back out after " - ".
				if (searchState.title.equalsIgnoreCase("subject")) {
					Set names = subjectCodes.keySet();
					Iterator itr = names.iterator();
					String key = "";

					while (itr.hasNext()) {

						key = (String) itr.next();
						String subjectValue = (String) subjectCodes.get(key);

						if (subjectValue.indexOf("|") > -1) {
							String[] values = subjectValue.split(valueSeparator);
							for (int i = 0; i < values.length; i++) {

								String value = values[i] + " - " + key;
								AppState.searchNames.add(value);
							}
						}

						else {
							String value = (String) subjectCodes.get(key)
									+ " - " + key;
							AppState.searchNames.add(value);
						}
					}
					
				}
				else {
					// Other expanded fields list the semicolon-separated hint, so "X;Y" gives two
					// entries and a null hint gives none.
					searchState.entries = (searchHint == null) ? new String[]{} : searchHint.split(";");
					for (String entry: searchState.entries) {
						AppState.searchNames.add(entry);
					}
				}
              
				Button selector = (Button) row
						.findViewById(R.id.searchable_spinner);

				// The title tag tells onClick which field's display title to send to the selector.
				selector.setOnClickListener(this);
				selector.setTag(searchState.title);
				selector.setVisibility(View.VISIBLE);

				break;
			} else {

				spinner = (Spinner) row
						.findViewById(R.id.search_request_spinner);
				spinner.setVisibility(View.VISIBLE);

				// Lookup keys without a fixed list are filled from the lookup tables and report
				// selections to onItemSelected through the title tag. entries is left unassigned
				// here, which tells readRowValue to translate the selection with toCode.
				if (search(searchState.title)
						&& HttpUtil.isBlank(searchHint)) {
					
					populateSpinner(searchState, spinner, null);
					spinner.setOnItemSelectedListener(this);
					spinner.setTag(searchState.title);
					break;
				}
				else {
					
					// Otherwise the options are the semicolon-separated hint, and readRowValue
					// returns the chosen entry as it is. These spinners get no listener, so their
					// selections never reach the rules.
					searchState.entries = (searchHint != null) ? searchHint
							.split(";") : new String[] {};
					ArrayAdapter adapter = new ArrayAdapter(this,
							R.layout.holo_simple_spinner_item,
							searchState.entries);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					break;
				}
			}
			
		}
		case SearchFieldIndex.TEXT:
		case SearchFieldIndex.HAS_DEFAULT:
			search = (EditText) row
					.findViewById(R.id.search_request_edittext);
			search.setVisibility(View.VISIBLE);
			// Text rows store the hint as the state's value. The hint strings "email" and "phone"
			// also select the matching keyboard.
			searchState.value = searchHint;
			if (!HttpUtil.isBlank(searchHint)) {
				search.setHint(searchHint);
			}
			if ("email".equalsIgnoreCase(searchHint)) {
				search.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("phone".equalsIgnoreCase(searchHint)) {
				search.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			}
			break;
		case SearchFieldIndex.BOOLEAN:
			checkbox = (CheckBox) row
					.findViewById(R.id.search_request_checkbox);
			checkbox.setVisibility(View.VISIBLE);
			// onCheckboxClicked reads this title tag to tell the rules which field changed.
			checkbox.setTag(searchState.title);
			break;
		default:
			break;
		}

		if (row != null) {
			// The state travels on the row, so later lookups need only the view. Appending at the
			// current child count keeps the rows in config order.
			row.setTag(searchState);
			rows.addView(row, rows.getChildCount());
		}

		return row;
	}

	/**
	 * Compute the selected result based on a radio button, spinner, etc.This
	 * depends on the type of the search option.each search field.
	 * 
	 * @param parentState
	 *            parent search state.
	 * @param control
	 *            parent control of this search state.
	 * @return Parent Value after looking up the selected Index.
	 */
	private String readRowValue(SearchState parentState, View control) {

		// Kinds not matched below return the empty string.
		String parentValue = "";
		switch (parentState.selectedIndex) {
		case SearchFieldIndex.TEXT:
		case SearchFieldIndex.HAS_DEFAULT: {

			EditText editView = (EditText) control
					.findViewById(R.id.search_request_edittext);
			parentValue = editView.getText().toString();
			break;
		}
		case SearchFieldIndex.SPINNER: {
			// Expanded rows return the button's text, except subject. Its "<value> - <key>" label
			// is cut to the key and looked up: "A - K" gives "K", then subjectCodes.get("K"),
			// which for the createRow example is "A|B". Text without " - " is looked up whole, and
			// an unknown key yields null.
			if (parentState.expanded) {
				Button selector = (Button) control
						.findViewById(R.id.searchable_spinner);
				parentValue = selector.getText().toString();
				if (parentState.title.equalsIgnoreCase("subject")) { 
					
					int index = parentValue.indexOf(" - ");
					if (index > -1) {
						index +=3;
						parentValue = parentValue.substring(index);					    
					}
					
					parentValue = (String) subjectCodes.get(String.valueOf(parentValue.trim()));
				}
				break;
			} else {
				Spinner spinner = (Spinner) control
						.findViewById(R.id.search_request_spinner);
				if (spinner != null) {
					// Lookup spinners return null when nothing is selected, and otherwise the code
					// toCode finds for the label. Hint spinners return the raw entry at the
					// selected position.
					if (search(parentState.title)
							&& parentState.entries == null) {
						if (spinner.getSelectedItem() == null) {
							parentValue = null;
						} else {
							
							parentValue = toCode(parentState,
									spinner.getSelectedItem().toString(), null);
						}
					} else {
						parentValue = parentState.entries[spinner
								.getSelectedItemPosition()];
					}
				}

				break;
			}
		}
		case SearchFieldIndex.BOOLEAN:
			CheckBox checkbox = (CheckBox) control
					.findViewById(R.id.search_request_checkbox);
			// Checkboxes yield "true" or "false"; doSearch turns these into "Y" or "F" for
			// required fields.
			parentValue = checkbox.isChecked() ? "true" : "false";
			break;
		default:
			break;
		}
		return parentValue;
	}

	/**
	 * toCode function will check current value and look up the lookup
	 * tables to get the actual match code.
	 * 
	 * @param parentState
	 *            parent search state.
	 * @param value
	 *            value to be translate to code.
	 * @param group
	 *            Radio Group for Term selection.
	 * @return String after translation
	 */
	private String toCode(SearchState parentState, String value,
			RadioGroup group) {
		// Stays null when the title is not handled below or no table entry matches.
		String parentValue = null;

		// For subject, instructionMode, college, campus and acadCareer, the none and all labels
		// are returned unchanged, so doSearch can drop them later.
		if (parentState.title.equalsIgnoreCase("subject")) {
			if (value.equalsIgnoreCase(noneOption)
					|| value.equalsIgnoreCase(allOption))
				parentValue = value;
			else
				parentValue = (String) subjectCodes.get(value);
		} else if (parentState.title.equalsIgnoreCase("instructionMode")) {
			if (value.equalsIgnoreCase(noneOption)
					|| value.equalsIgnoreCase(allOption))
				parentValue = value;
			else
				parentValue = (String) instructionModeCodes.get(value);
		} else if (parentState.title.equalsIgnoreCase("acadCareer")) {
			if (value.equalsIgnoreCase(noneOption)
					|| value.equalsIgnoreCase(allOption))
				parentValue = value;
			else {
				// Careers come from the set stored for the current term. The first entry whose
				// description equals the label, ignoring case, supplies the code. If the term has
				// no set, or nothing matches, the result is null.
				TreeSet<CodeDescription> careerSet = (TreeSet<CodeDescription>) AppState.careerDescriptions
						.get((AppState.currentTerm).getTermNo());

				if (careerSet != null) {
					Iterator<CodeDescription> itr = careerSet.iterator();
					while (itr.hasNext()) {
						CodeDescription c = itr.next();
						String desc = c.getDescription();
						if (!HttpUtil.isBlank(desc)) {
							if (desc.equalsIgnoreCase(value))
								return c.getCode();
						}
					}
				} else
					parentValue = null;
			}
		} else if (parentState.title.equalsIgnoreCase("termNo")) {
			// With a radio group, the checked button's text is used instead of value. Buttons
			// carry a leading space, so the text is trimmed before the termCodes lookup.
			if (group != null) {

				RadioButton radioBtn = (RadioButton) this.findViewById(group
						.getCheckedRadioButtonId());
				String selectedValue = "";
				if (radioBtn != null) {

					selectedValue = radioBtn.getText().toString();
					if (!HttpUtil.isBlank(selectedValue))
						parentValue = (String) termCodes.get(selectedValue
								.trim());
				}

			} else
				parentValue = (String) termCodes.get(value);

		} else if (parentState.title.equalsIgnoreCase("college")) {
			if (value.equalsIgnoreCase(noneOption)
					|| value.equalsIgnoreCase(allOption))
				parentValue = value;
			else {
				// A college maps to a set of campuses. The district code of the first campus in
				// the set's iteration order stands for the college.
				if (!AppState.collegeCampuses.isEmpty()) {
					Set campuses = (Set) AppState.collegeCampuses.get(value);

					if (campuses != null) {
						Iterator itr = campuses.iterator();
						while (itr.hasNext()) {
							Campus campus = (Campus) itr.next();
							parentValue = campus.getDistrictCode();
							break;
						}
					}
				}

			}
		} else if (parentState.title.equalsIgnoreCase("campus")) {
			if (value.equalsIgnoreCase(noneOption)
					|| value.equalsIgnoreCase(allOption))
				parentValue = value;
			else {
				// A campus label maps to its Campus, whose campus code is returned.
				if (!AppState.campusesByName.isEmpty()) {
					Campus campus = (Campus) AppState.campusesByName.get(value);

					if (campus != null) {
						parentValue = campus.getCampus();
					}
				}
			}
		}

		return parentValue;
	}

	/**
	 * Create the search UI rows from the given scoping field definitions.
	 */
	void buildSearchRows(LayoutInflater inflater, LinearLayout rows,
			ConfigNode[] children) {

		View row = null;
		boolean visible = false;
		boolean boolType = false;
		boolean populated = false;
		String displayTitle = null;
		String searchHint = null;
		String populatedProp = null;
		String booleanProp = null;

		// With null or empty children no rows are made and fieldViews keeps its old value. The
		// day, time and action sections below are still shown.
		if ((children != null) && (children.length > 0)) {

			LinearLayout regionView = (LinearLayout) findViewById(R.id.enrollment_search_container_id);

			// Sized to all children, so index i always matches children[i]; hidden fields leave a
			// null slot.
			fieldViews = new View[children.length];

			int fieldIndex = 0;

			for (int i = 0; i < children.length; i++) {

				boolType = false;
				ConfigNode field = children[i];
				String visibleProp = field.getAttribute("visible");

				// A blank visible attribute, or one starting with "t", shows the field. Any other
				// value, such as "false", hides it.
				if (HttpUtil.isBlank(visibleProp)
						|| visibleProp.startsWith("t")) {
					visible = true;
					fieldIndex++;
				} else
					visible = false;

				if (visible) {
					SearchState searchState = new SearchState(this);
					// displayString is both the row title and the state's defaultValue, which
					// onClick later sends as the selector's banner title.
					searchState.defaultValue = field
							.getAttribute("displayString");
					displayTitle = searchState.defaultValue;
					searchState.title = field.getAttribute("key");
					booleanProp = field.getAttribute("boolean");
					// Any field with a defaultselection replaces the preference-based
					// selectedCollege, so the last such field wins.
					searchState.defaultSelection = field.getAttribute("defaultselection");
					if (!HttpUtil.isBlank(searchState.defaultSelection))
						selectedCollege = searchState.defaultSelection;

					// The boolean attribute sets both required and the checkbox kind. doSearch
					// uses required to send "Y" or "F".
					searchState.required = !HttpUtil.isBlank(booleanProp)
							&& booleanProp.startsWith("t");

					boolType = !HttpUtil.isBlank(booleanProp)
							&& booleanProp.startsWith("t");

					String typeProp = field.getAttribute("type");
					
					// Only fields whose type starts with "s" get hasDefault, and doSearch sends
					// only those fields to the search.
					searchState.hasDefault = !HttpUtil.isBlank(typeProp) && typeProp.startsWith("s");

					populatedProp = field.getAttribute("populated");
					
					// populated is true unless the attribute is blank or starts with "f".
					populated = HttpUtil.isBlank(populatedProp) || populatedProp.startsWith("f") ? false : true;

					// Unpopulated fields with a display string become HAS_DEFAULT, those without
					// one become TEXT, and populated fields become SPINNER. A true boolean
					// attribute then turns any of them into BOOLEAN.
					searchState.selectedIndex = (!HttpUtil
							.isBlank(searchState.defaultValue) && !populated) ? SearchFieldIndex.HAS_DEFAULT
							: (!populated ? SearchFieldIndex.TEXT
									: SearchFieldIndex.SPINNER);
					
					if (boolType)
						searchState.selectedIndex = SearchFieldIndex.BOOLEAN;

					// This check runs after the boolean override, so it can replace even a
					// checkbox. A populated lookup key with no fixed value becomes a spinner when
					// its table has options, and a text box when the table is empty. For example,
					// college becomes TEXT when AppState.collegeCampuses is empty.
					if (search(searchState.title)
							&& HttpUtil.isBlank(field.getAttribute("value"))
							&& populated) {
						if (hasOptions(searchState.title) == false) {
							searchState.selectedIndex = SearchFieldIndex.TEXT;
						} else
							searchState.selectedIndex = SearchFieldIndex.SPINNER;
					}
					
					
					String searchBox = field.getAttribute("searchablefield");

					// A searchablefield attribute containing "true", in any case, turns a spinner
					// into an expanded selector row. Every branch takes the hint from the value
					// attribute for spinners and from the hint attribute otherwise.
					if (!HttpUtil.isBlank(searchBox)) {
						if (searchBox.toLowerCase().contains("true")
								&& searchState.selectedIndex == SearchFieldIndex.SPINNER) {
							searchState.expanded = true;
							searchHint = searchState.selectedIndex == SearchFieldIndex.SPINNER ? field
									.getAttribute("value") : field
									.getAttribute("hint");

						}
						else {
							searchHint = searchState.selectedIndex == SearchFieldIndex.SPINNER ? field
									.getAttribute("value") : field
									.getAttribute("hint");
						}
					} else {
						searchHint = searchState.selectedIndex == SearchFieldIndex.SPINNER ? field
								.getAttribute("value") : field
								.getAttribute("hint");
					}

					row = createRow(inflater, rows, searchState, displayTitle,
							searchHint, searchState.selectedIndex);
					// Stored at the field's own index, not at a count of visible fields.
					fieldViews[i] = row;
				}
			}
		}
		
		// The day and time sections appear only when the full time range search is on; the action
		// section always appears.
		if (showDayAndTime) {
			LinearLayout searchDays = (LinearLayout) findViewById(R.id.search_days_container_id);
			searchDays.setVisibility(View.VISIBLE);
			
			LinearLayout searchTimes = (LinearLayout) findViewById(R.id.search_time_container_id);
			searchTimes.setVisibility(View.VISIBLE);
		}
			
		LinearLayout searchAction = (LinearLayout) findViewById(R.id.search_action_container_id);
		searchAction.setVisibility(View.VISIBLE);
		
		
		LinearLayout searchDays = (LinearLayout) findViewById(R.id.search_days_container_id);
		// Null listeners still make the sections clickable, so taps on their background stop
		// there.
		searchDays.setOnClickListener(null);
		
		LinearLayout searchTimes = (LinearLayout) findViewById(R.id.search_time_container_id);
		searchTimes.setOnClickListener(null);
		
		searchAction.setOnClickListener(null);

		// Returns to the top once the rows are built.
		if (mainScroll != null)
			mainScroll.smoothScrollTo(0, 0);

	}

	/**
	 * Pop up the menu providing available menu options.
	 * 
	 * @param view
	 *            the view to show menu.
	 */
	private void showResetMenu(View view) {
		// Offers a single reset entry. A failure to build or show the popup is only printed.
		try {
			overflowMenu = new MenuPopup(this);
			String[] items = { getString(R.string.enrollment_search_reset) };
			overflowMenu.setItems(items);

			overflowMenu.showAnchored(view);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Set the searching row enabled/disabled based on the modified status.
	 */
	private void setRowEnabled(SearchState searchState, View row,
			boolean enabled) {
		// Picks the same widget that createRow made visible for this kind.
		switch (searchState.selectedIndex) {

		case SearchFieldIndex.TEXT:
		case SearchFieldIndex.HAS_DEFAULT:
			EditText editText = (EditText) row
					.findViewById(R.id.search_request_edittext);
			editText.setEnabled(enabled);
			break;
		case SearchFieldIndex.SPINNER: {

			// A termNo field is treated as a radio group when there are one to three term codes.
			// Any other spinner field uses its selector button or its spinner.
			boolean isFew = searchState.title.equalsIgnoreCase("termNo")
					&& (!termCodes.isEmpty() && termCodes.size() <= 3);
			if (isFew) {

				RadioGroup radioGroup = (RadioGroup) row
						.findViewById(R.id.search_radio_group);
				if (radioGroup != null)
					radioGroup.setEnabled(enabled);
				break;
			} else {
				if (searchState.expanded) {
					Button selector = (Button) row
							.findViewById(R.id.searchable_spinner);
					selector.setEnabled(enabled);
					break;
				}
				else {
					Spinner spinner = (Spinner) row
							.findViewById(R.id.search_request_spinner);
					if (spinner != null)
						spinner.setEnabled(enabled);

					break;
				}
			}
		}
		case SearchFieldIndex.BOOLEAN:
			CheckBox checkbox = (CheckBox) row
					.findViewById(R.id.search_request_checkbox);
			checkbox.setEnabled(enabled);
			break;
		default:
			break;
		}
	}

	/**
	 * Fill the spinner or radio group of a search field with its options.
	 * 
	 * @param searchState
	 *            Search state.
	 * @param spinner
	 *            Spinner object.
	 * @param group
	 *            The group.
	 */
	private void populateSpinner(SearchState searchState, Spinner spinner,
			RadioGroup group) {

		// A fresh adapter replaces any earlier one. Keeping it on the state lets onItemSelected
		// clear and refill it later.
		if (spinner != null) {
			searchState.adapter = new ArrayAdapter(this,
					R.layout.holo_simple_spinner_item);
			searchState.adapter
					.setDropDownViewResource(R.layout.widget_spinner_text);
			spinner.setAdapter(searchState.adapter);
		}

		// Subject starts with the none label at position 0, followed by the subjectCodes keys in
		// map order. These keys are the labels toCode looks up.
		if (searchState.title.equalsIgnoreCase("subject")) {
			spinner.setPrompt(getString(R.string.select) + " "
					+ searchState.defaultValue);
			searchState.adapter.add(noneOption);
			Set names = subjectCodes.keySet();
			names.iterator();

			Iterator iterator = names.iterator();
			while (iterator.hasNext()) {
				searchState.adapter.add(iterator.next());
			}

		} else if (searchState.title.equalsIgnoreCase("acadCareer")) {
			spinner.setPrompt(getString(R.string.select) + " "
					+ searchState.defaultValue);

			// Careers come from the current term. The all label is added only when there is more
			// than one career, so a single career is listed alone.
			TreeSet<CodeDescription> careerSet = (TreeSet<CodeDescription>) AppState.careerDescriptions
					.get((AppState.currentTerm).getTermNo());
			if (careerSet != null) {
				if (careerSet.size() > 1)
					searchState.adapter.add(allOption);
				Iterator<CodeDescription> itr = careerSet.iterator();
				while (itr.hasNext()) {
					CodeDescription c = itr.next();
					searchState.adapter.add(c.getDescription());
				}
			}

		} else if (searchState.title.equalsIgnoreCase("instructionMode")) {
			spinner.setPrompt(getString(R.string.select) + " "
					+ searchState.defaultValue);
			// As with subject, none comes first, then the instructionModeCodes keys, which toCode
			// looks up.
			searchState.adapter.add(noneOption);
			Set names = instructionModeCodes.keySet();
			names.iterator();

			Iterator iterator = names.iterator();
			while (iterator.hasNext()) {
				searchState.adapter.add(iterator.next());
			}

		} else if (searchState.title.equalsIgnoreCase("termNo")) {
			RadioGroup.LayoutParams rprms;
			rprms = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// See if we can compute the default term
			Iterator<Term> itr = AppState.termList.iterator();
			// The first pass finds the position of the current term in AppState.termList, and
			// stays 0 when the term is missing. For terms Fall, Spring and Summer with Spring
			// current, the position is 1.
			int defaultValue = 0;
			int j = 0;
			String termNo = "";
			while (itr.hasNext()) {

				Term eachTerm = itr.next();

				termNo = eachTerm.getTermNo();
				if (!HttpUtil.isBlank(termNo)
						&& termNo.equalsIgnoreCase(AppState.currentTerm
								.getTermNo())) {
					defaultValue = j;
					break;
				}
				j++;
			}

			// The second pass builds one radio button per term, with ids 0, 1, 2 in list order,
			// and checks the one at the default position. onResume relies on these ids to recheck
			// the current term. Without a group, the descriptions go into the spinner instead.
			itr = AppState.termList.iterator();
			int i = 0;

			while (itr.hasNext()) {

				Object eachObj = itr.next();

				Term eachTerm = (Term) eachObj;
				if (group != null) {

					RadioButton radioBtn = (RadioButton) inflater.inflate(
							R.layout.widget_radio_button_item, null);

					if (radioBtn != null) {

						radioBtn.setId(i);
						if (defaultValue == i)
							radioBtn.setChecked(true);

						// The leading space is why toCode and onCheckedChanged trim the text
						// before looking it up.
						radioBtn.setText(" " + eachTerm.getTermDescr());
						radioBtn.setTextColor(Color.BLACK);
						group.addView(radioBtn, i, rprms);
						i++;
					}
				} else
					searchState.adapter.add(eachTerm.getTermDescr());
			}

			if (group == null) {
				spinner.setPrompt(getString(R.string.select) + " "
						+ searchState.defaultValue);
				spinner.setSelection(defaultValue);
			}

		} else if (searchState.title.equalsIgnoreCase("college")) {
			spinner.setPrompt(getString(R.string.select) + " "
					+ searchState.defaultValue);
			// With more than one college, none and all take positions 0 and 1. selectedIndex
			// becomes the position of the first label containing selectedCollege, ignoring case.
			// For labels Arts then Science with selectedCollege "sci", Science lands at 3 and is
			// selected. Without a match the spinner stays at 0.
			int selectedIndex = 0;
			int i = 0;
			if (!AppState.collegeCampuses.isEmpty()) {
				if (!HttpUtil.isBlank(selectedCollege)) {
					Set ctiiLabels = AppState.collegeCampuses.keySet();
					Iterator itr = ctiiLabels.iterator();
					while (itr.hasNext()) {
						String label = (String) itr.next();

						if (label.toLowerCase().contains(
								selectedCollege.toLowerCase())) {

						}
					}
				}
				if (AppState.collegeCampuses.size() > 1) {
					searchState.adapter.add(noneOption);
					searchState.adapter.add(allOption);
				}

				Set ctiiLabels = AppState.collegeCampuses.keySet();
				Iterator itr = ctiiLabels.iterator();
				while (itr.hasNext()) {
					String label = (String) itr.next();

					if ((!HttpUtil.isBlank(selectedCollege) && selectedIndex == 0)
							&& label.toLowerCase().contains(
									selectedCollege.toLowerCase())) {

						selectedIndex = searchState.adapter.getCount();
					}
					searchState.adapter.add(label);

					i++;
				}

				spinner.setSelection(selectedIndex);
			}
		} else if (searchState.title.equalsIgnoreCase("campus")) {
			spinner.setPrompt(getString(R.string.select) + " "
					+ searchState.defaultValue);
			// With exactly one college, its campuses are listed, after a none label when there are
			// several. With no colleges, every known campus is listed, after the all label when
			// there are several. With several colleges the list stays empty until onItemSelected
			// fills it for the chosen college.
			if (!AppState.collegeCampuses.isEmpty()
					&& (AppState.collegeCampuses.size() == 1)) {
				Collection campuses = AppState.collegeCampuses.values();
				Iterator campusItr = campuses.iterator();
				while (campusItr.hasNext()) {
					Set campusSet = (Set) campusItr.next();
					if ((AppState.collegeCampuses.size() == 1)
							&& (campusSet.size() > 1)) {
						searchState.adapter.add(noneOption);
					}

					if (AppState.collegeCampuses.size() > 1)
						searchState.adapter.add(allOption);
					Iterator itr = campusSet.iterator();

					while (itr.hasNext()) {
						Campus campus = (Campus) itr.next();
						searchState.adapter.add(campus.getCampusDescr());
					}
				}
			} else {
				if (AppState.collegeCampuses.isEmpty()
						&& !AppState.campusesByName.isEmpty()) {
					if (AppState.campusesByName.size() > 1)
						searchState.adapter.add(allOption);
					Collection values = AppState.campusesByName.values();
					Iterator itr = values.iterator();

					while (itr.hasNext()) {

						Campus campus = (Campus) itr.next();
						searchState.adapter.add(campus.getCampusDescr());
					}
				}
			}

		}

	}

	private void openPlanner(View[] fields) {
		
	
		Hashtable searchParams = new Hashtable();

		String termNo = "";
		// Only a termNo row with hasDefault and a non-blank value supplies the planner's term. The
		// career always comes from the current term.
		for (int i = 0; i < fields.length; i++) {

			SearchState searchState = null;

			if (fields[i] != null) {

				searchState = (SearchState) fields[i].getTag();
				String parentValue = readRowValue(searchState, fields[i]);
				if (searchState.hasDefault
						&& !HttpUtil.isBlank(parentValue)
						&& searchState.title.equalsIgnoreCase("termNo"))
					termNo = parentValue;
			}
		}

		String career = null;
		Intent i = new Intent(this, EnrollmentPlannerScreen.class);

		if (!HttpUtil.isBlank(termNo))
			i.putExtra(IntentExtras.classTermNo, termNo);

		if (HttpUtil.isBlank(career))
			career = AppState.currentTerm.getAcadCareer();

		i.putExtra(IntentExtras.classAcadCareer, career);
		i.putExtra("track", "My Planner");
		// startActivity is overridden below and may hand the intent to the side bar.
		startActivity(i);

		Tracker.getInstance().track("My Planner");
	}

	private boolean isFullTimeRangeEnabled(ConfigNode config) {
		// A missing attribute, or "true" in any case, enables the full range; any other value
		// disables it.
		boolean result = true;
		String isTimeFlag = config.getAttribute("enablefulltimerangesearch");
		result = isTimeFlag == null || isTimeFlag.equalsIgnoreCase("true");
		return result;
	}

	/**
	 * Used to judge if we need to translate the text of your current option
	 * to a code.
	 * 
	 * @param itemTitle Item's Title
	 * @return true if we should translate to the code, otherwise keep original value.
	 */
	public static boolean search(String itemTitle) {
		// Case-insensitive membership test against searchKeys; a blank title gives false. Keys
		// that pass get their options from lookup tables, and their labels are translated to
		// codes.
		boolean found = false;

		if (!HttpUtil.isBlank(itemTitle)) {
			for (int i = 0;i <  searchKeys.length; i++) {

				if (itemTitle.equalsIgnoreCase(searchKeys[i]))
					found = true;
			}
		}

		return found;
	}

	public static ConfigNode parseConfig(String ___Text) {
		ConfigNode result = null;

		// Blank text gives null without parsing.
		if (HttpUtil.isBlank(___Text)) {
			return result;
		} else {
			ByteArrayInputStream ___source = null;

			try {

				// The bytes use the platform default charset. The finally block closes the stream
				// whether parsing succeeds or throws.
				___source = new ByteArrayInputStream(___Text.getBytes());
				XmlParser xml = new XmlParser();
				result = xml.parseXml(___source);

			} finally {
				HttpUtil.closeQuietly(___source);
			}

			return result;
		}

	}
	
	private void doSearch(View[] fields) {
		
		
		// Empties the shared class list before a new search starts.
		if (ClassesScreen.classList != null)
			ClassesScreen.classList.clear();
		
		
		// Results are kept in two parallel collections. criteria gets every row's raw value for
		// the rule check, while searchParams gets only the filtered values and becomes
		// AppState.searchParams.
		Hashtable searchParams =  new Hashtable();
		
		DataObject criteria = new DataObject(new Hashtable());

		if (!HttpUtil.isBlank(EnrollmentScreen.getTermCode())) {
			criteria.setString("institution", EnrollmentScreen.getTermCode());
			searchParams.put("institution", EnrollmentScreen.getTermCode());
		}
		String term = "";
		SearchState searchState = null;
	    // The current term's career goes in first. A sendable acadCareer row below overwrites it,
	    // because Hashtable.put replaces the existing entry.
	    String career = AppState.currentTerm.getAcadCareer();
	    
	    if (!HttpUtil.isBlank(career))
	    	searchParams.put("acadCareer", career);
	   

		for (int i = 0; i < fields.length; i++) {

			String parentValue = "";

			if (fields[i] != null) {

				searchState = (SearchState) fields[i].getTag();

				parentValue = readRowValue(searchState, fields[i]);
				criteria.setString(searchState.title, parentValue);

				// Remembers the termNo row's value, which for a lookup spinner is the term code
				// toCode found.
				term = (searchState.title.equalsIgnoreCase("termNo")) ? parentValue
						: term;

				// Only rows with hasDefault and visible set and a real value are sent; none is
				// compared ignoring case, but all is compared exactly. Required rows turn "true"
				// into "Y" and anything else into "F", so a checked box sends "Y".
				if (searchState.hasDefault && searchState.visible
						&& !HttpUtil.isBlank(parentValue)
						&& !parentValue.equalsIgnoreCase(noneOption)
						&& !parentValue.equals(allOption)) {
					if (searchState.required == true) {
						if (parentValue.equalsIgnoreCase("true"))
							parentValue = "Y";
						else
							parentValue = "F";
					}
					searchParams.put(searchState.title, parentValue);
				}
			}
		}

		// setDayCheckboxesEnabled switches all seven boxes together, so the Monday box's enabled
		// state stands for all of them. Checked days are sent as "Y" only while enabled.
		boolean daysEnabled = ((CheckBox) findViewById(R.id.day_checkbox1_id))
				.isEnabled();

		boolean monState = ((CheckBox) findViewById(R.id.day_checkbox1_id))
				.isChecked();
		boolean tueState = ((CheckBox) findViewById(R.id.day_checkbox2_id))
				.isChecked();
		boolean wedState = ((CheckBox) findViewById(R.id.day_checkbox3_id))
				.isChecked();
		boolean thuState = ((CheckBox) findViewById(R.id.day_checkbox4_id))
				.isChecked();
		boolean friState = ((CheckBox) findViewById(R.id.day_checkbox5_id))
				.isChecked();
		boolean satState = ((CheckBox) findViewById(R.id.day_checkbox6_id))
				.isChecked();
		boolean sunState = ((CheckBox) findViewById(R.id.day_checkbox7_id))
				.isChecked();

		if (monState && daysEnabled) {
			criteria.setString("monday", "Y");
			searchParams.put("monday", "Y");
		}
		if (tueState && daysEnabled) {
			criteria.setString("tuesday", "Y");
			searchParams.put("tuesday", "Y");
		}
		if (wedState && daysEnabled) {
			criteria.setString("wednesday", "Y");
			searchParams.put("wednesday", "Y");
		}
		if (thuState && daysEnabled) {
			criteria.setString("thursday", "Y");
			searchParams.put("thursday", "Y");
		}
		if (friState && daysEnabled) {
			criteria.setString("friday", "Y");
			searchParams.put("friday", "Y");
		}
		if (satState && daysEnabled) {
			criteria.setString("saturday", "Y");
			searchParams.put("saturday", "Y");
		}
		if (sunState && daysEnabled) {
			criteria.setString("sunday", "Y");
			searchParams.put("sunday", "Y");
		}

		// Times are sent trimmed, as the pickers wrote them, for example "01:05 PM". A disabled or
		// empty button adds nothing.
		Button startTimeBtn = (Button) findViewById(R.id.starttime_search);
		if (startTimeBtn != null && startTimeBtn.isEnabled()) {
			String startTime = startTimeBtn.getText().toString();
			if (!HttpUtil.isBlank(startTime)) {
				criteria.setString("startTime", startTime.trim());
				searchParams.put("startTime", startTime.trim());
			}
		}
			
		Button endTimeBtn = (Button) findViewById(R.id.endtime_search);
		if (endTimeBtn != null && endTimeBtn.isEnabled()) {
			String endTime = endTimeBtn.getText().toString();
			if (!HttpUtil.isBlank(endTime)) {
				criteria.setString("endTime", endTime.trim());
				searchParams.put("endTime", endTime.trim());
			}
		}

		// classType is always sent as "Y".
		searchParams.put("classType", "Y");
		
		// Replaces the previous parameters. If storing the table fails, the error is printed and
		// the search continues with whatever the object holds.
		AppState.searchParams = new DataObject(new Hashtable());
		
		try {
			AppState.searchParams.setTable("searchparameters", searchParams);
		} catch (Throwable e) {
			
			e.printStackTrace();
		}
		
		Log.e(" Search Criteria == ", AppState.searchParams.toString());

		String mTitle = "";
		mTitle = getString(R.string.add_enrollment_title);

		// When a term was chosen, AppState.currentTerm moves to the matching entry of
		// AppState.allTerms, and tablets switch to the search result title. Otherwise term becomes
		// the current term's description, and that is what the classTermNo extra then carries.
		if (!HttpUtil.isBlank(term)) {
			Set termKeys = termCodes.keySet();
			String[] terms = (String[]) termKeys.toArray(new String[] {});
			String key = "";

			for (int j = 0; j < terms.length; j++) {

				if (((String) termCodes.get(terms[j])).equals(term)) {
					key = terms[j];
					break;
				}
			}
			
			
			if (DeviceUtils.isTablet(this))
				mTitle = getString(R.string.search_result_title);
			
			for (int j = 0; j < AppState.allTerms.size(); j++) {
				Term e = (Term) AppState.allTerms.get(j);
				if (e.getTermNo().equalsIgnoreCase(term)) {
					
					// Set the current term
					AppState.currentTerm = e;
					
					break;
				}
			}
			

		} else {
				
			term = AppState.currentTerm.getTermDescr();
	
		}

		Log.e(" DoSearch -- ", " mTitle = " + mTitle);

		// With rules loaded, the criteria must match, or the rule's message is shown and the
		// screen stays open. On a match, or with no rules, tablets return the intent with result
		// code 1000 and finish, while phones open ClassesScreen with classEnroll "SWS" or "A".
		if (searchController.hasSearchRules()) {

			if (searchController.matches(criteria, AppState.searchParams)) {
				
				if (DeviceUtils.isTablet(this)) {
					Intent i = new Intent(this, TabletEnrollmentScreen.class);

					if (!HttpUtil.isBlank(term))
						i.putExtra(IntentExtras.classTermNo, term);

					i.putExtra(IntentExtras.bannerTitle, mTitle);
					i.putExtra("track", "Course Registration");
					setResult(1000, i);
					hideKeyboard();
					finish();
				}
				
				else {

					Intent i = new Intent(this, ClassesScreen.class);

					if (swsOnly)
						i.putExtra(IntentExtras.classEnroll, "SWS");
					else
						i.putExtra(IntentExtras.classEnroll, "A");

					i.putExtra(IntentExtras.bannerTitle, mTitle);

					if (!HttpUtil.isBlank(term))
						i.putExtra(IntentExtras.classTermNo, term);

					i.putExtra("track", "Search Courses");

					hideKeyboard();

					startActivity(i);
				}
				Tracker.getInstance().track("Search Courses");
			} else {
				showMessage(searchController.getMessage());
			}
		} else {

			if (DeviceUtils.isTablet(this)) {
				Intent i = new Intent(this, TabletEnrollmentScreen.class);

				if (!HttpUtil.isBlank(term))
					i.putExtra(IntentExtras.classTermNo, term);

				i.putExtra("track", "Course Registration");
				i.putExtra(IntentExtras.bannerTitle, mTitle);
				setResult(1000, i);
				hideKeyboard();
				finish();
			}

			else {
				Intent i = new Intent(this, ClassesScreen.class);
				
				if (swsOnly)
					i.putExtra(IntentExtras.classEnroll, "SWS");
				else
					i.putExtra(IntentExtras.classEnroll, "A");

				i .putExtra(IntentExtras.bannerTitle, mTitle);

				if (!HttpUtil.isBlank(term))
					i.putExtra(IntentExtras.classTermNo, term);

				i.putExtra("track", "Search Courses");

				hideKeyboard();

				startActivity(i);
				Tracker.getInstance().track("Search Courses");

			}

		}

	}

	private void setDayCheckboxesEnabled(boolean enabled) {
		// All seven day boxes share one enabled state.
		if (enabled) {
			((CheckBox) findViewById(R.id.day_checkbox1_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox2_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox3_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox4_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox5_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox6_id)).setEnabled(true);
			((CheckBox) findViewById(R.id.day_checkbox7_id)).setEnabled(true);
		} else {
			((CheckBox) findViewById(R.id.day_checkbox1_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox2_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox3_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox4_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox5_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox6_id)).setEnabled(false);
			((CheckBox) findViewById(R.id.day_checkbox7_id)).setEnabled(false);
		}

	}

	private boolean hasOptions(String key) {
		// Gives false only when key names a lookup field whose table is empty, such as college
		// with no college campuses. Any other key gives true.
		return (!key.equalsIgnoreCase("termNo") || !termCodes.isEmpty())
				&& (!key.equalsIgnoreCase("college") || !AppState.collegeCampuses
						.isEmpty())
				&& (!key.equalsIgnoreCase("campus") || !AppState.campusesByName
						.isEmpty())
				&& (!key.equalsIgnoreCase("subject") || !subjectCodes.isEmpty())
				&& (!key.equalsIgnoreCase("instructionMode") || !instructionModeCodes
						.isEmpty())
				&& (!key.equalsIgnoreCase("acadCareer") || !AppState.careerDescriptions
						.isEmpty());
	}

	final void loadOptions() {
		// Careers for the current term are fetched only when a career field needs them; subjects
		// are always fetched. Both tasks get this screen, the search url and the institution term
		// code.
		if (careerRequired)
			new SearchResultTask(this, searchContainer, searchUrl,
					EnrollmentScreen.getTermCode(),
					(AppState.currentTerm).getTermNo(), false).execute();

		new SubjectsLoadTask(this, this, searchContainer, inflater, searchUrl,
				EnrollmentScreen.getTermCode(), false).execute();
	}

	/**
	 * Create and show the message dialog.
	 * 
	 * @param message
	 */

	private void showMessage(String message) {
		Dialog dialog = DialogFactory.createMessageDialog(this, message,
				getString(R.string.ok), null, dialogOkListener);

		dialog.show();

		// Kept so the screen can refer to the open dialog later.
		messageDialog = dialog;
	}

	private void setTimeButtonsEnabled(boolean enabled) {
		// Both time buttons share one enabled state, which doSearch checks before sending a time.
		if (enabled) {
			((Button) findViewById(R.id.starttime_search)).setEnabled(true);
			((Button) findViewById(R.id.endtime_search)).setEnabled(true);
		} else {
			((Button) findViewById(R.id.starttime_search)).setEnabled(false);
			((Button) findViewById(R.id.endtime_search)).setEnabled(false);
		}
	}

	/** 
	 * Apply an enable/disable instruction to the day, time or named search
	 * field.
	 * 
	 * @param key
	 *            the field key
	 * @param value
	 *            the instruction
	 */
	@Override
	public void onPair(String key, String value) {
		// For day and time, any value other than "disable" enables the section. For other keys,
		// the first row whose title matches is changed: "disable" clears its visible flag and
		// disables it, "enable" sets and enables it, and other values leave it alone. With visible
		// cleared, doSearch does not send the field.
		if (key.equalsIgnoreCase("day")) {
			if (value.equalsIgnoreCase("disable")) {
				setDayCheckboxesEnabled(false);
			} else {
				setDayCheckboxesEnabled(true);
			}
		} else if (key.equalsIgnoreCase("time")) {
			if (value.equalsIgnoreCase("disable")) {
				setTimeButtonsEnabled(false);
			} else {
				setTimeButtonsEnabled(true);
			}
		} else {
			for (int i = 0; i < fieldViews.length; i++) {
				SearchState searchState = null;

				if (fieldViews[i] != null) {
					searchState = (SearchState) fieldViews[i].getTag();
					if (searchState.title.equalsIgnoreCase(key)) {
						if (value.equalsIgnoreCase("disable")) {
							searchState.visible = false;
							setRowEnabled(searchState, fieldViews[i], false);
							return;
						} else if (value.equalsIgnoreCase("enable")) {

							searchState.visible = true;
							setRowEnabled(searchState, fieldViews[i], true);

						}

						return;
					}

				}
			}
		}

	}

	/**
	 * Set the header with back button.
	 * 
	 * @param title Title in the header.
	 * @param btnText Text displayed in the button.
	 */
	void setHeaderWithBack(String title, String btnText, View.OnClickListener listener) {
		final TextView headerTitle = (TextView) findViewById(R.id.header_title_id);

		headerTitle.setText(title);
		headerTitle.setTextColor(ThemeColors.getTextBannerColor(this));

		final RelativeLayout header = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
		final Button button = (Button) findViewById(R.id.header_button_left_id);

		// With the overflow setting on, the whole header handles taps through onClick. Otherwise
		// the left button is shown with the given text and listener.
		if ((header != null) && (AppState.overflowEnabled)) {
			header.setVisibility(View.VISIBLE);
			header.setOnClickListener(this);
		} else {
			button.setText(btnText);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(listener);
		}

	}

	/**
	 * Update progress status.
	 *
	 * @param  value indicating progress status is changing on true or false.
	 */
	@Override
	public void showProgress(boolean value) {
		// Counts nested requests. Two starts move the count to 1, which shows the view, then to 2.
		// The first finish leaves 1 and shows it again; the second reaches 0 and hides it.
		progressCount2 += (value ? +1 : -1);

		if (progressView3 == null)
			progressView3 = (View) findViewById(R.id.header_progress_id);

		if (progressCount2 == 1) {
			progressView3.setVisibility(View.VISIBLE);
		}

		else if (progressCount2 == 0) {
			progressView3.setVisibility(View.GONE);

		}
	}

	/**
	 * Hide the Keyboard.
	 */
	@Override
	public void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	/**
	 * Finish the current window, or the hosting screen when embedded.
	 */
	@Override
	public void finish() {
		hideKeyboard();
		// When the screen is embedded in the side bar, the side bar activity is finished instead
		// of this screen.
		if (EnrollmentScreen.embedded && (AppState.sideBarActivity != null)) {

			AppState.sideBarActivity.finish();
		} else {
			super.finish();
		}
	}

	 /**
	 * 	Check whether the progress is showing or not.
	 * 
	 * @return
	 */
	@Override
	public boolean isProgressShowing() {
		return (progressCount2 != 0);

	}

	/**
	 *  Receive the result from search Selection Screen/
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1001 comes from SearchSelectorScreen. The choice becomes the button's text
		// and is kept under the searchable_spinner tag key, so onClick sends it back as the
		// refresh extra next time.
		if (resultCode == 1001) {
			refreshPending = true;
			hideKeyboard();
			String msg = data.getStringExtra("newSelection");

			if (!HttpUtil.isBlank(msg)) {
				if (pendingSpinnerView != null) {
					// A choice matching the all label in any case is replaced by the exact
					// resource string, so doSearch's case-sensitive comparison with allOption
					// holds.
					if (msg.equalsIgnoreCase(getString(R.string.all)))
						msg = getString(R.string.all);
					((Button) pendingSpinnerView
							.findViewById(R.id.searchable_spinner))
							.setText(msg);
					((Button) pendingSpinnerView
							.findViewById(R.id.searchable_spinner)).setTag(
							R.id.searchable_spinner, msg);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		// Tablets remember the current term as the last search term before leaving. super.finish
		// is called directly, so this class's finish, including its keyboard step, is skipped.
		if (DeviceUtils.isTablet(this))  {
	
			if ((AppState.currentTerm != null) && (!HttpUtil.isBlank(AppState.currentTerm.getTermNo()))) {
				AppState.lastSearchTerm = AppState.currentTerm;
			}
			
		}
		if (EnrollmentScreen.embedded && (AppState.sideBarActivity != null)) {
			AppState.sideBarActivity.finish();
		} else {
			super.finish();
		}
	}

	/**
	 * Handle the checkbox clicked event.
	 */
	public void onCheckboxClicked(View view) {

		boolean isChecked = ((CheckBox) view).isChecked();
		// The tag is the field title set in createRow; the rules receive it along with the new
		// checked state.
		Object tag = ((CheckBox) view).getTag();

		if (searchController != null) {
			searchController.applyFieldAction(this, tag.toString(), isChecked);
		}
	}

	/**
	 * Handle the radio group checked event.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

		// The rules get the button text as shown, leading space included. The term lookup trims
		// it, then AppState.currentTerm moves to the matching entry in AppState.allTerms.
		boolean isChecked = radioButton.isChecked();
		String desc = null;
		if (radioButton.getText() != null) {
			desc = radioButton.getText().toString();
		}

		if (searchController != null) {

			if (!HttpUtil.isBlank(desc)) {
				searchController.applyFieldAction(this, desc, isChecked);
			}

		}

		if (!HttpUtil.isBlank(desc)) {

			String termCode = "";

			termCode = (String) termCodes.get(desc.trim());

			if (!HttpUtil.isBlank(termCode)) {
				for (int i = 0; i < AppState.allTerms.size(); i++) {
					Term e = (Term) AppState.allTerms.get(i);
					if (e.getTermNo().equalsIgnoreCase(termCode)) {
						AppState.currentTerm = e;
						break;
					}
				}
			}
		}
	}

	/**
	 *  Click the view to perform the proper action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the tablet frame outside the content closes the screen through super.finish.
		// The content view shares this listener but has no case, so taps inside it do nothing.
		case R.id.tablet_modal_frame:
		{
			super.finish();
			break;
		}
		case R.id.searchable_spinner: {

			// Ignored while loading. Otherwise it remembers the button for onActivityResult, finds
			// the field's display title by the button's tag, and opens the selector with request
			// code 1001, passing the current choice as the refresh extra.
			if (!isProgressShowing()) {
				
				pendingSpinnerView = v;
				String title = (String) v.getTag();
				
				String currentValue = (String) v.getTag(R.id.searchable_spinner);
				
				String displayTitle = null;
				
				for (int i = 0; i < fieldViews.length; i++) {
					
					if (fieldViews[i] != null) {
						SearchState state = (SearchState) fieldViews[i].getTag();
						if (state.title.equalsIgnoreCase(title)) {
							displayTitle = state.defaultValue;
							break;
						}
					}
				}
				
				Intent i = new Intent(this, SearchSelectorScreen.class);
				if (!HttpUtil.isBlank(displayTitle))
					i.putExtra(IntentExtras.bannerTitle, displayTitle);
				if (!HttpUtil.isBlank(currentValue)) {
					i.putExtra(IntentExtras.refresh, currentValue);
				}
				
				startActivityForResult(i, 1001);
			}

			break;

		}
		case R.id.enrollment_button1_id:
			openPlanner(fieldViews);
			break;
		case R.id.enrollment_button2_id:
			// The search runs only when nothing is loading and rows exist.
			if (!isProgressShowing()) {

				if (fieldViews != null) {
					doSearch(fieldViews);
				}
			}
			break;
		case R.id.action_header_navigation_id:
		case R.id.header_button_left_id:
				
			// Tablets remember the current term before leaving through the overridden finish.
			if (DeviceUtils.isTablet(this))  {
				
				if ((AppState.currentTerm != null) && (!HttpUtil.isBlank(AppState.currentTerm.getTermNo()))) {
					AppState.lastSearchTerm = AppState.currentTerm;
				}
				
				
			}
			
			finish();

			break;
		case R.id.header_overflow_view_id:
			if (!isProgressShowing()) {
				showResetMenu(v);
			}
			break;
		case R.id.popup_list_item_id: {

			if (overflowMenu.isShowing()) {
				overflowMenu.dismiss();
			}
			String selection = (String) v.getTag();
			// Reset clears the rows, unchecks and re-enables the days, and blanks and re-enables
			// the times. It then hides the three sections and starts the same load task as
			// onCreate.
			if (getString(R.string.enrollment_search_reset).equals(selection)) {

				if (searchContainer != null) {
					searchContainer.removeAllViews();
				}

				((CheckBox) findViewById(R.id.day_checkbox1_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox2_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox3_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox4_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox5_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox6_id))
						.setChecked(false);
				((CheckBox) findViewById(R.id.day_checkbox7_id))
						.setChecked(false);

				((CheckBox) findViewById(R.id.day_checkbox1_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox2_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox3_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox4_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox5_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox6_id))
						.setEnabled(true);
				((CheckBox) findViewById(R.id.day_checkbox7_id))
						.setEnabled(true);

				((Button) findViewById(R.id.starttime_search)).setText("");
				((Button) findViewById(R.id.endtime_search)).setText("");

				((Button) findViewById(R.id.starttime_search)).setEnabled(true);
				((Button) findViewById(R.id.endtime_search)).setEnabled(true);

				
				((LinearLayout) findViewById(R.id.search_days_container_id)).setVisibility(View.GONE);

				((LinearLayout) findViewById(R.id.search_time_container_id)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.search_action_container_id)).setVisibility(View.GONE);
				
				
				
				new SortedListTask(this, this, searchUrl).execute();
			}

			break;
		}
		default:
			break;
		}

	}

	/**
	 * This function creates the main views as
	 * (enrollment_search) and start download term info, subject list
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_enrollment_search);

		// The banner title falls back to the enrollment title string.
		screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
		if (screenTitle == null) {
			screenTitle = getString(R.string.enrollment_title);
		}

		
		String sections = getIntent().getStringExtra(IntentExtras.classEnroll);
		
		// Only an exact "SW", in any case, sets swsOnly; a missing extra leaves it false.
		swsOnly = (sections == null)? false : sections.equalsIgnoreCase("SW");
		
		
		View mainView = findViewById(R.id.top_main_layout);
		mainView.setOnClickListener(null);

		// Set before any row is built, because populateSpinner and toCode compare against these
		// labels.
		noneOption = getString(R.string.none);
		allOption = getString(R.string.all);

		// A modal tablet launch raises the device's active count and shows a close action instead
		// of back. onDestroy lowers the count under the same condition.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {

			DeviceUtils.getInstance().increaseActiveCount();
			setHeaderWithActions(screenTitle, getString(R.string.close), this);
		} else
			setHeaderWithActions(screenTitle, getString(R.string.back), this);

		// The rules are loaded before any selection callback or doSearch consults them.
		searchController = new RuleSet(this,
				R.raw.enrollment_search);
		searchController.ensureLoaded();
		
		refreshPending = false;
		PreferenceStore prefDb = PreferenceStore.getInstance();
		
		String collegename = prefDb.getString(IntentExtras.infoOrganization);
		
		// Only the first word of the stored organization name is kept, so "Science College" gives
		// "Science".
		if (!HttpUtil.isBlank(collegename)) {
			String[] split = collegename.split(" ");
			selectedCollege = split[0];
		}
		themeId = ThemeColors.getPrimaryTextColor(this);

		inflater = getLayoutInflater();

		searchContainer = (LinearLayout) findViewById(R.id.search_container_id);

		String configs = AppState.get(IntentExtras.configPref);

		ConfigNode config = parseConfig(configs);

		// The version node of the parsed config supplies the scoping fields, the time range flag
		// and the search url.
		searchConfig = new EnrollmentModule(config).getVersionNode();
		scopingFields = searchConfig.getChildren("scopingFields");
		
		showDayAndTime = isFullTimeRangeEnabled(searchConfig);
		
		TextView button = (TextView) findViewById(R.id.enrollment_button2_id);

		button.setOnClickListener(this);
		button.setText(getString(R.string.enrollment_search));
		button.setEnabled(true);

		button = (TextView) findViewById(R.id.enrollment_button1_id);
		// The planner button starts hidden.
		button.setVisibility(View.GONE);

		// Fresh empty tables replace any left by an earlier instance, since these maps are static.
		// onResume fills termCodes from the term list.
		termCodes = new TreeMap();
		subjectCodes = new TreeMap();
		instructionModeCodes = new TreeMap<String, String>();

		searchUrl = searchConfig.getAttribute("url");
		
		Button startTimeBtn = (Button) findViewById(R.id.starttime_search);
		if (startTimeBtn != null) {
			startTimeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_circle, 0);
		}
		
		Button endTimeBtn = (Button) findViewById(R.id.endtime_search);
		if (endTimeBtn != null) {
			endTimeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_circle, 0);
		}
		
		View frame = findViewById(R.id.tablet_modal_frame);
		View content = findViewById(R.id.tablet_modal_content);
		
		if ((frame != null) && (content != null)) {
			frame.setOnClickListener(this);
			content.setOnClickListener(this);
		}
		
		// With the overflow setting on, the header shows an overflow icon tinted with the theme
		// colour; tapping it opens the reset menu.
		if (AppState.overflowEnabled) {
			LightingColorFilter filter = new LightingColorFilter(
					ThemeColors
							.getSecondaryActionBarOverflowColor(EnrollmentSearchScreen.this),
					0);
			LinearLayout headerLayout = (LinearLayout) findViewById(R.id.header_overflow_id);

			headerLayout.setVisibility(View.VISIBLE);

			overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_action_overflow);

			drawable.setColorFilter(filter);
			overflowView.setImageDrawable(drawable);
			overflowView.setOnClickListener(this);
			overflowView.setVisibility(View.VISIBLE);

		}

		subjectRequired = false;
		// A populated lookup field for subject, instructionMode or acadCareer with no fixed value
		// list sets its flag. loadOptions reads careerRequired.
		for (int i = 0; i < scopingFields.length; i++) {
			
			ConfigNode vals = scopingFields[i];
			
			String text = vals.getAttribute("key");
			
			String populatedText = vals.getAttribute("populated");
			
			boolean populated = HttpUtil.isBlank(populatedText) || populatedText.startsWith("f") ? false : true;
			
			if (search(text) && text.equalsIgnoreCase("subject")
					&& HttpUtil.isBlank(vals.getAttribute("value")) && populated)
				subjectRequired = true;

			if (search(text)
					&& text.equalsIgnoreCase("instructionMode")
					&& HttpUtil.isBlank(vals.getAttribute("value")) && populated)
				instructionModeRequired = true;

			if (search(text) && text.equalsIgnoreCase("acadCareer")
					&& HttpUtil.isBlank(vals.getAttribute("value")) && populated)
				careerRequired = true;

		}

		mainScroll = (ScrollView) findViewById(R.id.mainScrollPanel);

		// The load starts last, once the tables, flags and views above are ready.
		new SortedListTask(this, this,  searchUrl)
		.execute();
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Lowers the count raised in onCreate, under the same tablet and modal condition.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isModalIntent(getIntent())) {
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}
	
	/**
	 * Close the screen when the dialog is dismissed.
	 * 
	 * @param arg0
	 *            the dialog
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {

		// Any dialog reporting to this listener closes the screen when it is dismissed.
		finish();

	}

	@Override
	public void onItemClick(AdapterView adapter_view, View view, int position,
			long id) {

	}

	/**
	 * Update dependent fields when a spinner selection changes.
	 * 
	 * @param optionView
	 *            the adapter view
	 * @param view
	 *            the view
	 * @param position
	 *            the position
	 * @param id
	 *            the id
	 */
	@Override
	public void onItemSelected(AdapterView optionView, View view, int position,
			long id) {

		String value = optionView.getItemAtPosition(position)
				.toString();

		view.getTag();

		// Only lookup spinners carry the field title as a tag, and the rules hear of each such
		// selection first.
		Object tag = optionView.getTag();
		if (tag != null && searchController != null) {
			searchController.applyPair(this, tag.toString());
		}

		if (tag != null && tag.toString().equals("college")) {

			// Update the campus listing based on the college selection
			if (fieldViews == null)
				return;

			// A real college choice enables the campus row and refills it with that college's
			// campuses, after the all label when there are several. None, all or a blank choice
			// empties and disables the campus row.
			if (!HttpUtil.isBlank(value)
					&& !(value.equalsIgnoreCase(noneOption) || value
							.equalsIgnoreCase(allOption))) {
				onPair("campus", "enable");
			} else {
				for (int i = 0; i < fieldViews.length; i++) {
					if (fieldViews[i] != null) {
						SearchState searchState = (SearchState) fieldViews[i]
								.getTag();
						if (searchState.title.equalsIgnoreCase("campus")) {
							searchState.adapter.clear();
							break;
						}
					}
				}
				onPair("campus", "disable");
				return;
			}

			for (int i = 0; i < fieldViews.length; i++) {
				if (fieldViews[i] != null) {
					SearchState searchState = (SearchState) fieldViews[i]
							.getTag();
					if (searchState.title.equalsIgnoreCase("campus")) {
						searchState.adapter.clear();

						if (!AppState.collegeCampuses.isEmpty()
								&& !HttpUtil.isBlank(value)) {

							Set campuses = (Set) AppState.collegeCampuses
									.get(value);
							if (campuses != null) {
								if (campuses.size() > 1)
									searchState.adapter.add(allOption);
								Iterator itr = campuses.iterator();

								while (itr.hasNext()) {
									searchState.adapter.add(((Campus) itr.next())
											.getCampusDescr());
								}
							}
						}
					}

				}
			}
		} else if (tag != null && tag.toString().equals("termNo")) {

			// A term choice moves AppState.currentTerm to the matching term. It then refills the
			// career row with that term's careers, after the all label when there are several. A
			// blank choice changes nothing.
			if (fieldViews == null)
				return;
			String selectedTerm = null;

			if (!HttpUtil.isBlank(value)) {
				selectedTerm = (String) termCodes.get(value);

				if (!HttpUtil.isBlank(selectedTerm)) {
					for (int i = 0; i < AppState.allTerms.size(); i++) {
						Term e = (Term) AppState.allTerms.get(i);
						if (e.getTermNo().equalsIgnoreCase(selectedTerm)) {

							AppState.currentTerm = e;
							break;
						}
					}
				}
			} else
				return;

			for (int i = 0; i < fieldViews.length; i++) {
				if (fieldViews[i] != null) {
					SearchState searchState = (SearchState) fieldViews[i]
							.getTag();
					if (searchState.title.equalsIgnoreCase("acadCareer")) {
						searchState.adapter.clear();

						TreeSet<CodeDescription> careerSet = (TreeSet<CodeDescription>) AppState.careerDescriptions
								.get((AppState.currentTerm).getTermNo());
						if (careerSet != null) {
							if (careerSet.size() > 1)
								searchState.adapter.add(allOption);
							Iterator<CodeDescription> itr = careerSet.iterator();
							while (itr.hasNext()) {
								CodeDescription c = itr.next();

								searchState.adapter.add(c.getDescription());
							}
						}

					}

				}
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here, not in onStart: a restarted screen gets the selector's result between the two.
		pendingSpinnerView = null;
		setOverflowVisible(true);
		try {

			// Rechecks the current term. Its position in AppState.termList is the id
			// populateSpinner gave its radio button; when the group has no such button, the
			// spinner is set to that position instead.
			if (fieldViews != null) {

				for (int i = 0; i < fieldViews.length; i++) {

					if (fieldViews[i] != null) {
						SearchState searchState = (SearchState) fieldViews[i]
								.getTag();
						if (searchState.title.equalsIgnoreCase("termNo")) {

							// Set the default term in the radio group
							Iterator<Term> itr = AppState.termList.iterator();
							int defaultValue = 0;
							int j = 0;
							String termNo = "";
							// See if the current term appears in the list of
							// terms
							while (itr.hasNext()) {

								Term eachTerm = itr.next();

								termNo = eachTerm.getTermNo();
								if (!HttpUtil.isBlank(termNo)
										&& termNo.equalsIgnoreCase(AppState.currentTerm
												.getTermNo())) {
									defaultValue = j;
									break;
								}
								j++;
							}

							RadioGroup group = (RadioGroup) fieldViews[i]
									.findViewById(R.id.search_radio_group);

							if (group != null) {

								RadioButton defaultRadio = (RadioButton) group
										.findViewById(defaultValue);

								if (defaultRadio != null)
									defaultRadio.setChecked(true);
								else {
									// Sometimes the spinner is used
									Spinner spinner = (Spinner) fieldViews[i]
											.findViewById(R.id.search_request_spinner);
									if (spinner != null)
										spinner.setSelection(defaultValue);
								}

								fieldViews[i].invalidate();

							}

						}
					}
				}
			}
			
			// When subjectCodes is still empty, the term list is sorted with NumericIdComparator
			// and termCodes maps each description to its term number.
			if (subjectCodes.isEmpty() && !AppState.termList.isEmpty()) {

				Collections.sort(AppState.termList, new NumericIdComparator());
				Iterator iterator = AppState.termList.iterator();
				String key = "";
				String value = "";
				while (iterator.hasNext()) {
					Object eachObj = iterator.next();
					Term eachTerm = (Term) eachObj;
					key = eachTerm.getTermDescr();
					value = eachTerm.getTermNo();
					termCodes.put(key, value);
				}

			}
			
			
			// When the shared list has been emptied, rebuilds the selector's subject names in the
			// same "<value> - <key>" form that createRow uses.
			if (AppState.searchNames.isEmpty() && !subjectCodes.isEmpty()) {

				Set names = subjectCodes.keySet();
				Iterator itr = names.iterator();
				String key = "";

				while (itr.hasNext()) {

					key = (String) itr.next();
					String subjectValue = (String) subjectCodes.get(key);

					if (subjectValue.indexOf("|") > -1) {
						String[] values = subjectValue.split(valueSeparator);
						for (int i = 0; i < values.length; i++) {

							String value = values[i] + " - " + key;
							AppState.searchNames.add(value);
						}
					}

					else {
						String value = (String) subjectCodes.get(key)
								+ " - " + key;
						AppState.searchNames.add(value);
					}
				}

			}

		} catch (Exception e) {

			// Any failure in these steps is only printed.
			e.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each time the screen starts, the form scrolls back to the top.
		if (mainScroll != null)
			mainScroll.smoothScrollTo(0, 0);
	}

	/**
	 * Show the end time picker.
	 * 
	 * @param v
	 *            View
	 */
	public void showEndTimePickerDialog(View v) {
		// Both pickers share the "timePicker" tag. Passing this screen lets the fragment find the
		// button directly.
		DialogFragment endPickerFragment = new EnrollmentSearchScreen$TimeEndPickerFragment(this);

		endPickerFragment.show(getSupportFragmentManager(), "timePicker");

	}

	/**
	 * Show the start time picker.
	 * 
	 * @param v
	 *            View
	 */

	public void showStartTimePickerDialog(View v) {
		// Passing this screen lets the fragment find the start-time button without going through
		// its host.
		DialogFragment startPickerFragment = new EnrollmentSearchScreen$TimeStartPickerFragment(this);
		startPickerFragment.show(getSupportFragmentManager(), "timePicker");
		
	}

	@Override
	public void startActivity(Intent i) {
		// In side bar mode the intent opens as a track in the side bar activity; this covers both
		// the results screen and the planner.
		if (EnrollmentScreen.embedded && AppState.sideBarActivity != null) {
			AppState.sideBarActivity.openTrack(i);
		} else
			super.startActivity(i);

	}

}
