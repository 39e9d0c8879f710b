package com.school.model;

import java.util.Hashtable;

/**
 *         This class contains the information stored for a course.
 */
public class Course2 extends DataObject {

  /**
   * Keys are lower camel case ("catalogNo", "courseId"), unlike the capitalised keys of Campus or
   * Subject.
   */
  public Course2() {
    super(new Hashtable());
  }

  public Course2(Hashtable data) {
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
