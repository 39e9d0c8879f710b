/*
 * Shows web content in a WebView on tablets. onCreate reads the URL, HTML text, post data and
 * flags from the intent, sets the header and the share button, and then calls loadContent.
 * loadContent first configures the WebView in one of two ways: a JS bridge setup that exposes a
 * "CG" interface, or a setup that clears stored history, cache and form data and turns caching
 * off. It then posts, loads the URL or the HTML, or shows an error dialog. The static isPdf,
 * pendingTitle and postData are shared by all instances and are reset in onCreate.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.b.a.tracking.Tracker;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.Base64Encoder;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Web view screen for tablets. Loads a URL, posted data or HTML text.
 *
 * Without the JS bridge, the browser clears history, cache and form data when loaded.
 */
public class TabletSmallWebViewScreen extends AbstractScreen implements DialogInterface.OnDismissListener, View.OnClickListener

{

    private static final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();

    /**
     * Shared by all instances; it is reset on each onCreate and loadContent, and set true only for
     * a URL ending in ".pdf" in any letter case.
     */
    static boolean isPdf = false;
    static String pendingTitle;
    /**
     * Static and set from the intent in onCreate; configureWebView, loadContent and onClick each
     * read it to decide between posting and plain loading.
     */
    static String postData;
	
	private String url, htmlData;
	boolean jsBridgeEnabled = false;
	
	/**
	 * From the webSkipValidateUrl extra; lets a URL that fails URLUtil validation still be loaded.
	 */
	private boolean forceLoad = false;
	
	private boolean exposeBridge = false;
	
	
	/**
	 * Runs inside loadContent before the clients are set and content is loaded, and depends on
	 * url, postData and htmlData already being read in onCreate.
	 */
	private void configureWebView(WebView webview) {
    	
		if(jsBridgeEnabled){
			// Passing true makes showBrowserButton do nothing, so the browser button stays hidden
			// in bridge mode.
			showBrowserButton(true);
			// If JS Bridge enabled
       		webview.getSettings().setJavaScriptEnabled(true);
       		webview.setInitialScale(100);
       		webview.setVerticalScrollBarEnabled(false);
       		webview.requestFocusFromTouch();
       		
       		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
       		
       		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
       		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
       		webview.getSettings().setDomStorageEnabled(true);

            // The page's JavaScript can reach this ServerSettings object under the name "CG".
            webview.addJavascriptInterface(new ServerSettings(this, url, exposeBridge), "CG");
       	}else{
       		
       		// With post data the button stays hidden; it appears only for a non-blank URL without
       		// post data.
       		if(!HttpUtil.isBlank(postData))
				showBrowserButton(true);
			else       				
				showBrowserButton(false);
       		// Any exception here is printed and ignored, so the rest of the configuration still
       		// runs.
       		try {
               CookieSyncManager.createInstance(this);
               webview.clearHistory();
               webview.clearFormData();
               webview.clearCache(true);
               webview.clearSslPreferences();
               webview.getSettings().setSaveFormData(false);
               webview.getSettings().setSavePassword(false);
           	} catch (Exception e) {                		
           		e.printStackTrace();
           	}

           	webview.getSettings().setBuiltInZoomControls(true);

			// If JS Bridge disabled
    		webview.getSettings().setJavaScriptEnabled(true);
    		webview.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
			webview.getSettings().setDomStorageEnabled(true);
      
	        webview.getSettings().setLoadWithOverviewMode(true);
	        webview.getSettings().setUseWideViewPort(true);
	        // Scale 1 together with overview mode and a wide viewport fits the page to the screen
	        // width; HTML text instead starts at 100.
	        webview.setInitialScale(1);

	        if(!HttpUtil.isBlank(htmlData))
	        	webview.setInitialScale(100);
	        
	        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

           	if (DeviceUtils.isTablet(this)) {
				// posted pages on this host get the mobile user agent
				if (!HttpUtil.isBlank(postData) && url.contains("efollett.com")){
					String userAgent = webview.getSettings().getUserAgentString();
					userAgent = userAgent.replaceFirst("Safari", "Mobile Safari");
					webview.getSettings().setUserAgentString(userAgent);
				}
			}
       	}		
	}
	
