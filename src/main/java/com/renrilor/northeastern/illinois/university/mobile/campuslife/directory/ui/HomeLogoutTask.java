/*
 * Logout task run from the home screen. Before it starts, it shows a please-wait dialog that
 * cannot be cancelled. When the logout response arrives, it dismisses that dialog, clears cookies
 * and the session, registers for push again and resets the login button label.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.Context;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.NetworkResponse;

public class HomeLogoutTask extends LogoutTask {

    final HomeScreen screen;
    Context context3;
    Dialog dialog;

    /**
     * The given context is also kept as context3; both the dialog and the cookie clearing use it.
     */
    public HomeLogoutTask(HomeScreen screen, Context context) {
        super(context);
        this.screen = screen;
        this.context3 = context;
    }

    protected void onLogoutComplete(NetworkResponse keys) {

        // dismiss the progress dialog

        dialog.dismiss();


        // Cookies are cleared before the session so that both are gone before push registration
        // runs.
        screen.clearCookies(context3);
        screen.clearSession();
        screen.registerForPush();

        // The login button may not exist, so its label is only reset when it is present.
        if (screen.loginButton != null) {
            screen.loginButton.setText(screen.getString(R.string.login));
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onLogoutComplete((NetworkResponse) o);
    }

    @Override
    protected void onPreExecute() {
        // onLogoutComplete relies on this dialog existing, so onPreExecute must run before it, as
        // the task framework orders them.
        dialog = DialogFactory.createDialog(context3, context3.getString(R.string.please_wait), context3.getString(R.string.logging_out));
        // With cancelling disabled, the back key cannot close the dialog while logout runs.
        dialog.setCancelable(false);
        dialog.show();
    }


}
