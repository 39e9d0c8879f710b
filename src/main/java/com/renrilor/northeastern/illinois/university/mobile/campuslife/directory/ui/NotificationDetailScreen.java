/*
 * Shows one notification at a time in NotificationDetailFragment, and lets the header's previous
 * and next arrows move AppState.selectedNotificationIndex. Each move updates the index first, then
 * the enabled flags of both arrows, then asks the fragment to refresh, and last calls
 * updateArrows. updateArrows tints each arrow from its enabled flag, so the flags must be set
 * before it runs. onStart sets the starting flags from the index, and hides both arrows when there
 * is at most one notification. On tablets with scaling requested, onCreate raises a shared active
 * count that onDestroy lowers.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.DeviceUtils;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ThemeColors;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;
import com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments.NotificationDetailFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

/**
 * Pages through AppState.notifications using the shared index AppState.selectedNotificationIndex. The
 * detail fragment is refreshed after each move.
 */
public class NotificationDetailScreen extends FragmentActivity implements View.OnClickListener
{

	/**
	 * Set in onCreate, then read by the click handler, onStart and onDestroy.
	 */
	private ImageView prevButton;
	private ImageView nextButton;

	private void updateArrows() {

		// Theme color used to tint enabled arrows.
		int highlight = ThemeColors.getSecondaryActionBarOverflowColor(this);
		int lowlight;
		
		int[] colors = ThemeColors.getButtonDisabledColors(this);
		// Uses the third disabled color when the theme supplies more than two; otherwise it uses
		// the single disabled text color.
		if(colors != null && colors.length > 2) {
			lowlight = colors[2];
		} else {
			lowlight = ThemeColors.getTextButtonDisabledColor(this);
		}
		
		// A LightingColorFilter multiplies each color channel by the given color and adds zero, so
		// an all-white icon takes on the given color exactly.
		LightingColorFilter enabledFilter = new LightingColorFilter(highlight, 0x00000000);
		LightingColorFilter disabledFilter = new LightingColorFilter(lowlight, 0x00000000);

		// Both drawables are fetched again on each call and tinted from the buttons' current
		// enabled flags.
		Drawable prev = getResources().getDrawable(R.drawable.icon_action_prev);
		Drawable next = getResources().getDrawable(R.drawable.icon_action_next);
		
		if(prevButton.isEnabled()) {
			prev.setColorFilter(enabledFilter);
		} else if (disabledFilter != null) {
            prev.setColorFilter(disabledFilter);
		}

		if(nextButton.isEnabled()) {
			next.setColorFilter(enabledFilter);
		} else if (disabledFilter != null) {
            next.setColorFilter(disabledFilter);
		}

		prevButton.setImageDrawable(prev);
		nextButton.setImageDrawable(next);

	}

	/**************************
	 * Data Model
	 *************************/

	@SuppressWarnings("unchecked")
	public int getItemCount() {
		// Copies the list into an array and uses its length as the count.
		NotificationItem[] items = AppState.notifications.toArray(new NotificationItem[0]);
		return items == null ? 0:items.length;
	}

	/**************************
	 * Listener Methods
	 *************************/

