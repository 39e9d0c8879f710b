/*
 * Destroys the given WebView when run; a null view is skipped, and an exception thrown by destroy
 * is printed instead of propagating.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.webkit.WebView;

class WebViewDestroyer implements Runnable
{
    final D2LWebScreen screen;
    final WebView webView;
    
    WebViewDestroyer(final D2LWebScreen screen, final WebView webView)
    {
        this.screen = screen;
        this.webView = webView;
    }

    @Override
    public void run()
    {
      try
      {
        if (webView != null) 
        {
          webView.destroy();
        }
      }
      catch (Exception ex)
      {
    	ex.printStackTrace();
      }
    }
}
