/*
 * Converts the "classRequirement" array into Requirement objects. ClassSection.getRequirements()
 * passes the section itself to from().
 */
package com.school.model;

import java.util.Hashtable;

public class RequirementList extends DataObject {

  public RequirementList(DataObject dataObject) {
    super(dataObject);
  }

  public static RequirementList from(final DataNode node) {
    return node instanceof DataObject ? new RequirementList((DataObject) node) : null;
  }

  public Requirement[] getRequirements() {

    // Empty, never null, when there is no data or no "classRequirement" entry.
    Requirement[] requirements = new Requirement[0];

    if (getData() != null) {
      final Object[] result = getArray("classRequirement");

      if (result != null) {

        requirements = new Requirement[result.length];

        for (int index = 0; index < result.length; index++) {

          // Elements must be Hashtables for this cast.
          requirements[index] = new Requirement((Hashtable) result[index]);
        }
      }
    }

    return requirements;
  }

}
