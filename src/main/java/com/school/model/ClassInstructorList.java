/*
 * Reuses Instructors but reads instructor entries from the "classInstructor" array.
 * ClassSection.getInstructors() passes the section itself to from(), so the array comes from that
 * section's own data.
 */
package com.school.model;

import java.util.Hashtable;

public class ClassInstructorList extends Instructors {

  public ClassInstructorList(DataObject dataObject) {
    super(dataObject);

  }

  public static ClassInstructorList from(final DataNode node) {
    return node instanceof DataObject ? new ClassInstructorList((DataObject) node) : null;
  }

  /**
   * Overrides the inherited lookup so only the key changes; a missing key or data table gives an
   * empty array.
   */
  @Override
  public Instructor[] getInstructors() {

    Instructor[] instructors = new Instructor[0];

    if (getData() != null) {
      final Object[] result = getArray("classInstructor");

      if (result != null) {

        instructors = new Instructor[result.length];

        for (int index = 0; index < result.length; index++) {

          // Each element must be a Hashtable, or the cast throws.
          instructors[index] = new Instructor((Hashtable) result[index]);
        }
      }
    }

    return instructors;
  }

}
