/*
 * Holds one record as public mutable fields: an index and five strings.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

public class VersionRecord {
	public int index;
	public String name;
	public String label;
	public String detail;
	public String price;
	public String link;
}
