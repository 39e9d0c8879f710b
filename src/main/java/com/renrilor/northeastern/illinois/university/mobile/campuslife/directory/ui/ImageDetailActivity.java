package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.pm.ActivityInfo;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageCacheParams;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ImageLoader;

/**
 * Full-screen pager over AppState.photos. It owns the one ImageLoader that its
 * ImageDetailFragment pages share.
 */
public class ImageDetailActivity extends FragmentActivity {
    private ImageLoader imageFetcher;
    private ImagePagerAdapter adapter;
    private ViewPager pager;

    /**
     * Return the image loader.  This is needed by the fragments that are contained in this view.
     *
     * @return ImageLoader
     */
    public ImageLoader getImageFetcher() {
        // Set in onCreate. Fragments read it in onActivityCreated, so it is null only if called
        // before onCreate has run.
        return imageFetcher;
    }

    /**
     * Setup the header for the detail activity.
     *
     * @param title        header title
     * @param buttonText   label of the back button
     * @param clickHandler Must be not null
     */
    protected void setupHeader(String title, String buttonText, View.OnClickListener clickHandler) {
        // Both header styles wire the same handler. Only the layout pieces made visible differ.
        if (AppState.useActionHeader) {
            setupActionHeader(title, buttonText, clickHandler);
        } else {
            setupBackHeader(title, buttonText, clickHandler);
        }

    }

    /**
     * Get the currently displaying fragment.  Note that the adapter is used to get the fragment
     * rather than the pager.
     *
     * @return ImageDetailFragment
     */
    public ImageDetailFragment getCurrentFragment() {
        return (ImageDetailFragment) adapter.getItem(pager.getCurrentItem());
    }

    /**
     * A custom header that shows a back button along with a title.  Callers need to set the appropriate
     * click listener.
     */
    void setupBackHeader(String title, String buttonText, View.OnClickListener clickHandler) {
        // A missing or differently typed header view is printed and swallowed. The header may then
        // be left half set up instead of crashing the screen.
        try {
            TextView txtTitle = (TextView) findViewById(R.id.header_title_id);
            txtTitle.setText(title);
            txtTitle.setTextColor(ThemeColors.getTextBannerColor(this));

            Button headerViewLeft = (Button) findViewById(R.id.header_button_left_id);
            headerViewLeft.setText(buttonText);
            headerViewLeft.setVisibility(Button.VISIBLE);
            headerViewLeft.setContentDescription(getString(R.string.talkback_global_back_button_string));

            headerViewLeft.setOnClickListener(clickHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A custom action header that shows a back icon, an overflow and a refresh button along with a title.
     * Callers need to set the appropriate click listener.
     */
    void setupActionHeader(String title, String buttonText, View.OnClickListener clickHandler) {
        try {
            TextView txtTitle = (TextView) findViewById(R.id.header_title_id);
            txtTitle.setText(title);
            txtTitle.setTextColor(ThemeColors.getTextBannerColor(this));

            RelativeLayout backContainer = (RelativeLayout) findViewById(R.id.action_header_navigation_id);
            backContainer.setVisibility(RelativeLayout.VISIBLE);
            backContainer.setOnClickListener(clickHandler);

            // Multiplies each channel by the theme colour's channel / 255 and adds nothing. A
            // white icon pixel (255,255,255) comes out as exactly the theme colour.
            LightingColorFilter grayColorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
            ImageView backView = (ImageView) findViewById(R.id.header_icon_view_id);
            Drawable backIconDrawable = getResources().getDrawable(R.drawable.ic_action_back);
            backIconDrawable.setColorFilter(grayColorFilter);
            backView.setImageDrawable(backIconDrawable);
            backView.setContentDescription(getString(R.string.talkback_global_back_button_string));

            // overflow button
            LinearLayout overflowContainer = (LinearLayout) findViewById(R.id.header_overflow_id);
            overflowContainer.setVisibility(LinearLayout.VISIBLE);

            ImageView overflow = (ImageView) findViewById(R.id.header_overflow_view_id);
            Drawable overflowDrawable = getResources().getDrawable(R.drawable.icon_action_overflow);
            overflowDrawable.setColorFilter(grayColorFilter);
            overflow.setImageDrawable(overflowDrawable);
            overflow.setContentDescription(getString(R.string.talkback_global_menu_button_string));

            // refresh button
            ImageView refresh = (ImageView) findViewById(R.id.header_refresh_view_id);
            Drawable refreshDrawable = getResources().getDrawable(R.drawable.icon_action_refresh);
            refreshDrawable.setColorFilter(grayColorFilter);
            refresh.setImageDrawable(refreshDrawable);
            refresh.setContentDescription(getString(R.string.talkback_global_refresh_string));

            // Back, overflow and refresh all get one handler. It must tell them apart by view id
            // if they are to act differently.
            overflow.setOnClickListener(clickHandler);
            refresh.setOnClickListener(clickHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_image_detail);

        // tablets are shown in landscape orientation
        if (DeviceUtils.isTablet(this)) {
            // Sensor landscape still lets the device flip between the two landscape directions.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
        String buttonText = getIntent().getStringExtra(IntentExtras.bannerButtonLabel);

        // Only the title has a fallback. buttonText is passed on as null when the extra is absent.
        if (title == null) {
            title = getString(R.string.detail);
        }

        setupHeader(title, buttonText, new ImageDetailCloseListener(this));

        // Fetch screen height and width; half of the longest side is the max size when loading images
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;
        // Half the longer screen side caps decoded image size. For example, 1080x1920 gives 1920 /
        // 2 = 960.
        final int longest = (height > width ? height : width) / 2;

        ImageCacheParams cacheParams =
                new ImageCacheParams(this, "images");
        cacheParams.setCachePercent(this, 0.25f); // Set memory cache to 25% of app memory

        // The ImageLoader takes care of loading images into our ImageView children
        // asynchronously
        imageFetcher = new ImageLoader(this, longest);
        imageFetcher.setImageCache(getSupportFragmentManager(), cacheParams);
        imageFetcher.setExitTasksEarly(false);

        // The page count is fixed from AppState.photos here. The list must already be
        // filled (the grid screen loads it) before this activity starts.
        adapter = new ImagePagerAdapter(this,
                getSupportFragmentManager(), AppState.photos.size(), AppState.photos);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // Keeps two pages on each side of the current one alive, so their images stay loaded.
        pager.setOffscreenPageLimit(2);

        // -1 means no index was passed, and the pager stays on page 0. ViewPager clamps an index
        // past the end to the last page.
        final int extraCurrentItem = getIntent().getIntExtra(IntentExtras.index, -1);
        if (extraCurrentItem != -1) {
            pager.setCurrentItem(extraCurrentItem);
        }

        ImageButton shareButton = (ImageButton) findViewById(R.id.header_imagebutton_add_id);
        shareButton.setImageResource(R.drawable.ic_action_share);
        shareButton.setVisibility(ImageButton.VISIBLE);
        shareButton.setContentDescription(getString(R.string.talkback_share_button_string));
        // The second argument is true on phones and false on tablets.
        shareButton.setOnClickListener(new ShareClickListener(this, !DeviceUtils.isTablet(this)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageFetcher != null) {
            imageFetcher.closeCache();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imageFetcher != null) {
            // Stops loading while hidden and flushes the cache here. The process may be killed
            // after onPause without onDestroy ever running.
            imageFetcher.setPauseWork(true);
            imageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageFetcher != null) {
            // Undoes the pause set in onPause.
            imageFetcher.setPauseWork(false);
        }
    }
}
