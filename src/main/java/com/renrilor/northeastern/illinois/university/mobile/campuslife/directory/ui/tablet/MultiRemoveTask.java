/*
 * Removes sections from the shopping cart for a multi-select action, with a progress dialog shown
 * around the request. doInBackground calls the overriding removeFromCart, which runs the
 * superclass request and then waits two seconds before the status goes to onPostExecute.
 * handleResponse dismisses the dialog and shows a network toast, a success message with the
 * selected titles, or a built error message. On a parsed response it clears selectedSections and
 * cartSelections, ends multi-select mode and refreshes cartAdapter.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;
import com.school.model.Status;

import java.util.Hashtable;

class MultiRemoveTask extends RemoveFromCartTask
{
    
    private String courseKey;
    private String sectionKey;
    private TabletEnrollmentScreen screen;
    private ClassSection course;
    private Dialog progressDialog;
    
    public MultiRemoveTask(TabletEnrollmentScreen tabletenrollmentscreen, Dialog dialog, String courseKey, ClassSection classsection,
            String actionCode, String sectionKey)
    {
        // Institution and term come from the section; the course key, action code and section key
        // are passed through unchanged.
        super(courseKey, classsection.getInstitution(), classsection.getTermNo(), actionCode, sectionKey);
        this.courseKey = courseKey;
        this.sectionKey = sectionKey;
        screen = tabletenrollmentscreen;
        course = classsection;
        progressDialog = dialog;
    }
    
    /**
     * Adds a 2000 ms pause on the background thread after the superclass request, so each removal
     * returns its result at least two seconds later.
     */
    @Override
    protected com.school.model.Status removeFromCart(Object params[])
    {
        com.school.model.Status status = null;
        try
        {
            status = super.removeFromCart(params);
            
            Thread.sleep(2000);
        }
        catch (InterruptedException interruptedexception)
        {
            // An interrupted pause is logged, and the status already obtained is still returned.
            interruptedexception.printStackTrace();
        }
        return status;
    }
    
    @SuppressWarnings(
        { "unchecked", "rawtypes" }
    )
    protected void handleResponse(com.school.model.Status status)
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (status == null)
        {
            Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // A response without a status table shows nothing and keeps the selections.
            Hashtable hashtable = (Hashtable) status.getValue("status");
            if (hashtable != null)
            {
                String responseCode = (String) hashtable.get("responseCode");
                // Only code 0 is a success; every other code takes the error branch.
                if (responseCode.equalsIgnoreCase("0"))
                {
                    String text = screen.getString(R.string.multi_drop_shoppingcart_success_msg) + "\n";
                    // Titles are joined before selectedSections is cleared below.
                    text = text + TabletEnrollmentScreen.joinSelectedTitles();
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.cartSelections.clear();
                    screen.multiSelectMode = false;
                    screen.cartAdapter.notifyDataSetChanged();
                    TabletEnrollmentScreen.showMessage(screen, text);
                }
                else
                {
                    // The error message uses the drop error string as its second text; the
                    // selections are reset as on success.
                    String errorMessage = TabletEnrollmentScreen.buildErrorMessage(screen, hashtable, screen.getString(R.string.multi_remove_error_msg),
                            screen.getString(R.string.drop_error_msg));
                    TabletEnrollmentScreen.selectedSections.clear();
                    AppState.cartSelections.clear();
                    screen.multiSelectMode = false;
                    screen.cartAdapter.notifyDataSetChanged();
                    TabletEnrollmentScreen.showMessage(screen, errorMessage);
                }
            }
        }
    }
    
    
    protected void onPreExecute()
    {
        progressDialog = DialogFactory.createProgressDialog(screen,
                screen.getString(R.string.please_wait), screen.getString(R.string.multi_remove_shoppingcart_msg));
        progressDialog.show();
    }
    
    /**
     * Routes the background work through the overriding removeFromCart, so the pause applies to
     * every run.
     */
    protected Object doInBackground(Object params[])
    {
        return removeFromCart(params);
    }
    
    protected void onPostExecute(Object obj)
    {
        handleResponse((com.school.model.Status) obj);
    }
}
