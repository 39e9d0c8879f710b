/*
 * Tablet screen that shows the video entry held in AppState.selectedItem inside a WebView.
 * onCreate chooses the content: a YouTube link from resolveLink, else the entry's description as
 * HTML when the display mode extra is 0, else the resolved link. The header buttons share the
 * link, close the screen, or switch to a full layout that loads the entry's plain link.
 * pauseWebView, onPause and onResume keep the WebView paused while the activity is in the
 * background. When the intent requests it on a tablet, DeviceUtils start and stop calls wrap the
 * screen's lifetime.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.school.model.FeedEntry;
import com.net.http.util.ObjectList;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Hashtable;

public class TabletVideosWebScreen extends AbstractScreen implements View.OnClickListener  {
	
	private WebView webView;
	private VideoWebChromeClient chromeClient;
	/**
	 * Taken from AppState.selectedItem at creation; every later link lookup reads it, so it must
	 * not be null.
	 */
	private FeedEntry video;	
	/**
	 * Read from the classDisplayDetails extra with a default of 0; only 0 lets the description be
	 * shown.
	 */
	private int displayMode;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.screen_news_web);
		
		video = AppState.selectedItem;
		displayMode = getIntent().getIntExtra(IntentExtras.classDisplayDetails, 0);
		

		// Started here and stopped in onDestroy under the same condition, so the two calls pair
		// up.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isRequested(getIntent())) {
			DeviceUtils.getInstance().start();
		}
		
		// header
		setupHeader(getString(R.string.detail), getString(R.string.close), this);
		
		WebView vidView = (WebView) findViewById(R.id.news_web_id);
		webView = vidView;
		configureWebView(webView);
        chromeClient = new VideoWebChromeClient(this);
        vidView.setWebChromeClient(chromeClient);
        
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        vidView.setWebViewClient(new android.webkit.WebViewClient());
		
        // set page content
        String theLink = this.resolveLink(video);
        // YouTube links load directly, even when the entry has a description.
        if (!HttpUtil.isEmpty(theLink) && theLink.contains("youtube.com")) {
        	
        	vidView.loadUrl(theLink);
        } else if (!HttpUtil.isEmpty(video.getDescription()) && displayMode == 0) {
      	    
        	String theDesc = video.getDescription();
        	try {
        		// The one-argument decode uses the platform default charset and turns + into
        		// spaces; if decoding fails, the raw description is kept.
        		theDesc = URLDecoder.decode(theDesc);
        	} catch (Exception e) {}
        	
			String content = "<font color=\"#616161\">" + theDesc + "</font>"; // gray
			// Content with an img tag gets a fixed http base URL, so relative image paths resolve
			// against it; otherwise the base is null.
			String baseURL = content.contains("<img") ? "http://google.com" : null;
			vidView.loadDataWithBaseURL(baseURL, content, "text/html", "UTF-8", null);

        } else if (!HttpUtil.isEmpty(theLink)) {

        	vidView.loadUrl(theLink);
        }
        
        setHeaderButtonsVisible(false, false, false);
        
        LightingColorFilter lighting = new LightingColorFilter(ThemeColors.getIconColor(this), 0);
		// share button
		ImageView share = (ImageView) findViewById(R.id.header_optional_view_id);
		Drawable shareDrawable = getResources().getDrawable(R.drawable.ic_action_share);
		shareDrawable.setColorFilter(lighting);
		share.setImageDrawable(shareDrawable);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);	
		// browser button
		this.setupBrowserButton();
		
		View tabletFrame = this.findViewById(R.id.tablet_modal_frame);
		View tabletContent = this.findViewById(R.id.tablet_modal_content);
		if (tabletFrame!= null && tabletContent != null) {
			tabletFrame.setOnClickListener(this);
			// Giving the content a listener makes it clickable, so taps inside it are consumed
			// without effect, while taps on the surrounding frame close the screen.
			tabletContent.setOnClickListener(this);
		}
	}	

	/**
	 * Starts from getLink. If the entry has a links table, it takes the first entry's link and
	 * then lets each later text/html entry replace it, so the last text/html link wins; for
	 * example, [video/mp4 a, text/html b, text/html c] gives c. An entry without a link value
	 * yields null.
	 */
	private String resolveLink(FeedEntry video) {

		String resolvedLink = video.getLink();
		ObjectList links = (ObjectList) video.parseTable("links");
		if (links != null){
			
			Object[] theLinks = links.toArray();
			for (int i = 0; i < theLinks.length; i++) {
				
				Hashtable next = (Hashtable) theLinks[i];				
				Object type = next.get("type");
				// grab first link to start
				if (i == 0) {
					resolvedLink = next.get("link")==null?null:next.get("link").toString();
				} else if (type != null && type.toString().equals("text/html")) {
					
					resolvedLink = next.get("link")==null?null:next.get("link").toString();
				}
			}
		}
		return resolvedLink;
	}

	/**
	 * Clears history, form data, cache and SSL choices and turns off saving, ignoring any failure.
	 * It then enables JavaScript, DOM storage, zoom and wide viewport, with a 60 percent initial
	 * scale and no caching. Both the modal and the full layouts use it.
	 */
	private void configureWebView(WebView view) {

		try {
			CookieSyncManager.createInstance(this);
			view.clearHistory();
			view.clearFormData();
			view.clearCache(true);
			view.clearSslPreferences();			
			view.getSettings().setSaveFormData(false);
			view.getSettings().setSavePassword(false);			
		} catch (Exception e) {e.printStackTrace();}
		
		view.getSettings().setBuiltInZoomControls(true);
		view.getSettings().setJavaScriptEnabled(true);
		
		view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setLoadWithOverviewMode(true);
		view.getSettings().setUseWideViewPort(true);
		
		view.getSettings().setDomStorageEnabled(true);
		view.setInitialScale(60);
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	private void setupBrowserButton() {

		if (AppState.showBrowserIcon) {
			// show image button	
			LightingColorFilter lighting = new LightingColorFilter(ThemeColors.getIconColor(this), 0);			
			ImageView imageView = (ImageView) findViewById(R.id.header_browser_view_id);
			Drawable background = getResources().getDrawable(R.drawable.icon_action_browser);
			background.setColorFilter(lighting);
			imageView.setImageDrawable(background);	
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
		} else {
			// text button
			Button browserButton = (Button) findViewById(R.id.header_button_right_id);
	        browserButton.setText(R.string.browser); 
	        browserButton.setOnClickListener(this);
	        browserButton.setVisibility(View.VISIBLE);
		}
	}
	

	public void pauseWebView() {
		
		try {
			// Calls WebView.onPause through reflection; any lookup or call failure is printed and
			// ignored.
			Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
			method.invoke(webView, (Object[]) null);

		} catch (ClassNotFoundException nfe) {
			nfe.printStackTrace();
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		} catch (IllegalAccessException ie) {
			ie.printStackTrace();
		}
    }
	
	/**
	 * Back first steps through the WebView's history and closes the screen only when there is none
	 * left.
	 */
	public void onBackPressed() {
		
		WebView web = webView;
		if (web != null && web.canGoBack()) {
			web.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		
		final int id = view.getId();
		switch (id) {
			// Tapping the modal frame or the close or navigation header buttons ends the screen.
			case R.id.tablet_modal_frame:
			case R.id.header_button_left_id:
			case R.id.action_header_navigation_id:
				webView.loadUrl("");// abort any async loading
				webView.stopLoading();
				finish();				
				break;
				
			case R.id.header_optional_view_id:		
				
				// Shares the same link resolveLink chose, together with the entry title.
				String link = this.resolveLink(video);
				shareText(link, video.getTitle());				
				break;
				
			case R.id.header_imagebutton_add_id:
			case R.id.header_button_right_id:
			case R.id.header_browser_view_id:
				
				// Pauses the modal WebView, swaps in the full layout and sets up a new WebView
				// that reuses the chrome client; this view loads getLink directly, not the
				// resolved link.
				pauseWebView();				
				setContentView(R.layout.screen_news_web_full);						
				webView = (WebView) findViewById(R.id.news_web_full_id);
				configureWebView(webView);
				webView.setWebChromeClient(chromeClient);
				webView.setWebViewClient(new android.webkit.WebViewClient());
			    webView.loadUrl(video.getLink());
				break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
				
		// Mirrors the start call in onCreate.
		if (DeviceUtils.isTablet(this) && DeviceUtils.isRequested(getIntent())) {
			DeviceUtils.getInstance().stop();
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			webView.loadUrl("");// abort any async loading
			webView.stopLoading();			
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		
		super.onPause();
	
		// Pauses the WebView after the activity's own pause.
		pauseWebView();

	}

	@Override
	protected void onResume() {
		
		super.onResume();		
		// webView is whichever view is current, which is the full-layout one after a browser
		// button press.
		webView.onResume();
	}
	
	@Override
	protected void onStart() {

		super.onStart();
		
		// In the sidebar layout the header icon points at the sidebar's left button, and
		// layoutMode is set to 4 on every start.
		if (isSidebarLayout()) {
			headerIconId = R.id.sidebar_header_button_left_id;
		}
		layoutMode = 4;
	}	
}
