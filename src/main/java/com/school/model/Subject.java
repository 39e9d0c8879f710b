/*
 * Read-only view of one subject code and its description.
 */
package com.school.model;

import java.util.Hashtable;

public class Subject extends DataObject {

  /**
   * Wraps an empty table.
   */
  public Subject() {
    super(new Hashtable());
  }

  public Subject(Hashtable data) {
    super(data);
  }

  public String getSubject() {
    return getString("Subject");
  }

  public String getSubjectDescr() {
    return getString("SubjectDescr");
  }

}
