/*
 * Stops a web view from navigating to links that begin with the embedded-file prefix, and lets
 * every other link load normally.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class EmbeddedFileWebViewClient extends WebViewClient {
    final CoursesAssignmentsDetailScreen screen;

    EmbeddedFileWebViewClient(CoursesAssignmentsDetailScreen coursesAssignmentsDetailScreen) {
        screen = coursesAssignmentsDetailScreen;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Returning true tells the WebView the link is handled, so it does not load it; false lets
        // the WebView load the URL itself.
        if (url.startsWith("@X@EmbeddedFile")) {
            return true;
        } else {
            return false;
        }
    }
}
