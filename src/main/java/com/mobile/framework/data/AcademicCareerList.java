package com.mobile.framework.data;

import com.school.model.CodeDescription;
import com.school.model.DataNode;
import com.school.model.DataObject;

import java.util.Hashtable;

/**
 * The academic careers of a term, under "AcadCareerList".
 */
public class AcademicCareerList extends DataObject {

  public AcademicCareerList(DataObject dataObject) {
    super(dataObject);
  }

  /**
   * Any DataObject is accepted; other node types give null.
   */
  public static AcademicCareerList from(final DataNode node) {
    return node instanceof DataObject ? new AcademicCareerList((DataObject) node) : null;
  }

  /**
   * Never null: no data or no "AcadCareerList" array gives an empty array. Each element must be
   * a Hashtable.
   */
  public CodeDescription[] getCareers() {

    CodeDescription[] careers = new CodeDescription[0];

    if (getData() != null) {
      final Object[] result = getArray("AcadCareerList");

      if (result != null) {

        careers = new CodeDescription[result.length];

        for (int index = 0; index < result.length; index++) {
          careers[index] = new CodeDescription((Hashtable) result[index]);
        }
      }
    }

    return careers;
  }

}
