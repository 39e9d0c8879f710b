package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

/**
 * The reverse of SectionTermStartDateComparator: the latest term first.
 */
public class SectionTermStartDateDescComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return new SectionTermStartDateComparator().compare(rhs, lhs);
    }
}
