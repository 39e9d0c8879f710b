/*
 * Keeps screen.lastUrl set to each URL the web view starts, finishes or is asked to load, and
 * routes the pages it is asked to load. Web links the user hit as a phone number, email or map
 * address open through an ACTION_VIEW intent. Links ending in "pdf" go to a PDF viewer, falling
 * back to the Google Docs viewer. Other web links get the default WebViewClient handling, and
 * every other scheme goes to an ACTION_VIEW intent. On SSL errors it hides the active progress
 * indicator before the default handling.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

import java.net.URLEncoder;

class BursalWebViewClient extends WebViewClient {

    final BursalScreen screen;

    BursalWebViewClient(final BursalScreen bursalScreen) {
        screen = bursalScreen;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        screen.lastUrl = url;
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        screen.lastUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedSslError(final WebView view,
                                   final SslErrorHandler handler, SslError error) {
        if (!screen.isFinishing()) {
            // The progress view to hide depends on javaScriptMode; nothing is touched while the
            // screen is finishing.
            screen.findViewById(screen.javaScriptMode ? R.id.header_progress_id
                    : R.id.header_web_progress_id).setVisibility(View.INVISIBLE);
        }

        // The default WebViewClient handling cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // true keeps the web view from loading the URL; it becomes false only when no app handled
        // a phone, email or map link or no PDF option exists, so the web view loads the page
        // itself.
        boolean flag = true;
        screen.lastUrl = url;
        // The scheme is compared lowercased, so "HTTPS:" also counts as a web link.
        if (url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:")) {
            HitTestResult result = view.getHitTestResult();
            // The hit test describes what was last touched, which decides whether the web link is
            // handed to another app.
            if (result != null && (result.getType() == HitTestResult.PHONE_TYPE ||
                    result.getType() == HitTestResult.EMAIL_TYPE || result.getType() == HitTestResult.GEO_TYPE)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    screen.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    flag = false;
                }
            } else if (url.endsWith("pdf")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.setType("application/pdf");
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    screen.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e1) {
                    final Uri uri = Uri.parse(url);
                    // no PDF viewer installed: fall back to the Google Docs viewer
                    String googleDocs = null;
                    try {
                        // The PDF's URL is encoded as a query value so its own '?' and '&' stay
                        // inside the parameter.
                        googleDocs = "http://docs.google.com/viewer?url="
                                + URLEncoder.encode(url, "UTF-8") + "&embedded=true";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!HttpUtil.isBlank(googleDocs)) {
                        Uri uri2 = Uri.parse(googleDocs);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri2);
                        screen.startActivity(i);
                    } else {
                        Toast.makeText(screen, screen.getString(R.string.pdf_viewer_msg),
                                Toast.LENGTH_LONG).show();
                        flag = false;
                    }

                }
            } else {
                try {
                    // The default handling returns false so the web view loads the page; if it
                    // throws, flag stays true.
                    flag = super.shouldOverrideUrlLoading(view, url);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // launch activity
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                screen.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // A missing app is only printed; the method still returns true, so the web view
                // does not try the link.
                e.printStackTrace();
            }
        }

        return flag;

    }
}
