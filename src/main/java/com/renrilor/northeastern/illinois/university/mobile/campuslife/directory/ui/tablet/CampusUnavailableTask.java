/*
 * Loads campus buildings while the screen shows its progress indicator, then hides the indicator
 * and offers the campus choice if buildings arrived and the screen is still open. A progress
 * update with null values shows an unable-to-load alert, held in a static field so that all
 * instances share at most one such alert on screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.BuildingsLoadTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import java.util.Map;

class CampusUnavailableTask extends BuildingsLoadTask
{
    /**
     * Shared by every instance; the dismiss listener clears it only when the dismissed dialog is
     * the one stored.
     */
    private static Dialog unavailableDialog;
    private TabletCoursesScreen screen;
    
    static {
        unavailableDialog = null;
    }
    
    public CampusUnavailableTask(final TabletCoursesScreen screen) {
        this.screen = screen;
    }
    
    protected void onCampusLoaded(final Map buildings) {
        this.screen.showProgress(false);
        if (!this.screen.isFinishing() && buildings != null) {
            this.screen.showCampusChoice();
        }
    }
    
    @Override
    protected void onPostExecute(final Object o) {
        this.onCampusLoaded((Map)o);
    }
    
    @Override
    protected void onPreExecute() {
        this.screen.showProgress(true);
    }
    
    @Override
    protected void onProgressUpdate(final Object... progress) {
        // Skipped while the screen is finishing or while the stored alert is still showing, so
        // repeated updates do not stack alerts.
        if (progress == null && !this.screen.isFinishing() && (CampusUnavailableTask.unavailableDialog == null || !CampusUnavailableTask.unavailableDialog.isShowing())) {
            (CampusUnavailableTask.unavailableDialog = DialogFactory.createAlertDialog(this.screen, this.screen.getString(R.string.unable_campus_msg), this.screen.getString(R.string.close), null, null)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // The check keeps a newer stored alert in place if an older one is dismissed
                    // later; the dismissal is then passed on to the screen.
                    if (CampusUnavailableTask.unavailableDialog == dialog) {
                        CampusUnavailableTask.unavailableDialog = null;
                    }
                    CampusUnavailableTask.this.screen.onDismiss(dialog);
                }
            });
            CampusUnavailableTask.unavailableDialog.show();
        }
    }
}
