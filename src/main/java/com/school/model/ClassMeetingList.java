/*
 * Converts the "classMeeting" array into ClassMeeting objects. ClassSection.getMeetings() passes
 * the section itself to from(), so the meetings are read from the section's own data.
 */
package com.school.model;

import java.util.Hashtable;

public class ClassMeetingList extends DataObject {

  public ClassMeetingList(DataObject dataObject) {
    super(dataObject);
  }

  public static ClassMeetingList from(final DataNode node) {
    return node instanceof DataObject ? new ClassMeetingList((DataObject) node) : null;
  }

  public ClassMeeting[] getClassMeetings() {

    // The result is an empty array, not null, when there is no data or no "classMeeting" entry.
    ClassMeeting[] meetings = new ClassMeeting[0];

    if (getData() != null) {
      final Object[] result = getArray("classMeeting");

      if (result != null) {

        meetings = new ClassMeeting[result.length];

        for (int index = 0; index < result.length; index++) {

          // Elements must be Hashtables for this cast.
          meetings[index] = new ClassMeeting((Hashtable) result[index]);
        }
      }
    }

    return meetings;
  }

}
