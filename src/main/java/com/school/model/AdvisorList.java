/*
 * Converts the "Advisors" array of a DataObject into Advisor objects, kept in array order. from()
 * and parse() are equivalent and return null for any node that is not a DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class AdvisorList extends DataObject {

  public AdvisorList(DataObject dataObject) {
    super(dataObject);
  }

  public static AdvisorList from(final DataNode node) {
    return node instanceof DataObject ? new AdvisorList((DataObject) node) : null;
  }

  public Advisor[] getAdvisors() {

    // Starts as an empty array, so a missing data table or a missing "Advisors" entry returns zero
    // advisors instead of null.
    Advisor[] advisors = new Advisor[0];

    if (getData() != null) {
      final Object[] result = getArray("Advisors");

      if (result != null) {

        advisors = new Advisor[result.length];

        for (int index = 0; index < result.length; index++) {

          // Each element must be a Hashtable for this cast to succeed.
          advisors[index] = new Advisor((Hashtable) result[index]);
        }
      }
    }

    return advisors;
  }

    public static AdvisorList parse(DataNode dataNode) {
        return from(dataNode);
    }
}
