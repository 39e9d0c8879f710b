/*
 * WebView client that stops links with the embedded-file prefix from loading in the view.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps embedded file links from loading in the web view.
 */
class EmbeddedFileWebViewClient extends WebViewClient
{
    final TabletCoursesDetailsFragment fragment;

    EmbeddedFileWebViewClient(TabletCoursesDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true marks the URL as handled so the WebView does not load it; any other URL
        // loads normally.
        if(url.startsWith("@X@EmbeddedFile"))
        {
            return true;
        } else
            return false;
    }
}
