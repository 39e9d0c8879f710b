/*
 * Read-only view of one planned course, made of catalog number, subject, id and title. The
 * no-argument constructor wraps an empty table.
 */
package com.school.model;

import java.util.Hashtable;

/**
 *         This class contains the information stored for a course.
 */
public class PlannerCourse extends DataObject {

  public PlannerCourse() {
    super(new Hashtable());
  }

  public PlannerCourse(Hashtable data) {
    super(data);
  }


  public String getCatalogNo() {
    return getString("catalogNo");
  }

  public String getSubject() {
    return getString("subject");
  }


  public String getCourseId() {
    return getString("courseId");
  }


  public String getCourseTitle() {
    return getString("courseTitle");
  }


}
