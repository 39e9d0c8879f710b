package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.DiningHall;

import java.util.Comparator;

public class NameOrderComparator implements Comparator {

    public int compareNames(DiningHall o1, DiningHall o2) {
        String s1 = o1.getName() == null ? "0000" : o1.getName();
        String s2 = o2.getName() == null ? "0000" : o2.getName();
        int i = s1.compareToIgnoreCase(s2);
        // Equal names give -1 instead of 0, so this comparator never reports two dining halls as
        // equal, and either argument order puts the first one first.
        return i == 0 ? -1 : i;
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((DiningHall) o1, (DiningHall) o2);
    }
}
