/*
 * Callbacks for a directory entry's success or failure, or a message, each with a state code, plus
 * a sync hook.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

import com.school.model.DirectoryEntry;

public interface ResultListener {
  public abstract void onResult(DirectoryEntry m, int state);
  public abstract void onFailure(DirectoryEntry m, int state);
  public abstract void onMessage(String message, int state);
  public abstract void syncIfNeeded();
}
