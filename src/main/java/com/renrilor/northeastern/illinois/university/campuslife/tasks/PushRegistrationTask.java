/*
 * Sends a push-registration body to a URL and records in the app's preferences whether the server
 * accepted it. registerPush sends the DataObject with body type 1, mode 2 and state 2009, adding
 * AuthProvider credentials when withAuth is set. On success it stores IntentExtras.PUSH_REGISTERED
 * as "true"; on an error response it clears that preference.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import android.content.Context;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.AuthProvider;
import com.school.model.DataObject;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

public class PushRegistrationTask extends TaskBase
{
  private String url;
  private DataObject request;
  private boolean withAuth;
  private Context context;

  public PushRegistrationTask(Context context, String url, DataObject request, boolean withAuth)
  {
    this.url = url;
    this.request = request;
    this.withAuth = withAuth;
    this.context = context;
  }

  /**
   * Always returns null, so callers learn the outcome only from the PUSH_REGISTERED preference; a
   * null body or a blank URL sends nothing.
   */
  protected NetworkResponse registerPush(Object... params)
  {
    if ((this.request != null) && (!HttpUtil.isBlank(this.url)))
    {
      String trimmedUrl = this.url.trim();
      HttpRequest httpRequest = new HttpRequest(trimmedUrl);
      if (this.withAuth)
        httpRequest.setCredentials(AuthProvider.getInstance());
      httpRequest.setBodyType(1);
      httpRequest.setMode(2);
      httpRequest.setState(2009);
      httpRequest.setBody(this.request);
      NetworkResponse response = NetworkRequestHelper.sendRequest(httpRequest, Constants.connectTimeoutMillis * 3L);
      // A null response leaves the preference as it was, so an earlier success stays recorded.
      if (response != null)
      {
        if (!response.hasError())
        {
          AppState.setPreference(this.context, IntentExtras.PUSH_REGISTERED, "true");
        }
        else
        {
          Logger.log("Error: " + response.getMessage() + "\nFrom: " + this.url);
          AppState.setPreference(this.context, IntentExtras.PUSH_REGISTERED, null);
        }
      }
      else
      {
        Logger.log("Timed out waiting for a response from the network.\nFrom: " + this.url);
      }
    }
    return null;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return registerPush(params);
  }
}
