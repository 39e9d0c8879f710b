package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.FeedEntry;

import java.util.Comparator;

/**
 * Oldest first, with entries dated 0 placed last. Equal dates fall back to the lower-cased
 * description, with null treated as 0000. DateTitleComparator gives the newest-first order.
 */
public class AscendingDateTitleComparator implements Comparator {
    public int compareDateThenTitle(FeedEntry o1, FeedEntry o2) {
        long d1 = o1.getPublishedDate();
        long d2 = o2.getPublishedDate();
        if (d1 == 0 || d2 == 0) {
            return d1 == d2 ? 0 : (d1 == 0 ? 1 : -1);
        }
        if (d1 != d2) {
            return d1 < d2 ? -1 : 1;
        }
        String s1 = o1.getBestDescription();
        s1 = s1 == null ? "0000" : s1.toLowerCase();
        String s2 = o2.getBestDescription();
        s2 = s2 == null ? "0000" : s2.toLowerCase();
        return s1.compareTo(s2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDateThenTitle((FeedEntry) o1, (FeedEntry) o2);
    }
}
