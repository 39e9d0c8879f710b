/*
 * Runs DirectorySyncTask and shows the DiningHall array it returns in the fragment's list. Before
 * it runs, the fragment is put in its loading state and, on tablets, the selected hall is cleared.
 * Afterwards, if the fragment is still added and the weak reference is live, loading ends and an
 * ImportantNoAdapter is set. Tablets then select the first hall, and the listener's header view is
 * shown when there are halls or hidden when there are none.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.BaseAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DirectorySyncTask;
import com.school.model.DiningHall;

import java.lang.ref.WeakReference;

class ImportantNoLoadTask extends DirectorySyncTask {

    final ImportantNoFragment fragment;
    private WeakReference fragmentRef;

    ImportantNoLoadTask(ImportantNoFragment outerFragment, ImportantNoFragment targetFragment)
    {
        super();
        fragment = outerFragment;
        fragmentRef = new WeakReference(targetFragment);
    }

    protected void populateAdapter(DiningHall[] halls)
    {
        try
        {
            // Both the outer fragment and the weakly held one are checked, so nothing is changed
            // after the fragment is detached.
            if (fragment.isAdded() && (fragmentRef.get() != null))
            {
                fragment.setLoading(false);
                if ((halls != null) && (halls.length > 0))
                {
                    BaseAdapter adapter = new ImportantNoAdapter(fragment, halls);
                    fragment.listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if ((DeviceUtils.isTablet(fragment.getActivity())))
                    {
                        // halls is non-empty here, which the tablet selection of item 0 relies on.
                        DiningHall hall = (DiningHall)fragment.listView.getAdapter().getItem(0);
                        fragment.listener.onItemSelected(hall);
                        // The header is only switched from GONE to VISIBLE; other visibility
                        // states are left as they are.
                        if ((fragment.listener.getListHeaderView() != null)
                                && (fragment.listener.getListHeaderView().getVisibility() == View.GONE))
                        {
                            fragment.listener.getListHeaderView().setVisibility(View.VISIBLE);
                        }
                    } else if ((fragment.listener.getListHeaderView() != null)
                            && (fragment.listener.getListHeaderView() != null)
                            && (fragment.listener.getListHeaderView().getVisibility() == View.GONE))
                    {
                        fragment.listener.getListHeaderView().setVisibility(View.VISIBLE);
                    }
                } else if ((DeviceUtils.isTablet(fragment.getActivity())))
                {
                    if ((fragment.listener.getListHeaderView() != null))
                    {
                        fragment.listener.getListHeaderView().setVisibility(View.GONE);
                    }
                } else if ((fragment.listener.getListHeaderView() != null))
                {
                    fragment.listener.getListHeaderView().setVisibility(View.GONE);
                }
            }
        } catch (Exception exception)
        {
        	// Any exception in this UI step is printed and not rethrown, so it does not reach the
        	// caller.
        	exception.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        populateAdapter((DiningHall[])result);
    }

    @Override
    protected void onPreExecute()
    {
        fragment.setLoading(true);
        if (DeviceUtils.isTablet(fragment.getActivity()))
        {
            AppState.selectedHall = null;
            fragment.listener.onItemSelected(AppState.selectedHall);
        }
    }
}
