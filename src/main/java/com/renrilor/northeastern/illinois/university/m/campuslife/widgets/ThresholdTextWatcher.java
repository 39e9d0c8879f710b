package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Gets changes in real time and sets threshold to post our delayed action after the given amount of millis
 *
 */
class ThresholdTextWatcher implements TextWatcher {
	final ThresholdEditText editText;

	ThresholdTextWatcher(ThresholdEditText editText) {
    	this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // ignored
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignored
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // remove the old pending action
    	editText.handler.removeCallbacks(editText.pendingCheck);

        // Cleared text notifies at once. Example: with thresholdMillis 500 and a key every 200 ms,
        // the listener is notified only 500 ms after the last key.
        if (s.length() == 0) {
            // if the new length is 0, immediately call the run() inside callbacks.
        	editText.pendingCheck.run();
        } else {
            // otherwise, post our delayed action
        	editText.handler.postDelayed(editText.pendingCheck, editText.thresholdMillis);
        }
    }

}
