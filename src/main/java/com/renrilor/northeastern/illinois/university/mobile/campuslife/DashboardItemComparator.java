package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DashboardItem;

import java.util.Comparator;

/**
 * Orders home tiles by their position, then by title ignoring case. Only two tiles with the same
 * position and title tie, so a TreeSet keeps one of them.
 */
public class DashboardItemComparator implements Comparator {
    public int compareItems(DashboardItem i1, DashboardItem i2) {
        if (i1.position != i2.position) {
            return i1.position < i2.position ? -1 : 1;
        }
        String t1 = i1.title == null ? "0000" : i1.title;
        String t2 = i2.title == null ? "0000" : i2.title;
        return t1.compareToIgnoreCase(t2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((DashboardItem) lhs, (DashboardItem) rhs);
    }
}
