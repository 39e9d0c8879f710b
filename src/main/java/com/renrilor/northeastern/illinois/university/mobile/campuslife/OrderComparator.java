/*
 * Sorts bookstore campuses in ascending order by sortOrder, with subOrder breaking ties. It
 * returns 0 only when both fields match.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.BookstoreCampus;

import java.util.Comparator;

public class OrderComparator implements Comparator {

    public int compareOrder(BookstoreCampus o1, BookstoreCampus o2) {
        int retval = 0;
        // Explicit comparison returns only -1, 0 or 1 and avoids subtraction, which could
        // overflow. For example, (2,5) against (2,3) returns 1, so the second campus sorts first.
        if (o1.sortOrder != o2.sortOrder) {
            if (o1.sortOrder > o2.sortOrder) {
                retval = 1;
            } else {
                retval = -1;
            }
        } else if (o1.subOrder != o2.subOrder) {
            if (o1.subOrder > o2.subOrder) {
                retval = 1;
            } else {
                retval = -1;
            }
        }
        return retval;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareOrder((BookstoreCampus) o1, (BookstoreCampus) o2);
    }
}
