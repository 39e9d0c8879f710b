package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.core.common.Logger;
import com.school.model.CourseInfo;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Orders the term keys of AppState.coursesByTerm by the SectionTermStartDate of the term's first
 * section, earliest first. A key without sections counts as starting at 0.
 */
public class SectionTermStartDateComparator implements Comparator {
    static long startDate(String termKey) {
        TreeSet sections = (TreeSet) AppState.coursesByTerm.get(termKey);
        if (sections == null || sections.isEmpty()) {
            return 0;
        }
        return Logger.parseDate(((CourseInfo) sections.first()).getString("SectionTermStartDate"));
    }

    public int compareTermKeys(String k1, String k2) {
        long s1 = startDate(k1);
        long s2 = startDate(k2);
        return s1 == s2 ? k1.compareTo(k2) : (s1 < s2 ? -1 : 1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTermKeys((String) lhs, (String) rhs);
    }
}
