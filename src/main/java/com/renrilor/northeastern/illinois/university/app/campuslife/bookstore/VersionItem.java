/*
 * Defines version parts: a type code, a comparison that takes null as a missing part, and isNull.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

interface VersionItem {
	int getItemType();

	int compareTo2(VersionItem versionItem);

	boolean isNull();
}
