package com.school.model;

import java.util.Hashtable;

public class CampusList extends DataObject {

  public CampusList(DataObject dataObject) {
    super(dataObject);
  }

  public static CampusList from(final DataNode node) {
    return node instanceof DataObject ? new CampusList((DataObject) node) : null;
  }

  /**
   * Reads the "CampusList" array, one Campus per element.
   */
  public Campus[] getCampuses() {

    // Stays empty when there is no data or no "CampusList" entry, so callers never receive null.
    Campus[] campuses = new Campus[0];

    if (getData() != null) {
      final Object[] result = getArray("CampusList");

      if (result != null) {

        campuses = new Campus[result.length];

        for (int index = 0; index < result.length; index++) {
          // Elements must be Hashtables for this cast.
          campuses[index] = new Campus((Hashtable) result[index]);
        }
      }
    }

    return campuses;
  }

}
