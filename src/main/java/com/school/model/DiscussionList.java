/*
 * Converts the "Discussions" array of a DataObject into Discussion objects and exposes the
 * list-level "threadId". from() and parse() are the same adapter, and getPosts() is an alias for
 * getDiscussions().
 */
package com.school.model;

import java.util.Hashtable;

public class DiscussionList extends DataObject {

  public DiscussionList(DataObject dataObject) {
    super(dataObject);
  }

  public static DiscussionList from(DataNode node) {
    return node instanceof DataObject ? new DiscussionList((DataObject) node) : null;
  }

  public Discussion[] getDiscussions() {

    // Stays empty, not null, when the data or the "Discussions" entry is absent.
    Discussion[] discussions = new Discussion[0];

    if (getData() != null) {
      final Object[] result = getArray("Discussions");

      if (result != null) {

        discussions = new Discussion[result.length];

        for (int index = 0; index < result.length; index++) {
          // Each element must be a Hashtable, or the cast throws.
          discussions[index] = new Discussion((Hashtable) result[index]);
        }
      }
    }

    return discussions;
  }

    public static DiscussionList parse(DataNode dataNode) {
        return from(dataNode);
    }

    public Discussion[] getPosts() {
        return getDiscussions();
    }

  /**
   * Read from the list's own data, not from any single discussion.
   */
  public String getThreadId() {
    return getString("threadId");
  }
}
