/*
 * Callbacks for a task's life: progress updates, success, warning or error results with progress,
 * a completion flag, cancellation, and a sync hook.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.ui;

public interface TaskListener {
  public abstract void onProgressChanged(int progress);

  public abstract void onSuccess(Object result, int progress);
  
  public abstract void onWarning(Object result, int progress);
  
  public abstract void onError(Object result, int progress);
  
  public abstract void onCompleted(boolean result);
  
  public abstract void onCancelled();
  
  public abstract void syncIfNeeded();
}
