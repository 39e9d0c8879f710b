/*
 * Fetches a discussion list from a URL in the background and stores it in AppState.prefetchedLists
 * under the given cache key, where other code can look it up. Credentials are attached when
 * authenticate is set. Nothing is returned; the shared map carries the result.
 */
package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.norsarix.loader.Constants;
import com.school.model.AuthProvider;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.net.http.util.HttpUtil;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;

public class PrefetchTask
  extends TaskBase
{
  protected boolean authenticate;
  private String cacheKey;
  /**
   * When false, the request mode is fixed at 0 and isCached is not consulted.
   */
  protected boolean signRequest;
  protected String sourceName;
  protected String url;
  
  public PrefetchTask(String url, String cacheKey, boolean authenticate, boolean signRequest, String sourceName)
  {
    this.url = url;
    this.authenticate = authenticate;
    this.signRequest = signRequest;
    this.sourceName = sourceName;
    this.cacheKey = cacheKey;
  }
  
  protected DiscussionList prefetch(Object... params)
  {
    // Both a cache key and a URL are required; without either, nothing is fetched.
    if ((!HttpUtil.isBlank(this.cacheKey)) && (!HttpUtil.isBlank(this.url)))
    {
      HttpRequest request = new HttpRequest(this.url.trim());
      if (this.authenticate) {
        request.setCredentials(AuthProvider.getCredentials());
      }
      int mode;
      if (this.signRequest) {
        mode = isCached(request.getQualifiedName());
      } else {
        mode = 0;
      }
      request.setMode(mode);
      NetworkResponse response = NetworkRequestHelper.sendRequest(request, Constants.requestTimeout * 3L);
      // On a null or failed response the map is not touched, so an earlier list under the same key
      // stays.
      if ((response != null) && (!response.hasError())) {
        DiscussionList list = DiscussionList.from(response.getValue());
        AppState.prefetchedLists.put(this.cacheKey, list);
      }
    }
    // Always returns null.
    return null;
  }
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return prefetch(params);
  }
}
