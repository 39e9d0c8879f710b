/*
 * Plays full-screen video handed over through AppState.customView and its
 * WebChromeClient.CustomViewCallback. onCreate makes that view the content, attaches a
 * MediaController to the first VideoView among a FrameLayout's direct children, and clears both
 * AppState fields. onStop finishes the screen, and onDestroy stops playback and reports the view
 * hidden through the callback.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

/**
 * Screen for video playing.
 * 
 */
public class VideoScreen extends AbstractScreen {

	private VideoView videoView;
	private WebChromeClient.CustomViewCallback customViewCallback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a pending view there is nothing to play, so the screen finishes at once.
		if (AppState.customView != null) {			
			AppState.customView.setVisibility(View.VISIBLE);
			setContentView(AppState.customView);
			customViewCallback = AppState.customViewCallback;

			// detect the correct video view
			if (AppState.customView instanceof FrameLayout) {
				FrameLayout f = (FrameLayout) AppState.customView;
				for (int i = 0; i < f.getChildCount(); i++) {
					View child = f.getChildAt(i);
					if (child instanceof VideoView) {
						videoView = (VideoView) child;

						// set the id to PHONE
						videoView.setId(R.id.PHONE);

						// create the controller
						MediaController controller = new MediaController(this);
						controller.setAnchorView(videoView);
						videoView.setMediaController(controller);
						break;
					}
				}



			}
			// Clearing the handoff means a later VideoScreen started without a new view finishes
			// instead of reusing this one.
			AppState.customView = null;
			AppState.customViewCallback = null;
		} else {
			finish();
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.customViewCallback != null) {
			try {
				if (this.videoView != null)
					this.videoView.stopPlayback();

				// Tells the WebView the custom view is gone; failures are ignored, and the field
				// is then nulled so the callback runs at most once.
				this.customViewCallback.onCustomViewHidden();
			} catch (Exception ex) {

			}
			this.customViewCallback = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen in any way ends it, which leads to onDestroy returning the view.
		if (! this.isFinishing())
			this.finish();
	}
}
