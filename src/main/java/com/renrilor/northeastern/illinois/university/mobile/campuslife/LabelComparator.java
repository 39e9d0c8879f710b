package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.Subject;

import java.util.Comparator;

/**
 * Orders subjects by their description, then their code, ignoring case; null sorts as 0000.
 */
public class LabelComparator implements Comparator {
    public int compareLabels(Subject s1, Subject s2) {
        String d1 = s1.getSubjectDescr() == null ? "0000" : s1.getSubjectDescr();
        String d2 = s2.getSubjectDescr() == null ? "0000" : s2.getSubjectDescr();
        int result = d1.compareToIgnoreCase(d2);
        if (result == 0) {
            String c1 = s1.getSubject() == null ? "0000" : s1.getSubject();
            String c2 = s2.getSubject() == null ? "0000" : s2.getSubject();
            result = c1.compareToIgnoreCase(c2);
        }
        return result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLabels((Subject) lhs, (Subject) rhs);
    }
}
