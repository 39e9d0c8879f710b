package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.Discussion;

import java.util.Comparator;

/**
 * Orders discussions newest first by their timestamp; equal timestamps fall back to the author,
 * ignoring case, with null treated as 0000.
 */
public class TimestampNameComparator implements Comparator {
    public int compareDiscussions(Discussion d1, Discussion d2) {
        long t1 = d1.getTimestamp();
        long t2 = d2.getTimestamp();
        if (t1 != t2) {
            return t1 > t2 ? -1 : 1;
        }
        String a1 = d1.getAuthor() == null ? "0000" : d1.getAuthor();
        String a2 = d2.getAuthor() == null ? "0000" : d2.getAuthor();
        return a1.compareToIgnoreCase(a2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDiscussions((Discussion) lhs, (Discussion) rhs);
    }
}
