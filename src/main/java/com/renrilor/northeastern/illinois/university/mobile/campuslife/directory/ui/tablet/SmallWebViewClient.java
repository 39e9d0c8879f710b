/*
 * Routes navigation in the WebView of TabletSmallWebViewScreen. shouldOverrideUrlLoading records
 * each URL as the pending title, then does one of four things: posts stored form data, hands
 * non-web schemes and email, map or phone links to other apps, opens PDFs in a viewer app or an
 * online viewer, or lets the WebView load the page. onPageFinished swaps a finished .pdf page for
 * its online-viewer URL once per isPdf flag. onReceivedSslError hides the header progress bar
 * before the default handling.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

import java.io.UnsupportedEncodingException;

class SmallWebViewClient extends WebViewClient {

    final TabletSmallWebViewScreen screen;

    SmallWebViewClient(TabletSmallWebViewScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(TabletSmallWebViewScreen.isPdf && (url.toLowerCase().endsWith(".pdf"))) {
            // The flag is cleared before the reload so the viewer page's own onPageFinished does
            // not redirect again.
            TabletSmallWebViewScreen.isPdf = false;

            try {
                url = screen.toGoogleViewer(url);
                view.loadUrl(url);
            }
            catch(UnsupportedEncodingException uncoding) {
                uncoding.printStackTrace();
            }
        }
        else
            super.onPageFinished(view, url);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        int id;

        // This is skipped while the activity is finishing; the bar id follows jsBridgeEnabled as
        // in SmallWebChromeClient.
        if(!screen.isFinishing()) {
            if (screen.jsBridgeEnabled)
                id=R.id.header_progress_id;
            else
                id=R.id.header_web_progress_id;
            View progress = screen.findViewById(id);
            progress.setVisibility(View.INVISIBLE);
        }
        // The default WebViewClient handling cancels the load.
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // True tells the WebView not to load the URL itself; each branch below may change it.
        boolean handled = true;

        TabletSmallWebViewScreen.pendingTitle = url;

        if (!HttpUtil.isBlank(TabletSmallWebViewScreen.postData)) {
            // A '?' at index 1 or later sends the URL through super instead. Only URLs with no '?'
            // after their first character get postData, passed through Base64Encoder.encode,
            // posted to them.
            if (url.indexOf('?')<=0) {
                view.postUrl(url, Base64Encoder.encode(TabletSmallWebViewScreen.postData, "BASE64"));
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
        } else if(!(url.toLowerCase().startsWith("http:") || url.toLowerCase().startsWith("https:"))) {
            // Schemes other than http and https, such as mailto: or tel:, go to whatever app
            // handles ACTION_VIEW. If no such app exists, the failure is printed and the URL is
            // still reported as handled.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                screen.startActivity(intent);
            }
            catch(ActivityNotFoundException noIntent) {
                noIntent.printStackTrace();
            }
        }
        else {
            // For web URLs, the hit test tells whether the tapped link was an email address, a map
            // location or a phone number. Those open externally, and if no app takes them the
            // WebView loads the URL instead.
            WebView.HitTestResult result = view.getHitTestResult();

            if(result != null && (result.getType() == WebView.HitTestResult.EMAIL_TYPE || result.getType() == WebView.HitTestResult.GEO_TYPE || result.getType() == WebView.HitTestResult.PHONE_TYPE)) {
                Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                messageIntent.setData(Uri.parse(url));
                try {
                    screen.startActivity(messageIntent);
                }
                catch(ActivityNotFoundException noIntent) {
                    noIntent.printStackTrace();
                    handled = false;
                }
            }
            else if(url.endsWith("pdf") || url.endsWith("ashx")) {
                String googleUrl = null;

                try {
                    // The match is by suffix only, with or without a dot, so URLs ending in ashx
                    // are also offered to a PDF app first.
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

                    pdfIntent.setDataAndType(Uri.parse(url), "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    screen.startActivity(pdfIntent);
                }
                catch(ActivityNotFoundException noIntent) {
                    // no PDF viewer installed: fall back to an online viewer
                    try {
                        googleUrl = screen.toGoogleViewer(url);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    // If no viewer URL could be built, a toast explains and false lets the WebView
                    // try the URL itself.
                    if(!HttpUtil.isBlank(googleUrl)) {
                        Uri webUri = Uri.parse(googleUrl);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                        screen.startActivity(webIntent);
                    }
                    else {
                        Toast.makeText(screen, screen.getString(R.string.pdf_viewer_msg), Toast.LENGTH_LONG).show();
                        handled = false;
                    }
                }
            }
            else {
                try {
                    // An ActivityNotFoundException from super is printed, and the URL stays
                    // reported as handled.
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
                catch(ActivityNotFoundException noIntent) {
                    noIntent.printStackTrace();
                }
            }
        }

        return handled;
    }
}
