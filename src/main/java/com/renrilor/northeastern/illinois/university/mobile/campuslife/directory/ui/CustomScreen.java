/*
 * Adds nothing of its own; all behavior comes from the app's FragmentActivity base class.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.FragmentActivity;

public class CustomScreen extends FragmentActivity {
}
