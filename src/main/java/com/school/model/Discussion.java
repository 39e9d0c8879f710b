/*
 * Read-only view of one discussion message whose "posts" entry holds further messages of the same
 * shape, forming a tree that getPosts or getReplies walks one level per call. Many getters are
 * aliases: id and post id are the message id, description is the body, media URL is the enclosure
 * URL, and timestamp is the created value.
 */
package com.school.model;

import com.norsarix.loader.Constants;

import java.util.Hashtable;

public class Discussion extends DataObject {

  public Discussion(Hashtable data) {
    super(data);
  }

  /**
   * Builds child messages from the "posts" array as new Discussion objects, which can hold their
   * own posts in turn.
   */
  public Discussion[] getPosts() {

    // Empty rather than null when there is no data or no "posts" entry.
    Discussion[] discussions = new Discussion[0];

    if (getData() != null) {
      final Object[] result = getArray("posts");

      if (result != null) {

        discussions = new Discussion[result.length];

        for (int index = 0; index < result.length; index++) {
          // Each element must be a Hashtable for the cast.
          discussions[index] = new Discussion((Hashtable) result[index]);
        }
      }
    }

    return discussions;
  }

  public String getBody() {
    return getString("body");
  }

  public String getTitle() {
    return getString("title");
  }

  public String getLink() {
    return getString("link");
  }

  public String getThreadId() {
    return getString("threadId");
  }

  /**
   * Read as a long through getLong, whereas getDate returns the string stored under
   * Constants.DATE_KEY.
   */
  public long getCreated() {
    return getLong("created");
  }

  public String getDate() {
    return getString(Constants.DATE_KEY);
  }

  public String getAuthor() {
    return getString("author");
  }

  public String getAuthorInitials() {
    return getString("authorInitials");
  }

  /**
   * Read through getBoolean from the "isLocked" key.
   */
  public boolean isLocked() {
    return getBoolean("isLocked");
  }

  public String getMessageId() {
    return getString("messageId");
  }

  public String getEnclosureUrl() {
    return getString("enclosureUrl");
  }

  public String getEnclosureType() {
    return getString("enclosureType");
  }

    /**
     * getId and getPostId both return the message id.
     */
    public String getId() {
        return getMessageId();
    }

    public String getPostId() {
        return getMessageId();
    }

    public String getDescription() {
        return getBody();
    }

    public String getMediaUrl() {
        return getEnclosureUrl();
    }

    public Discussion[] getReplies() {
        return getPosts();
    }

    public long getTimestamp() {
        return getCreated();
    }
}
