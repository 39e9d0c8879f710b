package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

/**
 * Holds a label view together with its value view.
 */
public class CourseGradesViewHolder {

	/**
	 * No accessors; classes in this package read and write these fields directly.
	 */
	View labelView;
	View valueView;
}
