/*
 * Provides a base for map screens built on the support FragmentActivity. It shares header drawing,
 * progress counting, layout choice and accessibility handling with the list base. It also adds a
 * bitmap downsampling helper, keyboard hiding and an optional dialog. onCreate loads app content
 * on every creation, reads the default design layout and records whether accessibility is on, all
 * before subclasses set their layout and call the header methods. The header listener receives
 * clicks from overflow, refresh, search and GPS. On pause the activity dismisses any open dialog
 * and hides the soft keyboard.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.net.http.util.HttpUtil;

/**
 * Base for map screens. It has the same header as the list base plus a GPS button. Of the map
 * callbacks, onInfoWindowClick and the three drag callbacks are empty and onMarkerClick returns false.
 */
@SuppressLint("Registered")
public abstract class MapActivity extends android.support.v4.app.FragmentActivity  implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener
{
    /**
     * Default layout name from the home module settings, set in onCreate and used by
     * isSidebarLayout only when the user preference is blank.
     */
    private String designLayout = null;

    /**
     * Matched case-insensitively against the user or default layout name in isSidebarLayout.
     */
    public final String sidebarLayout = "SidebarLayout";
	protected String defaultText = "";
    /**
     * used for talk back, if accessibilty enabled true, else false
     */
    protected boolean accessibilityEnabled = false;
    public int headerIconViewId = R.id.header_icon_view_id;
    protected int layoutMode = 2;
	protected MenuPopup headerWidget;
    /**
     * Subclasses may assign a dialog here. onPause dismisses it so it does not outlive the visible
     * activity.
     */
    protected Dialog dialog;
	/**
	 * Raised and lowered by updateProgress. A nonzero value means work is still in progress.
	 */
	private int progressCount;

	/**
	 * Cached on the first updateProgress call, so the header layout must already be set by then.
	 */
	private View progressView;

