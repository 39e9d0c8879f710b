/*
 * The compare method casts both arguments to NotificationItem and delegates to compareStartDates,
 * which returns the reverse of natural long order, so an ascending sort puts the largest dates
 * first.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.NotificationItem;

import java.util.Comparator;

/**
 * Orders notifications newest first by start date; equal dates fall back to the newer update.
 */
public class StartDateComparator implements Comparator {
    public int compareStartDates(NotificationItem n1, NotificationItem n2) {
        long s1 = n1.getStartDate();
        long s2 = n2.getStartDate();
        if (s1 != s2) {
            // A start of 200 against 100 returns -1, so the item starting at 200 comes first; the
            // explicit comparison avoids overflow from subtraction.
            return s1 > s2 ? -1 : 1;
        }
        long u1 = n1.getUpdatedDate();
        long u2 = n2.getUpdatedDate();
        return u1 == u2 ? 0 : (u1 > u2 ? -1 : 1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareStartDates((NotificationItem) lhs, (NotificationItem) rhs);
    }
}
