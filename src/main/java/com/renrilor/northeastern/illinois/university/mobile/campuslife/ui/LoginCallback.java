/*
 * Callback carrying a login's result: IDs and two flags.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

public interface LoginCallback {
  public abstract void onLogin(String servicePermissionID, String userID, boolean allowRequest, boolean loggedIn);
}
