package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;

import java.util.Comparator;

/**
 * Orders module entries by their position, then by title ignoring case; a null title sorts as
 * 0000.
 */
public class ItemComparator implements Comparator {
    public int compareEntries(ModuleEntry e1, ModuleEntry e2) {
        if (e1.getPosition() != e2.getPosition()) {
            return e1.getPosition() < e2.getPosition() ? -1 : 1;
        }
        String t1 = e1.getTitle() == null ? "0000" : e1.getTitle();
        String t2 = e2.getTitle() == null ? "0000" : e2.getTitle();
        return t1.compareToIgnoreCase(t2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareEntries((ModuleEntry) lhs, (ModuleEntry) rhs);
    }
}
