/*
 * Hosts the photo grid fragment, found by R.id.list, and the header around it. Back and navigation
 * clicks finish the activity, the header refresh icon makes the fragment reload, and the options
 * menu is rebuilt from the fragment each time it is shown.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

/**
 * Main entry point into the photo gallery experience.
 */
public class ImagesScreen extends FragmentActivity implements DialogInterface.OnDismissListener, View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_images);
        String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
        if (title == null) {
            title = getString(R.string.images);
        }


        // The sidebar layout gets a plain header; otherwise the header carries a back action
        // labelled with the home string.
        if (isSidebarLayout()) {
            setHeader(title, this);
        } else {
            setHeaderWithActions(title, getString(R.string.home), this);
        }

        setHeaderButtons(false, true, false);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // In a sidebar layout the activity stays open when a dialog is dismissed; otherwise
        // dismissing it closes the screen.
        if (!isSidebarLayout()) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            case R.id.header_refresh_view_id:
                // Forces a reload even when AppState.photos is already filled.
                ImageGridFragment fragment = (ImageGridFragment) getSupportFragmentManager().findFragmentById(R.id.list);
                if (fragment != null) {
                    fragment.loadImages(true);
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the fragment's refresh item from being added again each time the
        // menu is prepared.
        menu.clear();
        return onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ImageGridFragment fragment = (ImageGridFragment) getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }

        // Returns true even when the fragment is missing, so the menu still shows, possibly empty.
        return true;
    }
}
