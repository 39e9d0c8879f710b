/*
 * Declares one callback that receives a pair of strings.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

public abstract interface StringPairListener {
	public abstract void onPair(String first, String second);
}
