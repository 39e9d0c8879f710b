/*
 * Read-only view of one roster member, giving name, user name and a faculty flag.
 */
package com.school.model;

import java.util.Hashtable;

public class RosterEntry extends DataObject {

  public RosterEntry(Hashtable data) {
    super(data);
  }

  public String getFirstName() {
    return getString("FirstName");
  }

  public String getLastName() {
    return getString("LastName");
  }

  public String getUserName() {
    return getString("UserName");
  }

  /**
   * Read through getBoolean, unlike the string flags on other models.
   */
  public boolean isFaculty() {
    return getBoolean("IsFaculty");
  }

}
