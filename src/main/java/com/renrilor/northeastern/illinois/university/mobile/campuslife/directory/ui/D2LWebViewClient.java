package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;

class D2LWebViewClient extends WebViewClient
{
    final D2LWebScreen screen;
    
    D2LWebViewClient(final D2LWebScreen screen)
    {
        this.screen = screen;
    }
    
    //simulate logout experience
    public void onPageFinished(WebView view, String url) 
    {
      //set the current page
      D2LWebScreen.currentUrl = url;
      
      // Any finished URL containing "logout=", in any case, counts as a logout. The stored
      // password, the current user and the web session are all cleared.
      if (url.toLowerCase().contains("logout="))
      {
        PreferenceStore.getInstance().put(IntentExtras.authPassword, (String)null);
        AuthProvider.getCurrent().setUser(null);
        //the user for the webview needs to be cleared
        screen.clearWebSession();
        D2LWebScreen.currentUrl = null;
        // When the screen is tracked and runs inside the sidebar, the sidebar ends its track (it
        // logs out and reopens the module). Otherwise the screen closes and hands its intent to
        // HomeScreen.pendingIntent.
        if (screen.isTracked() && AppState.sideBarActivity != null)
		{
		  AppState.sideBarActivity.onTrackDestroyed(screen.getIntent().getStringExtra("track"));
		}
		else
		{
		  HomeScreen.pendingIntent = screen.getIntent();
		  screen.finish();
   	    }
      }
      else
      {
        super.onPageFinished(view, url);
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) 
    {
        if (!screen.isFinishing())
        {
          screen.findViewById(R.id.header_progress_id).setVisibility(View.INVISIBLE);
        }
  
        // The default handling cancels the load. Only the progress indicator is hidden first.
        super.onReceivedSslError(view, sslErrorHandler, sslError);
    }
}
