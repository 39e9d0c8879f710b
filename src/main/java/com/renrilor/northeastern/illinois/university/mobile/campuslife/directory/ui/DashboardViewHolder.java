/*
 * Holder for an icon view and a label view, with no behaviour.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

public class DashboardViewHolder {
	
	View icon;
	View label;

}
