package com.school.model;

import java.util.Hashtable;

/**
 * Converts the "TermList" array of a DataObject into Term objects in order. The no-argument
 * constructor wraps an empty table, so getTerms() returns an empty array for it.
 */
public class TermList extends DataObject {

  public TermList() {
    super(new Hashtable());
  }

  public TermList(final DataObject dataObject) {
    super(dataObject);
  }

  public static TermList from(final DataNode node) {
    return node instanceof DataObject ? new TermList((DataObject) node) : null;
  }

  public Term[] getTerms() {
    // Stays empty, never null, when the data or the "TermList" entry is absent.
    Term[] newTerms = new Term[0];

    if (getData() != null) {
      final Object[] result = getArray("TermList");

      if (result != null) {

        newTerms = new Term[result.length];

        for (int index = 0; index < result.length; index++) {
          // Each element must be a Hashtable for this cast.
          newTerms[index] = new Term((Hashtable) result[index]);
        }
      }
    }

    return newTerms;
  }
}
