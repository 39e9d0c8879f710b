/*
 * Requests institution details from baseUrl plus "/institutionDetails" with AuthProvider
 * credentials and returns the parsed Institution. When the table parsed under "institution" has a
 * non-blank "institution" entry, that value becomes AppState.termCode and is saved under
 * IntentExtras.TERM_CODE. A 401 clears the stored token instead.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.HttpRequest;
import com.school.model.Institution;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;

import java.util.Hashtable;

public class InstitutionDetailsTask extends TaskBase
{
  private String baseUrl;

  public InstitutionDetailsTask(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  /**
   * Returns null when there is no response, the request fails or the body does not parse; a null
   * response is not logged.
   */
  protected Institution fetchInstitution(Object... params)
  {
    Institution institution = null;
    String url = this.baseUrl + "/institutionDetails";
    NetworkResponse response = NetworkRequestHelper.sendRequest(new HttpRequest(url, AuthProvider.getInstance()),
        Constants.connectTimeoutMillis * 3L);
    if (response != null)
    {
      if (!response.hasError())
      {
        institution = Institution.fromDataNode(response.getValue());
        if (institution != null)
        {
          // When parseTable yields null, nothing is stored.
          Hashtable table = (Hashtable)institution.parseTable("institution");
          if (table != null)
          {
            String name = (String)table.get("institution");
            if (!HttpUtil.isBlank(name))
            {
              AppState.termCode = name;
              PreferenceStore.getInstance().setValue(IntentExtras.TERM_CODE, name);
            }
          }
        }
        else
        {
          Logger.log("Error: " + response.getMessage() + "\nFrom: " + url);
        }
      }
      else if (response.getStatusCode() == 401)
      {
        // Unauthorized: drop the stored credentials
        PreferenceStore.getInstance().setValue(IntentExtras.AUTH_TOKEN, (String)null);
        // After the token is cleared, a signed-in user is flagged through AppState.authExpired.
        AuthProvider.getInstance().setToken(null);
        if (AppState.signedIn)
          AppState.authExpired = true;
      }
      else
      {
        Logger.log("Timed out waiting for a response from the network.\nFrom: " + url);
      }
    }
    return institution;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return fetchInstitution(params);
  }
}
