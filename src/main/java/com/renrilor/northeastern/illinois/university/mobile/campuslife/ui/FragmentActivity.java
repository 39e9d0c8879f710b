/*
 * Serves as a common base activity for screens that share a header bar: it fills in the header
 * title, tints the header icons, wires them to one click listener, and adds spoken descriptions
 * when an accessibility service is on. onCreate records that accessibility state and the
 * configured design layout, and later header and layout checks read both, so the header methods
 * belong after onCreate. A reference count drives the header progress indicator. Static helpers
 * parse dates and boolean strings for callers that need no activity.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LogoutTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.net.http.util.HttpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
	
    public String pageName;
    public final String layoutName = "SidebarLayout";
    /**
     * Layout name read from the home module's settings store in onCreate. It stays null when there
     * is no home module or settings store, and in isSidebarLayout a user preference can override
     * it.
     */
    private String designLayoutName = null;
	/**
	 * Captured once in onCreate from AccessibilityManager. Both header setup methods and onResume
	 * add talkback descriptions or schedule focus work only when it is true.
	 */
	public boolean accessibilityEnabled = false;
	protected int headerIconId = R.id.header_icon_view_id;
	/**
	 * Delay in seconds before onResume runs FocusRunnable. A subclass can change it before the
	 * activity resumes.
	 */
	protected int delaySeconds = 2;
	
    /**
     * Built lazily from datePatterns on the first parseDate call, with one parser per pattern in
     * the same order.
     */
    private static SimpleDateFormat[] dateParsers;
    /**
     * Patterns are tried in array order and the first that parses wins. SimpleDateFormat.parse
     * accepts a match on a leading part of the text, so longer patterns must stay before shorter
     * ones that match the same prefix. For example, "2011-10-05T10:00:00" is caught by
     * yyyy-MM-dd'T'HH:mm:ss before yyyy-MM-dd could read only the date.
     */
    private static String[] datePatterns = new String[] {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm:ss",
            "MMMMM dd, yyyy",   // November 04, 2012
            "yyyy-MM-dd",       // 2011-10-05
            "EEE, MMM dd, yyyy",
            "MM/dd/yyyy HH:mm:ss aa",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss z",
            "MM/dd/yyy HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss 'Z'",
            "EEE, dd MMM yyyy HH:mm:ss",
            "EEE, dd MMM yyyy",
            "dd MMM yyyy HH:mm:ss zzz",
            "MM/dd/yyy",
            "dd/MM/yyy",
    };

    static long startTime = HttpUtil.gmtMidnightMillis();
    /**
     * Number of showProgress(true) calls not yet matched by showProgress(false). The indicator is
     * switched on as the count reaches 1 and off as it returns to 0.
     */
    private int progressCount;
    /**
     * Looked up from the header on the first showProgress call, then cached.
     */
    private View progressView;
    protected MenuPopup titleBar;
    /**
     * Compared ignoring case, so "TRUE" and "True" also parse as true.
     */
    protected static String trueValue = "true";

    /**
     * Returns epoch milliseconds from the first pattern that parses, or 0 when none does, so 0
     * also means "unparseable". For example, "November 04, 2012" fails the first five patterns and
     * is read by MMMMM dd, yyyy. Patterns with no zone field use the device's default time zone.
     */
    private static long parseDate(String date) {
        if (dateParsers == null) {
            dateParsers = new SimpleDateFormat[datePatterns.length];
            for (int i = 0; i < datePatterns.length; ++i) {
                dateParsers[i] = new SimpleDateFormat(datePatterns[i], Locale.ENGLISH);
                // The quoted 'Z' is a literal letter, not a zone field, so without this the time
                // would be read in the device's default zone instead of UTC.
                if (datePatterns[i].endsWith("'Z'")) dateParsers[i].setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }
        for (int i = 0; i < dateParsers.length; ++i) {
            try {
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them into the next year. That throws ParseException, and the loop moves
                // on to the next pattern.
                dateParsers[i].setLenient(false);
                return dateParsers[i].parse(date).getTime();
            }
            catch (ParseException exception) {
                // try the next pattern
            }
        }
        return 0;
    }

    /**
     * Blank input (per HttpUtil.isBlank) yields defaultValue. Any other text is true only if it
     * equals "true" ignoring case, so "yes" or "1" give false.
     */
    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        return ! HttpUtil.isBlank(value) ? trueValue.equalsIgnoreCase(value) : defaultValue;
    }

    /**
     * Alias with the same behaviour as parseBooleanOrDefault.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) { return parseBooleanOrDefault(value, defaultValue); }

    /**
     * Null short-circuits to 0 without building or touching the parsers, matching what parseDate
     * returns for text no pattern accepts.
     */
    public static long parseDateOrZero(String date) {
        return date != null ? parseDate(date) : 0;
    }
    
    /**
     * Empty hook that subclasses can override.
     */
    public void onHeaderInit()
    {
    }
    
    /**
     * Builds the menu-style header through setHeaderWithMenu and logs any exception instead of
     * passing it to the caller.
     */
    protected void setHeader(java.lang.String soursed, final View.OnClickListener listener) {
        try {
            setHeaderWithMenu(soursed, listener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

     /**
      * Builds the back-navigation header: title text and colour, a back arrow in the header icon,
      * and tinted overflow, refresh, search and optional cancel icons. One listener receives every
      * click, so it must tell the views apart itself. If a required view is missing from the
      * current layout, the exception is printed and the rest of the setup is skipped.
      */
     void setHeaderWithBack(String text, String linkName, final View.OnClickListener listener) {
        try {
            ((TextView) findViewById(R.id.header_title_id)).setText(text);
            ((TextView) findViewById(R.id.header_title_id)).setTextColor(ThemeColors.getTextBannerColor(this));
            ((TextView) findViewById(R.id.header_title_id)).setContentDescription(text + " ? " + getString(R.string.global_module_heading_talkback_content_desc));
            // The navigation area is shown and takes the same listener, so a tap anywhere on it
            // reaches the same handler as the icons.
            RelativeLayout view = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
            // With an add value of 0, LightingColorFilter multiplies each channel by the theme
            // colour, so a white icon comes out in exactly that colour.
            LightingColorFilter filter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
            ImageView headerIcon = (ImageView)findViewById(R.id.header_icon_view_id);
            Drawable backArrow = getResources().getDrawable(R.drawable.ic_action_back);
            backArrow.setColorFilter(filter);
            headerIcon.setImageDrawable(backArrow);
            ((LinearLayout) findViewById(R.id.header_overflow_id)).setVisibility(View.VISIBLE);
            ImageView overview = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable bmp1 = getResources().getDrawable(R.drawable.icon_action_overflow);
            bmp1.setColorFilter(filter);
            overview.setImageDrawable(bmp1);
            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable bmp2 = getResources().getDrawable(R.drawable.ic_action_refresh);
            bmp2.setColorFilter(filter);
            refreshView.setImageDrawable(bmp2);
            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable bmp3 = getResources().getDrawable(R.drawable.icon_action_search);
            bmp3.setColorFilter(filter);
            searchView.setImageDrawable(bmp3);
            overview.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);
            // The cancel button is treated as optional, unlike the views above, and is only tinted
            // and wired when the layout has it.
            ImageView cancel = (ImageView) findViewById(R.id.header_cancel_btn);
            if (cancel != null) {
                Drawable bmp4 = getResources().getDrawable(R.drawable.cancel_search);
                bmp4.setColorFilter(filter);
                cancel.setImageDrawable(bmp4);
                cancel.setOnClickListener(listener);
            }
            // These four views may be absent. They are used only for descriptions below, and each
            // one is null-checked there.
            ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView) findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView) findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView) findViewById(R.id.header_prev_view_id);
            
            // Descriptions are set only if accessibility was on at onCreate. Turning it on later
            // leaves them unset until onCreate runs again.
            if(accessibilityEnabled)
            {
	            headerIcon.setContentDescription(getString(R.string.talkback_global_back_button_string));
	            
	            overview.setContentDescription(getString(R.string.talkback_global_menu_button_string));
	            refreshView.setContentDescription(getString(R.string.talkback_global_refresh_string));
	            searchView.setContentDescription(getString(R.string.talkback_global_search_string));
				
				if(shareView != null)
	            	shareView.setContentDescription(getString(R.string.talkback_share_button_string));
				
	            if(browserView != null)
	            	browserView.setContentDescription(getString(R.string.talkback_global_browser_button_string));
				
	            if(nextView != null)
	            	nextView.setContentDescription(getString(R.string.talkback_next_button_button_string));
				
	            if(prevView != null)
	            	prevView.setContentDescription(getString(R.string.talkback_previous_button_string));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls must be paired, one false for each true. For example, true, true, false keeps the
     * indicator visible (count 2, then 1), and a second false brings the count to 0 and hides it.
     * The layout must contain header_progress_id, otherwise setVisibility throws.
     */
    public void showProgress(boolean value) {
        progressCount += (value ? 1 : -1);
        if (progressView == null) {
            progressView = findViewById(R.id.header_progress_id);
        }
        if (progressCount == 1) {
            progressView.setVisibility(View.VISIBLE);
        }
        else if (progressCount == 0) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Tablets always use the sidebar layout. Otherwise a non-blank user preference overrides the
     * layout from the home settings, and the result is true only when that name equals
     * "SidebarLayout" ignoring case. A null name gives false.
     */
    protected boolean isSidebarLayout() {
        String sidebarLayout = designLayoutName;
        if (DeviceUtils.isTablet(this)) {
            return true;
        }
        String user = AppState.getPreference(this, IntentExtras.designLayoutUser);
        if (! HttpUtil.isBlank(user)) {
            sidebarLayout = user;
        }
        return sidebarLayout != null && sidebarLayout.equalsIgnoreCase("SidebarLayout");
    }


    /**
     * Acts only on tablets, as reported by AppState.tabletLayout or DeviceUtils. On phones the
     * header buttons keep their current visibility. Each flag shows its button when true and sets
     * it GONE when false.
     */
    protected void setHeaderButtons(boolean overflow,boolean refresh,boolean search)  {
         if (AppState.tabletLayout || DeviceUtils.isTablet(this)) {
            if (overflow) {
                findViewById(R.id.header_overflow_view_id).setVisibility(View.VISIBLE);
            } if (!overflow) {
                findViewById(R.id.header_overflow_view_id).setVisibility(View.GONE);
            }
            if (refresh) {
                findViewById(R.id.header_refresh_view_id).setVisibility(View.VISIBLE);
            }
            if (!refresh) {
                findViewById(R.id.header_refresh_view_id).setVisibility(View.GONE);
            }
            if (search) {
                findViewById(R.id.header_search_view_id).setVisibility(View.VISIBLE);
            }
            if (!search) {
                findViewById(R.id.header_search_view_id).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Uses the decor view's window token, so the keyboard closes no matter which view holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Works like setHeaderWithBack, but the left button shows the sidebar menu icon instead of a
     * back arrow. No cancel button or navigation area is wired, and the left button gets no click
     * listener here.
     */
    protected void setHeaderWithMenu(String text,final View.OnClickListener listener) {
        try {
            ((TextView) findViewById(R.id.header_title_id)).setText(text);
            ((TextView) findViewById(R.id.header_title_id)).setTextColor(ThemeColors.getTextBannerColor(this));
            ((TextView) findViewById(R.id.header_title_id)).setContentDescription(text + " ? " + getString(R.string.global_module_heading_talkback_content_desc));
            ImageView leftBtn = (ImageView)findViewById(R.id.sidebar_header_button_left_id);
            Drawable bmp = getResources().getDrawable(R.drawable.menu_icon);
            LightingColorFilter filter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
            // The menu icon is tinted with the button colour rather than with filter, which every
            // other icon here uses.
            bmp.setColorFilter(new LightingColorFilter(ThemeColors.getTextButtonNormalColor(this), 0));
            leftBtn.setImageDrawable(bmp);
            leftBtn.setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.header_overflow_id)).setVisibility(View.VISIBLE);
            ImageView overview = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable bmp1 = getResources().getDrawable(R.drawable.icon_action_overflow);
            bmp1.setColorFilter(filter);
            overview.setImageDrawable(bmp1);
            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable bmp2 = getResources().getDrawable(R.drawable.ic_action_refresh);
            bmp2.setColorFilter(filter);
            refreshView.setImageDrawable(bmp2);
            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable bmp3 = getResources().getDrawable(R.drawable.icon_action_search);
            bmp3.setColorFilter(filter);
            searchView.setImageDrawable(bmp3);
            ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView) findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView) findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView) findViewById(R.id.header_prev_view_id);
            overview.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);
            
            if(accessibilityEnabled)
            {
            	leftBtn.setContentDescription(getString(R.string.talkback_navigation_drawer_button_string));
            	overview.setContentDescription(getString(R.string.talkback_global_menu_button_string));
            	refreshView.setContentDescription(getString(R.string.talkback_global_refresh_string));
            	searchView.setContentDescription(getString(R.string.talkback_global_search_string));
				
				if(shareView != null)
	            	shareView.setContentDescription(getString(R.string.talkback_share_button_string));
				
	            if(browserView != null)
	            	browserView.setContentDescription(getString(R.string.talkback_global_browser_button_string));
				
	            if(nextView != null)
	            	nextView.setContentDescription(getString(R.string.talkback_next_button_button_string));
				
	            if(prevView != null)
	            	prevView.setContentDescription(getString(R.string.talkback_previous_button_string));

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
     * hideKeyboard. Because the call toggles, it hides the keyboard instead if it is already
     * showing.
     */
    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

    }

    /**
     * Back-style header under another name: text, linkName and listener are passed straight to
     * setHeaderWithBack.
     */
    protected void setHeaderWithActions(String text,String linkName,final View.OnClickListener listener) {
        try {
            setHeaderWithBack(text, linkName, listener);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles only the overflow icon, not its header_overflow_id container.
     */
    protected void setOverflowVisible(boolean value) {
        if (value) {
            findViewById(R.id.header_overflow_view_id).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.header_overflow_view_id).setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also hides the whole header_overflow_id container, not just the cancel button, and
     * showing makes that container visible again.
     */
    protected void setCancelVisible(boolean value) {
        if (value) {
            findViewById(R.id.header_cancel_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.header_overflow_id).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.header_cancel_btn).setVisibility(View.GONE);
            findViewById(R.id.header_overflow_id).setVisibility(View.GONE);
        }
    }

    /**
     * Runs one LogoutTask per pending request. The flag is cleared right after the task is
     * started, so a later call does nothing until something sets AppState.logoutPending again.
     */
    public void syncIfNeeded() {
        if (AppState.logoutPending) {
            new LogoutTask(this).execute();
            AppState.logoutPending = false;
        }
    }

    /**
     * True while any showProgress(true) call is still unmatched.
     */
    public boolean isProgressShowing() {
        return progressCount != 0;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Accessibility state and design layout are read once per creation and stay fixed until
		// the activity is created again.
		AccessibilityManager am = (AccessibilityManager) getSystemService(Activity.ACCESSIBILITY_SERVICE);
		accessibilityEnabled = am.isEnabled();
		// Must run before homeModule is read below.
		ContentLookup.initializeApp(this);
		
		// The home module and its settings store may each be null. In that case designLayoutName
		// stays null, and isSidebarLayout returns false unless a tablet or a user preference
		// decides.
		if(ContentLookup.homeModule != null && ContentLookup.homeModule.getSettingsStore() != null) {
			designLayoutName = ContentLookup.homeModule.getSettingsStore().getString("designLayout");
		}
	}

    /**
     * No items are added, but returning true still lets the options menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();	
		// When accessibility is on, FocusRunnable runs on a background thread after delaySeconds
		// (2 by default). shutdown() still lets the already scheduled task run and then ends that
		// thread, so each resume creates a new executor.
		if(accessibilityEnabled)
		{
		   FocusRunnable fr = new FocusRunnable(this);
		   ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		   scheduler.schedule(fr, delaySeconds, TimeUnit.SECONDS);
		   scheduler.shutdown();
        }
		
	}
	
	

	
}
