/*
 * Converts the "Assignments" array of a DataObject into Assignment objects in order. from() and
 * parse() are the same adapter and return null for a node that is not a DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class AssignmentList extends DataObject {

  public AssignmentList(DataObject dataObject) {
    super(dataObject);
  }

  public static AssignmentList from(final DataNode node) {
    return node instanceof DataObject ? new AssignmentList((DataObject) node) : null;
  }

  public Assignment[] getAssignments() {

    // The result is never null; with no data or no "Assignments" entry it stays empty.
    Assignment[] assignments = new Assignment[0];

    if (getData() != null) {
      final Object[] result = getArray("Assignments");

      if (result != null) {

        assignments = new Assignment[result.length];

        for (int index = 0; index < result.length; index++) {

          // Each array element must be a Hashtable, or the cast throws ClassCastException.
          assignments[index] = new Assignment((Hashtable) result[index]);
        }
      }
    }

    return assignments;
  }

    public static AssignmentList parse(DataNode dataNode) {
        return from(dataNode);
    }
}
