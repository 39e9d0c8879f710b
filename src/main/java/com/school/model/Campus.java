/*
 * Read-only view of one campus record. The no-argument constructor wraps an empty table, so its
 * getters return whatever getString yields for absent keys.
 */
package com.school.model;

import java.util.Hashtable;

public class Campus extends DataObject {

  public Campus() {
    super(new Hashtable());
  }

  public Campus(Hashtable data) {
    super(data);
  }


  public String getCampus() {
    return getString("Campus");
  }


  public String getDistrictCode() {
    return getString("DistrictCode");
  }


  public String getCollegeDescr() {
    return getString("CollegeDescr");
  }

  public String getCampusDescr() {
    return getString("CampusDescr");
  }


}
