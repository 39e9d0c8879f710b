/*
 * Lists important numbers, with a search box that the header search icon shows and hides. A
 * selected item is handed to ImportantNoDetailScreen through AppState.selectedImportantNumber
 * before that screen starts, so the global must be set first. The header search view is kept in a
 * static field and returned by getListHeaderView. onDestroy clears that field only while it still
 * holds this activity's view.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.b.a.tracking.Tracker;
import com.school.model.DiningHall;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.DirectoryListener;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class ImportantNosScreen extends FragmentActivity implements View.OnClickListener, DirectoryListener {
    /**
     * Static, so it outlives this activity; it is set in onCreate and cleared in onDestroy.
     */
    public static View searchView;
    String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_importantnos);
        String headerTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
        if (headerTitle == null) {
            headerTitle = getString(R.string.important_numbers);
        }

        if (isSidebarLayout()) {
            setHeader(headerTitle, this);
        } else {
            setHeaderWithActions(headerTitle, getString(R.string.home), this);
        }

        setHeaderButtons(false, false, true);

        searchView = findViewById(R.id.header_search_view_id);
    }

    @Override
    public void onItemSelected(DiningHall item) {
        // The global must be assigned before startActivity, because the detail screen reads it in
        // onCreate and finishes when it is null.
        hideKeyboard();

        // Set global variable to importantNo object
        AppState.selectedImportantNumber = item;

        // Open a new Intent
        Intent intent = new Intent(this, ImportantNoDetailScreen.class);
        intent.putExtra(IntentExtras.bannerTitle, getString(R.string.cat_information));
        Tracker.getInstance().track(Tracker.IMPORTANT_NUMBERS_DETAIL);
        startActivity(intent);
    }

    @Override
    public View getListHeaderView() {
        return searchView;
    }

    @Override
    public void refresh() {
        View v = findViewById(R.id.importantnos_search_container_id);
        EditText s = (EditText) findViewById(R.id.importantnos_search_id);

        View s2 = findViewById(R.id.importantnos_hline_id);

        // toggle search container
        if (v.getVisibility() == View.VISIBLE) {
            // Hiding clears the typed query, hides the divider and keyboard, and restores the
            // header-button state from onCreate. The else branch shows the container and divider,
            // changes the buttons, and focuses the field before raising the keyboard.
            v.setVisibility(View.GONE);
            s.getText().clear();

            s2.setVisibility(View.GONE);

            hideKeyboard();

            setHeaderButtons(false, false, true);
        } else {
            v.setVisibility(View.VISIBLE);
            s2.setVisibility(View.VISIBLE);

            setHeaderButtons(false, false, false);

            s.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                hideKeyboard();
                finish();
                break;
            case R.id.header_search_view_id:
                refresh();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isSidebarLayout()) {
            // In the sidebar layout the header's left button has a different view id, so the
            // inherited headerIconId is pointed at it.
            headerIconId = R.id.sidebar_header_button_left_id;
        }
        delaySeconds = 4;
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static view; comparing it with this
        // activity's own view keeps that newer reference in place.
        if (searchView != null && searchView == findViewById(R.id.header_search_view_id)) {
            searchView = null;
        }
        super.onDestroy();
    }
}
