/*
 * The compare method casts both arguments to SideBarItem and hands them to compareItems, so
 * sorting any other type throws ClassCastException.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.SideBarItem;

import java.util.Comparator;

/**
 * Orders sidebar items by their position, then by name ignoring case.
 */
public class MvOrderComparator implements Comparator {
    public int compareItems(SideBarItem i1, SideBarItem i2) {
        if (i1.position != i2.position) {
            return i1.position < i2.position ? -1 : 1;
        }
        // A null name becomes "0000". For two items at position 2, one named "Maps" and one
        // nameless, "0000" sorts first because digits come before letters.
        String n1 = i1.name == null ? "0000" : i1.name;
        String n2 = i2.name == null ? "0000" : i2.name;
        return n1.compareToIgnoreCase(n2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((SideBarItem) lhs, (SideBarItem) rhs);
    }
}
