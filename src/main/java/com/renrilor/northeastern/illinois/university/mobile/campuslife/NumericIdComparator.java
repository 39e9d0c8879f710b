package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.Term;

import java.util.Comparator;

/**
 * Orders terms by their term number read as a number, lowest first. A number that does not parse
 * counts as 0.
 */
public class NumericIdComparator implements Comparator {
    private static long number(String termNo) {
        try {
            return Long.parseLong(termNo.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int compareTermNumbers(Term t1, Term t2) {
        long n1 = number(t1.getTermNo());
        long n2 = number(t2.getTermNo());
        return n1 == n2 ? 0 : (n1 < n2 ? -1 : 1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTermNumbers((Term) lhs, (Term) rhs);
    }
}
