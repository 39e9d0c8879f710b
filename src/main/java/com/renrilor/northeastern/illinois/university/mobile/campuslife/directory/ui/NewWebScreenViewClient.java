/*
 * Steers page loads in a WebScreenNew's WebView. shouldOverrideUrlLoading records each URL in
 * WebScreenNew.pendingUrl and then picks one path. It may repost with stored post data, hand other
 * schemes or email, geo and phone links to other apps, or open PDF-like URLs in a viewer app with
 * the toGoogleViewerUrl form as fallback. Otherwise the WebView loads normally. onPageFinished
 * swaps a finished .pdf page for its viewer URL while the static pdfMode flag is set.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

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
import com.norsarix.loader.Constants;
import com.net.http.util.HttpUtil;

import java.io.UnsupportedEncodingException;

class NewWebScreenViewClient extends WebViewClient
{
	//
	// data members
	//
	
	final WebScreenNew screen;
	
	//
	// constructor
	//

	NewWebScreenViewClient(final WebScreenNew screen){this.screen = screen;}
	
	
	//
	// WebViewClient overrides
	//
	
	@Override
	public void onPageFinished(final WebView view, final String url)
	{
		// pdfMode is cleared before the viewer URL loads, so the swap happens at most once per
		// setting of the flag.
		if(WebScreenNew.pdfMode && url.toLowerCase().endsWith(".pdf"))
		{
			try
			{
				WebScreenNew.pdfMode = false;
				view.loadUrl(screen.toGoogleViewerUrl(url));
			}catch (final UnsupportedEncodingException uee){uee.printStackTrace();}
		}
		else{super.onPageFinished(view, url);}
	}
	
	@Override
	public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error)
	{
		// The header progress bar is hidden on a certificate error unless the activity is
		// finishing.
		if(!screen.isFinishing())
		{screen.findViewById(screen.jsEnabled ? R.id.header_progress_id : R.id.header_web_progress_id).setVisibility(View.INVISIBLE);}
		
		// Only an untrusted-issuer error proceeds, and only when the Constants flag is on; every
		// other case gets the default handling.
		if(Constants.allowUntrustedCertificates && SslError.SSL_UNTRUSTED == error.getPrimaryError()){handler.proceed();}
		else{super.onReceivedSslError(view,  handler,  error);}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url)
	{
		// The URL is recorded before any branch, so it is stored even for loads handed elsewhere.
		WebScreenNew.pendingUrl = url;
		// With post data set, a URL whose '?' is past the first character takes the default path;
		// otherwise the page is reloaded as a POST carrying the bytes Base64Encoder.toBytes gives
		// for the post data.
		if(!HttpUtil.isBlank(WebScreenNew.postData))
		{
			if(url.indexOf('?') > 0){return super.shouldOverrideUrlLoading(view, url);}
			view.postUrl(url, Base64Encoder.toBytes(WebScreenNew.postData, "BASE64"));
		}
		else if(!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:"))
		{
			try
			{
				// A scheme other than http or https, e.g. mailto:, goes to whatever app handles
				// it; if none does, the error is printed and true is still returned.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				screen.startActivity(intent);
			}
			catch(final ActivityNotFoundException anfe){anfe.printStackTrace();}
		}
		else
		{
			final WebView.HitTestResult ht = view.getHitTestResult();
			// With no hit test result, or any link type other than email, geo or phone, the URL is
			// treated as web content.
			if(null == ht || (ht.getType() != WebView.HitTestResult.EMAIL_TYPE
				&&			  ht.getType() != WebView.HitTestResult.GEO_TYPE
				&&			  ht.getType() != WebView.HitTestResult.PHONE_TYPE))
			{
				// The suffix test is case-sensitive and has no dot, so "report.pdf" and
				// "file.ashx" match but "REPORT.PDF" does not.
				if(url.endsWith("pdf") || url.endsWith("ashx"))
				{
					String newUrl = null;
					try
					{
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(url), "application/pdf");
						intent.setType("application/pdf");
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						screen.startActivity(intent);
					}
					catch(final ActivityNotFoundException anfe)
					{
						// When no app takes the PDF intent, the URL is rewritten for the online
						// viewer; any failure leaves newUrl null and leads to the toast.
						try{newUrl = screen.toGoogleViewerUrl(url);}catch(final Exception ex){ex.printStackTrace();}
						if(!HttpUtil.isBlank(newUrl))
						{
							final Uri uri = Uri.parse(newUrl);
							final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							screen.startActivity(intent);
						}
						else
						{
							Toast.makeText(screen, screen.getString(R.string.pdf_viewer_msg), Toast.LENGTH_LONG).show();
							// Returning false lets the WebView try the PDF URL itself after the
							// message.
							return false;
						}
					}
				}
				else
				{
					// The default result decides whether the WebView loads the page.
					try{return super.shouldOverrideUrlLoading(view, url);}
					catch(final ActivityNotFoundException anfe){anfe.printStackTrace();}
				}
			}
			else
			{
				// Email, geo and phone links open in another app; if none can, false hands the URL
				// back to the WebView.
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try{screen.startActivity(intent);}
				catch(final ActivityNotFoundException anfe){anfe.printStackTrace();return false;}
			}
		}
		
		// True marks the load as handled here, so the WebView does not load it.
		return true;
	}

}