	/**
	 * Shows the button only when usePost is false and url is non-blank; for example, url "x.edu"
	 * with false shows it, and any call with true leaves it hidden.
	 */
	private void showBrowserButton(boolean usePost){
		if(!HttpUtil.isBlank(url) && !usePost){
			LightingColorFilter lcf = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
	    	ImageView button = (ImageView)findViewById(R.id.header_browser_view_id);
	    	Drawable d = getResources().getDrawable(R.drawable.icon_action_browser);
	    	d.setColorFilter(lcf);
	    	button.setImageDrawable(d);
	    	button.setVisibility(View.VISIBLE);	    	
	    	button.setOnClickListener(this);
		}
	}
	
	/*
	 * use URLEncoder for replacing invalid characters in URL, e.g. %20 for space
	 * returns "http://docs.google.com/viewer?url="
	 */
	final String toGoogleViewer(String originUrl) throws UnsupportedEncodingException{
		String encodedUrl = originUrl;
		if (originUrl.contains("docs.google.com/viewer") || originUrl.contains("drive.google.com/viewerng/viewer")) {    		
    		return encodedUrl;    		
    	}else {//go to Google Docs viewer for all other url content
    		encodedUrl = "http://docs.google.com/viewer?url=" + URLEncoder.encode(originUrl, "UTF-8") + "&embedded=true";			
		}	
    	
    	return encodedUrl;
	}
	
