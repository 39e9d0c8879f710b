/*
 * Growable list of longs held in an exactly sized array inside one of two slots. Each append,
 * removal or replace builds a new array in the other slot, copies the elements, nulls the old slot
 * and switches activeIndex. Each such change therefore costs a full copy. get returns -1 for an
 * index out of range, which cannot be told apart from a stored -1.
 */
package com.net.http.util;

import java.util.Arrays;

/**
 * Arraylist of longs.
 */

public class LongList {

	/**
	 * Only buffers[activeIndex] holds data; the other slot is empty or null between calls.
	 */
	private long[][] buffers; // Double buffer
	private int activeIndex; // Active buffer

	//--------------------------------------------------------------------------
	public LongList() {
		activeIndex = 0; // Active buffer pointer
		buffers = new long[2][0]; // Double buffer
	}

	//--------------------------------------------------------------------------
	public long get(int index) {

		if (index < buffers[activeIndex].length && index >= 0)
			return buffers[activeIndex][index];

		return -1;
	}

	//--------------------------------------------------------------------------
	public void set(int index, long value) {

		// An index out of range, negative included, appends instead of failing: set(10, 5) on a
		// 2-element list leaves 3 elements with 5 last.
		if (index >= buffers[activeIndex].length || index < 0)
			append(value);
		else
			buffers[activeIndex][index] = value;
	}

	//--------------------------------------------------------------------------
	public void append(long value) {
		int inactive;

		inactive = (activeIndex == 0) ? 1 : 0;

		buffers[inactive] = new long[buffers[activeIndex].length + 1];
		System.arraycopy(buffers[activeIndex], 0, buffers[inactive], 0,
				buffers[activeIndex].length);
		buffers[inactive][buffers[inactive].length - 1] = value;
		buffers[activeIndex] = null;
		activeIndex = inactive;
	}

	//--------------------------------------------------------------------------
	public void replaceWith(long[] values) {
		int inactive;

		inactive = (activeIndex == 0) ? 1 : 0;

		// Copies values, so later changes to the caller's array do not affect the list; a null
		// array throws NullPointerException.
		buffers[inactive] = new long[values.length];
		System.arraycopy(values, 0, buffers[inactive], 0, values.length);
		buffers[activeIndex] = null;
		activeIndex = inactive;
	}

	//--------------------------------------------------------------------------
	public long[] toArray() {

		// Returns the live backing array, not a copy; writes to it change the list until the next
		// append, removal or replace swaps arrays.
		return buffers[activeIndex];
	}

	//--------------------------------------------------------------------------
	public void sort() {

		Arrays.sort(buffers[activeIndex], 0, buffers[activeIndex].length);
	}

	//--------------------------------------------------------------------------
	public void removeAt(int index) {
		int i, j, inactive;

		// An index out of range leaves the list unchanged.
		if (index >= buffers[activeIndex].length || index < 0)
			return;

		inactive = (activeIndex == 0) ? 1 : 0;
		j = 0;

		buffers[inactive] = new long[buffers[activeIndex].length - 1];

		for (i = 0; i < buffers[activeIndex].length; i++) {
			if (i != index) {
				buffers[inactive][j] = buffers[activeIndex][i];
				j++;
			}
		}

		buffers[activeIndex] = null;
		activeIndex = inactive;
	}

	//--------------------------------------------------------------------------
	public int size() {

		return buffers[activeIndex].length;
	}

}
