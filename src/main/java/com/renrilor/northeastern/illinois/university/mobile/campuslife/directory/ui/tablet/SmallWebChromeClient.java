/*
 * Chrome callbacks for the WebView in TabletSmallWebViewScreen. They drive the header progress bar
 * and supply a loading view for video. They also move fullscreen custom views into a separate
 * VideoScreen activity, which onHideCustomView closes again.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.VideoScreen;

class SmallWebChromeClient extends WebChromeClient {
    final TabletSmallWebViewScreen screen;
    private View loadingView;

    SmallWebChromeClient(TabletSmallWebViewScreen screen) {
        this.screen = screen;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on first request and reused on later ones.
        if(loadingView == null) {
            LayoutInflater inflater = (LayoutInflater) screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadingView = inflater.inflate(R.layout.dialog_transparent_progress, null);
        }

        return loadingView;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        screen.finishActivity(R.id.web_id);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int id;
        // The header bar id depends on screen.jsBridgeEnabled, matching the same check in
        // SmallWebViewClient.onReceivedSslError.
        if (screen.jsBridgeEnabled)
            id=R.id.header_progress_id;
        else
            id=R.id.header_web_progress_id;
        ProgressBar bar = (ProgressBar)screen.findViewById(id);

        bar.setProgress(newProgress);
        // At 100 the bar is made INVISIBLE, so it keeps its space in the layout. Any lower value
        // shows it again, so a new page load brings it back.
        if (newProgress==100)
            bar.setVisibility(View.INVISIBLE);
        else
            bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // A null view starts no activity.
        if(view != null) {
            // Parked in AppState for VideoScreen to pick up. Request code R.id.web_id
            // matches finishActivity in onHideCustomView.
            AppState.customView = view;
            AppState.customViewCallback = callback;
            Intent newIntent = new Intent(screen, VideoScreen.class);
            screen.startActivityForResult(newIntent, R.id.web_id);
        }
    }
}
