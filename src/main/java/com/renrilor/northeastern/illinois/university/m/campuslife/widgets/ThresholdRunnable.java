package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

/**
 * Notifies the edit text's listener when run
 */
class ThresholdRunnable implements Runnable {
	
	final ThresholdEditText editText;

	ThresholdRunnable(ThresholdEditText editText) {
    	this.editText = editText;
    }

    @Override
    public void run() {
    	// The delay and cancellation are handled by the poster; this only forwards.
    	editText.notifyListener();
    }

}
