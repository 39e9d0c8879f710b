/*
 * Marker type that only adds Comparable and declares no methods of its own.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

public interface OrderedItem extends Comparable {
}
