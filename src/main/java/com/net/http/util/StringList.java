/*
 * Append-only list of strings using the two-slot scheme: each append allocates an array one
 * element longer, copies the old elements, and switches activeIndex. Null values are stored like
 * any other.
 */
package com.net.http.util;

/**
 * Arraylist of strings.
 */

public class StringList {

	private String[][] buffers; // Double buffer
	private int activeIndex; // Active buffer

	//--------------------------------------------------------------------------
	public StringList() {
		activeIndex = 0; // Active buffer pointer
		buffers = new String[2][0]; // Double buffer
	}

	//--------------------------------------------------------------------------
	public void append(String value) {
		int inactive;

		inactive = (activeIndex == 0) ? 1 : 0;

		buffers[inactive] = new String[buffers[activeIndex].length + 1];
		System.arraycopy(buffers[activeIndex], 0, buffers[inactive], 0,
				buffers[activeIndex].length);
		buffers[inactive][buffers[inactive].length - 1] = value;
		buffers[activeIndex] = null;
		activeIndex = inactive;
	}

	//--------------------------------------------------------------------------
	public String[] toArray(boolean sort) {
		// This is the live backing array, so sorting with sort true reorders it in place,
		// case-insensitively, and the list keeps the new order.
		String[] strings = buffers[activeIndex];

		if (sort)
			HttpUtil.sortArray(strings, String.class);

		return strings;
	}

}
