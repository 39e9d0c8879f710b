/*
 * Hosts a single SportsFragment in the sidebar news layout, under the tag "SportsScreenFragment".
 * The header refresh button clears the shared AppState.sportsItems list and swaps in a new
 * fragment created with the refresh flag set. The header back or navigation button closes the
 * screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.SportsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class SportsNewsScreen extends FragmentActivity implements
        View.OnClickListener {

    private String title;

    /**
     * Adds under a fixed tag so removeSportsFragment can find the same fragment later.
     */
    private void addSportsFragment(boolean refreshFlag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container,
                        SportsFragment.newInstance(refreshFlag),
                        "SportsScreenFragment").commit();
    }

    private void removeSportsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag(
                        "SportsScreenFragment")).commit();
    }

    /**
     * Clears the cached items first, so the new fragment does not reuse them; the old fragment is
     * removed before the new one is added to the same container.
     */
    public void refreshSports() {
        AppState.sportsItems.clear();
        removeSportsFragment();
        addSportsFragment(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            case R.id.header_refresh_view_id:
                refreshSports();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_news_sidebar);

        Intent i = getIntent();
        String bannerTitle = i.getStringExtra(IntentExtras.bannerTitle);

        // Uses the bannerTitle extra when present, otherwise the sports string.
        title = bannerTitle != null ? bannerTitle : getString(R.string.sports);

        if (isSidebarLayout()) {
            setHeader(title, this);
        } else {
            setHeaderWithActions(title, getString(R.string.home), this);
        }
        setHeaderButtons(false, true, false);

        // On recreation the fragment manager restores the existing fragment, so adding one here
        // would stack a second copy.
        if (savedInstanceState == null) {
            addSportsFragment(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In the sidebar layout the sidebar's left header button id replaces headerIconId.
        if (isSidebarLayout()) {
            headerIconId = R.id.sidebar_header_button_left_id;
        }
        this.delaySeconds = 4;

    }

}
