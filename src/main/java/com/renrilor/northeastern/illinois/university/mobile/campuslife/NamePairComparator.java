/*
 * The compare method casts both arguments to RosterEntry and delegates to compareNames, which
 * looks at first names only when the last names tie.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.RosterEntry;

import java.util.Comparator;

/**
 * Orders roster entries by last name, then first name, ignoring case; null parts sort as 0000.
 */
public class NamePairComparator implements Comparator {
    public int compareNames(RosterEntry e1, RosterEntry e2) {
        String l1 = e1.getLastName() == null ? "0000" : e1.getLastName();
        String l2 = e2.getLastName() == null ? "0000" : e2.getLastName();
        int result = l1.compareToIgnoreCase(l2);
        // For example, "smith, Ann" and "Smith, bob" tie on the last name, so the first names
        // decide, and "Ann" before "bob" gives a negative result.
        if (result == 0) {
            String f1 = e1.getFirstName() == null ? "0000" : e1.getFirstName();
            String f2 = e2.getFirstName() == null ? "0000" : e2.getFirstName();
            result = f1.compareToIgnoreCase(f2);
        }
        return result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareNames((RosterEntry) lhs, (RosterEntry) rhs);
    }
}
