/*
 * Runs a dining-hours request through the base task and updates the tablet dining screen from the
 * result. onPreExecute turns the outer screen's loading state on, and handleResults turns it off.
 * With halls, it hides the empty view, starts a DiningHallLoadTask to join halls to buildings and
 * resets the toggle buttons. With none, it shows the empty view with the loading or no-halls text.
 * A null progress update opens the unable-to-load dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.DiningHall;

class DiningHallSearchTask extends DiningHoursTask {
    private TabletDiningHallScreen screen;
    final TabletDiningHallScreen outerScreen;

    /**
     * The base constructor takes the string first, then the Long, then the flag.
     */
    public DiningHallSearchTask(TabletDiningHallScreen TabletDiningHallScreen1, TabletDiningHallScreen TabletDiningHallScreen2, Long long1, String s, boolean flag)
    {
        super(s, long1, flag);
        outerScreen = TabletDiningHallScreen1;
        screen = TabletDiningHallScreen2;
    }

    protected void handleResults(DiningHall adininghall[])
    {
        outerScreen.setLoading(false);
        // On the open-now toggle, the empty view returns only when both adapters
        // have no items.
        if(adininghall.length > 0)
        {
            screen.emptyView.setVisibility(View.GONE);
            (new DiningHallLoadTask(outerScreen, screen)).execute(new Object[0]);
            int i = ((View)screen.headerTitle.getTag()).getId();
            screen.setupToggleButtons(i);
            if(i == R.id.dining_open_now_button_id)
                screen.emptyView.setVisibility(screen.unrestrictedAdapter.getCount() != 0 || screen.restrictedAdapter.getCount() != 0 ? 8 : 0);
            return;
        }
        screen.emptyView.setVisibility(View.VISIBLE);
        screen.emptyMessage = screen.isLoading() ? screen.getString(R.string.loading) : screen.getString(R.string.no_dining_halls);
        if(screen.emptyView.getVisibility() == View.VISIBLE)
            screen.emptyView.setText(screen.emptyMessage);
    }

    protected void onPostExecute(Object obj)
    {
        handleResults((DiningHall[])obj);
    }

    protected void onPreExecute()
    {
        outerScreen.setLoading(true);
    }

    protected void onProgressUpdate(Object aobj[])
    {
        // Non-null progress values are ignored; only a null update leads to the dialog.
        if(aobj != null) 
            return;
        // No dialog is shown once the activity is finishing, or while the one stored in dialog5 is
        // still showing, so repeated null updates don't stack dialogs.
        if(!screen.isFinishing() && (outerScreen.dialog5 == null || !outerScreen.dialog5.isShowing()))
        {
            outerScreen.dialog5 = DialogFactory.createDialog(screen, screen.getString(R.string.unable_dining_msg), screen.getString(R.string.close), null, null);
            outerScreen.dialog5.setOnDismissListener(screen);
            outerScreen.dialog5.show();
        }
    }
}
