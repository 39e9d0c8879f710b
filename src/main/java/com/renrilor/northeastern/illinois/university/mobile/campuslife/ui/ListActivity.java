/*
 * Provides a base for list screens that draws a shared header bar, counts work in progress and
 * chooses between layouts. onCreate loads app content if none is loaded yet. It also reads the
 * default design layout from the home module settings and records whether accessibility is on. The
 * header methods later depend on that flag and on a content view that already holds the header
 * views. Subclasses set their layout, call showHeader or showActionHeader, toggle buttons with
 * setHeaderButtonsVisible or setRefreshVisible, and wrap background work in paired updateProgress
 * calls. Header setup catches and prints its own exceptions, so a missing view leaves the header
 * only partly filled in.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.annotation.SuppressLint;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.MenuPopup;
import com.net.http.util.HttpUtil;

@SuppressLint("Registered") public abstract class ListActivity extends android.app.ListActivity
{
    /**
     * Date patterns in SimpleDateFormat syntax. They cover numeric slash forms, RFC-style day-name
     * timestamps, ISO-8601-style forms and long month-name dates.
     */
    private static String[] dateFormats = {"MM/dd/yyyy' 'HH:mm:ss", "M/dd/yyyy", "dd/MM/yyyy", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMdd'T'HH:mm:ss", "MMMMM dd, yyyy", "yyyy-MM-dd", "EEE, MMM dd, yyyy", "MM/dd/yyyy HH:mm:ss aa", "EEE, dd MMM yyyy", "dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss 'Z'"};
    /**
     * Keeps track of the activities indicating progress.
     */
    private int progressCount;
    /**
     * Looked up lazily by updateProgress on its first call and then reused, so it refers to the
     * content view that was current at that moment.
     */
    private View progressView;
    protected MenuPopup headerWidget;
    /**
     * Default layout name from the home module settings, set in onCreate. It stays null when the
     * module or its settings are absent, and isSidebarLayout falls back to it only when the user
     * preference is blank.
     */
    private String designLayout = null;

    /**
     * Matched case-insensitively in isSidebarLayout, so a stored "sidebarlayout" also selects the
     * sidebar.
     */
    public final String sidebarLayout = "SidebarLayout";

    /**
     * used for talk back, if accessibilty enabled true, else false
     */
    protected boolean accessibilityEnabled = false;
    protected int headerIconViewId = R.id.header_icon_view_id;
    protected int sidebarMode = 2;


    /**
     * Delegate header fuctions to curent object
     *
     * @param title    header text
     * @param listener sets a listener to process click events
     */
    protected void showHeader(String title, View.OnClickListener listener) {
        try {
            // configureHeader already catches and prints its own exceptions, so this catch only
            // sees failures that escape it.
            this.configureHeader(title, listener);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }


    @SuppressLint("InflateParams")
    protected void showActionHeader(String title, String subtitle, View.OnClickListener listener) {
        try {
            // The back-button variant of the header. The title text and click listener are wired
            // the same way as in configureHeader.
            this.configureActionHeader(title, subtitle, listener);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Counts overlapping tasks and shows the header progress view only on the transitions 0 to 1
     * and 1 to 0. For example, start, start, stop, stop gives counts 1, 2, 1, 0: the view becomes
     * visible at the first call, stays visible through the middle two and is hidden at the last.
     * Calls must come in start/stop pairs or the view can stay visible.
     */
    void updateProgress(boolean isStarting) {
        progressCount += isStarting ? 1 : -1;
        // The lookup needs the layout holding header_progress_id to be set already. Otherwise
        // findViewById yields null and the setVisibility calls below throw.
        if (progressView == null) {
            progressView = findViewById(R.id.header_progress_id);
        }
        // A count that reaches 1 on the way down from 2 sets VISIBLE again; this changes nothing
        // because the view is already showing.
        if (progressCount == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (progressCount == 0) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Each flag maps one header button to VISIBLE or GONE. For example, (true, false, true) shows
     * overflow and search and hides refresh.
     */
    protected void setHeaderButtonsVisible(boolean overflow, boolean refresh, boolean search) {
        // Outside simulated action bar mode, and when DeviceUtils.isTablet is false, nothing is
        // changed and the buttons keep whatever visibility they already had.
        if (AppState.simulateActionBar || DeviceUtils.isTablet(this)) {
            if (overflow) {
                findViewById(R.id.header_overflow_view_id).setVisibility(View.VISIBLE);
            }
            if (!overflow) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing added leaves the options menu empty; header buttons stand in
        // for it.
        return true;
    }

    protected boolean isProgressShowing() {
        // True for any nonzero count, so it reports progress from the first unmatched start until
        // the matching stop.
        return progressCount != 0;
    }

    /**
     * Fill the header with text and an icon to toggle the sidebar adapter.
     *
     * @param title    header text
     * @param listener Sets a listener to process click events
     */
    protected void configureHeader(String title, View.OnClickListener listener) {

        // Any failure inside, such as a required header view missing from the layout, is printed
        // and stops the setup partway through.
        try {
            TextView titulo = (TextView) findViewById(R.id.header_title_id);
            titulo.setText(title);
            // The title colour comes from the theme, so the header follows the app's colour scheme
            // rather than the layout's default.
            titulo.setTextColor(ThemeColors.getTextBannerColor(this));

            //sidebar
            ImageView leftButon = (ImageView) findViewById(R.id.sidebar_header_button_left_id);
            Drawable leftIcon = getResources().getDrawable(R.drawable.menu_icon);
            // LightingColorFilter multiplies each colour channel by the given colour and adds 0,
            // so white icon pixels take exactly that colour. For example, a multiplier of
            // 0xFF336699 turns a white pixel into 0x336699 and a black pixel stays black.
            LightingColorFilter theme_secondary1_whitefilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this),0);
            LightingColorFilter theme_secondary2_whitefilter = new LightingColorFilter(ThemeColors.getTextButtonNormalColor(this), 0);
            // The sidebar menu icon uses the button text colour. The overflow, refresh and search
            // icons below use the action bar overflow colour.
            leftIcon.setColorFilter(theme_secondary2_whitefilter);
            leftButon.setImageDrawable(leftIcon);
            leftButon.setVisibility(View.VISIBLE);


            //overflow menu
            LinearLayout overflowLayout = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflowLayout.setVisibility(View.VISIBLE);
            ImageView overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable moreIcon = getResources().getDrawable(R.drawable.icon_action_overflow);
            moreIcon.setColorFilter(theme_secondary1_whitefilter);
            overflowView.setImageDrawable(moreIcon);
            // The overflow, refresh and search descriptions are set here whether or not
            // accessibility is on. The block below repeats them and adds the drawer, share,
            // browser and next/previous ones.
            overflowView.setContentDescription(getString(R.string.talkback_global_menu_button_string));

            //refresh
            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable refreshIcon = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshIcon.setColorFilter(theme_secondary1_whitefilter);
            refreshView.setImageDrawable(refreshIcon);
            refreshView.setContentDescription(getString(R.string.talkback_global_refresh_string));

            //search
            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_action_search);
            searchIcon.setColorFilter(theme_secondary1_whitefilter);
            searchView.setImageDrawable(searchIcon);
            searchView.setContentDescription(getString(R.string.talkback_global_search_string));

            // All three buttons share one listener, so it has to tell clicks apart by the clicked
            // view.
            overflowView.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);

            // These buttons exist only in some layouts. findViewById returns null for views not in
            // the current layout, which is why each one is null-checked before use.
            ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView) findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView) findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView) findViewById(R.id.header_prev_view_id);


            // set header content descriptions
            if (accessibilityEnabled) {
                leftButon.setContentDescription(getString(R.string.talkback_navigation_drawer_button_string));
                overflowView.setContentDescription(getString(R.string.talkback_global_menu_button_string));
                refreshView.setContentDescription(getString(R.string.talkback_global_refresh_string));
                searchView.setContentDescription(getString(R.string.talkback_global_search_string));

                if (shareView != null) {
                    shareView.setContentDescription(getString(R.string.talkback_share_button_string));
                }

                if (browserView != null) {
                    browserView.setContentDescription(getString(R.string.talkback_global_browser_button_string));
                }

                if (nextView != null) {
                    nextView.setContentDescription(getString(R.string.talkback_next_button_button_string));
                }

                if (prevView != null) {
                    prevView.setContentDescription(getString(R.string.talkback_previous_button_string));
                }
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }

    }


    /**
     * Unlike configureHeader, this variant shows the navigation container with a back icon instead
     * of the sidebar button. The same listener also gets clicks on that container, besides
     * overflow, refresh and search.
     */
    void configureActionHeader(String title, String subtitle, View.OnClickListener listener) {
        try {
            TextView titulo = (TextView) findViewById(R.id.header_title_id);
            titulo.setText(title);
            titulo.setTextColor(ThemeColors.getTextBannerColor(this));

            RelativeLayout header = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            header.setVisibility(View.VISIBLE);
            header.setOnClickListener(listener);


            // Only one tint is built here, because the back icon uses the same overflow colour as
            // the other action icons.
            LightingColorFilter theme_secondary1_whitefilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this),0);

            //back button
            ImageView headerIconView = (ImageView) findViewById(R.id.header_icon_view_id);
            Drawable leftIcon = getResources().getDrawable(R.drawable.ic_action_back);
            leftIcon.setColorFilter(theme_secondary1_whitefilter);
            headerIconView.setImageDrawable(leftIcon);


            //overflow menu
            LinearLayout overflowLayout = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflowLayout.setVisibility(View.VISIBLE);
            ImageView overflowView = (ImageView)findViewById(R.id.header_overflow_view_id);
            Drawable moreIcon = getResources().getDrawable(R.drawable.icon_action_overflow);
            moreIcon.setColorFilter(theme_secondary1_whitefilter);
            overflowView.setImageDrawable(moreIcon);

            //refresh
            ImageView refreshView = (ImageView)findViewById(R.id.header_refresh_view_id);
            Drawable refreshIcon = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshIcon.setColorFilter(theme_secondary1_whitefilter);
            refreshView.setImageDrawable(refreshIcon);

            //search
            ImageView searchView = (ImageView)findViewById(R.id.header_search_view_id);
            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_action_search);
            searchIcon.setColorFilter(theme_secondary1_whitefilter);
            searchView.setImageDrawable(searchIcon);

            overflowView.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);


            ImageView browserView = (ImageView)findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView)findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView)findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView)findViewById(R.id.header_prev_view_id);

            // set header content descriptions
            if(accessibilityEnabled){
            	headerIconView.setContentDescription(getString(R.string.talkback_global_back_button_string));
                overflowView.setContentDescription(getString(R.string.talkback_global_menu_button_string));
                refreshView.setContentDescription(getString(R.string.talkback_global_refresh_string));
                searchView.setContentDescription(getString(R.string.talkback_global_search_string));

                if(shareView != null){
                	shareView.setContentDescription(getString(R.string.talkback_share_button_string));
                }
                
                if(browserView != null){
                	browserView.setContentDescription(getString(R.string.talkback_global_browser_button_string));
                }
                
                if(nextView != null){
                	nextView.setContentDescription(getString(R.string.talkback_next_button_button_string));
                }
                
                if(prevView != null){
                	prevView.setContentDescription(getString(R.string.talkback_previous_button_string));
                }
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * Not gated on simulated action bar or tablet mode, unlike setHeaderButtonsVisible, so it
     * always changes the refresh button.
     */
    protected void setRefreshVisible(boolean visible){
        if(visible){
        	findViewById(R.id.header_refresh_view_id).setVisibility(View.VISIBLE);
        }
        else{
        	findViewById(R.id.header_refresh_view_id).setVisibility(View.GONE);
        }
    }

    /**
     * Tablets always get the sidebar. Otherwise the user's stored choice wins, and the home module
     * default applies when that choice is blank. For example, a blank preference with a default of
     * "sidebarlayout" gives true, and a blank preference with a null default gives false.
     */
    protected boolean isSidebarLayout(){

      if(DeviceUtils.isTablet(this))
          return true;

      String layout = AppState.getPreference(this, IntentExtras.designLayoutUser);
      //if user hasn't selected yet, use default value
      if(HttpUtil.isBlank(layout)) layout = designLayout;

      // The null check covers the case where both the preference and the default are missing.
      if(layout != null && layout.equalsIgnoreCase(sidebarLayout))
        return true;
      else
        return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before content is added.
        // Subclasses therefore must call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is loaded only once per process, when no home module is present yet. A failure
        // is printed, and the home module may stay null for the checks below.
        if (ContentLookup.homeModule == null)
        {
            try{
                ContentLookup.initializeApp(this);
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
        }

        if(ContentLookup.homeModule != null && ContentLookup.homeModule.getSettings() != null)
            designLayout = ContentLookup.homeModule.getSettings().getString("designLayout");

        // The resource string turns on simulated action bar mode for the whole app through a
        // static flag. Nothing here sets it back to false.
        if ("true".equals(getString(R.string.SIMULATE_ACTIONBAR)))
        {
            AppState.simulateActionBar = true;
        }

        //get accessibility manager for talk back
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService( ACCESSIBILITY_SERVICE );
        // Captured once per creation; the header methods use this value to decide whether to add
        // the extra content descriptions.
        accessibilityEnabled = accessibilityManager.isEnabled();
    }

}
