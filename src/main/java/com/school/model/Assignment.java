/*
 * Read-only view of one assignment, where the label's key comes from Constants.LABEL rather than a
 * literal.
 */
package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

public class Assignment extends DataObject {

  public Assignment(Hashtable data) {
    super(data);
  }

  public String getDescription() {
    return getString("Description");
  }

  public String getLabel() {
    return getString(Constants.LABEL);
  }

  public String getUrl() {
    return getString("Url");
  }

}
