/*
 * Read-only view of one class section, with every field read as a string from the wrapped table,
 * so numeric values such as caps and totals are not parsed. Nested collections come from the same
 * table: meetings, instructors and requirements are built by passing this section to their list's
 * from(), and each list then reads its own key ("classMeeting", "classInstructor",
 * "classRequirement"). Many getters are aliases that return another getter's value under a second
 * name.
 */
package com.school.model;

import java.util.Hashtable;

/**
 *         This class contains the information stored for a class section.
 */
public class ClassSection extends DataObject {

  public ClassSection(Hashtable data) {
    super(data);
  }

  public String getInstitution() {
    return getString("institution");
  }

  public String getTermNo() {
    return getString("termNo");
  }

  public String getClassNo() {
    return getString("classNo");
  }

  public String getCourseId() {
    return getString("courseId");
  }

  public String getClassSection() {
    return getString("classSection");
  }

  public String getClassTitle() {
    return getString("classTitle");
  }

  public String getClassType() {
    return getString("classType");
  }

  /**
   * Returned as stored text; compare with getEnrollmentTotal only after the caller parses both.
   */
  public String getEnrollmentCap() {
    return getString("enrollmentCap");
  }

  public String getWaitListCap() {
    return getString("waitListCap");
  }

  public String getEnrollmentTotal() {
    return getString("enrollmentTotal");
  }

  public String getWaitListTotal() {
    return getString("waitListTotal");
  }

  public String getClassStatus() {
    return getString("classStatus");
  }

  /**
   * Wraps this section, so the meetings come from this section's "classMeeting" entry; from()
   * cannot return null here because this is a DataObject.
   */
  public ClassMeetingList getMeetings() {
    return ClassMeetingList.from(this);
  }

  /**
   * Reads this section's "classInstructor" entry through the overriding lookup in
   * ClassInstructorList.
   */
  public ClassInstructorList getInstructors() {
    return ClassInstructorList.from(this);
  }

  /**
   * Reads this section's "classRequirement" entry.
   */
  public RequirementList getRequirements() {
    return RequirementList.from(this);
  }

  /**
   * getTitle, getName and getDisplayName all return the class title.
   */
  public String getTitle() {
    return getClassTitle();
  }

  public String getName() {
    return getClassTitle();
  }

  public String getDisplayName() {
    return getClassTitle();
  }

  /**
   * The class number serves as the identifier, so getId and getClassKey always agree with
   * getClassNo.
   */
  public String getId() {
    return getClassNo();
  }

  public String getClassKey() {
    return getClassNo();
  }

  public String getSection() {
    return getClassSection();
  }

  public String getSubject() {
    return getString("subject");
  }

  public String getCatalogNo() {
    return getString("catalogNo");
  }

  public String getCatalogNumber() {
    return getCatalogNo();
  }

  public String getTermCode() {
    return getTermNo();
  }

  public String getEnrollCapacity() {
    return getEnrollmentCap();
  }

  public String getEnrollTotal() {
    return getEnrollmentTotal();
  }

  public String getWaitListCapacity() {
    return getWaitListCap();
  }

  /**
   * Returns the wrapped table from getData(); whether changes to it show up in this section
   * depends on what DataObject returns.
   */
  public Hashtable getAttributes() {
    return getData();
  }

  public Hashtable getCourseData() {
    return getData();
  }
}
