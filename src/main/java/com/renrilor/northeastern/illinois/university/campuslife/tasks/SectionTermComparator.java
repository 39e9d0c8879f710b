/*
 * Orders CourseInfo sections by their parsed SectionTermStartDate, earliest first, breaking ties
 * by case-insensitive name.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.school.model.CourseInfo;
import com.school.core.common.Logger;

import java.util.Comparator;

/**
 * Comparator helper class for sections.
 *
 */
public class SectionTermComparator implements Comparator {
    /**
     * Default ctor.
     */
    public SectionTermComparator() {
    }

    /**
     * Any exception, such as a null date or name, makes the pair compare equal. Example: equal
     * dates with names "Bio" and "art" put "art" first.
     */
    public int compareSections(CourseInfo obj1,
                                  CourseInfo obj2) {
        int result = 0;

        try {
            long date1 = Logger.parseDate(obj1.getString("SectionTermStartDate"));
            long date2 = Logger.parseDate(obj2.getString("SectionTermStartDate"));
            if (date1 == date2)
                result = 0;
            else if (date1 < date2)
                result = -1;
            else
                result = 1;

            if (result == 0) {
                result = obj1.getName().compareToIgnoreCase(obj2.getName());
            }
        } catch (Exception ex) {
            result = 0;
        }
        return result;

    }

    /**
     * Compare two objects.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        // Arguments that are not CourseInfo throw ClassCastException here, outside the try in
        // compareSections.
        return compareSections((CourseInfo)obj1, (CourseInfo)obj2);
    }
}
