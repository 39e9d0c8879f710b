/*
 * Runnable that destroys the given WebView when run, skipping a null view and printing any
 * exception destroy throws.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.webkit.WebView;

class BursalWebViewDestroyer implements Runnable {

    final BursalScreen screen;

    final WebView webView;

    BursalWebViewDestroyer(final BursalScreen bursalScreen, WebView webView) {
        screen = bursalScreen;
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            if (webView != null) {
                // After destroy the web view must not be used again.
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
