package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

class TwitterAuthClient extends WebViewClient {

    final AuthenticationWebScreen screen;

    TwitterAuthClient(AuthenticationWebScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the web view load every URL that is not the callback.
        boolean flag = false;
        // Any oauth:// URL is the callback the request token was asked for.
        if (url.startsWith("oauth://")) {
            Uri uri = Uri.parse(url);
            String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
            AccessToken accessToken = null;
            try {
                // The verifier comes from the callback's query; the request token is the one the
                // shared Twitter instance asked for.
                accessToken = AbstractScreen.twitter.getOAuthAccessToken(oAuthVerifier);
                if (accessToken != null) {

                    AppState.put("oauth_consumer_key", screen.getString(R.string.TWITTER_CONSUMER_KEY));
                    AppState.put("oauth_consumer_secret", screen.getString(R.string.TWITTER_CONSUMER_SECRET));
                    AppState.put("oauth_token", accessToken.getToken());
                    AppState.put("oauth_token_secret", accessToken.getTokenSecret());
                    AppState.put("isTwitterLogedIn", "true");
                    // The profile lookup is a second request after the token values are stored, so
                    // if it fails the login values stay set and only the username is missing.
                    long userID = accessToken.getUserId();
                    User user = AbstractScreen.twitter.showUser(userID);
                    String username = user.getName();
                    AppState.put("twitter_username", username);
                    Log.e("Twitter User Name ", " " + username);
                }

            } catch (Exception e) {
                // Any failure is only logged and the screen still closes below.
                Log.e("Twitter  ", " Error :: " + e.getMessage());
            }
            // RESULT_OK is returned whether or not the token exchange worked, so callers can tell
            // success only from the values stored in AppState.
            screen.setResult(Activity.RESULT_OK, screen.intent);
            screen.finish();
            flag = true;
        }

        return flag;
    }
}
