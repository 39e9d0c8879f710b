/*
 * Drives a two-tab contact list on tablets: a pager that cannot be swiped holds one page per tab,
 * position 0 for all contacts and 1 for my contacts, and the two tab containers switch between
 * them. Every search path reads or takes a term, trims and lowercases it, and calls onOpenItem on
 * one page or on every page. Each call passes the shared AppState directory URL and selected scope
 * plus the static privateMode flag. onActivityCreated wires the views and builds the adapter, and
 * the reload methods skip reloading while pagerAdapter is still null. Most methods catch and print
 * any exception rather than passing it on.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.OpenItemListener;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.EnablePagingViewPager;

import java.util.Hashtable;

public class TabletDirectoryListFragment extends Fragment
	implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Prefixed to the scope name to build the search hint, so a scope named Students gives the
	 * hint "Search Students".
	 */
	private static String searchHintPrefix = "Search ";
	/**
	 * Static, so one value is shared by every instance and passed as the last onOpenItem argument
	 * on each reload; nothing in this class changes it.
	 */
	public static boolean privateMode = false;

	private DirectoryPagerAdapter pagerAdapter;
	/**
	 * Stays null until onActivityCreated, which getCurrentPage handles by reporting page 0.
	 */
	private EnablePagingViewPager pager = null;
	private EditText searchField;
	
	private Hashtable contactsCache = new Hashtable();
	private boolean searchInProgress = false;

	/**
	 * Recolors both tabs so one looks selected: firstSelected true highlights the all-contacts
	 * tab, false the my-contacts tab. It does nothing when either container is missing from the
	 * activity's layout, and it loads new drawables from resources on each call before applying a
	 * filter, then resets both tab labels from string resources.
	 */
	private void updateTabColors(boolean firstSelected) {
		try {
			int selectedColor = ThemeColors.getSelectedColor(getActivity());
			int disabledColor = ThemeColors.getUnselectedColor(getActivity());
			// LightingColorFilter multiplies each RGB channel by the given color and adds the
			// second argument, which tints the icon toward the theme color.
			LightingColorFilter selectedColorFilter = new LightingColorFilter(
					selectedColor, 0x000000);
			LightingColorFilter disabledColorFilter = new LightingColorFilter(
					disabledColor, 0xFF000000);

			LinearLayout allContactsContainer = (LinearLayout) getActivity()
					.findViewById(R.id.allcontacts_container_id);
			LinearLayout myContactsContainer = (LinearLayout) getActivity()
					.findViewById(R.id.mycontacts_container_id);

			if (allContactsContainer != null && myContactsContainer != null) {
				if (firstSelected) {
					// First button is selected
					// Text first
					TextView allContactsText = (TextView) getActivity()
							.findViewById(R.id.allcontacts_action_text_id);
					allContactsText.setTextColor(selectedColor);
					// Drawable next
					ImageView allContactsImage = (ImageView) getActivity()
							.findViewById(R.id.allcontacts_action_image_id);
					Drawable allContactsDrawable = getResources().getDrawable(
							R.drawable.tab_ic_allcontacts);
					allContactsDrawable.setColorFilter(selectedColorFilter);
					allContactsImage.setImageDrawable(allContactsDrawable);

					// Text first
					TextView someContactsText = (TextView) getActivity()
							.findViewById(R.id.mycontacts_action_text_id);
					someContactsText.setTextColor(disabledColor);
					// Drawable next
					ImageView someContactsImage = (ImageView) getActivity()
							.findViewById(R.id.mycontacts_action_image_id);
					Drawable someContactsDrawable = getResources().getDrawable(
							R.drawable.tab_ic_mycontacts);
					someContactsDrawable.setColorFilter(disabledColorFilter);
					someContactsImage.setImageDrawable(someContactsDrawable);
				} else {
					// Second button is selected
					// Text first
					TextView allContactsText = (TextView) getActivity()
							.findViewById(R.id.allcontacts_action_text_id);
					allContactsText.setTextColor(disabledColor);
					// Drawable next
					ImageView allContactsImage = (ImageView) getActivity()
							.findViewById(R.id.allcontacts_action_image_id);
					Drawable allContactsDrawable = getResources().getDrawable(
							R.drawable.tab_ic_allcontacts);
					allContactsDrawable.setColorFilter(disabledColorFilter);
					allContactsImage.setImageDrawable(allContactsDrawable);

					// Text first
					TextView someContactsText = (TextView) getActivity()
							.findViewById(R.id.mycontacts_action_text_id);
					someContactsText.setTextColor(selectedColor);
					// Drawable next
					ImageView someContactsImage = (ImageView) getActivity()
							.findViewById(R.id.mycontacts_action_image_id);
					Drawable someContactsDrawable = getResources().getDrawable(
							R.drawable.tab_ic_mycontacts);
					someContactsDrawable.setColorFilter(selectedColorFilter);
					someContactsImage.setImageDrawable(someContactsDrawable);
				}
	            // Changing the button names to resource names to use localization.
				TextView someContactsText = (TextView) getActivity().findViewById(R.id.allcontacts_action_text_id);
				someContactsText.setText(getString(R.string.directory_all_contacts));
				TextView allContactsText = (TextView) getActivity().findViewById(R.id.mycontacts_action_text_id);
				allContactsText.setText(getString(R.string.directory_my_contacts));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reset the search box and perform empty search if enabled
	 */
	private void resetSearch() {
		getActivity().findViewById(R.id.directory_search_container_id);
		EditText searchEditText = (EditText) getActivity().findViewById(
				R.id.directory_search_id);
		searchEditText.getText().clear();
		hideKeyboard();
		// An empty term makes every page reload unfiltered, as in searchContacts.
		searchContacts("");
	}

	/**
	 * Returns the pager's current position, 0 for all contacts and 1 for my contacts, or 0 before
	 * the pager exists.
	 */
	public int getCurrentPage() {
		int selection = 0;
		if (pager != null) {
			selection = pager.getCurrentItem();
		}
		return selection;
	}

	/**
	 * Reloads only the page at position, using the text currently in the search field. The shared
	 * AppState.selectedContact is cleared first.
	 */
	public void refreshPage(int position) {
		try {
			// Cleared before the null check, so the previous selection is dropped even when no
			// page can be reloaded.
			AppState.selectedContact = null;
			if (pagerAdapter != null) {

				EditText searchEditText = (EditText) getActivity()
						.findViewById(R.id.directory_search_id);
				String searchTerm = searchEditText.getText().toString();
				// A blank field becomes the empty term; otherwise, for example, "  Smith " becomes
				// "smith".
				if (!HttpUtil.isBlank(searchTerm)) {
					searchTerm = searchTerm.trim().toLowerCase();
				} else {
					searchTerm = "";
				}
				// The page is cast to OpenItemListener, so every page fragment must implement it,
				// or the ClassCastException is caught and printed below.
				OpenItemListener delegate = (OpenItemListener) pagerAdapter
						.getItem(position);
				delegate.onOpenItem(AppState.directoryUrl, searchTerm
						,AppState.selectedScope, 0 , privateMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Search all loaded contacts
	 */
	public void searchContacts(String name) {
		try {
			if (pagerAdapter != null) {
				// Reloads every page, not only the visible one, with the same trimmed lowercase
				// term; a null name throws on the first page and is caught below.
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					OpenItemListener delegate = (OpenItemListener) pagerAdapter.getItem(i);
					delegate.onOpenItem(AppState.directoryUrl, name.trim().toLowerCase(), AppState.selectedScope,
							0, privateMode);
				}
				hideKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reapplies the search after a scope change: sets the hint from the current scope, or from the
	 * name_by string when no scope is set, then reloads every page with the field's current text,
	 * treating blank text as the empty term.
	 */
	public void applySearchFilter()
	{
		try {
			searchField.setHint(AppState.selectedScope != null ? searchHintPrefix + AppState.selectedScope : searchHintPrefix + getString(R.string.name_by));
			EditText searchEditText = (EditText) getActivity().findViewById(R.id.directory_search_id);
			String name = searchEditText.getText().toString();
			if (HttpUtil.isBlank(name))
			{
				name = "";
			}
			if (pagerAdapter != null) {
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					OpenItemListener delegate = (OpenItemListener) pagerAdapter.getItem(i);
					delegate.onOpenItem(AppState.directoryUrl, name.trim().toLowerCase(), AppState.selectedScope,
							0, privateMode);
				}
				hideKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Hide android keyboard
	 */
	public void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Using the decor view's window token hides the keyboard whichever view in the
				// window holds focus.
				imm.hideSoftInputFromWindow(getActivity().getWindow()
						.getDecorView().getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ThemeColors.getHeaderIconColor(getActivity());
		LightingColorFilter filter = new LightingColorFilter(
				getResources().getColor(android.R.color.black), 0x00000000);
		// Cancel search button
		ImageView cancelSearch = (ImageView) getActivity().findViewById(
				R.id.directory_cancel_search_button);
		Drawable d = getResources().getDrawable(R.drawable.ic_action_clear);
		d.setColorFilter(filter);
		cancelSearch.setImageDrawable(d);
		cancelSearch.setOnClickListener(this);

		// Search
		searchField = (EditText) getActivity().findViewById(R.id.directory_search_id);
		// The hint uses the lowercased selected scope only when scope keys exist; otherwise it
		// falls back to the name_by string.
		searchField.setHint(AppState.scopeKeys.size() > 0 ? searchHintPrefix + AppState.selectedScope.toLowerCase() :searchHintPrefix + getString(R.string.name_by));
		// Routes keyboard actions from the field to onEditorAction.
		searchField.setOnEditorActionListener(this);

		// Tab buttons
		LinearLayout allContactsContainer = (LinearLayout) getActivity()
				.findViewById(R.id.allcontacts_container_id);
		LinearLayout myContactsContainer = (LinearLayout) getActivity()
				.findViewById(R.id.mycontacts_container_id);
		if (allContactsContainer != null && myContactsContainer != null) {
			allContactsContainer.setOnClickListener(this);
			myContactsContainer.setOnClickListener(this);
			// Starts with the all-contacts tab highlighted, matching the pager's initial position
			// 0.
			updateTabColors(true);
		}

		// The adapter gets this fragment and the child fragment manager, so its page fragments are
		// owned by this fragment rather than by the activity.
		pagerAdapter = new DirectoryPagerAdapter(this,
				getChildFragmentManager());

		pager = (EnablePagingViewPager) getActivity()
				.findViewById(R.id.pager);
		// Swiping is turned off, so pages change only through the tab clicks and the
		// setCurrentItem calls in this class.
		pager.setPagingEnabled(false);
		pager.setAdapter(pagerAdapter);

		// Open the my contacts tab if requested
		if(AppState.openMyContacts)
		{
			// Must follow setAdapter because refreshPage skips reloading while pagerAdapter is
			// null; the flag is cleared afterwards so the switch to my contacts happens once per
			// request.
			refreshPage(1);
			updateTabColors(false);
			if (pager != null) {
				pager.setCurrentItem(1);
			}
			AppState.openMyContacts = false;
		}

		// Content descriptions are set only when an accessibility service is enabled.
		if (((AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
			getActivity().findViewById(R.id.directory_cancel_search_button).setContentDescription(getString(R.string.talkback_cancel_search_button_string));
			allContactsContainer.setContentDescription(getString(R.string.talkback_all_contact_button_string));
			myContactsContainer.setContentDescription(getString(R.string.talkback_my_contact_button_string));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.directory_cancel_search_button:
			// Clear the search filter text and store the empty value
			searchField.getText().clear();
			PreferenceStore.getInstance().put(IntentExtras.directorySearchText, "");
			// resetSearch clears the field again, hides the keyboard and reloads every page with
			// the empty term.
			resetSearch();
			break;
		case R.id.allcontacts_container_id:
			// Reloads the tab's page before showing it, then moves the pager there; the
			// my-contacts case below does the same for position 1.
			refreshPage(0);
			updateTabColors(true);
			if (pager != null) {
				pager.setCurrentItem(0);
			}
			break;
		case R.id.mycontacts_container_id:
			refreshPage(1);
			updateTabColors(false);
			if (pager != null) {
				pager.setCurrentItem(1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// the container.
		return inflater.inflate(R.layout.widget_directory_list_fragment, null);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the two handled actions return true and consume the event; other actions return
		// false so default handling continues.
		boolean e = false;
		// Custom action id 100 or the keyboard search action
		if (actionId == 100
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			EditText searchEditText = (EditText) getActivity().findViewById(
					R.id.directory_search_id);
			String searchTerm = searchEditText.getText().toString();
			if (!HttpUtil.isBlank(searchTerm)) {
				// searchContacts trims and lowercases again, which gives the same result on an
				// already normalized term.
				searchContacts(searchTerm.trim().toLowerCase());
			} else {
			    // The search text cleared we have to filter out the contacts
				searchField.setHint(!HttpUtil.isBlank(AppState.selectedScope) ? searchHintPrefix + AppState.selectedScope : searchHintPrefix + getString(R.string.name_by));
				// Save it in the preference store
				PreferenceStore.getInstance().put(IntentExtras.directorySearchText, "");
				// A blank field clears the stored search text and then reloads every page
				// unfiltered.
				searchContacts("");
			}
			e = true;
		}
		return e;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		view.getId();
	}

}
