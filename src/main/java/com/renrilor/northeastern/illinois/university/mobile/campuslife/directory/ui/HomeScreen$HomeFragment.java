/*
 * Fragment for one page of the home icon grid. It inflates the pager page layout and aligns its
 * HomeGridView by the home module's "iconGridLayout" setting. It fills the grid from a
 * HomeIconAdapter built on HomePagerAdapter's static screen and item list. Its page index survives
 * recreation through the saved-state bundle.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.HomeGridView;

import java.lang.reflect.Field;

public class HomeScreen$HomeFragment
  extends Fragment
{
  /**
   * Bundle key under which onSaveInstanceState stores pageIndex and onCreate reads it back.
   */
  private static String savedStateKey = "com.dub.app.saved_state";
  private int pageIndex = 0;
  
  /**
   * The system uses the no-argument constructor when it recreates the fragment, so pageIndex
   * starts at 0 until onCreate restores it from the bundle.
   */
  public HomeScreen$HomeFragment() {}
  
  public HomeScreen$HomeFragment(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // On recreation the saved index replaces the default, and the current value is the fallback
    // when the key is missing.
    if (savedInstanceState != null) {
      this.pageIndex = savedInstanceState.getInt(savedStateKey, this.pageIndex);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.widget_home_pager, null);
    HomeGridView grid = (HomeGridView)rootView.findViewById(R.id.home_grid_id);
    String layout = ContentLookup.homeModule.getConfig().getValue("iconGridLayout");
    int gravity;
    // A missing setting or "center" in any case gives 17, "top" gives 49, and every other value,
    // such as "bottom", gives 81. The same value goes to the layout params and to the grid itself.
    if (layout != null)
    {
      gravity = 17;
      if (!layout.equalsIgnoreCase("center")) {
        if (layout.equalsIgnoreCase("top")) {
          gravity = 49;
        } else {
          gravity = 81;
        }
      }
    }
    else
    {
      gravity = 17;
    }
    ((LinearLayout.LayoutParams)grid.getLayoutParams()).gravity = gravity;
    HomeIconAdapter adapter = new HomeIconAdapter(HomePagerAdapter.homeScreen, HomePagerAdapter.items);
    grid.setGravity(gravity);
    grid.setAdapter(adapter);
    // Page index 0 is handed over as 1, index 1 as 2, and so on.
    adapter.setPage(1 + this.pageIndex);
    return rootView;
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
    try
    {
      // Clears the support Fragment's private child manager field by reflection once detached. If
      // the field does not exist, a RuntimeException ends the detach, while an
      // IllegalStateException is ignored.
      Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
      childFragmentManager.setAccessible(true);
      childFragmentManager.set(this, null);
      return;
    }
    catch (NoSuchFieldException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    catch (IllegalStateException e) {}
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    outState.putInt(savedStateKey, this.pageIndex);
    super.onSaveInstanceState(outState);
  }
}
