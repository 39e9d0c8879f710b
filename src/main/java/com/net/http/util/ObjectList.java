/*
 * Append-only list of objects built on the same two-slot copy-on-change scheme. Null values are
 * skipped, so size counts only non-null appends. get returns null for an index out of range.
 */
package com.net.http.util;

/**
 * Arraylist of objects.
 */

public class ObjectList {

	private Object[][] buffers; // Double buffer
	private int activeIndex; // Active buffer

	//--------------------------------------------------------------------------
	public ObjectList() {
		activeIndex = 0; // Active buffer pointer
		buffers = new Object[2][0]; // Double buffer
	}

	//--------------------------------------------------------------------------
	public Object get(int index) {

		if (index < buffers[activeIndex].length && index >= 0)
			return buffers[activeIndex][index];

		return null;
	}

	//--------------------------------------------------------------------------
	public void append(Object value) {
		int inactive;

		if (value != null) {

			inactive = (activeIndex == 0) ? 1 : 0;

			buffers[inactive] = new Object[buffers[activeIndex].length + 1];
			System.arraycopy(buffers[activeIndex], 0, buffers[inactive], 0,
					buffers[activeIndex].length);
			buffers[inactive][buffers[inactive].length - 1] = value;
			buffers[activeIndex] = null;
			activeIndex = inactive;
		}
	}

	//--------------------------------------------------------------------------
	public Object[] toArray() {

		// Returns the live backing array; writes to its elements change the list until the next
		// append replaces the array.
		return buffers[activeIndex];
	}

	//--------------------------------------------------------------------------
	public int size() {

		return buffers[activeIndex].length;
	}

}
