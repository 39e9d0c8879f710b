package com.school.model;

import java.util.Hashtable;

public class PlannerList extends DataObject {

  public PlannerList(DataObject dataObject) {
    super(dataObject);
  }

  /**
   * Any DataObject is accepted; other node types give null.
   */
  public static PlannerList from(final DataNode node) {
    return node instanceof DataObject ? new PlannerList((DataObject) node) : null;
  }

  /**
   * Entries are built as Course2. Returns an empty array, never null, when "PlannerList" is
   * absent.
   */
  public Course2[] getPlanners() {

    Course2[] planners = new Course2[0];

    if (getData() != null) {
      final Object[] result = getArray("PlannerList");

      if (result != null) {

        planners = new Course2[result.length];

        for (int index = 0; index < result.length; index++) {

          planners[index] = new Course2((Hashtable) result[index]);
        }
      }
    }

    return planners;
  }

}
