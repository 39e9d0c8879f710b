package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

/**
 * The corner radius (px) the themed widgets use for a corner their layout leaves unset.
 */
public class Corners {
	public static final float DEFAULT_RADIUS = 10f;
}
