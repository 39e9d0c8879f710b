/*
 * Shows a news item in a WebView inside a tablet modal. onCreate takes the URL from the intent's
 * webUrl extra or, failing that, from the selected FeedEntry in AppState: its links, then a web
 * guid. It renders the item's description as HTML when it contains images, or else loads the URL,
 * posting when postData is present. Header actions close the modal, share the URL with the item
 * title, or open the URL in an external browser. Back walks the WebView history first, and a
 * DeviceUtils active count rises in onCreate and falls in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.school.model.FeedEntry;
import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;

import java.net.URLDecoder;
import java.util.Hashtable;

public class TabletNewsWebScreen extends AbstractScreen implements View.OnClickListener
{
  /**
   * Static, so one value is shared across instances; each onCreate resets it and then reads the
   * webPostData extra.
   */
  static String postData;
  /**
   * From the mobileReady extra; when true the browser button is not shown.
   */
  boolean openInApp = false;

  /**
   * From the classDisplayDetails extra; 0 lets the description be used even when the item has a
   * URL.
   */
  private int sourceType;
  private String url;
  private FeedEntry item;
  private WebView webView;

  /**
   * Starts from getLink, then walks the links table. The first entry always overrides it, and
   * later entries override it only when typed text/html, so [a, b(text/html), c(text/plain)] gives
   * b. If the result is blank, a guid beginning with http: or https:, in any case, is used.
   */
  private String getItemUrl(FeedEntry item)
  {
    String url = item.getLink();

    ObjectList links = (ObjectList)item.parseTable("links");
    if (links != null)
    {
      Object[] temp = links.toArray();
      for (int ix = 0; ix < temp.length; ix++)
      {
        Hashtable tempEntry = (Hashtable)temp[ix];
        Object tempType = tempEntry.get("type");
        if ((ix != 0) && ((tempType == null) || (!tempType.toString().equals("text/html"))))
          continue;
        // A chosen entry with no link key sets url to null, which the guid fallback can then
        // replace.
        url = tempEntry.get("link") == null ? null : tempEntry.get("link").toString();
      }

    }

    if (HttpUtil.isBlank(url))
    {
      String guid = this.item.getAttributeText("guid");
      if ((!HttpUtil.isBlank(guid)) && ((guid.toLowerCase().startsWith("http:")) || (guid.toLowerCase().startsWith("https:"))))
      {
        url = guid;
      }
    }
    return url;
  }

  private void configureWebView(WebView webView)
  {
    // An exception in any clearing call skips the rest of the clearing, but the settings below are
    // still applied.
    try
    {
      CookieSyncManager.createInstance(this);
      webView.clearHistory();
      webView.clearFormData();
      webView.clearCache(true);
      webView.clearSslPreferences();
      webView.getSettings().setSaveFormData(false);
      webView.getSettings().setSavePassword(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
    webView.getSettings().setDomStorageEnabled(true);
    // With the cache cleared and LOAD_NO_CACHE set, pages are fetched from the network each time.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
  }

  private void setupBrowserButton(boolean openInApp)
  {
    // No browser button when there is no URL or the page is meant to stay in the app.
    if ((HttpUtil.isBlank(this.url)) || (openInApp))
      return;
    ImageView v;
    // Icon headers get a tinted browser icon; otherwise the right header text button is relabelled
    // and shown.
    if (AppState.iconHeaderEnabled)
    {
      LightingColorFilter newLCF = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);

      v = (ImageView)findViewById(R.id.header_browser_view_id);

      Drawable ico = getResources().getDrawable(R.drawable.icon_action_browser);
      ico.setColorFilter(newLCF);

      v.setImageDrawable(ico);
      v.setVisibility(View.VISIBLE);
      v.setOnClickListener(this);
    }
    else
    {
      Button browserButton = (Button)findViewById(R.id.header_button_right_id);
      browserButton.setText(R.string.browser);
      browserButton.setOnClickListener(this);
      browserButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed()
  {
    if (this.webView.canGoBack()) {
      this.webView.goBack();
    }
    else
      super.onBackPressed();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    // The content layout also routes clicks here, but its id matches no case, so taps inside the
    // content do not close the modal.
    case R.id.tablet_modal_frame:
    case R.id.action_header_navigation_id:
    case R.id.header_button_left_id:
      finish();
      break;
    case R.id.header_optional_view_id:
      shareText(this.url, this.item.getTitle());
      break;
    case R.id.header_button_right_id:
    case R.id.header_imagebutton_add_id:
    case R.id.header_browser_view_id:
      String browserUrl = this.url;
      // Post data goes to the browser as a query string, so a URL u with data a=1 becomes u?a=1.
      if (!HttpUtil.isBlank(postData)) {
        browserUrl = this.url + "?" + postData;
      } else {
        // Lowercase the scheme, or prepend http:// when there is none
        String scheme = null;
        int endIndex = browserUrl.indexOf(':');
        if (endIndex > 0)
        {
          scheme = browserUrl.substring(0, endIndex);
          browserUrl = browserUrl.replaceFirst(scheme, scheme.toLowerCase());
        }
        else
        {
          browserUrl = "http://" + browserUrl;
        }
      }

      Intent launchBrowser = null;
      // When no app handles ACTION_VIEW for the URI, the ActivityNotFoundException is turned into
      // a toast.
      try {
        launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(Uri.parse(browserUrl));
        startActivity(launchBrowser);
      }
      catch (ActivityNotFoundException ex)
      {
        Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
      }

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Cleared first so a value left in the static field by an earlier instance does not carry
    // over.
    postData = null;

    setContentView(R.layout.screen_news_web);

    String body = null;
    String itemUrl;

    this.item = AppState.selectedFeedEntry;
    this.sourceType = getIntent().getIntExtra(IntentExtras.classDisplayDetails, 0);
    this.url = getIntent().getStringExtra(IntentExtras.webUrl);
    this.openInApp = getIntent().getBooleanExtra(IntentExtras.mobileReady, false);
    postData = getIntent().getStringExtra(IntentExtras.webPostData);

    // With no webUrl extra, the selected item supplies the URL. Its description becomes the body
    // when non-blank and either sourceType is 0 or the item has no usable URL.
    if (HttpUtil.isBlank(this.url))
    {
      if (this.item != null)
      {
        itemUrl = getItemUrl(this.item);
        if ((!HttpUtil.isBlank(this.item.getDescription())) && ((this.sourceType == 0) || (HttpUtil.isBlank(itemUrl))))
        {
          body = this.item.getDescription();
          try
          {
            // URLDecoder.decode turns %xx escapes and '+' into characters. A malformed escape
            // throws IllegalArgumentException, caught here, which leaves the raw description in
            // body.
            body = URLDecoder.decode(body);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      else
      {
        itemUrl = null;
      }
      if ((HttpUtil.isBlank(itemUrl)) && (!HttpUtil.isBlank(this.url)))
      {
        itemUrl = this.url;
      }
      else
      {
        // this.url takes the item's URL, which may be null, so the share and browser actions use
        // it.
        this.url = itemUrl;
      }

    }
    else
    {
      itemUrl = this.url;
    }

    setupHeader(getString(R.string.detail), getString(R.string.close), this);

    this.webView = ((WebView)findViewById(R.id.news_web_id));
    configureWebView(this.webView);
    this.webView.setWebChromeClient(new TabletNewsWebChromeClient(this));
    this.webView.setWebViewClient(new TabletNewsWebViewClient(this));

    // The body is rendered only when it contains "<img"; otherwise the URL is loaded. If neither
    // applies, the WebView stays empty.
    if ((!HttpUtil.isBlank(body)) && (body.contains("<img")))
    {
      this.webView.getSettings().setJavaScriptEnabled(true);

      // With a null base URL, relative links in the body have no page address to resolve against.
      this.webView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
    }
    else if (!HttpUtil.isBlank(itemUrl))
    {
      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setDomStorageEnabled(true);
      if (!HttpUtil.isBlank(postData))
      {
        byte[] postDataValue = Base64Encoder.encode(postData, "BASE64");
        // postUrl sends the given bytes as the body of a POST to itemUrl.
        this.webView.postUrl(itemUrl, postDataValue);
      }
      else
      {
        this.webView.loadUrl(itemUrl);
      }
    }

    View frameLayout = findViewById(R.id.tablet_modal_frame);

    View contentLayout = findViewById(R.id.tablet_modal_content);

    // Both lookups may return null; the close listeners are set only when both views exist.
    if ((frameLayout != null) && (contentLayout != null))
    {
      frameLayout.setOnClickListener(this);
      contentLayout.setOnClickListener(this);
    }
    setHeaderButtonsVisible(false, false, false);

    LightingColorFilter newLCF = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
    ImageView v = (ImageView)findViewById(R.id.header_optional_view_id);

    Drawable ico = getResources().getDrawable(R.drawable.ic_action_share);
    ico.setColorFilter(newLCF);
    v.setImageDrawable(ico);

    // The share icon shows only for a selected item with a non-empty title; length() is called on
    // getTitle, so it must not be null here.
    if ((this.item != null) && (this.item.getTitle().length() > 0))
    {
      v.setVisibility(View.VISIBLE);
      v.setOnClickListener(this);
    }
    else
    {
      v.setVisibility(View.GONE);
      v.setOnClickListener(null);
    }

    setupBrowserButton(this.openInApp);

    // Paired with decreaseActiveCount in onDestroy.
    DeviceUtils.getInstance().increaseActiveCount();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    DeviceUtils.getInstance().decreaseActiveCount();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Pauses what the WebView can pause, such as animations, until onResume resumes it.
    this.webView.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.webView.onResume();
  }
}
