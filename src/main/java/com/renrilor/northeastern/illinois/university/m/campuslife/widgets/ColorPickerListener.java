package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

/**
 * Told the colour picked in a ColorPickerDialog, with the tag the dialog was opened for.
 */
public interface ColorPickerListener {
	void onColorSelected(Object tag, int color);
}
