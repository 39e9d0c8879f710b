/*
 * Base screen class that sets up shared app state and builds the common header bar. onCreate
 * initializes ContentLookup, caches the configured design layout name and samples whether
 * accessibility is on. configureHeader reads that flag to decide whether to attach spoken
 * descriptions, and isSidebarLayout reads the cached name. configureHeader finds the header views
 * by id, so it only has effect once a layout holding them is set. setHeader wraps it so header
 * failures are printed rather than thrown.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

abstract public class Activity extends android.app.Activity {

    /**
     * Cached in onCreate from homeModule's config; isSidebarLayout falls back to it when no user
     * preference is stored.
     */
    private String designLayoutName = null;
    /**
     * Sampled once in onCreate, so a later change to the system accessibility setting is not seen
     * until the activity is created again.
     */
    protected boolean accessibilityEnabled = false;
    /**
     * Compared case-insensitively in isSidebarLayout, so a stored value of sidebarlayout also
     * matches.
     */
    public final String sidebarTag = "SidebarLayout";
    /**
     * Starts at the plain header icon and is switched to the sidebar menu button's id by
     * configureHeader.
     */
    public int headerIconId = R.id.header_icon_view_id;
    protected int layoutMode = Configuration.SCREENLAYOUT_SIZE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentLookup.initializeApp(this);

        designLayoutName = ContentLookup.homeModule.getConfig().getValue("designLayout");

        // Initialize accessibility toggle
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.accessibilityEnabled = am.isEnabled();

    }

    /*
     * Sets the header text of a module.
     *
     */
    protected void setHeader(String heading, OnClickListener listener) {
        // Any exception from configureHeader is printed and swallowed, so callers never see header
        // setup fail.
        try {
            configureHeader(heading, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a sidebar header.
     *
     * @param heading text to appear on header banner.
     * @param listener onClickListener for the overflow, refresh and search buttons
     */
    protected void configureHeader(String heading, OnClickListener listener) {
        // Each step looks up a view by id; if one is absent the cast or call throws, the catch
        // below prints it and every later step is skipped.
        try {
            // Set title text
            ((TextView) findViewById(R.id.header_title_id)).setText(heading);
            ((TextView) findViewById(R.id.header_title_id)).setTextColor(ThemeColors.getTextBannerColor(this));
            ((TextView) findViewById(R.id.header_title_id)).setContentDescription(heading + " ? " + getString(R.string.global_module_heading_talkback_content_desc));

            // Set icon
            ImageView imageButton = (ImageView) findViewById(R.id.sidebar_header_button_left_id);

            Drawable menu = getResources().getDrawable(R.drawable.menu_icon);
            // A LightingColorFilter with an add of 0 multiplies each colour channel, so a white
            // pixel takes the given colour, e.g. 0x336699 gives 0x336699. Overflow, refresh and
            // search use the overflow colour, the menu icon the normal button colour.
            LightingColorFilter whiteFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
            LightingColorFilter colorFilter = new LightingColorFilter(ThemeColors.getTextButtonNormalColor(this), 0);

            menu.setColorFilter(colorFilter);

            imageButton.setImageDrawable(menu);
            imageButton.setVisibility(View.VISIBLE);

            headerIconId = R.id.sidebar_header_button_left_id;

            // Add overflow menu options
            LinearLayout headerOverflow = (LinearLayout) findViewById(R.id.header_overflow_id);
            headerOverflow.setVisibility(View.VISIBLE);

            ImageView overflowButton = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable overflowIcon = getResources().getDrawable(R.drawable.icon_action_overflow);
            overflowIcon.setColorFilter(whiteFilter);
            overflowButton.setImageDrawable(overflowIcon);

            ImageView refreshButton = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable refreshIcon = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshIcon.setColorFilter(whiteFilter);
            refreshButton.setImageDrawable(refreshIcon);

            ImageView searchButton = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_action_search);
            searchIcon.setColorFilter(whiteFilter);
            searchButton.setImageDrawable(searchIcon);

            ImageView browserButton = (ImageView) findViewById(R.id.header_browser_view_id);
            ImageView shareButton = (ImageView) findViewById(R.id.header_share_view_id);

            // One listener serves all three buttons, so it has to tell them apart by the clicked
            // view, such as its id.
            overflowButton.setOnClickListener(listener);
            refreshButton.setOnClickListener(listener);
            searchButton.setOnClickListener(listener);

            // The browser and share buttons get no icon or listener here; they only receive
            // descriptions, and only when accessibility was on at creation.
            if (accessibilityEnabled) {
                imageButton.setContentDescription(getString(R.string.talkback_navigation_drawer_button_string));
                overflowButton.setContentDescription(getString(R.string.talkback_global_menu_button_string));
                refreshButton.setContentDescription(getString(R.string.talkback_global_refresh_string));
                searchButton.setContentDescription(getString(R.string.talkback_global_search_string));
                shareButton.setContentDescription(getString(R.string.talkback_share_button_string));
                browserButton.setContentDescription(getString(R.string.talkback_global_browser_button_string));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Tablets always get the sidebar; otherwise a non-blank user preference wins over the
     * configured name, and the result is true only when the chosen name equals sidebarTag ignoring
     * case.
     */
    public boolean isSidebarLayout() {
        boolean isSidebar = true;
        String design = designLayoutName;

        if ( DeviceUtils.isTablet(this) ) {
            return isSidebar;
        }

        // A user-chosen layout takes precedence over the configured one
        String userDesign = AppState.getPreference(this, IntentExtras.designLayoutUser);
        if ( HttpUtil.isBlank(userDesign) ) {
            userDesign = design;
        }

        // For example a blank preference with a configured SidebarLayout gives true, while a blank
        // preference with no configured name gives false because the null check short-circuits.
        isSidebar = (userDesign != null) && userDesign.equalsIgnoreCase(sidebarTag);

        return isSidebar;
    }
}
