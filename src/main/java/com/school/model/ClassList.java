/*
 * Converts the "ClassList" array of a DataObject into ClassSection objects in array order. from()
 * returns null for anything that is not a DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class ClassList extends DataObject {

  public ClassList(DataObject dataObject) {
    super(dataObject);
  }

  public static ClassList from(final DataNode node) {
    return node instanceof DataObject ? new ClassList((DataObject) node) : null;
  }

  public ClassSection[] getClasses() {

    // Stays empty, never null, when the data or the "ClassList" entry is absent.
    ClassSection[] classes = new ClassSection[0];

    if (getData() != null) {
      final Object[] result = getArray("ClassList");

      if (result != null) {

        classes = new ClassSection[result.length];

        for (int index = 0; index < result.length; index++) {

          classes[index] = new ClassSection((Hashtable) result[index]);
        }
      }
    }

    return classes;
  }

  /**
   * Alias for getClasses(); each call builds a fresh array of new ClassSection wrappers.
   */
  public ClassSection[] getCourses() {
    return getClasses();
  }
}