	private String ensureScheme(String url){    	
		if(!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp:")))
    		return "http://" + url;
    	else
    		return url;
	}
	
	private void loadContent() {		
		final WebView webview = (WebView)findViewById(R.id.news_web_id);
		
		configureWebView(webview);
		
		webview.setWebChromeClient(new SmallWebChromeClient(this));
		webview.setWebViewClient(new SmallWebViewClient(this));
		
    	// Reset on every load, so a previous PDF load does not carry over.
    	isPdf =	false;
		if(!HttpUtil.isBlank(url)){
			url=url.trim();
			if(URLUtil.isValidUrl(url)){
				if(!HttpUtil.isBlank(postData)){
					// post the encoded data to the url
		    		url = ensureScheme(url);
		    		byte[] post = Base64Encoder.encode(postData, "BASE64");		    		            
	            	webview.postUrl(url, post);
				}
				else{					
	        		if(url.toLowerCase().endsWith(".pdf")){
	        			isPdf = true;	        				        			
				    }
		    		
		    		url = ensureScheme(url);
					webview.loadUrl(url);	            		
				}
			}else{
				if(forceLoad){
		    		if(url.toLowerCase().endsWith(".pdf")){
	        			isPdf = true;
				    }
		    		
		    		url = ensureScheme(url);
					webview.loadUrl(url);	            		
				} else {
					Dialog dialog = DialogFactory.create(this, getString(R.string.error_msg_enter_valid_url),
							getString(R.string.ok), null, null);
	            	dialog.setOnDismissListener(this);
	            	dialog.show();
				}				
			}
			
		} else if(!HttpUtil.isBlank(htmlData)){
			// HTML text is used only when url is blank.
			webview.loadData(htmlData, "text/html", "utf-8");			
		}else{
			// With neither URL nor HTML, the error dialog is shown, and dismissing it closes the
			// screen unless the sidebar layout is in use.
			Dialog dialog = DialogFactory.create(this, getString(R.string.error_msg_enter_valid_url),
					getString(R.string.ok), null, null);
        	dialog.setOnDismissListener(this);
        	dialog.show();
		}

        if (!webview.hasFocus()) {
            webview.requestFocus();
        }
	}
    
	@Override
	public void onBackPressed() {
		WebView webview = (WebView)findViewById(R.id.news_web_id);
		// Back steps through the WebView's history before leaving the screen.
		if (webview.canGoBack()) {
			webview.goBack();
		}else
			super.onBackPressed();
	}
    
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    		case R.id.action_header_navigation_id:
    		case R.id.header_button_left_id:
    			finish();
    			break;
    			
    		case R.id.header_button_right_id:
    		case R.id.header_browser_view_id: {
    			String theUrl = url;
    			if(!HttpUtil.isBlank(postData))
					theUrl = url + "?" + postData;
					else{
						int idx = theUrl.indexOf(':');
						if(idx > 0){
							String proto = theUrl.substring(0, idx);
							theUrl = theUrl.replaceFirst(proto, proto.toLowerCase());
						}else
							theUrl = "http://" + theUrl;
					}
				
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(theUrl));
					startActivity(intent);					
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(this, getString(R.string.no_app_found_msg), Toast.LENGTH_LONG).show();
    			}
    		}
    		break;
    		
			case R.id.header_optional_view_id: 
				// Shares the current URL, with the share title from the intent, which may be null.
				shareText(url, getIntent().getStringExtra(IntentExtras.shareTitle));
				break;
    	}
	}

	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	

		final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); 
		title = Tracker.BROWSER;
		// The statics are cleared before this instance's intent values are read, so values from an
		// earlier instance do not leak in.
		pendingTitle = null;
		postData = null;
        
        setContentView(R.layout.screen_small_webview);

    	Intent intent = getIntent();
    	url = intent.getStringExtra(IntentExtras.webUrl);
    	jsBridgeEnabled = intent.getBooleanExtra(IntentExtras.mobileReady, false);
        exposeBridge = getIntent().getBooleanExtra(IntentExtras.modulePrivate, false);

    	htmlData = intent.getStringExtra(IntentExtras.htmlText);
    	postData = intent.getStringExtra(IntentExtras.webPostData);
    	forceLoad = intent.getBooleanExtra(IntentExtras.webSkipValidateUrl, false);
    	isPdf =	false;

		final String appBarTitle = intent.getStringExtra(IntentExtras.bannerTitle);

		// Increments the count under the same condition that onDestroy uses to decrement it,
		// keeping the two balanced.
		if (DeviceUtils.containsScreenName(getIntent())) {
			DeviceUtils.getInstance().increaseActiveCount();
		}

		//for Tablet to keep menu
		if(isSidebarLayout() && intent.getBooleanExtra("routeViaSideBar", false))
			setHeader(appBarTitle, this);
		else
			setupHeader(appBarTitle, null, this);

		LightingColorFilter lcf = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
    	ImageView button = (ImageView)findViewById(R.id.header_optional_view_id);
    	Drawable d = getResources().getDrawable(R.drawable.ic_action_share);
    	d.setColorFilter(lcf);
    	button.setImageDrawable(d);
    	button.setVisibility(View.VISIBLE);
        button.setOnClickListener(this);

		loadContent();

        //for Tablet to keep visible "Modal" of menu
        View clickModalMenuBackgroundButton = findViewById(R.id.tablet_modal_frame);
        View modalContentContainer = findViewById(R.id.tablet_modal_content);
        // These modal views exist only in some layouts; onClick has no case for their ids, so taps
        // on them are consumed without any action.
        if (clickModalMenuBackgroundButton != null && modalContentContainer != null) {
            clickModalMenuBackgroundButton.setOnClickListener(this);
            modalContentContainer.setOnClickListener(this);
        }

    }	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DeviceUtils.containsScreenName(getIntent())) {
			DeviceUtils.getInstance().decreaseActiveCount();
		}
	}

	@Override
    public void onDismiss(DialogInterface di) {
			// In the sidebar layout the screen stays open after the error dialog is dismissed.
			if(!isSidebarLayout())	
    			finish();
    }
	
	@Override
	protected void onPause() { 
		// The WebView is paused and resumed along with the activity.
		super.onPause();
		((WebView)findViewById(R.id.news_web_id)).onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		((WebView)findViewById(R.id.news_web_id)).onResume();
	}      
}
