/*
 * Shows a full-screen WebView that loads the URL passed in the intent, with a header built from
 * intent extras, and hands page handling to a TwitterAuthClient.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.b.a.tracking.Tracker;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

/**
 * Provides a web screen for authentication
 */
public class AuthenticationWebScreen extends AbstractScreen implements
        View.OnClickListener {

    /**
     * Back steps through the WebView's own history first and leaves the screen only when there is
     * no earlier page.
     */
    @Override
    public void onBackPressed() {
        WebView w = (WebView) this.findViewById(R.id.web_id);
        if (w.canGoBack()) {
            w.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the header's left button and the navigation button close the screen; other views
        // are ignored.
        switch (view.getId()) {
        case R.id.header_button_left_id:
        case R.id.action_header_navigation_id:
            this.finish();
            break;
        default:
            break;
        }
    }

    private String url;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.title = Tracker.BROWSER;
        setContentView(R.layout.screen_web);

        String lbl = this.getIntent().getStringExtra(
                IntentExtras.bannerButtonLabel);
        String title = this.getIntent().getStringExtra(
                IntentExtras.bannerTitle);
        this.url = this.getIntent().getStringExtra(IntentExtras.webUrl);
        // A title-only header is used only on a sidebar layout whose intent sets routeViaSideBar.
        // Otherwise the header also gets a button, labelled with the passed label, or with the
        // home string when that label is blank.
        if (this.isSidebarLayout()
                && getIntent().getBooleanExtra("routeViaSideBar", false)) {

            // In both branches a blank title becomes an empty string.
            this.setHeader(HttpUtil.isBlank(title) ? "" : title,
                    this);
        } else {
            setupHeader(HttpUtil.isBlank(title) ? "" : title,
                    HttpUtil.isBlank(lbl) ? getString(R.string.home) : lbl, this);
        }

        WebView w = (WebView) this.findViewById(R.id.web_id);
        // The client is set before loadUrl so that it handles the first page load as well.
        w.setWebViewClient(new TwitterAuthClient(this));
        w.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
