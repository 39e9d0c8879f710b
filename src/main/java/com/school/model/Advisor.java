/*
 * Read-only view of one advisor, with each getter reading a fixed key from the wrapped table.
 * AdvisorList builds one of these for each entry of its array.
 */
package com.school.model;

import java.util.Hashtable;

public class Advisor extends DataObject {

  public Advisor(Hashtable data) {
    super(data);
  }

  public String getDescription() {

    return getString("Description");
  }

  public String getFirstName() {

    return getString("FirstName");
  }

  public String getLastName() {

    return getString("LastName");
  }

  public String getMiddleName() {

    return getString("MiddleName");
  }

  public String getId() {
    return getString("Id");
  }

  public String getUserName() {
    return getString("UserName");
  }

  /**
   * Returns the raw string stored under "IsPrimary"; no conversion to boolean happens here.
   */
  public String getPrimary() {
    return getString("IsPrimary");
  }

  public String getEmail() {
    return getString("Email");
  }

  public String getPhone() {
    return getString("Phone");
  }

}
