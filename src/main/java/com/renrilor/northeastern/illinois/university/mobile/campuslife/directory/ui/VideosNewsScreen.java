/*
 * An activity that hosts the video feeds: it sets up the header and adds one
 * VideosNewsScreenParentFragment to R.id.container under a fixed tag. Header clicks either finish
 * the screen or refresh it. A refresh clears the shared feed-group cache and replaces the parent
 * fragment with one whose reload argument is true.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class VideosNewsScreen extends FragmentActivity implements View.OnClickListener {

	private String screenTitle;

    /*
     * Add the parent fragment when the activity is loaded.
     * The flag is passed on to it as its reload argument.
     */
    private void addFragment(boolean refresh) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, VideosNewsScreenParentFragment.newInstance(refresh), "VideoNewsScreenFragment")
                .commit();
    }

    private void removeFragment() {
        // Uses the same tag as addFragment, so it finds the fragment that addFragment added.
        Fragment f = getSupportFragmentManager().findFragmentByTag("VideoNewsScreenFragment");
        getSupportFragmentManager().beginTransaction().remove(f).commit();
    }

    public void refreshVideos() {
        /* clear the video cache */
        AppState.feedGroupsCache.clear();

        /* remove current view fragment*/
        removeFragment();

        /* recreate the view fragment with reload set */
        addFragment(true);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Both navigation ids fall through to finish.
			case R.id.action_header_navigation_id:
			case R.id.header_button_left_id: {
				finish();
				break;
			}

            case R.id.header_refresh_view_id: {
                refreshVideos();
                break;
            }
			default:
			break;
		}
	}
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		

		setContentView(R.layout.screen_news_sidebar);
		screenTitle = getIntent().getStringExtra(IntentExtras.bannerTitle);
		// Falls back to the videos string when the launching intent sets no banner title.
		screenTitle = (screenTitle == null) ? getString(R.string.videos) : screenTitle;
		
		if (isSidebarLayout()) {
			setHeader(screenTitle, this);
		} else {
			setHeaderWithActions(screenTitle, getString(R.string.home), this);
		}

        setHeaderButtons(false, true, false);

        /* add fragment and load videos */
        if (savedInstanceState == null) {
            addFragment(false);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (isSidebarLayout()) {
			headerIconId = R.id.sidebar_header_button_left_id;
		}
		
		delaySeconds = 4;		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
