/*
 * Converts the "ClassRosterList" array of a DataObject into RosterEntry objects in order. from()
 * and parse() are the same adapter and return null for any node that is not a DataObject.
 */
package com.school.model;

import java.util.Hashtable;

public class ClassRosterList extends DataObject {

  public ClassRosterList(DataObject dataObject) {
    super(dataObject);
  }

  public static ClassRosterList from(final DataNode node) {
    return node instanceof DataObject ? new ClassRosterList((DataObject) node) : null;
  }

  public RosterEntry[] getRoster() {

    // Empty rather than null when the data or the "ClassRosterList" entry is missing.
    RosterEntry[] roster = new RosterEntry[0];

    if (getData() != null) {
      final Object[] result = getArray("ClassRosterList");

      if (result != null) {

        roster = new RosterEntry[result.length];

        for (int index = 0; index < result.length; index++) {
          // Each element must be a Hashtable, or ClassCastException is thrown.
          roster[index] = new RosterEntry((Hashtable) result[index]);
        }
      }
    }

    return roster;
  }

    public static ClassRosterList parse(DataNode dataNode) {
        return from(dataNode);
    }
}
