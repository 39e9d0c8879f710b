/*
 * Sorts campuses by description, ignoring case, and treats a null description as "0000" so it can
 * still be compared.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import com.school.model.Campus;

import java.util.Comparator;

public class DescriptionComparator implements Comparator {

    public int compareDescriptions(Campus o1, Campus o2) {
        return (o1.getCampusDescr() == null ? "0000" : o1.getCampusDescr())
                .compareToIgnoreCase(o2.getCampusDescr() == null ? "0000" : o2.getCampusDescr());
    }
    
    @Override
    public int compare(Object o1, Object o2) {
        return compareDescriptions((Campus) o1, (Campus) o2);
    }
}
