package com.appkit.core.model;

import com.school.model.DataNode;
import com.school.model.DataObject;
import com.school.model.DirectoryEntry;

import java.util.Hashtable;

/**
 * One page of a directory search: the people under "entry", the count of all matches under
 * "totalResults".
 */
public class SearchResults extends DataObject {

  public SearchResults(DataObject dataObject) {
    super(dataObject);
  }

  /**
   * Any DataObject is accepted; other node types give null.
   */
  public static SearchResults parse(final DataNode node) {
    return node instanceof DataObject ? new SearchResults((DataObject) node) : null;
  }

  /**
   * Never null: no data or no "entry" array gives an empty array. Each element must be a
   * Hashtable.
   */
  public DirectoryEntry[] getEntries() {

    DirectoryEntry[] entries = new DirectoryEntry[0];

    if (getData() != null) {
      final Object[] result = getArray("entry");

      if (result != null) {

        entries = new DirectoryEntry[result.length];

        for (int index = 0; index < result.length; index++) {
          entries[index] = new DirectoryEntry((Hashtable) result[index]);
        }
      }
    }

    return entries;
  }

}
