package com.school.model;

import java.util.Hashtable;

/**
 * Converts the "SubjectList" array of a DataObject into Subject objects in order. from() returns
 * null for any node that is not a DataObject.
 */
public class SubjectList extends DataObject {

  public SubjectList(DataObject dataObject) {
    super(dataObject);
  }

  public static SubjectList from(final DataNode node) {
    return node instanceof DataObject ? new SubjectList((DataObject) node) : null;
  }

  public Subject[] getSubjects() {

    // Stays empty rather than null when the data or the "SubjectList" entry is missing.
    Subject[] subjects = new Subject[0];

    if (getData() != null) {
      final Object[] result = getArray("SubjectList");

      if (result != null) {

        subjects = new Subject[result.length];

        for (int index = 0; index < result.length; index++) {
          // Each element must be a Hashtable, or the cast throws.
          subjects[index] = new Subject((Hashtable) result[index]);
        }
      }
    }

    return subjects;
  }

}
