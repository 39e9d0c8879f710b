/*
 * Keeps a list row together with its title TextView.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import android.view.View;
import android.widget.TextView;

class SportsItemHolder {
	TextView title;
	View row;
}
