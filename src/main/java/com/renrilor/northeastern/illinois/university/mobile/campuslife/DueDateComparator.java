/*
 * Orders assignments by DueDate with the latest due date first. A null date, or the literal text
 * "null", sorts after every dated assignment, and labels, ignoring case, break ties among those
 * and among equal dates.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.core.common.Logger;
import com.school.model.Assignment;

import java.util.Comparator;

public class DueDateComparator implements Comparator {

    /**
     * Tries the timestamp format first and then the plain date format. A result of 0 means neither
     * format could parse the text.
     */
    private long parseDueDate(String dueDate) {
        long d = 0;
        // Fall back to the plain date parser
        if ((d = Logger.parseTimestamp(dueDate)) == 0) {
            d = Logger.parseDate(dueDate);
        }
        return d;
    }
    
    public int compareByDueDate(Assignment o1, Assignment o2) {
        int retVal = 0;
        String s1 = null;
        String s2 = null;
        String a1 = o1.getString("DueDate");
        if (a1 != null && a1.equalsIgnoreCase("null")) {
            a1 = null;
        }
        String a2 = o2.getString("DueDate");
        if (a2 != null && a2.equalsIgnoreCase("null")) {
            a2 = null;
        }
        if (a1 == null || a2 == null) {
            if (a1 == null && a2 == null) {
                s1 = o1.getLabel();
                s1 = s1 == null ? "0000" : s1;
                s2 = o2.getLabel();
                s2 = s2 == null ? "0000" : s2;
                retVal = s1.compareToIgnoreCase(s2);
            } else if (a1 == null) {
                retVal = 1;
            } else {
                retVal = -1;
            }
        } else {
            long n1 = parseDueDate(a1);
            // A due date that cannot be parsed is treated as the app start time, so it sorts among
            // the real dates at that moment rather than at an end of the list.
            n1 = n1 == 0 ? AppClock.startTime : n1;
            long n2 = parseDueDate(a2);
            n2 = n2 == 0 ? AppClock.startTime : n2;
            if (n1 == n2) {
                retVal = 0;
            } else if (n1 > n2) {
                retVal = -1;
            } else {
                retVal = 1;
            }
            if (retVal == 0) {
                s1 = o1.getLabel();
                s1 = s1 == null ? "0000" : s1;
                s2 = o2.getLabel();
                s2 = s2 == null ? "0000" : s2;
                retVal = s1.compareToIgnoreCase(s2);
            }
        }
        return retVal;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByDueDate((Assignment) o1, (Assignment) o2);
    }
}
