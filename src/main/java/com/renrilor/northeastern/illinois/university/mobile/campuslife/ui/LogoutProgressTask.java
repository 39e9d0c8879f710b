/*
 * Wraps the logout task with a progress dialog. onPreExecute shows the dialog, and onPostExecute
 * dismisses it and clears every WebView cookie, whatever the result.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.app.Dialog;
import android.content.Context;
import android.webkit.CookieManager;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.NetworkResponse;

public class LogoutProgressTask extends LogoutTask {

    Context context;
    Dialog progressDialog;

    public LogoutProgressTask (Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onPreExecute () {
        progressDialog = DialogFactory.createProgressDialog(context, context.getString(R.string.please_wait),
                context.getString(R.string.logging_out));
        progressDialog.show();
    }

    /**
     * The response is not inspected; progressDialog must already have been created by
     * onPreExecute.
     */
    protected void finishLogout (NetworkResponse succeeded) {
        progressDialog.dismiss();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * The result is cast to NetworkResponse, so any other non-null type throws ClassCastException.
     */
    @Override
    protected void onPostExecute (Object succeeded) { finishLogout((NetworkResponse) succeeded); }
}
