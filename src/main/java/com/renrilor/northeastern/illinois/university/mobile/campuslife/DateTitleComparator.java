/*
 * Orders feed entries newest first by published date, with entries whose date is zero placed after
 * all dated ones. Equal dates fall back to the lower-cased best description, where null is read as
 * "0000".
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.FeedEntry;

import java.util.Comparator;

public class DateTitleComparator implements Comparator {
    
    public int compareDateThenTitle(FeedEntry o1, FeedEntry o2) {
        int retval = 0;
        String s1 = null;
        String s2 = null;
        Long d1 = o1.getPublishedDate();
        Long d2 = o2.getPublishedDate();
        
        if (d1.longValue() == 0 && d2.longValue() == 0) {
            retval = 0;
        } else if (d1.longValue() == 0 && d2.longValue() != 0) {
            retval = 1;
        } else if (d1.longValue() != 0 && d2.longValue() == 0) {
            retval = -1;
        } else {
            // The arguments are swapped to sort in descending order. For example, d1=200 and
            // d2=100 gives a positive result, so o1 sorts before o2.
            retval = d2.compareTo(d1);
            if (retval == 0) {
                s1 = o1.getBestDescription();
                s1 = s1 == null ? "0000" : s1.toLowerCase();
                s2 = o2.getBestDescription();
                s2 = s2 == null ? "0000" : s2.toLowerCase();
                retval = s1.compareTo(s2);
            }
        }
        return retval;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDateThenTitle((FeedEntry) o1, (FeedEntry) o2);
    }

}
