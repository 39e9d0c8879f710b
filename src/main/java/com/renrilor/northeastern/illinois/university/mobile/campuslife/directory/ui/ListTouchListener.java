/*
 * Touch listener for the dining hall detail screen that turns off touch-mode focus on the screen's
 * focused view when the list_item_5_id view is pressed or dragged.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.MotionEvent;
import android.view.View;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

class ListTouchListener implements View.OnTouchListener {
	final DiningHallDetailScreen screen;
	ListTouchListener(DiningHallDetailScreen owner) {
		screen = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| MotionEvent.ACTION_MOVE == ev.getAction()) {
			// Only list_item_5_id is handled; other views fall through untouched.
			switch (v.getId()) {
			case R.id.list_item_5_id:
				if (screen.focusedView != null)
					screen.focusedView.setFocusableInTouchMode(false);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