	/**
	 * helper function to decrease memory heap by resizing bitmap to practical
	 * resolution on screen sampling
	 * 
	 * @param img
	 * @param width
	 * @param height
	 * @return resized and subsampled bitmap
	 */
	public static Bitmap decodeSampledBitmap(byte[] img, int width, int height) {
		// Decode bounds with out loading in memory
		try {
			// Decodes in two passes. The first reads only the size, the second decodes pixels at a
			// reduced sample size. For example, a 2000x1000 image with a 500x500 target gives a
			// height ratio of 2 and a width ratio of 4. The smaller ratio, 2, is used, giving
			// about 1000x500.
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Load dimentions
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
			// no bitmap. The return value is ignored for that reason.
			BitmapFactory.decodeByteArray(img, 0, img.length, options);
			// Calculate image size for sampling
			final int rawHeight = options.outHeight;
			final int rawWidth = options.outWidth;
			// Images already within the target in both dimensions keep a sample size of 1 and
			// decode at full resolution.
			int inSampleSize = 1;

			if (rawHeight > height || rawWidth > width) {
				// Calculate height and width ratios for image and practical
				// values
				final int heightRatio = Math.round((float) rawHeight / (float) height);
				// Ratios are rounded, so an image only slightly larger than the target may still
				// get 1. For example, 1200/1000 rounds to 1.
				final int widthRatio = Math.round((float) rawWidth / (float) width);
				// Assign supersampling values based on screen height or width
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}
			// Set to resize view bitmap
			options.inSampleSize = inSampleSize;
			// Decode returned stream bitmap
			options.inJustDecodeBounds = false;
			// The flag must be cleared first, or this pass would again return only bounds. A byte
			// array the decoder cannot read yields null here too.
			return BitmapFactory.decodeByteArray(img, 0, img.length, options);
		} catch (OutOfMemoryError e) {
            // Running out of memory during decode is caught, so callers receive null instead of a
            // crash.
            e.printStackTrace();
		} catch (final NegativeArraySizeException e) {
            e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
		}
		// Reached only after one of the catches. A null array, for example, fails on img.length
		// and lands here, so callers must handle a null bitmap.
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

    /**
     * Delegate header fuctions to curent object
     *
     * @param title    header text
     * @param listener sets a listener to process click events
     */
    public void showHeader(String title, View.OnClickListener listener) {
        try {
            // configureHeader catches and prints its own exceptions, so this catch only sees
            // failures that escape it.
            this.configureHeader(title, listener);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }


    @SuppressLint("InflateParams")
    protected void showActionHeader(String title, String subtitle, View.OnClickListener listener) {
        try {
            // The back-button variant of the header. It sets up the navigation container, the back
            // icon and the GPS button along with the usual action icons.
            this.configureActionHeader(title, subtitle, listener);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Counts overlapping tasks and changes the progress view only on the transitions 0 to 1 and 1
     * to 0. Start, start, stop, stop gives 1, 2, 1, 0: visible at the first call, hidden at the
     * last. Unpaired calls leave the view showing.
     */
    public void updateProgress(boolean isStarting) {
        progressCount += isStarting ? 1 : -1;
        if (progressView == null) {
            progressView = findViewById(R.id.header_progress_id);
        }
        if (progressCount == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (progressCount == 0) {
            progressView.setVisibility(View.GONE);
        }

    }

    /**
     * Same as the list base with a fourth flag for the GPS button. Each flag maps one button to
     * VISIBLE or GONE.
     */
    protected void setHeaderButtonsVisible(boolean overflow, boolean refresh, boolean search, boolean gps) {
        // Outside simulated action bar mode, and when DeviceUtils.isTablet is false, all four
        // buttons are left as they were.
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

            if (gps) {
                findViewById(R.id.header_maps_gps_button_id).setVisibility(View.VISIBLE);
            }
            if (!gps) {
                findViewById(R.id.header_maps_gps_button_id).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fill the header with text and an icon to toggle the sidebar adapter.
     *
     * @param title    header text
     * @param listener Sets a listener to process click events
     */
    protected void configureHeader(String title, View.OnClickListener listener) {

        try {
            TextView titulo = (TextView) findViewById(R.id.header_title_id);
            titulo.setText(title);
            titulo.setTextColor(ThemeColors.getTextBannerColor(this));
            // The spoken title joins the visible title, " ? " and a heading label. This
            // description is set even when accessibility is off.
            titulo.setContentDescription(title + " ? " + getString(R.string.global_module_heading_talkback_content_desc));

            //sidebar
            ImageView leftButon = (ImageView) findViewById(R.id.sidebar_header_button_left_id);
            Drawable leftIcon = getResources().getDrawable(R.drawable.menu_icon);
            // Each LightingColorFilter multiplies every channel by its colour and adds 0, so white
            // icon pixels take that colour. The menu icon gets the button text colour, while
            // overflow, refresh, search and GPS get the overflow colour.
            LightingColorFilter theme_secondary1_whitefilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this),0);
            LightingColorFilter theme_secondary2_whitefilter = new LightingColorFilter(ThemeColors.getTextButtonNormalColor(this), 0);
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

            //refresh
            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable refreshIcon = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshIcon.setColorFilter(theme_secondary1_whitefilter);
            refreshView.setImageDrawable(refreshIcon);

            //search
            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_action_search);
            searchIcon.setColorFilter(theme_secondary1_whitefilter);
            searchView.setImageDrawable(searchIcon);

            //gps
            ImageView gpsView = (ImageView) findViewById(R.id.header_maps_gps_button_id);
            Drawable gpsIcon = getResources().getDrawable(R.drawable.ic_action_locate);
            gpsIcon.setColorFilter(theme_secondary1_whitefilter);
            // The GPS button needs header_maps_gps_button_id in the layout. If it is missing, the
            // next call throws, and the outer catch leaves the remaining wiring and descriptions
            // undone.
            gpsView.setImageDrawable(gpsIcon);

            // One listener handles overflow, refresh, search and GPS, so it must tell them apart
            // by the clicked view.
            overflowView.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);
            gpsView.setOnClickListener(listener);

            // Optional buttons that only some layouts include. findViewById returns null for them
            // otherwise, hence the null checks below.
            ImageView browserView = (ImageView)findViewById(R.id.header_browser_view_id);
            ImageView shareView = (ImageView)findViewById(R.id.header_share_view_id);
            ImageView nextView = (ImageView)findViewById(R.id.header_next_view_id);
            ImageView prevView = (ImageView)findViewById(R.id.header_prev_view_id);


            // set header content descriptions
            if(accessibilityEnabled){
            	leftButon.setContentDescription(getString(R.string.talkback_navigation_drawer_button_string));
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
     * Shows the navigation container with a back icon in place of the sidebar button. The same
     * listener receives clicks on that container and on the four action buttons.
     */
    void configureActionHeader(String title, String subtitle, View.OnClickListener listener) {
        try {
            TextView titulo = (TextView) findViewById(R.id.header_title_id);
            titulo.setText(title);
            titulo.setTextColor(ThemeColors.getTextBannerColor(this));
            titulo.setContentDescription(title + " ? " + getString(R.string.global_module_heading_talkback_content_desc));

            RelativeLayout header = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            header.setVisibility(View.VISIBLE);
            // The container's click goes to the same listener as the action buttons, so the
            // listener sees this view too.
            header.setOnClickListener(listener);


            // A single tint serves the back icon and all action icons in this variant.
            LightingColorFilter theme_secondary1_whitefilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this),0);

            //back button
            ImageView headerIconView = (ImageView) findViewById(R.id.header_icon_view_id);
            Drawable leftIcon = getResources().getDrawable(R.drawable.ic_action_back);
            leftIcon.setColorFilter(theme_secondary1_whitefilter);
            headerIconView.setImageDrawable(leftIcon);



            //overflow menu
            LinearLayout overflowLayout = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflowLayout.setVisibility(View.VISIBLE);
            ImageView overflowView = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable moreIcon = getResources().getDrawable(R.drawable.icon_action_overflow);
            moreIcon.setColorFilter(theme_secondary1_whitefilter);
            overflowView.setImageDrawable(moreIcon);

            //refresh
            ImageView refreshView = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable refreshIcon = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshIcon.setColorFilter(theme_secondary1_whitefilter);
            refreshView.setImageDrawable(refreshIcon);

            //search
            ImageView searchView = (ImageView) findViewById(R.id.header_search_view_id);
            Drawable searchIcon = getResources().getDrawable(R.drawable.icon_action_search);
            searchIcon.setColorFilter(theme_secondary1_whitefilter);
            searchView.setImageDrawable(searchIcon);

            //gps
            ImageView gpsView = (ImageView) findViewById(R.id.header_maps_gps_button_id);
            Drawable gpsIcon = getResources().getDrawable(R.drawable.ic_action_locate);
            gpsIcon.setColorFilter(theme_secondary1_whitefilter);
            gpsView.setImageDrawable(gpsIcon);


            overflowView.setOnClickListener(listener);
            refreshView.setOnClickListener(listener);
            searchView.setOnClickListener(listener);
            gpsView.setOnClickListener(listener);


            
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }


    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }


    /**
     * Tablets always use the sidebar. Otherwise the user's stored choice applies, or the home
     * module default when that choice is blank. For example, a blank preference with the default
     * "SIDEBARLAYOUT" gives true, and null in both gives false.
     */
    public boolean isSidebarLayout(){

        if(DeviceUtils.isTablet(this))
            return true;

        String layout = AppState.getPreference(this, IntentExtras.designLayoutUser);
        //if user hasn't selected yet, use default value
        if(HttpUtil.isBlank(layout)) layout = designLayout;

        if(layout != null && layout.equalsIgnoreCase(sidebarLayout))
            return true;
        else
            return false;

    }

    public boolean isProgressShowing() {
        // True for any nonzero count, that is, while any started task has not yet been matched by
        // a stop.
        return progressCount != 0;
    }

	protected void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view in the
		// window has focus.
		inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so subclasses call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Unlike the list base, initialization runs on every creation and is not wrapped in a try,
        // so an exception from it propagates out of onCreate.
        ContentLookup.initializeApp(this);
        // The home module or its settings may be absent; designLayout then stays null and
        // isSidebarLayout relies on the user preference alone.
        if(ContentLookup.homeModule != null && ContentLookup.homeModule.getSettings() != null)
            designLayout = ContentLookup.homeModule.getSettings().getString("designLayout");

        //get accessibility manager for talk back
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Captured once per creation; the header methods read it to decide whether to set their
        // extra content descriptions.
        accessibilityEnabled = accessibilityManager.isEnabled();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing added leaves the options menu empty; the header's overflow
		// button stands in for it.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        // The dialog is dismissed before the activity pauses so it is not left attached to a
        // window that is going away.
        if(dialog != null) dialog.dismiss();
		super.onPause();
		// Called after super.onPause, while the window and its token still exist, to close any
		// soft keyboard left open.
		hideKeyboard();
	}

}
