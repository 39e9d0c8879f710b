/*
 * Wraps one course section's table and reads each field from it by key on every call, caching
 * nothing. Most getters are aliases over a few base reads: courseId backs the id, key, code and
 * org unit getters, sectionId backs the identifier, offering and session key getters, and
 * courseName backs the name and title getters. Changing one of those keys therefore changes every
 * alias built on it. The meetings come from a SectionMeetings wrapped around this same object.
 */
package com.school.model;

import java.util.Hashtable;

/**
 * One course section the user takes or teaches, from the courses list: courseId, courseName,
 * sectionId, termCode, termId, CRN, SubjectCode, CourseNumber, SectionNumber,
 * SectionTermDescription, SectionTermStartDate and SectionTermEndDate ("/Date(ms)/") and its
 * SectionMeetings.
 */
public class CourseInfo extends DataObject {

    /**
     * Starts with an empty table, so each getter gives whatever getString returns for an absent
     * key until fields are set.
     */
    public CourseInfo() {
        super(new Hashtable());
    }

    public CourseInfo(Hashtable table) {
        super(table);
    }

    public CourseInfo(DataObject dataObject) {
        super(dataObject);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public String getStringAttribute(String key) {
        return getString(key);
    }

    /**
     * Ten getters below return this value (getId, getKey, getCourseKey, getAltKey, getAlias,
     * getAlternateId, getFallbackCourseId, getServerId, getOrgUnitId and getCourseCode), and
     * getCode returns it through getCourseCode.
     */
    public String getCourseId() {
        return getString("courseId");
    }

    public String getId() {
        return getCourseId();
    }

    public String getKey() {
        return getCourseId();
    }

    public String getCourseKey() {
        return getCourseId();
    }

    public String getAltKey() {
        return getCourseId();
    }

    public String getAlias() {
        return getCourseId();
    }

    public String getAlternateId() {
        return getCourseId();
    }

    public String getFallbackCourseId() {
        return getCourseId();
    }

    public String getServerId() {
        return getCourseId();
    }

    public String getOrgUnitId() {
        return getCourseId();
    }

    /**
     * Three getters below return this value: getIdentifier, getOfferingId and getSessionKey. The
     * CRN field is read on its own by getCrn.
     */
    public String getSectionId() {
        return getString("sectionId");
    }

    public String getIdentifier() {
        return getSectionId();
    }

    public String getOfferingId() {
        return getSectionId();
    }

    public String getCrn() {
        return getString("CRN");
    }

    public String getSessionKey() {
        return getSectionId();
    }

    public String getCourseName() {
        return getString("courseName");
    }

    public String getName() {
        return getCourseName();
    }

    public String getTitle() {
        return getCourseName();
    }

    public String getFullName() {
        return getCourseName();
    }

    public String getCourseCode() {
        return getCourseId();
    }

    public String getCode() {
        return getCourseCode();
    }

    /**
     * Subject and course number, as "HIST 101".
     */
    public String getShortName() {
        // Joins SubjectCode and CourseNumber with one space. For example, "HIST" and "101" give
        // "HIST 101".
        return getSubject() + " " + getCatalogNumber();
    }

    public String getShortTitle() {
        return getShortName();
    }

    public String getCatalogNumber() {
        return getString("CourseNumber");
    }

    public String getSubject() {
        return getString("SubjectCode");
    }

    public String getTermCode() {
        return getString("termCode");
    }

    public String getTermId() {
        return getString("termId");
    }

    /**
     * Returns termId, not termCode.
     */
    public String getTerm() {
        return getTermId();
    }

    public String getSectionName() {
        return getString("SectionNumber");
    }

    public String getDescription() {
        return getString("SectionTermDescription");
    }

    public String getStartDate() {
        return getString("SectionTermStartDate");
    }

    /**
     * Reads the same key as getStartDate, but converts it through getDate to a long instead of
     * returning the raw text.
     */
    public long getStartMillis() {
        return getDate("SectionTermStartDate");
    }

    /**
     * Builds a new wrapper over this object on each call, so the meetings are read from this
     * object's own table.
     */
    public SectionMeetings getSectionMeetings() {
        return new SectionMeetings(this);
    }

    public SectionMeetings getMeetings() {
        return getSectionMeetings();
    }
}
