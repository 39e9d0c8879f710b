package com.renrilor.northeastern.illinois.university.mobile.campuslife;

public class DoubleBufferIntList {

	private int activeIndex = 0;
	private int[][] buffers;



	public DoubleBufferIntList() {
		buffers = new int[2][0];
	}

	/**
	 * Each append copies the whole list into a new array one element longer, so n appends copy
	 * about n²/2 values. Arrays already returned by getCurrent are not written by later appends,
	 * so they remain snapshots.
	 */
	public void append( int val ) {
		// identify the currently inactive buffer index
		final int newIndex = activeIndex == 0 ? 1 : 0;

		// append the value to the list
		buffers[newIndex] = new int[ buffers[activeIndex].length + 1 ];
		System.arraycopy( buffers[activeIndex], 0, buffers[newIndex], 0, buffers[activeIndex].length );
		buffers[newIndex][ buffers[newIndex].length-1 ] = val;
		
		// lose the old reference
		buffers[activeIndex] = null;
		
		// swap the buffers
		activeIndex = newIndex;
	}

	public int[] getCurrent() {
		return buffers[activeIndex];
	}
	
	public int size() {
		return buffers[activeIndex].length;
	}
}
