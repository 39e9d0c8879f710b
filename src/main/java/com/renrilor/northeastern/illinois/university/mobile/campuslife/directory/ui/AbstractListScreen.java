/*
 * Base for list screens that builds the shared action header, counts overlapping loads to drive a
 * header progress indicator, and closes the screen's dialog when it pauses. Header setup runs
 * setupHeader, then showActionHeader, then configureActionHeader, which finds the header views in
 * the current layout, tints their icons and attaches one click listener to all of them.
 * showProgress and resetProgress share the loadingCount field, which isProgressShowing and
 * isLoading read back. Subclasses must set a layout containing the header views before setting up
 * the header.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.ListActivity;

public abstract class AbstractListScreen extends ListActivity  {
    /**
     * Title text for subclasses; it starts empty rather than null.
     */
    protected String                    title   = "";
    /**
     * Number of loads in progress; showProgress raises or lowers it and resetProgress zeroes it.
     */
    private                   int       loadingCount;
    /**
     * Dialog set by the subclass; onPause dismisses it when it is set.
     */
    protected                 Dialog    dialog;
    /**
     * Header progress view, looked up on the first showProgress call and then reused, so the
     * header must already be in the layout by then.
     */
    private                   View      progressView2;

    /**
     * Configures the header in the current layout; if a required view is missing, its cast or call
     * throws, the catch prints the trace, and every later step is skipped.
     */
    void configureActionHeader(String titleText, String buttonText,
                               View.OnClickListener buttonListener) {
        try {
            final TextView titleTextView = (TextView) findViewById(R.id.header_title_id);
            titleTextView.setText(titleText);
            titleTextView.setTextColor(ThemeColors.getTextBannerColor(this));

            RelativeLayout navactionview = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            navactionview.setVisibility(View.VISIBLE);
            // The whole navigation area gets the same listener as the header buttons, so the
            // listener must tell the views apart by the view it receives.
            navactionview.setOnClickListener(buttonListener);

            // Multiplies each color channel by the theme color and adds nothing, so white icon
            // pixels take on the theme color exactly and darker pixels scale down in proportion; a
            // half-grey pixel becomes half of each theme channel.
            LightingColorFilter filter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0x00000000);

            ImageView icon = (ImageView) findViewById(R.id.header_icon_view_id);
            Drawable img = getResources().getDrawable(R.drawable.ic_action_back);
            img.setColorFilter(filter);
            icon.setImageDrawable(img);
            icon.setContentDescription(this.getString(R.string.talkback_navigation_drawer_button_string));

            LinearLayout overflow = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflow.setVisibility(View.VISIBLE);

            ImageView overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_overflow);
            img.setColorFilter(filter);
            overflowView.setImageDrawable(img);
            overflowView.setContentDescription(this.getString(R.string.talkback_global_menu_button_string));


            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_refresh);
            img.setColorFilter(filter);
            refreshView.setImageDrawable(img);
            refreshView.setContentDescription(this.getString(R.string.talkback_global_refresh_string));

            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            img = getResources().getDrawable(R.drawable.icon_action_search);
            img.setColorFilter(filter);
            searchView.setImageDrawable(img);
            searchView.setContentDescription(this.getString(R.string.talkback_global_search_string));

            overflowView.setOnClickListener(buttonListener);
            refreshView.setOnClickListener(buttonListener);
            searchView.setOnClickListener(buttonListener);

            // These four views are optional in the layout, so they are checked for null below
            // before use.
            ImageView browserView = (ImageView) findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView) findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView) findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView) findViewById(R.id.header_prev_view_id);

            // With accessibility on, descriptions are set again and extended to the share,
            // browser, next and previous buttons when the layout has them.
            if (accessibilityEnabled) {
                icon.setContentDescription(this.getString(R.string.talkback_navigation_drawer_button_string));
                overflowView.setContentDescription(this.getString(R.string.talkback_global_menu_button_string));
                refreshView.setContentDescription(this.getString(R.string.talkback_global_refresh_string));
                searchView.setContentDescription(this.getString(R.string.talkback_global_search_string));
                if (shareView != null) {
                    shareView.setContentDescription(this.getString(R.string.talkback_share_button_string));
                }
                if (browserView != null) {
                    browserView.setContentDescription(this.getString(R.string.talkback_global_browser_button_string));
                }
                if (nextView != null) {
                    nextView.setContentDescription(this.getString(R.string.talkback_next_button_button_string));
                }
                if (prevView != null) {
                    prevView.setContentDescription(this.getString(R.string.talkback_previous_button_string));
                }

            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so subclasses have to call
        // super.onCreate before setContentView.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A long press of the menu key is consumed here and goes no further; every other key goes
        // to the superclass.
        return (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
                ? true
                : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Closes the subclass dialog before pausing, so it does not stay shown over a paused
        // screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showProgress(boolean start) {
        // Start and stop calls must be balanced: the indicator is shown only when the count
        // reaches 1 and hidden only when it returns to 0. Example: start, start, stop leaves 1 and
        // the indicator visible; one more stop hides it, and an extra stop leaves -1.
        loadingCount += start ? 1 : -1;

        if (progressView2 == null) {
            progressView2 = findViewById(R.id.header_progress_id);
        }
        if (loadingCount == 1) {
            progressView2.setVisibility(View.VISIBLE);
        }
        else if (loadingCount == 0) {
            progressView2.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isProgressShowing() {
        // True while any started load has not been stopped, and also whenever the count has gone
        // negative.
        return loadingCount != 0;
    }

    public void updateProgress(boolean start) { showProgress(start); }

    protected boolean isLoading() { return isProgressShowing(); }

    /**
     * Delegates to isSidebarLayout in the superclass.
     */
    protected boolean isEmbedded() { return isSidebarLayout(); }

    protected void setupHeader(String titleText, String buttonText, View.OnClickListener buttonListener) { showActionHeader(titleText, buttonText, buttonListener); }

    /**
     * Zeroes the count without touching the indicator, so a visible indicator stays visible until
     * a later start and stop pair hides it.
     */
    protected void resetProgress() {
        loadingCount = 0;
    }

    /**
     * Wraps configureActionHeader, which already catches its own exceptions, so this catch only
     * sees errors raised outside it.
     */
    @Override
    protected void showActionHeader(String titleText,
                                           String buttonText, View.OnClickListener buttonListener) {
        try {

            configureActionHeader(titleText, buttonText, buttonListener);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
