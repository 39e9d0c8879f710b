/*
 * Fragment for composing a new discussion thread. It inflates the new-thread layout. Once the
 * activity exists, it takes the current discussion's id from AppState and finds the title and body
 * fields in the activity's view hierarchy. The host activity must implement TaskListener, which
 * onAttach checks.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.LoginCallback;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.ui.TaskListener;

public class TabletPostThreadDiscussionDetailFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, LoginCallback
{
  private TextView titleView;
  private TextView bodyView;
  private String threadId;
  private TaskListener listener;

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // threadId stays null when no discussion is selected.
    if (AppState.currentDiscussion != null) {
      this.threadId = AppState.currentDiscussion.getId();
    }
    // The fields are found through getActivity, so they must be in the activity's view hierarchy
    // by onActivityCreated, which runs after onCreateView.
    this.titleView = ((TextView)getActivity().findViewById(R.id.new_discussion_title_id));
    this.bodyView = ((TextView)getActivity().findViewById(R.id.new_discussion_body_id));
    this.bodyView.setOnEditorActionListener(this);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The cast throws ClassCastException when the activity does not implement TaskListener; it
      // is rethrown with the activity's description.
      this.listener = ((TaskListener)activity);
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflated with a null parent, so the container's layout params are not applied to the root
    // view.
    return inflater.inflate(R.layout.widget_new_thread_discussion_fragment, null);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    // Returning false reports the action as unhandled, so the default handling for the editor
    // action still runs.
    return false;
  }

  @Override
  public void onLogin(String username, String password, boolean autologon, boolean success)
  {
  }
}
