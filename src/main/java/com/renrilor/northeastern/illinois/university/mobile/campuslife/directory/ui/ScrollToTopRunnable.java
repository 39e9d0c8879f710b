/*
 * Smoothly scrolls the detail screen's scroll view back to its top-left corner when run.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class ScrollToTopRunnable implements Runnable {
	final EnrollmentDetailScreen screen;
	
	ScrollToTopRunnable(EnrollmentDetailScreen screen) {
		super();		
		this.screen = screen;		
	}
	
	public void run() {
		screen.scrollView.smoothScrollTo(0, 0);
	}
}
