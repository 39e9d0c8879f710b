/*
 * Orders CourseInfo sections by start date, then by course code, both compared as case-insensitive
 * text; compare casts both arguments to CourseInfo.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife;

import java.util.Comparator;

import com.school.model.CourseInfo;

/**
 * This class implements java.util.Comparator: it is responsible for
 * ordering sections by their term start date and then their course code.
 */
public class SectionComparator implements Comparator {

	public int compareSections(CourseInfo section1, CourseInfo section2)
	{
		String section1StartDate = section1.getStartDate();
		// Dates are compared as strings, not parsed, so the order is chronological only if every
		// date uses the same fixed-width format; a null date compares as "0000".
		section1StartDate = (section1StartDate == null ? "0000" : section1StartDate);
		String section2StartDate = section2.getStartDate();
		section2StartDate = (section2StartDate == null ? "0000" : section2StartDate);
		int result = section1StartDate.compareToIgnoreCase(section2StartDate);
		// Equal start dates fall back to the course code, so "BIO 101" sorts before "BIO 202"; a
		// null code compares as "0000".
		if(result == 0) {
			String section1CourseCode = section1.getCourseCode();
			section1CourseCode = (section1CourseCode == null ? "0000" : section1CourseCode);
			String section2CourseCode = section2.getCourseCode();
			section2CourseCode = (section2CourseCode == null ? "0000" : section2CourseCode);
			result = section1CourseCode.compareToIgnoreCase(section2CourseCode);
		}
		return result;
	}


	@Override
	public int compare(Object lhs, Object rhs) {
		return compareSections((CourseInfo)lhs, (CourseInfo)rhs);
	}
}
