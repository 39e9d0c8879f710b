package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.TaskBase;
import com.net.http.util.HttpUtil;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final HomeScreen screen;

    LogoutDialogListener(HomeScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts only on the dialog the screen currently holds, so clicks from an older logout
        // dialog are ignored.
        if (dialog.equals(this.screen.dialog)) {
            this.screen.dialog.dismiss();
            // Any button closes the dialog, but only the positive button logs out.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A non-blank ssoUrl on the current entry forces the SSO path. A flag already
                    // set elsewhere stays set.
                    if (!(ContentLookup.loginModule.getCurrent() == null
                            || HttpUtil.isBlank(ContentLookup.loginModule.getCurrent().getValue("ssoUrl")))) {
                        AppState.ssoLogin = true;
                    }
                    if (AppState.ssoLogin) {
                        // SSO logout runs in the background on the thread pool, and the flag is
                        // reset right after it starts.
                        new HomeLogoutTask(this.screen, this.screen)
                                .executeOnExecutor(TaskBase.THREAD_POOL_EXECUTOR, (Void) null);
                        AppState.ssoLogin = false;
                    } else {
                        // Local logout clears the session, registers for push again and relabels
                        // the button as login.
                        this.screen.clearSession();
                        this.screen.registerForPush();
                        if (this.screen.loginButton != null) {
                            this.screen.loginButton.setText(this.screen
                                    .getString(R.string.login));
                        }
                    }
                    break;
            }
            // Cleared after any button so the next logout builds a fresh dialog.
            this.screen.dialog = null;
        }
    }
}
