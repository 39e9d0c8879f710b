/*
 * Shows one important number that ImportantNosScreen leaves in AppState.selectedImportantNumber,
 * and finishes at once when none is set. On a tablet, when the intent names a screen, it raises
 * the DeviceUtils active count in onCreate and lowers it in onDestroy under the same conditions,
 * so the two calls pair up. The header gets a share icon tinted with the theme's overflow color,
 * and its click is passed on to the detail fragment.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.school.model.DiningHall;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.ImportantNumberDetailFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

/**
 * Show details for the selected important number.  The data item is passed using the AppState global
 * variables.
 */
public class ImportantNoDetailScreen extends FragmentActivity implements View.OnClickListener {
    /** Use this to pass data into detail screen */
    private DiningHall importantNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_importantno_detail);

        // The reference is copied once here, so later changes to the global do not affect this
        // instance.
        importantNumber = AppState.selectedImportantNumber;

        if (importantNumber == null) {
            // When finishing early, importantNumber stays null, which also makes onDestroy skip
            // the count decrease.
            finish();
        } else {
            String title = getIntent().getStringExtra(IntentExtras.bannerTitle);

            // We're run as an embedded activity from a hosting tablet activity so we do things
            // differently.
            if (DeviceUtils.isTablet(this) && DeviceUtils.containsScreenName(getIntent())) {
                // lock our orientation to current state
                DeviceUtils.getInstance().increaseActiveCount();

                // Both branches set the same header; a missing title becomes a single space.
                setHeaderWithActions(title != null ? title : " ", null, this);
            } else {
                setHeaderWithActions(title != null ? title : " ", null, this);
            }

            // A LightingColorFilter with an add of 0 multiplies each pixel's color by the theme
            // color and adds nothing.
            LightingColorFilter grayColorFilter = new LightingColorFilter(ThemeColors.getSecondaryActionBarOverflowColor(this), 0);
            ImageView shareView = (ImageView) findViewById(R.id.header_optional_view_id);
            shareView.setContentDescription(getString(R.string.talkback_share_button_string));
            Drawable shareDrawable = getResources().getDrawable(R.drawable.ic_action_share);
            shareDrawable.setColorFilter(grayColorFilter);
            shareView.setImageDrawable(shareDrawable);
            shareView.setVisibility(ImageView.VISIBLE);
            shareView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Checks the same three conditions as the increase in onCreate, so an activity that
        // finished early or was not embedded never lowers the count.
        if (importantNumber != null && DeviceUtils.isTablet(this) && DeviceUtils.containsScreenName(getIntent())) {
            // Unlock Orientation
            DeviceUtils.getInstance().decreaseActiveCount();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_header_navigation_id:
            case R.id.header_button_left_id:
                finish();
                break;
            case R.id.header_optional_view_id:
                // The fragment at R.id.importantno_detail is cast to ImportantNumberDetailFragment
                // and its onRetry runs; any other fragment type there would make the cast throw.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.importantno_detail);
                if (fragment != null) {
                    ((ImportantNumberDetailFragment) fragment).onRetry();
                }
                break;
        }
    }

}
