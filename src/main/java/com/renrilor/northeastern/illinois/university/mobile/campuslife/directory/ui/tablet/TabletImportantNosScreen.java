/*
 * Tablet screen for the important-numbers directory. It titles the header from the intent's
 * banner-title extra, falling back to the important_numbers string. List selections reach the
 * detail fragment through AppState.selectedImportantNumber, and the fragment is then asked to
 * refresh. The header search button toggles an inline search bar through refresh(). The header
 * search view is held in a static field that getListHeaderView returns to the list.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.ui.callbacks.DirectoryListener;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.ImportantNumberDetailFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;
import com.school.model.DiningHall;

public class TabletImportantNosScreen extends FragmentActivity implements View.OnClickListener, DirectoryListener
{
  /**
   * Static, so each onCreate overwrites it for every instance; it is null until the first onCreate
   * has run.
   */
  public static View headerSearchView = null;
  
  private String title;

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.header_button_left_id:
        finish();
        break;
      case R.id.header_search_view_id:
        // The search icon uses refresh() as a show/hide toggle for the search bar rather than as a
        // data reload.
        refresh();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_importantnumbers);
    
    this.title = getIntent().getStringExtra(IntentExtras.bannerTitle);
    this.title = (this.title == null ? getString(R.string.important_numbers):this.title);

    setHeader(this.title, this);
    setHeaderButtons(false, false, true);

    // With accessibility on, the header icon id is switched to the sidebar's left button.
    if (accessibilityEnabled)
    {
      headerIconId = R.id.sidebar_header_button_left_id;
    }
    headerSearchView = findViewById(R.id.header_search_view_id);
  }

  @Override
  public void onItemSelected(DiningHall item)
  {
    hideKeyboard();
    
    // The item is handed over through shared AppState, not passed to the fragment, so it is stored
    // before the fragment is refreshed.
    AppState.selectedImportantNumber = item;
    ImportantNumberDetailFragment contentFragment = (ImportantNumberDetailFragment)getSupportFragmentManager().findFragmentById(R.id.importantno_detail);
    // findFragmentById returns null when no fragment with that id is attached; then only the
    // shared state is updated.
    if (contentFragment != null) {
      contentFragment.refreshContent();
    }
  }

  @Override
  public void refresh()
  {
    View searchView = findViewById(R.id.importantnos_search_container_id);
    EditText searchEditText = (EditText)findViewById(R.id.importantnos_search_id);
    View hrule = findViewById(R.id.importantnos_hline_id);
    // The container's visibility decides the direction. VISIBLE closes the bar, clears the query,
    // hides the keyboard and restores the header buttons; GONE or INVISIBLE opens it.
    if (searchView.getVisibility() == View.VISIBLE)
    {
      searchView.setVisibility(View.GONE);
      // Clearing here means the next open starts with an empty query.
      searchEditText.getText().clear();
      hrule.setVisibility(View.GONE);
      hideKeyboard();
      setHeaderButtons(false, false, true);
    }
    else
    {
      searchView.setVisibility(View.VISIBLE);
      hrule.setVisibility(View.VISIBLE);
      setHeaderButtons(false, false, false);
      // The search field takes focus before the keyboard is shown, so typing goes into it.
      searchEditText.requestFocus();
      showKeyboard();
    }
  }

  @Override
  public View getListHeaderView()
  {
    return headerSearchView;
  }
}
