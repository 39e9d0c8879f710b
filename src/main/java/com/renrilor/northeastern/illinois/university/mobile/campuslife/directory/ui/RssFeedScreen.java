/*
 * Hosts an RssFeedFragment for the feed URL passed as the webUrl extra, titled from the
 * bannerTitle extra or a default label. The fragment is always added under one tag. That lets
 * refresh find and remove it, clear AppState.feedCache and add a fresh fragment with forceRefresh
 * set. The refresh header view triggers that refresh, and the navigation and left header buttons
 * finish the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.RssFeedFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class RssFeedScreen extends FragmentActivity implements View.OnClickListener {
    private String url;
    private String title;
    private String imageUrl;

    public static int requestCode = 29;

    private void addFragment(boolean forceRefresh) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RssFeedFragment rssFragment = RssFeedFragment.newInstance(this.url, forceRefresh);

        // The tag must match the one removeFragment looks up, or the old fragment cannot be found
        // and removed.
        fragmentTransaction.add(R.id.container, rssFragment, "RssFeedScreenFragment").commit();
    }

    private void removeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("RssFeedScreenFragment");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.remove(fragment).commit();
    }

    public void refresh() {
        AppState.feedCache.clear();
        removeFragment();
        addFragment(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_refresh_view_id:
                refresh();
                break;

            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_news_sidebar);

        this.url = getIntent().getStringExtra(IntentExtras.webUrl);
        this.title = getIntent().getStringExtra(IntentExtras.bannerTitle);
        this.imageUrl = getIntent().getStringExtra(IntentExtras.imageUrl);
        this.title = (this.title == null) ? getString(R.string.rss_feed) : this.title;

        if (isSidebarLayout())
            setHeader(this.title, this);
        else
            setHeaderWithActions(this.title, getString(R.string.home), this);

        setHeaderButtons(false, true, false);

        // After recreation the fragment manager restores the saved fragment, so adding only on a
        // fresh start avoids a second copy in the container.
        if (savedInstanceState == null)
            addFragment(false);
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

        // Sidebar layouts point headerIconId at the sidebar's left button; delaySeconds is set
        // again on each start.
        if (isSidebarLayout())
            this.headerIconId = R.id.sidebar_header_button_left_id;

        this.delaySeconds = 4;
    }
}