	@SuppressWarnings("unchecked")
	public void onClick(View v)
	{

		// Get working variables
		NotificationItem [] items = AppState.notifications.toArray(new NotificationItem[0]);
		
		switch( v.getId() ) 
		{    

		case R.id.header_button_left_id:
		case R.id.action_header_navigation_id:
			finish();
			break;

		case R.id.header_prev_view_id:
			// decrement
			int position = AppState.selectedNotificationIndex;
			// At index 0 the click does nothing.
			if(position > 0) {
				// Example with three notifications: index 1 becomes 0, next is enabled again, and
				// prev is disabled because the first item is now shown.
				AppState.selectedNotificationIndex = --position;
				if(!nextButton.isEnabled()) {
					nextButton.setEnabled(true);
				}
				if(position == 0) { 
					prevButton.setEnabled(false);
				}
				
				// The index has already been updated by the time the fragment is asked to refresh.
				NotificationDetailFragment notificationDetail = (NotificationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.notification_detail);
				if(notificationDetail != null) {
					notificationDetail.refreshDetail();
				} 
				
				updateArrows();
			}
			break;

		case R.id.header_next_view_id:
			// increment
			position = AppState.selectedNotificationIndex;
			// At the last index the click does nothing.
			if(position < this.getItemCount() - 1) {
				// Example with three notifications: index 1 becomes 2, prev is enabled, and next
				// is disabled because 2 is the last index.
				AppState.selectedNotificationIndex = ++position;
				if(!prevButton.isEnabled()) {
					prevButton.setEnabled(true);
				}
				if(position == this.getItemCount() - 1) { 
					nextButton.setEnabled(false);
				}
				
				NotificationDetailFragment notificationDetail = (NotificationDetailFragment) getSupportFragmentManager().findFragmentById(R.id.notification_detail);
				if(notificationDetail != null) {
					notificationDetail.refreshDetail();
				} 

				updateArrows();
			}
			break;

		case R.id.header_optional_view_id:
			if(getSupportFragmentManager().findFragmentById(R.id.notification_detail) != null) {
			}
			break;

		default:  break;
		}
	}


	/**************************
	 * Activity Life Cycle
	 *************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_notification_detail);

		/*******************
		 * INIT VARIABLES
		 ******************/

		if(AppState.notifications == null) {
			// Leaving here skips the header setup and the active-count increase.
			finish();
			return;
		}

		String title = getIntent().getStringExtra(IntentExtras.bannerTitle);
		// A missing extra counts as true.
		boolean showNavigation = getIntent().getBooleanExtra(IntentExtras.notificationDetailNavigation, true);

		if(DeviceUtils.isTablet(this) &&
							 DeviceUtils.shouldScale(getIntent()) ) {
			DeviceUtils.getInstance().increaseActiveCount();
		}


		setHeaderWithActions( (title == null) ? getString(R.string.detail):title, getString(R.string.back), this);
		// Hide the toggle button
		LinearLayout overflowButton = (LinearLayout) findViewById(R.id.header_overflow_id);

		overflowButton.setVisibility(View.GONE);

		// individual notification buttons
		prevButton = (ImageView) findViewById(R.id.header_prev_view_id);
		// Both arrows send their clicks to onClick, which tells them apart by view id.
		prevButton.setOnClickListener(this);

		nextButton = (ImageView) findViewById(R.id.header_next_view_id);
		nextButton.setOnClickListener(this);

		// Show the overflow only outside tablets and when navigation is requested
		if(!DeviceUtils.isTablet(this) && showNavigation) {
			overflowButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// This uses the same condition as the increase in onCreate so the two stay paired; prevButton
		// is set only when onCreate got past its early finish, and so past the increase.
		super.onDestroy();
		
		// LAYOUT
		if ( prevButton != null && DeviceUtils.isTablet(this) &&
						 DeviceUtils.shouldScale(getIntent()) ) {
		  DeviceUtils.getInstance().decreaseActiveCount();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onStart()
	{
		super.onStart();
		NotificationItem [] items = AppState.notifications.toArray(new NotificationItem[0]);

		// Get relative position
		int position = AppState.selectedNotificationIndex;

		// Disable buttons if appropriate
		if(position == this.getItemCount() - 1) { 
			// At the last index next starts disabled. With one notification, index 0 is both first
			// and last, so both arrows are disabled.
			nextButton.setEnabled(false);
		}
		if(position == 0) { 
			prevButton.setEnabled(false);
		}

		// With zero or one notification there is nothing to page to, so both arrows are hidden
		// whatever their flags are.
		if(getItemCount() <= 1) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}

		// Runs after the flags above are set, so the tints match them.
		updateArrows();
	}

}
