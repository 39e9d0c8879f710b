/*
 * Converts the "PlannerList" array of a DataObject into PlannerCourse objects in array order.
 * from() returns null for a node that is not a DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class PlannerList extends DataObject {

  public PlannerList(DataObject dataObject) {
    super(dataObject);
  }

  public static PlannerList from(final DataNode node) {
    return node instanceof DataObject ? new PlannerList((DataObject) node) : null;
  }

  /**
   * Entries are built as PlannerCourse. Returns an empty array, never null, when "PlannerList" is
   * absent.
   */
  public PlannerCourse[] getPlanners() {

    PlannerCourse[] planners = new PlannerCourse[0];

    if (getData() != null) {
      final Object[] result = getArray("PlannerList");

      if (result != null) {

        // Index i of the stored array maps to planner i.
        planners = new PlannerCourse[result.length];

        for (int index = 0; index < result.length; index++) {

          // Each element must be a Hashtable for this cast to succeed.
          planners[index] = new PlannerCourse((Hashtable) result[index]);
        }
      }
    }

    return planners;
  }

}
