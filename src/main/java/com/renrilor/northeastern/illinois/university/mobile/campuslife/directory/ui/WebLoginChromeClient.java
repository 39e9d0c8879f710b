/*
 * Chrome client that copies web page load progress onto the login screen's header progress bar,
 * hiding the bar at 100 and showing it at any lower value.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Shows the loading progress of the login page.
 *
 *
 */
class WebLoginChromeClient extends WebChromeClient {

    final WebLoginScreen screen;

    WebLoginChromeClient(WebLoginScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is looked up on every progress event, so the screen's layout must contain it.
        ProgressBar progressView = (ProgressBar) screen.findViewById(R.id.header_web_progress_id);
        progressView.setProgress(newProgress);
        progressView.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
    }
}
