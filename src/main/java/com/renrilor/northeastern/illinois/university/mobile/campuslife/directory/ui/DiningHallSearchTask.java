/*
 * Runs a dining hours fetch for DiningHallScreen and shows its outcome: a progress indicator while
 * it runs, then a list refresh or an empty message when the hall array arrives. A null progress
 * update signals failure and shows an error dialog. The dialog reference is static and shared by
 * all instances, so a repeat failure does not stack a second dialog.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.DiningHoursTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.DiningHall;

class DiningHallSearchTask extends DiningHoursTask {
  private DiningHallScreen screen;
  private static Dialog errorDialog;

  public DiningHallSearchTask(DiningHallScreen screen, Long time, String url, boolean restricted) {
    super(url, time, restricted);
    this.screen = screen;
  }

  /**
   * The active filter is read from the view stored as headerTitle's tag. With results, a
   * DiningHallDataTask starts and updateForButton refreshes the lists. For the open-now filter,
   * the empty message appears only if both adapters are empty.
   */
  protected void showResults(DiningHall[] results) {
    screen.updateProgress(false);
    int selectedFilterId = ((View) screen.headerTitle.getTag()).getId();

    if (results.length > 0) {
      screen.emptyView.setVisibility(View.GONE);
      (new DiningHallDataTask(screen)).execute();

      DiningHallScreen.updateForButton(screen, selectedFilterId);

      if (selectedFilterId == R.id.dining_open_now_button_id) {
        screen.emptyView
            .setVisibility(screen.unrestrictedAdapter.getCount() == 0
                && screen.restrictedAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
      }
    } else {
      // Filters other than open-now and all keep whatever empty text was set before.
      screen.emptyView.setVisibility(View.VISIBLE);
      if (selectedFilterId == R.id.dining_open_now_button_id) {
        screen.emptyView.setText(screen.getString(R.string.no_dining_halls_open));
      } else if (selectedFilterId == R.id.dining_all_button_id) {
        screen.emptyView.setText(screen.getString(R.string.no_dining_halls));
      }
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    DiningHall[] results = (DiningHall[]) result;
    showResults(results);
  }

  @Override
  protected void onPreExecute() {
    screen.updateProgress(true);
  }

  @Override
  protected void onProgressUpdate(Object... values) {
    if (null == values) {
      if (!screen.isFinishing() && (errorDialog == null || !errorDialog.isShowing())) {
        errorDialog = DialogFactory.createDialog(screen, screen.getString(R.string.unable_dining_msg),
            screen.getString(R.string.close), null, null);
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // The shared reference is cleared only when the dismissed dialog is the current one,
            // and the dismissal is then passed on to the screen.
            if (errorDialog == dialog) {
              errorDialog = null;
            }
            screen.onDismiss(dialog);
          }
        });
        errorDialog.show();
      }
    }
  }
}
