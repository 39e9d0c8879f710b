package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.Term;

import java.util.Comparator;

/**
 * Orders the term codes of AppState.termMap by the term's begin date, earliest first. A code
 * without a term counts as beginning at 0.
 */
public class TermBeginDateComparator implements Comparator {
    static long beginDate(String termCode) {
        Term term = (Term) AppState.termMap.get(termCode);
        return term == null ? 0 : term.getTermBeginDate();
    }

    public int compareTermCodes(String c1, String c2) {
        long b1 = beginDate(c1);
        long b2 = beginDate(c2);
        return b1 == b2 ? c1.compareTo(c2) : (b1 < b2 ? -1 : 1);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTermCodes((String) lhs, (String) rhs);
    }
}
