/*
 * Shows enrollment details for AppState.currentClass in a WebView, using a load task started in
 * onCreate that receives this screen and that class. loadEnrollmentDetails turns each field record
 * from a raw resource into HTML lines for the given section. The header and browser buttons swap
 * in a full-page layout with a new WebView that loads webUrl. Back steps through the web history
 * before leaving, and DeviceUtils is started in onCreate and stopped in onDestroy.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import static com.net.http.util.HttpUtil.isBlank;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.CourseFormatter;
import com.renrilor.northeastern.illinois.university.app.campuslife.bookstore.VersionRecord;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AbstractScreen;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class TabletClassesWebViewScreen extends AbstractScreen implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Comes from the intent and is loaded only when one of the browser buttons is clicked.
	 */
	String webUrl;
	private String pageUrl;
	/**
	 * Chooses the layout and the header title, and decides whether the record with index 1 is
	 * shown as a heading.
	 */
	private boolean tallScreen;
	private WebView webView;

	/**
	 * The clearing calls are wrapped so that a failure is logged and the rest of the settings
	 * below are still applied; the page always loads without cache and with JavaScript and DOM
	 * storage on.
	 */
	private void configureWebView(WebView webView) {
		try {
			CookieSyncManager.createInstance(this);
			webView.clearHistory();
			webView.clearFormData();
			webView.clearCache(true);
			webView.clearSslPreferences();
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	void loadEnrollmentDetails(ClassSection section) {
		try {
			if (1 == section.getInt("waitilistCode")) {
			}
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, maximum-scale=1.0, user-scalable=yes\"></head><body>";
			html += "<font color=\"#616161\">";
			html += "<br/>";

			Map<Integer, ArrayList<VersionRecord>> map = CourseFormatter.getFieldMap(this, R.raw.enrollment_details);
			Set<java.util.Map.Entry<Integer, ArrayList<VersionRecord>>> entries = map.entrySet();
			ArrayList<VersionRecord> records;
			String s;
			for (Map.Entry<Integer, ArrayList<VersionRecord>> e : entries) {
				records = e.getValue();
				if (null != records) {
					for (VersionRecord record : records) {
						// Each record is formatted against a new ClassSection built from the
						// section's attributes; records that give blank text add nothing.
						s = CourseFormatter.formatCourseColumnValue(this, new ClassSection(section.getAttributes()), record, false);
						if (!isBlank(s)) {
							// Encoded before insertion so characters such as < and & show as text
							// instead of markup.
							s = TextUtils.htmlEncode(s);
							if (1 == record.index) {
								// On screens that are not tall, the index-1 record is dropped.
								if (tallScreen) {
									html += "<font color=\"#000000\"><h3 align=\"center\">" + s + "</h3></font><br/>";
									} 
							} else {
								if (s.contains("||")) {
									// several values separated by "||", each on its own line
									String dates[] = s.split("\\|\\|");
									String ss = null;
									String di = null;
									for (int i = 0; i < dates.length; ++i) {
										di = dates[i];
										if (null != di) {
											if (isBlank(ss)) {
												// Only the first part carries the label, so
												// "Mon||Wed" with label "Days" gives a bold
												// underlined "Days:" followed by Mon and Wed on
												// separate lines.
												ss = "<font color=\"#000000\"><u><b>" + (isBlank(record.label) ? " " : (record.label + ":")) + "</b></u></font><br/>" + di + "<br/>";
											} else {
												ss += "<br/>" + di + "<br/>";
											}
										}
									}
									if (!isBlank(ss)) {
										html += ss + "<br/>";
									}
								} else {
									// A single value follows its label on the same line.
									html += "<font color=\"#000000\"><u><b>" + (isBlank(record.label) ? " " : (record.label + ":")) + "</b></u></font>" + " " + s
											+ "<br/><br/>";
								}
							}
						}
					}
				}
			}
			html += "</font></body></html>";
			// The HTML is loaded with no base URL; any exception above skips the load and is only
			// logged.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Steps back through pages opened in the web view before leaving the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_header_navigation_id:
			case R.id.header_button_left_id:
			case R.id.tablet_modal_frame:
				finish();
				break;
			// These buttons replace the whole layout, and webView then points at the new view, so
			// back navigation and later calls use the full-page browser.
			case R.id.header_browser_view_id:
			case R.id.header_button_right_id:
			case R.id.header_imagebutton_add_id:
				setContentView(R.layout.screen_news_web_full);
				webView = (WebView) findViewById(R.id.news_web_full_id);
				configureWebView(webView);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(webUrl);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tallScreen = getIntent().getBooleanExtra(IntentExtras.screenTall, false);
		String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
		if (tallScreen) {
			setContentView(R.layout.screen_news_tall_web);
			setupHeader(this.getString(R.string.enrollment_title), this.getString(R.string.close), this);
		} else {
			setContentView(R.layout.screen_news_web);
			setupHeader(title, this.getString(R.string.close), this);
		}
		webView = (WebView) findViewById(R.id.news_web_id);
		configureWebView(webView);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On API 14 and later, text is zoomed to 110%; older versions use the normal text
			// size.
			webView.getSettings().setTextZoom(110);
		} else {
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		}
		webView.setFocusableInTouchMode(false);
		webView.setOnLongClickListener(this);
		webView.setWebViewClient(new WebViewClient());
		webUrl = getIntent().getStringExtra(IntentExtras.webUrl);
		View view = findViewById(R.id.tablet_modal_frame);
		View contentView = findViewById(R.id.tablet_modal_content);
		// Only layouts with a modal frame get these listeners. A tap on the frame closes the
		// screen, while a tap on the content matches no case in onClick, so it does not reach the
		// frame.
		if (null != view && null != contentView) {
			view.setOnClickListener(this);
			contentView.setOnClickListener(this);
		}
		setHeaderButtonsVisible(false, false, false);
		// Paired with the stop call in onDestroy.
		DeviceUtils.getInstance().start();
		EnrollmentDetailsLoadTask task = new EnrollmentDetailsLoadTask(this, this, AppState.currentClass, false);
		task.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceUtils.getInstance().stop();
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes long presses on the web view so that the default long-press handling does not
		// run.
		return true;
	}
}
