/*
 * Hosts the news list as one fragment tagged "NewsScreenFragment" inside R.id.container, and sets
 * up the header from the banner title extra. The refresh control clears AppState.feedCache and
 * swaps that fragment for a fresh one created with reload set; the back controls close the screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class NewsScreen extends FragmentActivity implements View.OnClickListener {

  /**
   * Banner title extra, or the news string resource when the extra is missing.
   */
  private String title;

  private void addFragment(boolean reload) {
    // removeFragment finds the fragment by this same tag, so the two strings must stay the same.
    getSupportFragmentManager().beginTransaction().add(R.id.container, NewsScreenParentFragment.newInstance(reload), "NewsScreenFragment").commit();
    // Clearing the listener leaves the container itself with no click handling.
    findViewById(R.id.container).setOnClickListener(null);
  }

  private void removeFragment() {
    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("NewsScreenFragment")).commit();
  }

  public void reloadNews()
  {
    // The cache is cleared before the new fragment is added, so the new fragment cannot reuse
    // entries loaded earlier.
    AppState.feedCache.clear();
    removeFragment();
    addFragment(true);
  }

  /******************************
   * Listener Methods
   *****************************/

  public void onClick(View v)
  {
    switch(v.getId()) {
      case R.id.header_button_left_id:
      case R.id.action_header_navigation_id:
        finish();
        break;

      case R.id.header_refresh_view_id:
        reloadNews();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.screen_news_sidebar);

    ////// SIDEBAR HEADER

    // Header title 

    title = getIntent().getStringExtra(IntentExtras.bannerTitle);
    title = (title== null) ? getString(R.string.news):title;

    // Sidebar layouts get a plain header; the others get a header with a home action.
    if(isSidebarLayout()) {
    	setHeader(title, this);
    } else {
      setHeaderWithActions(title, getString(R.string.home), this);
    }
    setHeaderButtons(false, true, false);

    // After a configuration change, the fragment manager restores the fragment it already holds,
    // so adding one here as well would stack a second copy.
    if (savedInstanceState == null) {
      addFragment(false);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onStart()
  {
    super.onStart();

    if(isSidebarLayout()) {
      // In sidebar layouts, the header icon id points at the sidebar's left button.
      headerIconId = R.id.sidebar_header_button_left_id;
    }

    delaySeconds = 4;    

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
