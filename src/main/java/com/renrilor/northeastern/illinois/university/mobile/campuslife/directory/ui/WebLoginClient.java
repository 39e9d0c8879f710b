/*
 * Web view client that watches the login screen's pages for the SSO completion page and then
 * finishes the login. When a page whose URL contains /ssoResponse finishes loading, it stores the
 * screen's extraParam as both credential name and password and puts it on the shared AuthProvider
 * as session and user id. It then flags SSO as complete and either loads the screen's follow-up
 * link or closes the screen. The redirecting flag is set when a link load is taken over and reset
 * whenever a page starts; completion is skipped while it is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.services.PushRegistration;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoginTask;
import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.net.http.util.HttpUtil;

class WebLoginClient extends WebViewClient {

    private boolean redirecting;

    final WebLoginScreen screen;

    WebLoginClient(WebLoginScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // the SSO response page means the login has finished
        if (url.contains("/ssoResponse") && ! redirecting) {


            // store the session credentials
            LoginTask.storeCredential(screen, IntentExtras.authName, screen.extraParam);
            // The same extraParam value is stored for both name and password.
            LoginTask.storeCredential(screen, IntentExtras.authPassword, screen.extraParam);
            AuthProvider ap = AuthProvider.getInstance();
            // AuthProvider is a shared instance, so later requests built with it carry this
            // session and user id.
            ap.setSessionId(screen.extraParam);
            ap.setUserId(screen.extraParam);

            // mark the sso session as authenticated
            Constants.ssoComplete = true;

            // send the device registration if needed
            if (PushRegistration.hasSentToServer(screen)) {
                PushRegistration.scheduleRegistration((Context) screen);
            }

            // Load the follow up URL if we have one
            if (!HttpUtil.isBlank(screen.linkUrl)) {
                // With a follow-up link the web view stays open on that page; otherwise the screen
                // closes.
                view.loadUrl(screen.linkUrl);
            }

            else {

                {
                    screen.finish();
                }

            }
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        // initially ensure this is false when starting a new page
        redirecting = false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e(" onReceivedSslError ", "  SslError is " + error.getPrimaryError() + " : " + error.getUrl() + " : " + error.toString());


        // The progress bar is hidden unless the screen is already finishing.
        if (! screen.isFinishing()) {
            screen.findViewById(R.id.header_web_progress_id).setVisibility(View.INVISIBLE);
        }

        // untrusted certificates are accepted only when configured
        if(Constants.allowUntrustedCertificates
                && SslError.SSL_UNTRUSTED == error.getPrimaryError()) {
            // The load continues only for untrusted-certificate errors, and only when
            // Constants.allowUntrustedCertificates is set. Every other case takes the default
            // handling, which cancels the load.
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link loads in this same web view, and returning true tells WebView the load was
        // handled here.
        view.loadUrl(url);
        redirecting = true;
        return true;
    }

}
