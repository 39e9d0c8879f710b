/*
 * Holds a list row's item view, its radio view and the row's course text.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

public class ClassRowHolder {
	View itemView;
	View radioView;
	String courseText;
}
