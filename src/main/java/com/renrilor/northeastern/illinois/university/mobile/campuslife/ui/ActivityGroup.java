/*
 * Base ActivityGroup that hides the window title, initializes ContentLookup and turns on
 * AppState's simulated action bar when the SIMULATE_ACTIONBAR string resource equals "true".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import android.os.Bundle;
import android.view.Window;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ContentLookup;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class ActivityGroup extends android.app.ActivityGroup {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ContentLookup.initializeApp(this);

        if ("true".equals(getString(R.string.SIMULATE_ACTIONBAR))) {
            AppState.simulateActionBar = true;
        }
    }
}
