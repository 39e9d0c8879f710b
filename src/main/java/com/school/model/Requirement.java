/*
 * Wraps one requirement table and adds no accessors beyond those of DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class Requirement extends DataObject {

  public Requirement(Hashtable data) {
    super(data);
  }


}
