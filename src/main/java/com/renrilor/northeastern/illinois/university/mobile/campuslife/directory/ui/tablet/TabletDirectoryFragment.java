/*
 * Hosts a tablet directory screen whose layout holds a list child at R.id.directory_list and a
 * details child at R.id.directory_viewer, and forwards refresh requests to them. List refreshes
 * run only while AppState.directoryRoot is set. Details refreshes run only when the list's current
 * page equals the page the caller passes. Exceptions are caught and printed, leaving the screen
 * unchanged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;

/**
 * ChildFragment for Directory
 */
public class TabletDirectoryFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.widget_directory_fragment, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Call this method to refresh
	 */
	public void refreshDirectoryList() {
		try {
			// Nothing is refreshed while AppState.directoryRoot is null.
			if (AppState.directoryRoot != null) {
				TabletDirectoryListFragment listFragment = (TabletDirectoryListFragment) getChildFragmentManager()
						.findFragmentById(R.id.directory_list);
				if (listFragment != null && listFragment.isAdded()) {
					listFragment.applySearchFilter();
				}

			} // end if

		} catch (Exception e) {
			e.printStackTrace();
		} // end catch
	}

	/**
	 * Call this method to refresh
	 *
	 * @param currentPage
	 *            int
	 */
	public void refreshDetailsIfSelected(int currentPage) {
		try {
			// Redraws the details for the selected contact, but only for the page the caller
			// names: with currentPage 2, a list on page 2 triggers showUser(true, ...), while a
			// list on page 1 does nothing.
			if (AppState.selectedContact != null) {
				TabletDirectoryDetailsFragment listFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
						.findFragmentById(R.id.directory_viewer);
				if (listFragment != null && listFragment.isAdded()) {
					// get the current page
					TabletDirectoryListFragment directoryListFragment = (TabletDirectoryListFragment) getChildFragmentManager()
							.findFragmentById(R.id.directory_list);
					// Defaults to page 0, so if the list fragment is missing, a caller passing 0
					// still refreshes the details.
					int myPage = 0;
					if (directoryListFragment != null
							&& directoryListFragment.isAdded()) {
						myPage = directoryListFragment.getCurrentPage();
					}
					if (myPage == currentPage) {
						listFragment.showUser(true, isAvatarEnabled(),
								IntentExtras.contactDetail);
					}
				}

			} // end if

		} catch (Exception e) {
			e.printStackTrace();
		} // end catch
	}

	/**
	 * Call this method to refresh
	 *
	 * @param currentPage
	 *            int
	 */
	public void clearSelectionAndRefresh(int currentPage) {
		try {
			// Clears the contact before the details refresh, so the same page-matched showUser
			// call runs with no contact selected; unlike refreshDetailsIfSelected, no prior
			// selection is required.
			AppState.selectedContact = null;

			TabletDirectoryDetailsFragment listFragment = (TabletDirectoryDetailsFragment) getChildFragmentManager()
					.findFragmentById(R.id.directory_viewer);
			if (listFragment != null && listFragment.isAdded()) {
				// get the current page
				TabletDirectoryListFragment directoryListFragment = (TabletDirectoryListFragment) getChildFragmentManager()
						.findFragmentById(R.id.directory_list);
				int myPage = 0;
				if (directoryListFragment != null
						&& directoryListFragment.isAdded()) {
					myPage = directoryListFragment.getCurrentPage();
				}
				if (myPage == currentPage) {
					listFragment.showUser(true, isAvatarEnabled(),
							IntentExtras.contactDetail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} // end catch
	}

	/**
	 * Same rule as on the courses screen but read from the directory module's config: a missing
	 * showAvatar is false, otherwise Boolean.parseBoolean decides.
	 */
	public boolean isAvatarEnabled() {
		return ContentLookup.directoryModule.getConfig().getSetting(
				"showAvatar") == null ? false : Boolean
				.parseBoolean(ContentLookup.directoryModule.getConfig().getSetting(
						"showAvatar"));
	}

	/**
	 *
	 * @param currentPage
	 *            int
	 */
	public void setDirectorySelection(int currentPage) {
		try {
			if (AppState.directoryRoot != null) {
				TabletDirectoryListFragment listFragment = (TabletDirectoryListFragment) getChildFragmentManager()
						.findFragmentById(R.id.directory_list);
				if (listFragment != null && listFragment.isAdded()) {
					// Moves the list to the given page, only while AppState.directoryRoot is set
					// and the list fragment is attached.
					listFragment.refreshPage(currentPage);
				}
			} // end if
		} catch (Exception e) {
			e.printStackTrace();
		} // end catch
	}
}
